/*
 * Resolves the folder where downloads are stored. A path saved under the "downloadFolder" key of
 * the private "flasherSettings" preferences wins; without one, the app's own external Downloads
 * directory from Context.getExternalFilesDir is used.
 */
package org.garteza.flasher.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * Responsible for loading of the global application preferences.
 */
public class FlasherSettings {

    private static final String APPLICATION_SETTINGS = "flasherSettings";

    private static final String PROP_DOWNLOAD_FOLDER = "downloadFolder";
    private final Context context;
    private final SharedPreferences preferences;

    public FlasherSettings(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(APPLICATION_SETTINGS, Context.MODE_PRIVATE);
    }

    public File getDownloadFolder() {
        // A null default means an absent key can be told apart from any stored path.
        String downloadFolder = preferences.getString(PROP_DOWNLOAD_FOLDER, null);
        File folder = null;
        if (downloadFolder != null) {
            folder = new File(downloadFolder);
        }

        // `folder` is null here only when no path was stored, because a constructed File is never
        // null.
        if (folder == null) {
            folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        return folder;
    }
}
