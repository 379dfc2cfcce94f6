/*
 * Plays Flash content in a WebView with JavaScript and plugins enabled. onResume reads the current
 * intent, which onNewIntent replaces. An http URI is loaded directly, a file URI is wrapped in a
 * generated HTML page, and other schemes or actions show a toast. The page's object and embed tags
 * are sized and configured from the stored Application's EmbeddingConfig. shownIntent makes each
 * intent load only once across pause and resume cycles. The options menu offers edit, add remote,
 * add local and download. getViewedApplication decides which are visible by looking the content up
 * in the repository by its page URL or local file URI.
 */
package org.garteza.flasher.player.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.garteza.flasher.R;
import org.garteza.flasher.downloader.activity.ScrapeFlashObject;
import org.garteza.flasher.library.Application;
import org.garteza.flasher.library.EmbeddingConfig;
import org.garteza.flasher.library.activity.ApplicationDetail;
import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;
import org.garteza.flasher.settings.GATUtils;

/**
 * The Flash Player Activity.
 */
public class FlashPlayer extends Activity {

	/**
	 * onPrepareOptionsMenu addresses items by position through getItem. Those positions match
	 * these ids only because onCreateOptionsMenu adds edit, add remote, add local and download in
	 * that order.
	 */
	private static final int OPTIONS_MENU_DOWNLOAD_ID = 3;

	/**
	 * Dialog id used by showDialog, onCreateDialog and removeDialog.
	 */
	private static final int DIALOG_PROGRESS = 1;

	/**
	 * The mime type of SWF files.
	 */
	public static final String MIME_TYPE_SWF =
			"application/x-shockwave-flash";

	private static final int OPTIONS_MENU_ADD_REMOTE_ID = 1;

	private static final int OPTIONS_MENU_ADD_LOCAL_ID = 2;

	private static final int OPTIONS_MENU_EDIT_ID = 0;

	private static final String LOG_TAG = FlashPlayer.class.getName();

	private WebView webView;

	/**
	 * Assigned in onCreateDialog and updated by the chrome client's progress callback.
	 */
	private ProgressDialog progressDialog;

	private GoogleAnalyticsTracker tracker;

	private SQLiteFlasherApplicationsRepo repo;

	/** The intent whose content the WebView shows. */
	private Intent shownIntent;

