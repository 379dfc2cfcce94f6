/*
 * Builds a Google Analytics tracker set up for this app: it records the app label and installed
 * version name, tags the session with the application source from LogConfig, and starts the
 * session. The caller owns the returned tracker and must dispatch and stop it; ShowToolTip does
 * this in onDestroy.
 */
package org.garteza.flasher.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.garteza.flasher.R;

public class GATUtils {

    public static final String ACCOUNT_ID = "UA-XXXXXXXX-X";

    private static final String LOG_TAG = GATUtils.class.getSimpleName();

    public static GoogleAnalyticsTracker getTracker(Context context) {
        String versionName = null;
        try {
            // The package name is written out here rather than taken from the context. If the
            // lookup fails, the version stays null and is still passed to setProductVersion.
            versionName = context.getPackageManager().getPackageInfo("org.garteza.flasher", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Unable to get version name of the application", e);
        }
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        tracker.setProductVersion(context.getString(R.string.flasher_application_label), versionName);
        // Custom variable slot 1 carries the build's source label.
        tracker.setCustomVar(1, "app_src", LogConfig.APPLICATION_SOURCE);
        tracker.start(ACCOUNT_ID, context);
        return tracker;
    }
}
