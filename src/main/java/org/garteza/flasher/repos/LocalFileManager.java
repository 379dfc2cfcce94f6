package org.garteza.flasher.repos;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import org.garteza.flasher.library.Application;
import org.garteza.flasher.settings.FlasherSettings;

/**
 * Finds, checks and deletes the locally stored files of applications on external storage.
 */
public class LocalFileManager {
	private final Context context;
	private final SQLiteFlasherApplicationsRepo repo;
	private FlasherSettings settings;
	
	/**
	 * @param context constructs a new LocalFileManager from the context
	 */
	public LocalFileManager(final Context context) {
		this.context = context;
		repo = new SQLiteFlasherApplicationsRepo(context);
		settings = new FlasherSettings(context);
	}
	
	/**
	 * @param app the application for the file to delete
	 * @return true if the file could be deleted, false if it could not be deleted
	 */
	public boolean deleteLocalFile(Application app) {
		boolean deleteResult = false;
		
		File localFile = getLocalFile(app);
		
		if (localFile != null) {
			// Stays false when there is no usable file or the delete fails.
			deleteResult = localFile.delete();
		}
		
		return deleteResult;
	}

	/**
	 * @param app the application for the file to return
	 * @return the file of the application or null if the file could not be
	 *         read. If the file cannot be found the null is stored as local Uri.
	 */
	public File getLocalFile(Application app) {
		File localFile = null;
		
		// No local Uri means no file; null is returned without any message.
		if(app.getLocalFileUri() != null){
			final String state = Environment.getExternalStorageState();
			// When storage is read-only or unmounted, the stored Uri is kept, so a later call can
			// still find the file.
			if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				Toast.makeText(context, "External storage in read only mode. Local file will not be deleted!", Toast.LENGTH_LONG).show();
			} else if (!state.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(context, "External storage unmounted. Local file will not be deleted!", Toast.LENGTH_LONG).show();
			} else {
				final File tmpFile = new File(app.getLocalFileUri().getPath());
				if (tmpFile.exists()) {
					localFile = tmpFile;
				} else {
					Toast.makeText(context, "Local file does not exist.", Toast.LENGTH_LONG).show();
					// Clearing and saving the Uri means later calls return null quietly instead of
					// repeating this message.
					app.setLocalFileUri(null);
					repo.insertOrUpdate(app);
				}
			}
		}
		
		return localFile;
	}
	
	/**
	 * @param app the application to check folder for
	 * @return true if the application is installed in the default folder
	 */
	public boolean isInDefaultFolder(Application app) {
		// An application with no local file counts as being in the default folder.
		boolean result = true;
		Uri localFileUri = app.getLocalFileUri();
		
		if (localFileUri != null) {
			Uri defaultFolderUri = Uri.fromFile(getDefaultFolder(app));
			// The separator keeps folder 4 from matching a file in folder 42.
			result = localFileUri.toString().startsWith(defaultFolderUri.toString() + "/");
		}
		
		return result;
	}
	
	public File getDefaultFolder(Application app){
		// Download folder plus the id, e.g. id 42 gives "<download folder>/42". Null when the
		// application has no id yet.
		return app.getId() != null? new File(settings.getDownloadFolder(), String.valueOf(app.getId())) : null;
	}
	
}
