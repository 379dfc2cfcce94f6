/*
 * Takes a page address from the launching intent's EXTRA_TEXT, scrapes it for Flash files on a
 * worker thread, and lists them by title in a spinner. onCreate wires the views and starts
 * handleActionSent. Its thread runs loadFlashObjects, then posts the adapter refill and the
 * empty-result check to the UI thread through mHandler, so the shared applications list changes
 * only there. When the user picks an item, onClick merges it with any stored record for the same
 * origin page and saves it through persistApplication. It then starts DownloadService with the
 * file's source and target, or, with no writable storage, keeps the item as a bookmark. The caller
 * gets RESULT_OK after a pick, RESULT_FIRST_USER on cancel or Back, and RESULT_CANCELED from the
 * empty-result and storage dialogs.
 */
package org.garteza.flasher.downloader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.garteza.flasher.R;
import org.garteza.flasher.downloader.parser.HtmlPageScraper;
import org.garteza.flasher.downloader.service.DownloadService;
import org.garteza.flasher.library.Application;
import org.garteza.flasher.repos.LocalFileManager;
import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;
import org.garteza.flasher.settings.GATUtils;
import org.htmlcleaner.XPatherException;
import org.xml.sax.SAXException;

public class ScrapeFlashObject extends Activity implements View.OnClickListener {
	/**
	 * Dialog ids handed to showDialog and matched in onCreateDialog; they must stay distinct,
	 * since the activity builds and keeps one dialog per id.
	 */
	public static final int ID_NO_OBJECT_SELECTED = 1;
	public static final int ID_STORAGE_NOT_READY = 0;
	public static final int ID_DIALOG_PROGRESS = 2;
	private static final int ID_DIALOG_LOADING = 3;
	private static final int ID_EMPTY_RESULT = 4;