	@SuppressLint(value = "SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.player);

		tracker = GATUtils.getTracker(this);
		repo = new SQLiteFlasherApplicationsRepo(this);

		webView = (WebView) findViewById(R.id.web_view);

		final WebSettings webSettings = webView.getSettings();
		// Enables JavaScript and plugins for the WebView, which the embedded Flash content runs
		// through.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);

		// showDialog calls onCreateDialog the first time, so progressDialog is set before any load
		// reports progress.
		showDialog(DIALOG_PROGRESS);

		final Activity player = this;

		webView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				// The window progress scale runs to 10000, so a page progress of 45 becomes 4500.
				player.setProgress(progress * 100);
				progressDialog.setProgress(progress);
				if (progress == 100) {
					// Removing the dialog, not just dismissing it, makes onCreateDialog build it
					// afresh if it is shown again.
					removeDialog(DIALOG_PROGRESS);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded inside this WebView; returning true drops the original
				// navigation in favour of this loadUrl.
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume runs after this; the new intent differs from shownIntent and is loaded then.
		setIntent(intent);
	}

	/**
	 * @return {@code true} if the viewed flash object is stored locally,
	 * {@code false} otherwise.
	 */
	protected boolean isLocal() {
		// The scheme is compared exactly, so a URI that is neither "file" nor "http", such as
		// "https", is rejected in onResume. An intent without a URI has no scheme.
		return "file".equals(getIntent().getScheme());
	}

	/**
	 * @return {@code true} if the viewed flash object is opened remotely,
	 * {@code false} otherwise.
	 */
	protected boolean isRemote() {
		// Exact match, so "https" counts as neither remote nor local.
		return "http".equals(getIntent().getScheme());
	}

	/**
	 * Builds an HTML page that embeds the local SWF and loads it with a base URL of the file's
	 * folder.
	 */
	private void open(Uri uri, Application app) {
		final String eol = "\n";
		StringBuilder doc = new StringBuilder();
		doc.append("<html>").append(eol);
		doc.append("<body style=\"width:100%;height:100%;"
				+ "padding:0px;margin:0px;"
				+ "text-align:center;background-color:black;color:white;\">")
				.append(eol);
		doc.append("<h4 style=\"text-align:center;padding-top:10px;\">");

		// A null config means every option falls back to its default.
		EmbeddingConfig config = app.getEmbeddingConfig();
		// The tap hint appears when fullScreenOnSelection is unset or true, matching its default
		// of true below.
		if (config == null
				|| config.isFullScreenOnSelection() == null
				|| config.isFullScreenOnSelection()) {
			doc.append(getString(R.string.player_content_tap_for_fullscreen));
		}
		doc.append("</h4>").append(eol);
		doc.append("<div style=\"width:100%;height:100%;"
				+ "text-align:center;padding:0px;margin:0px;\">")
				.append(eol);
		doc.append("<object ");
		// HTML-encoding keeps quotes and ampersands in the URI from breaking the src and value
		// attributes.
		String encodedUri = TextUtils.htmlEncode(uri.toString());
		// The embed tag gets the same attributes as the object and is nested inside it before the
		// closing tag.
		StringBuilder embed = new StringBuilder();
		embed.append("<embed src=\"" + encodedUri + "\"");
		// A configured width of 640 gives width="640" on both tags; with none set, both use 90%.
		if (config != null && config.getWidth() != null) {
			doc.append(" width=\"").append(config.getWidth()).append("\"");
			embed.append(" width=\"").append(config.getWidth()).append("\"");
		} else {
			doc.append(" width=\"90%\"");
			embed.append(" width=\"90%\"");
		}
		if (config != null && config.getHeight() != null) {
			doc.append(" height=\"").append(config.getHeight()).append("\"");
			embed.append(" height=\"").append(config.getHeight()).append("\"");
		} else {
			doc.append(" height=\"90%\"");
			embed.append(" height=\"90%\"");
		}
		doc.append(">").append(eol);
		doc.append("<param name=\"movie\" value=\"").append(encodedUri)
				.append("\"/>").append(eol);
		// allowFullScreen, fullScreenOnSelection and menu each default to true when the config or
		// its value is null.
		Boolean allowFullScreen = true;
		if (config != null && config.isAllowFullScreen() != null) {
			allowFullScreen = config.isAllowFullScreen();
		}
		doc.append("<param name=\"allowFullScreen\" value=\"")
				.append(allowFullScreen).append("\"/>").append(eol);
		embed.append(" allowFullScreen=\"").append(allowFullScreen).append("\"");

		Boolean fullScreenOnSelection = true;
		if (config != null && config.isFullScreenOnSelection() != null) {
			fullScreenOnSelection = config.isFullScreenOnSelection();
		}
		doc.append("<param name=\"fullScreenOnSelection\" value=\"")
				.append(fullScreenOnSelection).append("\"/>").append(eol);
		embed =
				embed
						.append(" fullScreenOnSelection=\"")
						.append(fullScreenOnSelection).append("\"");

		Boolean menu = true;
		if (config != null && config.isMenu() != null) {
			menu = config.isMenu();
		}
		doc.append("<param name=\"menu\" value=\"").append(menu)
				.append("\"/>").append(eol);
		embed.append(" menu=\"").append(menu).append("\"");
		embed.append(" />").append(eol);
		doc.append(embed.toString());

		doc.append("</object>").append(eol);
		doc.append("</div>").append(eol);
		doc.append("</body>").append(eol);
		doc.append("</html>").append(eol);

		String stringDoc = doc.toString();
		String uriString = uri.toString();
		String baseUrl = uriString.substring(0, uriString.lastIndexOf('/') + 1);
		webView.loadDataWithBaseURL(baseUrl, stringDoc, "text/html", "utf-8",
				baseUrl
						+ "history");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Looked up by reflection; any failure is only logged and pausing carries on.
			Method method = WebView.class.getMethod("onPause");
			method.invoke(webView);
		} catch (SecurityException e) {
			Log.e(LOG_TAG, "onResume reflection call failed", e);
		} catch (NoSuchMethodException e) {
			Log.e(LOG_TAG, "onResume reflection call failed", e);
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "onResume reflection call failed", e);
		} catch (IllegalAccessException e) {
			Log.e(LOG_TAG, "onResume reflection call failed", e);
		} catch (InvocationTargetException e) {
			Log.e(LOG_TAG, "onResume reflection call failed", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// Compared by identity, so only a different Intent object is loaded again.
		if (intent == shownIntent) {
			// Each intent is loaded once: coming back to the player keeps the page and the game.
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null) {
				if (isRemote()) {
					// Remote content is shown as the page itself, with no generated wrapper.
					webView.loadUrl(uri.toString());
					tracker.trackPageView(uri.toString());
					tracker.trackEvent("Player", "Open Origin", null, 1);
				} else if (isLocal()) {
					// A file with no stored Application gets an empty one, so open uses every
					// default.
					Application app =
							repo.getApplicationByLocalFileUri(uri);
					if (app == null) {
						app = new Application();
					}
					open(uri, app);
					tracker.trackPageView(uri.toString());
					tracker.trackEvent("Player", "Open Local", null, 1);
				} else {
					// For example an https or content URI ends up here; the activity shows the
					// scheme in a toast and closes.
					Toast.makeText(
							this,
							getString(R.string.player_unsupported_uri_scheme,
									uri.getScheme()), Toast.LENGTH_LONG).show();
					finish();
				}
			} else {
				Toast.makeText(this, R.string.player_uri_not_specified,
						Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			// An unsupported action only shows a toast; unlike the cases above, the activity stays
			// open.
			Toast.makeText(this, getString(
					R.string.player_unsupported_action, intent.getAction()),
					Toast.LENGTH_LONG).show();
		}
		// Recorded even after a failure, so a later resume does not repeat the toast.
		shownIntent = intent;

		try {
			// Resumed through reflection for the same reason as in onPause.
			Method method = WebView.class.getMethod("onResume");
			method.invoke(webView);
		} catch (SecurityException e) {
			Log.e(LOG_TAG, "onResume reflection call failed", e);
		} catch (NoSuchMethodException e) {
			Log.e(LOG_TAG, "onResume reflection call failed", e);
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "onResume reflection call failed", e);
		} catch (IllegalAccessException e) {
			Log.e(LOG_TAG, "onResume reflection call failed", e);
		} catch (InvocationTargetException e) {
			Log.e(LOG_TAG, "onResume reflection call failed", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued hits are dispatched before the tracker is stopped.
		tracker.dispatch();
		// Clean up the tracker
		tracker.stop();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem itemEdit =
				menu.add(Menu.NONE, OPTIONS_MENU_EDIT_ID, Menu.NONE,
						R.string.player_optionsmenu_edit);
		itemEdit.setIcon(android.R.drawable.ic_menu_edit);

		MenuItem itemAdd =
				menu.add(Menu.NONE, OPTIONS_MENU_ADD_REMOTE_ID, Menu.NONE,
						R.string.player_optionsmenu_add_remote);
		itemAdd.setIcon(android.R.drawable.ic_menu_add);

		itemAdd =
				menu.add(Menu.NONE, OPTIONS_MENU_ADD_LOCAL_ID, Menu.NONE,
						R.string.player_optionsmenu_add_local);
		itemAdd.setIcon(android.R.drawable.ic_menu_add);

		itemAdd =
				menu.add(Menu.NONE, OPTIONS_MENU_DOWNLOAD_ID, Menu.NONE,
						R.string.player_optionsmenu_download);
		itemAdd.setIcon(android.R.drawable.ic_menu_save);

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// make menu items visible/invisible depending on the content's origin and whether it is stored
		if (isRemote()) {
			Log.d(LOG_TAG, "Remote");
			// The lookup uses the WebView's current URL, which may differ from the intent URI
			// after navigation.
			Application app = getViewedApplication();

			if (app != null) {
				menu.getItem(0).setVisible(true);
				menu.getItem(1).setVisible(false);
				menu.getItem(2).setVisible(false);
				// Download is offered only for a stored remote application that has no local file
				// yet.
				if (app.getLocalFileUri() != null) {
					menu.getItem(3).setVisible(false);
				} else {
					menu.getItem(3).setVisible(true);
				}
			} else {
				// Remote content not yet stored can only be added as remote.
				menu.getItem(0).setVisible(false);
				menu.getItem(1).setVisible(true);
				menu.getItem(2).setVisible(false);
				menu.getItem(3).setVisible(false);
			}
		} else if (isLocal()) {
			Log.d(LOG_TAG, "Local");
			Application app = getViewedApplication();
			// Local content offers edit when stored and add local when not; download never
			// applies.
			if (app != null) {
				menu.getItem(0).setVisible(true);
				menu.getItem(1).setVisible(false);
				menu.getItem(2).setVisible(false);
			} else {
				menu.getItem(0).setVisible(false);
				menu.getItem(1).setVisible(false);
				menu.getItem(2).setVisible(true);
			}
			menu.getItem(3).setVisible(false);
		} else {
			// Nothing is shown, so no item applies.
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(false);
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Application app = null;
		Intent intent = null;
		switch (item.getItemId()) {
			case OPTIONS_MENU_EDIT_ID:
				handled = true;
				app = getViewedApplication();
				intent =
						new Intent(getBaseContext(), ApplicationDetail.class);
				intent.putExtra(ApplicationDetail.APPLICATION_INTENT_EXTRA, app);
				startActivity(intent);
				break;
			case OPTIONS_MENU_ADD_REMOTE_ID:
				handled = true;
				intent =
						new Intent(getBaseContext(),
								ApplicationDetail.class);
				app = new Application();
				// The new entry uses the WebView's current title and URL, so a page reached by
				// navigation is the one recorded.
				app.setTitle(webView.getTitle());
				app.setOriginPageUri(Uri.parse(webView.getUrl()));
				intent.putExtra(ApplicationDetail.APPLICATION_INTENT_EXTRA, app);
				startActivity(intent);
				break;
			case OPTIONS_MENU_ADD_LOCAL_ID:
				handled = true;
				intent =
						new Intent(getBaseContext(),
								ApplicationDetail.class);
				app = new Application();
				Uri uri = getIntent().getData();
				String lastP = uri.getLastPathSegment();
				// The title is the last path segment up to its first '.', e.g. "my.game.swf" gives
				// "my". A name without a dot is kept whole.
				if (lastP.indexOf('.') >= 0) {
					lastP = lastP.substring(0, lastP.indexOf('.'));
				}
				app.setTitle(lastP);
				app.setLocalFileUri(uri);
				intent.putExtra(ApplicationDetail.APPLICATION_INTENT_EXTRA, app);
				startActivity(intent);
				break;
			case OPTIONS_MENU_DOWNLOAD_ID:
				handled = true;
				app = getViewedApplication();
				// Passes the stored origin page URI as plain text to ScrapeFlashObject.
				intent = new Intent(this, ScrapeFlashObject.class);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, app
						.getOriginPageUri().toString());
				startActivity(intent);

			default:
				break;
		}
		return handled;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_PROGRESS:
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage(getString(
						R.string.player_dialog_loading));
				// Cancelling the loading dialog closes the player itself.
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}

						});
				dialog = progressDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Returns the stored Application for the shown content, or null when none matches. Remote
	 * content is matched on the WebView's current URL as origin page; anything else uses the
	 * intent's data URI as a local file URI.
	 */
	protected Application getViewedApplication() {
		Application app = null;
		if (isRemote()) {
			Uri uri = Uri.parse(webView.getUrl());
			app = repo.getApplicationByOriginPageUri(uri);
		} else {
			Uri uri = getIntent().getData();
			app = repo.getApplicationByLocalFileUri(uri);
		}
		return app;
	}

}
