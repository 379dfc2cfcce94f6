/*
 * Tests the bookmark screen, the scraper that finds Flash objects on a page, and the download
 * service end to end against a local HTTP server. Each page handler declares the full length and
 * writes half the body. Held pages then wait on the shared latch before writing the rest, so a
 * test can observe a title or a download mid-flight. serve starts the server on a free port and
 * boots the app before each test; stop releases the latch and shuts the server down. Helpers wait
 * for asynchronous results through Host.await.
 */
package org.garteza.flasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.garteza.flasher.downloader.activity.BookmarkPage;
import org.garteza.flasher.downloader.activity.ScrapeFlashObject;
import org.garteza.flasher.library.Application;
import org.garteza.flasher.library.Gallery;
import org.garteza.flasher.library.activity.ListApplications;
import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;
import org.garteza.flasher.settings.FlasherSettings;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    /**
     * Body size of pig.swf in bytes. Half of it, 100000 bytes, arrives before the hold, which is
     * the 50% the list shows.
     */
    private static final int SIZE = 200000;

    private final SQLiteFlasherApplicationsRepo repo = Host.repo();

    /** Holds the second half of pig.swf back until the test lets it go. */
    private final CountDownLatch rest = new CountDownLatch(1);

    private HttpServer server;

    private String base;

    /**
     * Set by scrapeFromList and read afterwards by the progress checks of the download test.
     */
    private ListApplications list;

    /**
     * For an odd length the second write takes the extra byte; a 5-byte body is sent as 2 then 3.
     * A held page blocks on rest for at most ten seconds before that second write.
     */
    private void page(String path, int status, byte[] body, boolean held) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, body.length / 2);
                out.flush();
                if (held) {
                    rest.await(10, TimeUnit.SECONDS);
                }
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so an interrupted wait is wrapped
                // in one.
                throw new IOException(e);
            }
        });
    }

    private void page(String path, String html) {
        page(path, 200, html.getBytes(StandardCharsets.UTF_8), false);
    }

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        page("/games/pig.html", "<html><head><title>Pig Game</title></head><body><object>"
                + "<embed src=\"/games/pig.swf\" width=\"640\" height=\"480\" allowFullScreen=\"true\" menu=\"false\"/>"
                + "</object></body></html>");
        page("/games/script.html", "<html><head><title>Script</title><script>var version = \"2\"; load(\"files/run.swf\");</script>"
                + "</head><body></body></html>");
        page("/games/empty.html", "<html><head><title>Nothing</title></head><body>no game</body></html>");
        // Held: the download stalls at half until rest is counted down.
        page("/games/pig.swf", 200, new byte[SIZE], true);
        // A 404 with an empty body, for the failed-download test.
        page("/games/gone.swf", 404, new byte[0], false);
        page("/games/slow.html", 200, "<html><head><title>Slow</title></head><body></body></html>"
                .getBytes(StandardCharsets.UTF_8), true);
        // A thread pool lets a held response wait without stopping other requests from being
        // served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        Host.boot();
    }

    @After
    public void stop() {
        // Frees any handler thread still waiting on the latch before the server stops.
        rest.countDown();
        server.stop(0);
    }

    private static Intent shared(String text) {
        // Builds the share intent that the bookmark and scraper screens receive. A null text
        // leaves out EXTRA_TEXT, which the invalid-address checks rely on.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        return text == null ? intent : intent.putExtra(Intent.EXTRA_TEXT, text);
    }

    /** Opens the bookmark screen for a shared page, once the page's title has come. */
    private BookmarkPage bookmark(String path, String title) {
        BookmarkPage bookmark = Host.start(BookmarkPage.class, shared(base + path));
        TextView field = bookmark.findViewById(R.id.title);
        // The title field is filled from the page asynchronously, so it is awaited.
        Host.await(() -> title.equals(field.getText().toString()));
        return bookmark;
    }

    private static ScrapeFlashObject scrape(Activity from) {
        ScrapeFlashObject scraper = Host.next(from);
        Spinner files = scraper.findViewById(R.id.download_list_files);
        // Loaded when the spinner fills, or when the scraper shows the empty result.
        Host.await(() -> files.getCount() > 0 || ShadowDialog.getLatestDialog().getOwnerActivity() == scraper
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return scraper;
    }

    /**
     * Reads the titles of the objects the scraper offers, in spinner order.
     */
    private static List<String> objects(ScrapeFlashObject scraper) {
        List<String> titles = new ArrayList<String>();
        Spinner files = scraper.findViewById(R.id.download_list_files);
        for (int i = 0; i < files.getCount(); i++) {
            titles.add(((Application) files.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void aSharedPageIsBookmarkedAsAGameWithTheSuggestedTitle() {
        // The screen shows before the page answers, and takes its title when it comes.
        BookmarkPage slow = Host.start(BookmarkPage.class, shared(base + "/games/slow.html"));
        AutoCompleteTextView slowTitle = slow.findViewById(R.id.title);
        // Before the page answers, the title falls back to the last path segment.
        assertEquals("slow.html", slowTitle.getText().toString());
        // Releases slow.html, and every other held page with it.
        rest.countDown();
        Host.await(() -> "Slow".equals(slowTitle.getText().toString()));

        BookmarkPage bookmark = bookmark("/games/pig.html", "Pig Game");
        AutoCompleteTextView title = bookmark.findViewById(R.id.title);
        ArrayAdapter<?> suggestions = (ArrayAdapter<?>) title.getAdapter();
        // Filtering with null shows every suggestion. Filtering runs asynchronously, so the count
        // is awaited.
        suggestions.getFilter().filter(null);
        Host.await(() -> suggestions.getCount() == 3);
        // Item 1 is the last path segment and item 2 is the host.
        assertEquals("pig.html", suggestions.getItem(1));
        assertEquals("127.0.0.1", suggestions.getItem(2));
        bookmark.findViewById(R.id.bookmark).performClick();
        assertEquals("Bookmark Pig Game added", ShadowToast.getTextOfLatestToast());
        assertTrue(bookmark.isFinishing());
        assertEquals("Pig Game", repo.getApplicationByOriginPageUri(Uri.parse(base + "/games/pig.html")).getTitle());
    }

    @Test
    public void galleriesDuplicatesEmptyTitlesAndBadAddressesAreHandled() {
        BookmarkPage bookmark = bookmark("/games/empty.html", "Nothing");
        // Choosing gallery hides the offline mode option, and the page is stored as a gallery
        // rather than an application.
        bookmark.findViewById(R.id.gallery).performClick();
        assertEquals(View.INVISIBLE, bookmark.findViewById(R.id.offline_mode).getVisibility());
        bookmark.findViewById(R.id.bookmark).performClick();
        Gallery stored = repo.getGalleryByUri(Uri.parse(base + "/games/empty.html"));
        assertEquals("Nothing", stored.getName());

        // Bookmarking the same page as a gallery again is refused with a dialog.
        bookmark = Host.start(BookmarkPage.class, shared(base + "/games/empty.html"));
        bookmark.findViewById(R.id.gallery).performClick();
        bookmark.findViewById(R.id.bookmark).performClick();
        assertEquals(bookmark.getString(R.string.bookmark_exists), Host.dialogMessage());

        // An emptied title is refused with a dialog, and the screen stays open.
        bookmark = Host.start(BookmarkPage.class, shared(base + "/games/pig.html"));
        ((TextView) bookmark.findViewById(R.id.title)).setText("");
        bookmark.findViewById(R.id.bookmark).performClick();
        assertEquals(bookmark.getString(R.string.bookmark_empty_title), Host.dialogMessage());
        assertFalse(bookmark.isFinishing());

        // An https address is kept exactly as shared in the origin page field.
        String secure = base.replace("http:", "https:") + "/games/pig.html";
        bookmark = Host.start(BookmarkPage.class, shared(secure));
        assertEquals(secure, ((TextView) bookmark.findViewById(R.id.originPage)).getText().toString());
        // A share with only a subject, or with nothing at all, has no address and is refused.
        Host.start(BookmarkPage.class, shared(null).putExtra(Intent.EXTRA_SUBJECT, "Pig"));
        assertEquals(bookmark.getString(R.string.bookmark_invalid_url), Host.dialogMessage());
        Host.start(BookmarkPage.class, shared(null));
        assertEquals(bookmark.getString(R.string.bookmark_invalid_url), Host.dialogMessage());
    }

    @Test
    public void offlineModeBookmarksAndScrapesAndCancelOrBackKeepsTheBookmarkScreen() {
        BookmarkPage bookmark = bookmark("/games/pig.html", "Pig Game");
        // In offline mode, bookmarking also starts the scraper for a result.
        bookmark.findViewById(R.id.offline_mode).performClick();
        bookmark.findViewById(R.id.bookmark).performClick();
        assertEquals("Pig Game", repo.getApplicationByOriginPageUri(Uri.parse(base + "/games/pig.html")).getTitle());
        // peek leaves the started activity queued, so scrape can still open it.
        Intent request = shadowOf(bookmark).peekNextStartedActivityForResult().intent;
        ScrapeFlashObject scraper = scrape(bookmark);
        // Object titles are the file name without its extension.
        assertEquals("[pig]", objects(scraper).toString());
        scraper.findViewById(R.id.cancel).performClick();
        assertTrue(scraper.isFinishing());
        // The scraper's result is passed back to the bookmark screen, which stays open after a
        // cancel.
        shadowOf(bookmark).receiveResult(request, shadowOf(scraper).getResultCode(), null);
        assertFalse(bookmark.isFinishing());

        // The same request is started again to check that the back key finishes with
        // RESULT_FIRST_USER.
        scraper = Host.start(request);
        scraper.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(scraper).getResultCode());
        assertTrue(scraper.isFinishing());
    }

    /** Starts the scraper for a stored page as the Download item of the list does. */
    private ScrapeFlashObject scrapeFromList(String path) {
        Application app = new Application();
        // The Aa prefix sorts this entry ahead of the seeded ones, so it is row 0 of the all tab.
        app.setTitle("Aa " + path);
        app.setOriginPageUri(Uri.parse(base + path));
        repo.insertOrUpdate(app);
        // Kept in the field so later checks can resume and read this list.
        list = Host.tab("all");
        Host.context(list, 0, R.string.applications_contextmenu_download);
        return scrape(list);
    }

    @Test
    public void objectsAreFoundInEmbedsAndScriptsWithTheirAddressesResolved() {
        // The script's relative files/run.swf resolves against the page's /games/ folder.
        ScrapeFlashObject scraper = scrapeFromList("/games/script.html");
        assertEquals("[run]", objects(scraper).toString());
        Spinner files = scraper.findViewById(R.id.download_list_files);
        assertEquals(base + "/games/files/run.swf",
                ((Application) files.getSelectedItem()).getRemoteFileUri().toString());

        // No context serves missing.html, so the server answers with an error. The scraper shows
        // the same empty result it gives for a page without an object.
        ScrapeFlashObject missing = scrapeFromList("/games/missing.html");
        assertEquals(missing.getString(R.string.scraper_empty_result), Host.dialogMessage());
        ScrapeFlashObject empty = scrapeFromList("/games/empty.html");
        assertEquals(empty.getString(R.string.scraper_empty_result), Host.dialogMessage());
    }

    @Test
    public void nothingSelectedOrStorageNotWritableStopsTheDownload() {
        // slow.html is held, so nothing has loaded when download is clicked.
        ScrapeFlashObject loading = Host.start(ScrapeFlashObject.class, shared(base + "/games/slow.html"));
        loading.findViewById(R.id.download).performClick();
        assertEquals(loading.getString(R.string.scraper_no_object_selected), Host.dialogMessage());

        ScrapeFlashObject scraper = scrapeFromList("/games/pig.html");
        // With read-only storage, the remote file address is stored, but no local file is set and
        // no service starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        scraper.findViewById(R.id.download).performClick();
        assertEquals(scraper.getString(R.string.scraper_storage_not_ready), Host.dialogMessage());
        Application stored = repo.getApplicationByOriginPageUri(Uri.parse(base + "/games/pig.html"));
        assertEquals(base + "/games/pig.swf", stored.getRemoteFileUri().toString());
        assertNull(stored.getLocalFileUri());
        assertNull(Host.startedService());
        assertFalse(scraper.isFinishing());
    }

    /**
     * Finds a posted notification by its content text. String.valueOf turns a missing text into
     * the string null, so contentEquals never gets null.
     */
    private static Notification notification(String text) {
        NotificationManager manager =
                (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (text.contentEquals(String.valueOf(shadowOf(notification).getContentText()))) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Builds row 0 fresh, which scrapeFromList makes the downloaded entry.
     */
    private static View row(ListApplications list) {
        return list.getListAdapter().getView(0, null, list.getListView());
    }

    @Test
    public void theDownloadArrivesAsAPartFileWhileTheListShowsItsProgress() {
        ScrapeFlashObject scraper = scrapeFromList("/games/pig.html");
        scraper.findViewById(R.id.download).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(scraper).getResultCode());
        Application app = repo.getApplicationByOriginPageUri(Uri.parse(base + "/games/pig.html"));
        // The target is <download folder>/<id>/pig.swf.
        File target = new File(new FlasherSettings(Host.app()).getDownloadFolder(), app.getId() + "/pig.swf");
        assertEquals(Uri.fromFile(target), app.getLocalFileUri());
        // The embed's width attribute, 640, is stored in the entry's embedding config.
        assertEquals("640", app.getEmbeddingConfig().getWidth());
        Intent start = Host.startService();
        assertEquals(base + "/games/pig.swf", start.getStringExtra("source"));
        assertEquals(Uri.fromFile(target).toString(), start.getStringExtra("target"));
        // While the body is held, the part file holds 100000 of 200000 bytes and the target does
        // not exist yet.
        File part = new File(target.getPath() + ".part");
        Host.await(() -> part.length() == SIZE / 2);
        assertFalse(target.exists());
        Host.resume(list);
        // 100000 / 200000 bytes gives 50%.
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.applications_item_detail_downloading).getVisibility());
        assertEquals("50%", ((TextView) row(list).findViewById(R.id.applications_item_detail_downloading_percent))
                .getText().toString());

        // Releases the second half of pig.swf.
        rest.countDown();
        Host.await(() -> row(list).findViewById(R.id.applications_item_detail_offline).getVisibility() == View.VISIBLE);
        // 200000 / 1024 = 195.3125 kB, shown as 195.31kB. The part file is then gone and the
        // target has the full size.
        assertEquals("195.31kB", ((TextView) row(list).findViewById(R.id.applications_item_detail_offline_size))
                .getText().toString());
        assertEquals(SIZE, target.length());
        assertFalse(part.exists());
        assertTrue(ShadowToast.showedToast("pig.swf downloaded"));
        // The service posts it from the download thread, which may still be at work.
        Host.await(() -> notification("Download complete") != null);
        // The notification's content intent views the target with ACTION_VIEW, which resolves to
        // FlashPlayer.
        Intent play = shadowOf(notification("Download complete").contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(target), play.getData());
        assertEquals("org.garteza.flasher.player.activity.FlashPlayer",
                Host.app().getPackageManager().resolveActivity(play, 0).activityInfo.name);
    }

    @Test
    public void aFailedDownloadOfADirectLinkLeavesNoFileAndSaysSo() {
        // A shared link straight to a .swf is offered as one object named after the file.
        ScrapeFlashObject scraper = Host.start(ScrapeFlashObject.class, shared(base + "/games/gone.swf"));
        Host.await(() -> objects(scraper).size() == 1);
        assertEquals("[gone]", objects(scraper).toString());
        scraper.findViewById(R.id.download).performClick();
        // The target extra of the started service finds the stored entry.
        Application app = repo.getApplicationByLocalFileUri(Uri.parse(Host.startService().getStringExtra("target")));
        assertEquals("gone", app.getTitle());
        // The 404 ends in a failure notification. Neither the target nor its part file is left,
        // and the entry is not offline.
        Host.await(() -> notification("Download failed") != null);
        assertFalse(new File(app.getLocalFileUri().getPath()).exists());
        assertFalse(new File(app.getLocalFileUri().getPath() + ".part").exists());
        assertFalse(app.isOffline());
    }
}