	private static final String TAG = "ScrapeFlashObject";
	private Spinner fileSpinner;
	private String uriToScrape;
	private ProgressDialog moProgressDialog = null;
	private ApplicationAdapter adapter;
	/**
	 * Built during construction on the main thread, so it posts to the main looper; the scraping
	 * thread sends all view work through it.
	 */
	private final Handler mHandler = new Handler();
	private Button downloadButton;
	private Button cancelButton;
	private LocalFileManager fileManager;
	private SQLiteFlasherApplicationsRepo appsRepo;
	private GoogleAnalyticsTracker tracker;
	/**
	 * The adapter's backing list: ArrayAdapter changes it in place, and the empty check in
	 * handleActionSent reads it, both on the UI thread.
	 */
	private final ArrayList<Application> applications = new ArrayList<Application>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_list);

		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		tracker = GATUtils.getTracker(this);
		appsRepo = new SQLiteFlasherApplicationsRepo(this);
		fileManager = new LocalFileManager(getBaseContext());

		fileSpinner = (Spinner) findViewById(R.id.download_list_files);

		adapter = new ApplicationAdapter(this,
				android.R.layout.simple_spinner_item, applications);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fileSpinner.setAdapter(adapter);

		downloadButton = (Button) findViewById(R.id.download);
		downloadButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);

		// The launching intent must carry extras with the page address under EXTRA_TEXT; the same
		// string is scraped and tracked.
		uriToScrape = getIntent().getExtras().getString(Intent.EXTRA_TEXT);
		handleActionSent(uriToScrape);
		tracker.trackEvent("Downloader", "Scrape", uriToScrape, 1);
	}

	private void handleActionSent(final String uriToScrape) {
		showDialog(ID_DIALOG_LOADING);
		// Fetching and parsing the page uses the network, so it runs off the UI thread. The
		// loading dialog is dismissed only when something was found. An empty result, or a page
		// that could not be read, instead shows ID_EMPTY_RESULT, whose button finishes the activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				 loadFlashObjects(uriToScrape);
				 // Posted after the adapter refill that loadFlashObjects posts, so the list is read
				 // on the UI thread once it is filled.
				 mHandler.post(new Runnable() {
					 @Override
					 public void run() {
						 // A screen left or turned meanwhile has no dialogs left to change.
						 if (isFinishing() || isChangingConfigurations())
							 return;
						 if(! applications.isEmpty())
							 dismissDialog(ID_DIALOG_LOADING);
						 else
							 showDialog(ID_EMPTY_RESULT);
					 }
				 });
			}
		}).start();
	}

	/**
	 * Runs on the worker thread. When the scraper returns anything, a refill of the adapter is
	 * posted. Its checked exceptions are only logged, so a failed fetch or parse posts nothing and
	 * the list stays as it was.
	 */
	private void loadFlashObjects(String uriToScrape) {
		List<Application> result;
		try {
			result = new HtmlPageScraper(uriToScrape).getFlashObjects();
			if(!result.isEmpty()){
				// Adapter changes, and so changes of the applications list behind it, must run on
				// the UI thread. mHandler was created with the activity, so this post lands there.
				mHandler.post(new Runnable() {
	
					@Override
					public void run() {
						// addAll clears first, so the list holds exactly this result; each add
						// notifies the spinner because notify-on-change is on.
						adapter.addAll(result);
					}
					
				});
			}
		} catch (XPatherException e) {
			Log.e(TAG, e.toString());
		} catch (ParserConfigurationException e) {
			Log.e(TAG, e.toString());
		} catch (SAXException e) {
			Log.e(TAG, e.toString());
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);

		switch (id) {
		// Only closes the message, leaving the activity open so the user can pick again.
		case ID_NO_OBJECT_SELECTED:
			builder.setMessage(getString(R.string.scraper_no_object_selected))
					.setCancelable(false)
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;
		case ID_EMPTY_RESULT:
			builder.setMessage(getString(R.string.scraper_empty_result)).setCancelable(false)
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			dialog = builder.create();
			break;
		// Reached after onClick has already saved the selection as a bookmark; its single button,
		// labelled cancel, ends the activity with RESULT_CANCELED.
		case ID_STORAGE_NOT_READY:
			builder.setTitle(getString(R.string.scraper_storage_not_ready_title))
			.setMessage(getString(R.string.scraper_storage_not_ready))
			.setPositiveButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									setResult(RESULT_CANCELED);
									finish();
								}
							});
			dialog = builder.create();
			break;
		case ID_DIALOG_PROGRESS:
			moProgressDialog = new ProgressDialog(this);
			moProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			moProgressDialog.setTitle(getString(R.string.scraper_progress_dialog_title));
			moProgressDialog.setMessage(getString(R.string.scraper_progress_dialog));
			dialog = moProgressDialog;
			break;
		case ID_DIALOG_LOADING:
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.scraper_loading));
			loadingDialog.setIndeterminate(true);
			// Back closes just this dialog; the worker thread keeps running and its result still
			// fills the spinner.
			loadingDialog.setCancelable(true);
			dialog = loadingDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// True only for the download button; it turns false below when storage is not writable,
		// which switches the save from download to bookmark.
		boolean isDownloadable = (v == downloadButton);

		if (v == downloadButton) {
			boolean cancelApp=false;
			Application selectedApp;
			Object selected = fileSpinner.getSelectedItem();
			if (selected != null) {
				Log.i("selected", fileSpinner.getSelectedItem().toString());
				
				// With no mounted storage the selection is still saved, but as a bookmark, and
				// cancelApp keeps the activity open behind the storage dialog.
				if(isDownloadable && (!isExternalStorageWriteable()) ){
						isDownloadable = false;
						cancelApp = true;
						showDialog(ID_STORAGE_NOT_READY);
				}
				
				selectedApp = (Application) selected;
				// A stored record for the same origin page lends its title, id and favorite flag,
				// so the save writes those stored values back in place of the scraped title.
				Application existingApplication=appsRepo.getApplicationByOriginPageUri(selectedApp.getOriginPageUri());
				if(existingApplication!=null){
					selectedApp.setTitle(existingApplication.getTitle());
					selectedApp.setId(existingApplication.getId());
					selectedApp.setFavorite(existingApplication.isFavorite());
				}
				persistApplication(selectedApp,isDownloadable);

				if(isDownloadable){
				// Call download service
				Intent intent = new Intent(this, DownloadService.class);
				Bundle bundle = new Bundle();
				bundle.putString("source", selectedApp.getRemoteFileUri()
						.toString());
				bundle.putString("target", selectedApp.getLocalFileUri()
						.toString());
				
				intent.putExtras(bundle);
				this.startService(intent);
				}
				
				// Logged for bookmarks too, since it runs whatever isDownloadable is.
				tracker.trackEvent("Downloader", "Download", selectedApp.getRemoteFileUri().toString(),1);
				
				if (isDownloadable || ! cancelApp) { //don't finish if storage is not ready
					setResult(RESULT_OK);
					finish();
				}
			} else {
				showDialog(ID_NO_OBJECT_SELECTED);
			}
		} else if (v == cancelButton) {
			// Cancel and Back both report RESULT_FIRST_USER.
			setResult(RESULT_FIRST_USER);
			finish();
		}
	}

	private void persistApplication(Application selectedApp, boolean isDownlodable) {
		if(isDownlodable){
			// The default folder is named by the id, so a new application is stored first.
			if(!selectedApp.isPersistent()){
				appsRepo.insertOrUpdate(selectedApp);
			}
			File destinationFile = fileManager.getDefaultFolder(selectedApp);
			Uri outputUri=Uri.withAppendedPath(Uri.fromFile(destinationFile), selectedApp.getRemoteFileUri().getLastPathSegment());
			selectedApp.setLocalFileUri(outputUri);
		}

		// For a new download this second save records the local file uri set above; for a stored
		// download or a bookmark it is the only save.
		appsRepo.insertOrUpdate(selectedApp);
		
		if(!isDownlodable){
			Toast.makeText(
					getApplicationContext(),
					String.format(getString(R.string.bookmark_added_info),selectedApp.getRemoteFileUri().getLastPathSegment()),
					Toast.LENGTH_LONG).show();
		}		
	}

	/**
	 * Only MEDIA_MOUNTED counts as writable; a read-only mount or removed storage fails.
	 */
	private boolean isExternalStorageWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// dismissDialog throws when the loading dialog was never shown, which the catch
			// absorbs; dismissing here keeps it from being saved as showing.
			dismissDialog(ID_DIALOG_LOADING);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.dispatch();
		tracker.stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is handled here, so it ends the activity with RESULT_FIRST_USER like the cancel
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_FIRST_USER);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Shows each Application by its title, both in the closed spinner and in its drop-down.
	 */
	private class ApplicationAdapter extends ArrayAdapter<Application> {
		private final ArrayList<Application> items;

		public ApplicationAdapter(Context context, int textViewResourceId,
				ArrayList<Application> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			setNotifyOnChange(true);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled view is reused; otherwise a platform spinner row is inflated, whose root
			// is a TextView, which the cast below relies on.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(android.R.layout.simple_spinner_item, null);
			}
			Application app = items.get(position);
			if (app != null) {
				TextView tt = (TextView) v;

				if (tt != null) {
					tt.setText(app.getTitle());
				}

			}
			return v;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(
						android.R.layout.simple_spinner_dropdown_item, null);
			}
			Application app = items.get(position);
			if (app != null) {
				TextView tt = (TextView) v;

				if (tt != null) {
					tt.setText(app.getTitle());
				}

			}
			return v;
		}

		/**
		 * Replaces the whole content rather than appending, so a later result would not mix with
		 * an earlier one.
		 */
		public void addAll(List<Application> result) {
			super.clear();
			for(Application app : result)
				super.add(app);
		}

	}
}
