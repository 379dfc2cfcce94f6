/*
 * Takes a page address shared as plain text, lets the user name it, and stores it as a game
 * application or a gallery bookmark. It can also pass the address on to a scraper activity.
 * onCreate checks the address and fills suggested titles, partly from a background page fetch.
 * onClick sends the bookmark button to the repository writes, which both look up the origin
 * address from getLocation before inserting. Dialogs from onCreateDialog close the page on a bad
 * address or an existing bookmark, and onActivityResult decides whether the page closes once the
 * scraper returns.
 */
package org.garteza.flasher.downloader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.garteza.flasher.R;
import org.garteza.flasher.downloader.parser.HtmlPageScraper;
import org.garteza.flasher.library.Application;
import org.garteza.flasher.library.Gallery;
import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;
import org.garteza.flasher.settings.GATUtils;

public class BookmarkPage extends Activity implements View.OnClickListener {
	
	/** Declares constants. */
	public static final int CHOOSE_DOWNLOAD = 1;
	public static final int RESULT_CONTINUE_PARENT = 1;

	/**
	 * Opened in onCreate and used for both the duplicate lookups and the inserts.
	 */
	private SQLiteFlasherApplicationsRepo appsRepo;
	private static final String TAG = "BookmarkOriginPage";

	/**
	 * Address from the launching intent's EXTRA_TEXT; it is the fallback in getLocation and the
	 * text passed to the scraper.
	 */
	private String uri;
	private Button bookmarkButton;
	private Button cancelButton;
	private AutoCompleteTextView title;
	private EditText originPage;
	private CheckBox offlineMode;
	private RadioButton gameRb;
	private RadioButton galleryRb;
	private GoogleAnalyticsTracker tracker;
	
