package com.admob.android.ads;

/**
 * Stand-in for the outside ad service, which is not rebuilt here: it only keeps the test devices
 * the app names. No ad is fetched or shown.
 */
public class AdManager {

    private static String[] testDevices = new String[0];

    public static void setTestDevices(String[] devices) {
        testDevices = devices;
    }
}