	/**
	 * Backing list for the title dropdown: the last path segment and host are added in
	 * populateDefaultTitles, and a fetched page title is inserted at index 0 through the adapter.
	 */
	private List<String> titles = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.download_bookmark);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The tracker is set before any early return, so onDestroy can dispatch and stop it on
		// every path through onCreate.
		tracker = GATUtils.getTracker(this);
		appsRepo = new SQLiteFlasherApplicationsRepo(this);

		bookmarkButton = (Button) findViewById(R.id.bookmark);
		bookmarkButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);

		title = (AutoCompleteTextView) findViewById(R.id.title);

		originPage = (EditText) findViewById(R.id.originPage);
		
		offlineMode = (CheckBox) findViewById(R.id.offline_mode);
		
		gameRb = (RadioButton) findViewById(R.id.game);
		gameRb.setOnClickListener(this);
		galleryRb = (RadioButton) findViewById(R.id.gallery);
		galleryRb.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();

		// With no extras or no valid address, the invalid-URL dialog closes the page, and the
		// return skips the title list and the tracking event.
		if (extras == null) {
			showDialog(ID_INVALID_URL);
			return;
		}

		uri = extras.getString(Intent.EXTRA_TEXT);

		if (isUriValid(uri)) {
			originPage.setText(uri);
		} else {
			showDialog(ID_INVALID_URL);
			return;
		}
		
		populateDefaultTitles();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, titles);
		adapter.setNotifyOnChange(true);
		title.setAdapter(adapter);
		// Pre-fills the first suggestion; the background title fetch compares the field against
		// this same entry to tell whether the user has edited it.
		if (!titles.isEmpty()) title.setText(titles.get(0));
		tracker.trackEvent("Downloader", "Start", uri, 1);
	}
	
	private void populateDefaultTitles() {
		Uri location = Uri.parse(uri);
		// The page is fetched off the UI thread. Its title then goes first in the list, and into
		// the field unless the user has changed the title shown there.
		new Thread(new Runnable() {
			public void run() {
				try {
					final String pageTitle = new HtmlPageScraper(uri).getHtmlPageTitle();
					if (pageTitle != null) {
						runOnUiThread(new Runnable() {
							@SuppressWarnings("unchecked")
							public void run() {
								if (title.getText().toString().equals(titles.get(0))) {
									title.setText(pageTitle);
								}
								((ArrayAdapter<String>) title.getAdapter()).insert(pageTitle, 0);
							}
						});
					}
				} catch (IOException e) {
					Log.e(TAG, "Error during getting a page title.");
				}
			}
		}).start();
		// These entries are added after the thread starts, but the posted UI update runs on the
		// main thread only after onCreate returns, so the list and adapter are in place by then.
		String lastSegment = location.getLastPathSegment();
		if (lastSegment != null) {
			titles.add(lastSegment);
		}
		titles.add(location.getHost());
	}

	private boolean isUriValid(String uri) {
		boolean valid = true;

		if (uri == null || !(uri.startsWith("http://") || uri.startsWith("https://"))) {
			valid = false;
		}

		try {
			new URL(uri);
		} catch (MalformedURLException e) {
			valid = false;
		}

		return valid;
	}

	/** Constants that help identify some dialogs. */
	private static final int ID_INVALID_URL = 1;
	private static final int ID_BOOKMARK_ALREADY_EXISTS = 2;
	private static final int ID_EMPTY_TITLE = 3;

	/**
	 * Creates dialogs (alerts) and their listeners for an invalid URL, an
	 * already existing bookmark and an empty title.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);

		// The invalid-URL and existing-bookmark dialogs finish the activity when their button is
		// pressed; the empty-title one only closes itself so the user can type a title. The back
		// key cancels none of them.
		switch (id) {

		case ID_INVALID_URL:
			builder.setMessage(getString(R.string.bookmark_invalid_url)).setCancelable(false).setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							BookmarkPage.this.finish();
						}
					});
			dialog = builder.create();
			break;

		case ID_BOOKMARK_ALREADY_EXISTS:
			builder.setMessage(getString(R.string.bookmark_exists)).setCancelable(false).setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							BookmarkPage.this.finish();
						}
					});
			dialog = builder.create();
			break;

		case ID_EMPTY_TITLE:
			builder.setMessage(getString(R.string.bookmark_empty_title)).setCancelable(false).setPositiveButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			dialog = builder.create();
			break;

		default:
			dialog = super.onCreateDialog(id);

		}

		return dialog;
	}

	public void onClick(View v) {
		/**
		 * Handles the onclick event of bookmark button. Beside bookmarking the
		 * application, in offline mode we invoke another activity for scraping
		 * the Flash object.
		 */
		if (v == bookmarkButton) {
			// Only the title is checked here; the address was checked in onCreate, though the
			// origin field may have been edited since.
			if (!isFormValid()) {
				showDialog(ID_EMPTY_TITLE);
			} else if (gameRb.isChecked()) {
				// The offline path starts the scraper with the intent's address as text/plain and
				// waits for its result under CHOOSE_DOWNLOAD; the scraper starts whether the
				// bookmark was new or already stored.
				if (offlineMode.isChecked()) {
					bookmarkApplication();
					Intent i = new Intent(this, ScrapeFlashObject.class);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_TEXT, uri);
					this.startActivityForResult(i, CHOOSE_DOWNLOAD);
					return;
				} else {
					if (bookmarkApplication()) {
						Toast.makeText(getApplicationContext(), String.format(getString(R.string.bookmark_added_info), title.getText().toString()),
								Toast.LENGTH_LONG).show();
						tracker.trackEvent("Downloader", "Bookmark", uri, 1);
						finish();
					} else {
						// The button stops responding while the duplicate dialog is shown, and
						// that dialog's button finishes the page.
						bookmarkButton.setClickable(false);
						showDialog(ID_BOOKMARK_ALREADY_EXISTS);
					}
				}
			} else {
				// Any choice other than the game button is stored as a gallery, and the offline
				// box is not read on this path.
				if (bookmarkGallery()) {
					Toast.makeText(getApplicationContext(), String.format(getString(R.string.bookmark_added_info), title.getText().toString()),
							Toast.LENGTH_LONG).show();
					tracker.trackEvent("Downloader", "Bookmark", uri, 1);
					finish();
				} else {
					bookmarkButton.setClickable(false);
					showDialog(ID_BOOKMARK_ALREADY_EXISTS);
				}
			}
		} else if (v == this.gameRb) {
			// INVISIBLE keeps the checkbox's space in the layout, so the form does not shift when
			// the type changes.
			offlineMode.setVisibility(View.VISIBLE);
		} else if (v == this.galleryRb) {
			offlineMode.setVisibility(View.INVISIBLE);
		} else if (v == cancelButton) {
			finish();
		}
	}

	/**
	 * Adds bookmarked application to a list of applications repository.
	 * 
	 * @return True if application saved successfully, false otherwise.
	 */
	private boolean bookmarkApplication() {
		// The duplicate check looks up the origin that is stored, which getLocation() takes from
		// the edited field.
		Application existingApp = appsRepo.getApplicationByOriginPageUri(getLocation());
		if (existingApp != null)
			return false;

		Application app = new Application();
		app.setOriginPageUri(getLocation());
		app.setTitle(title.getText().toString());
		Time created = new Time();
		created.setToNow();
		app.setCreated(created);

		appsRepo.insertOrUpdate(app);
		return true;
	}
	
	/**
	 * Adds bookmarked gallery to the repository.
	 * 
	 * @return True if gallery saved successfully, false otherwise.
	 */
	private boolean bookmarkGallery() {
		Gallery existingGal = appsRepo.getGalleryByUri(getLocation());
		if (existingGal != null)
			return false;

		Gallery gal = new Gallery();
		gal.setUri(getLocation());
		gal.setName(title.getText().toString());
		// Galleries bookmarked here are stored with the WEB type.
		gal.setType("WEB");
		
		appsRepo.insertOrUpdate(gal);
		return true;
	}
	
	/**
	 * Prefers the origin field as the user left it; if it is empty, for example after the user
	 * cleared it, the address from the intent is used instead.
	 */
	private Uri getLocation() {
        String location = originPage.getText().toString();
        if (location != null && location.length() > 0) {
        	return Uri.parse(location);
        }
        return Uri.parse(uri);
	}

	/**
	 * A title of only spaces counts as filled, since only the empty string is rejected.
	 */
	private boolean isFormValid() {
		String title = this.title.getText().toString();
		if (title == null || title.length() == 0)
			return false;

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dispatch sends the queued events before stop ends the tracking session.
		tracker.dispatch();
		tracker.stop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With RESULT_CONTINUE_PARENT (value 1) the method returns and the page stays open for
		// further editing. OK, CANCELED, any other result code and any other request code all end
		// in finish.
		switch (requestCode) {
		case CHOOSE_DOWNLOAD:
			switch (resultCode) {
			case Activity.RESULT_CANCELED:
			case Activity.RESULT_OK:
				finish();
				break;
			case RESULT_CONTINUE_PARENT:
				return;
			default:
				break;
			}
		}
		finish();
	}
}
