/*
 * Robolectric tests of FlashPlayer as the system starts it. An http page loads in its WebView
 * behind a progress dialog; a file: address is embedded in a generated page, using the stored
 * config or the defaults; other schemes, a missing address and other actions are refused with a
 * toast. The options menu shows Edit, Add or Download depending on whether the address is stored,
 * remote or local. view builds the VIEW intent, and visible reads which menu items show.
 */
package org.garteza.flasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;

import org.garteza.flasher.downloader.activity.ScrapeFlashObject;
import org.garteza.flasher.library.Application;
import org.garteza.flasher.library.activity.ApplicationDetail;
import org.garteza.flasher.player.activity.FlashPlayer;
import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Already in the library after boot: the menu offers Edit for it, and its title is "Bird
     * Bite".
     */
    private static final String PAGE = "http://m.kongregate.com/games/gamedev01/bird-bite";

    /**
     * Used to store an app's embedding config before the player reads it.
     */
    private final SQLiteFlasherApplicationsRepo repo = Host.repo();

    /** Starts the player as the system delivers a VIEW intent. */
    private static FlashPlayer view(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A null uri leaves the intent without data, which is the refused "not specified" case.
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        // Host.start sets the class and passes the intent through a parcel, as a device would.
        return Host.start(FlashPlayer.class, intent);
    }

    /**
     * Hidden items become "-" so that each slot keeps its place: "[Edit, -, -, Download]" means
     * the first and fourth of four items show.
     */
    private static String[] visible(FlashPlayer player) {
        Menu menu = Host.options(player);
        String[] shown = new String[menu.size()];
        for (int i = 0; i < menu.size(); i++) {
            shown[i] = menu.getItem(i).isVisible() ? menu.getItem(i).getTitle().toString() : "-";
        }
        return shown;
    }

    @Test
    public void anHttpPageLoadsInTheWebViewBehindTheLoadingDialog() {
        Host.boot();
        FlashPlayer player = view(PAGE);
        // Host.loaded gives the last URL the WebView was asked to load.
        assertEquals(PAGE, Host.loaded(player, R.id.web_view));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        WebView web = player.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        // When the chrome client reports 100 percent, the loading dialog closes.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(loading.isShowing());
        // A link followed in the page stays shown when the player comes back to the front.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "/play");
        // Resuming reloads the followed link, not PAGE.
        Host.resume(player);
        assertEquals(PAGE + "/play", Host.loaded(player, R.id.web_view));
    }

    @Test
    public void aLocalFileIsEmbeddedWithItsStoredConfigOrTheDefaults() {
        Host.boot();
        Application app = new Application();
        app.setTitle("Pig");
        app.setLocalFileUri(Uri.parse("file:///sdcard/games/pig.swf"));
        app.getEmbeddingConfig().setWidth("640");
        app.getEmbeddingConfig().setHeight("480");
        app.getEmbeddingConfig().setAllowFullScreen(false);
        app.getEmbeddingConfig().setFullScreenOnSelection(false);
        app.getEmbeddingConfig().setMenu(true);
        // Stored before the player starts, so the player finds this config by the file's address.
        repo.insertOrUpdate(app);

        FlashPlayer player = view("file:///sdcard/games/pig.swf");
        ShadowWebView.LoadDataWithBaseURL page =
                shadowOf((WebView) player.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
        assertEquals("file:///sdcard/games/", page.baseUrl);
        assertTrue(page.data.contains("<embed src=\"file:///sdcard/games/pig.swf\" width=\"640\" height=\"480\""
                + " allowFullScreen=\"false\" fullScreenOnSelection=\"false\" menu=\"true\" />"));
        // With this stored config, the tap-for-fullscreen hint is left out of the page.
        assertFalse(page.data.contains(player.getString(R.string.player_content_tap_for_fullscreen)));

        // A file that is not stored gets the defaults: 90% size, full screen allowed and on
        // selection, no menu, and the hint shown.
        player = view("file:///sdcard/other/cat.swf");
        page = shadowOf((WebView) player.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("<embed src=\"file:///sdcard/other/cat.swf\" width=\"90%\" height=\"90%\""
                + " allowFullScreen=\"true\" fullScreenOnSelection=\"true\" menu=\"false\" />"));
        assertTrue(page.data.contains(player.getString(R.string.player_content_tap_for_fullscreen)));
    }

    @Test
    public void otherSchemesMissingAddressesAndOtherActionsAreRefused() {
        Host.boot();
        // An https address gets a toast naming the scheme, and the player finishes.
        FlashPlayer player = view("https://secure.example/game");
        assertEquals("Unsupported address scheme: https", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        player = view(null);
        assertEquals(player.getString(R.string.player_uri_not_specified), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        // An unsupported action gets a toast, but the player stays open.
        player = Host.start(FlashPlayer.class, new Intent(Intent.ACTION_EDIT, Uri.parse(PAGE)));
        assertEquals("Unsupported action: " + Intent.ACTION_EDIT, ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        // Open with no address at all, the player offers nothing in its menu.
        player = Host.start(FlashPlayer.class, new Intent(Intent.ACTION_MAIN));
        // All four items are hidden.
        assertEquals("[-, -, -, -]", java.util.Arrays.toString(visible(player)));
    }

    @Test
    public void theMenuOffersEditDownloadOrAddByWhatIsShown() {
        Host.boot();
        FlashPlayer stored = view(PAGE);
        assertEquals("[Edit, -, -, Download]", java.util.Arrays.toString(visible(stored)));
        // Download starts ScrapeFlashObject and passes the page address as EXTRA_TEXT.
        Host.option(stored, R.string.player_optionsmenu_download);
        Intent scrape = shadowOf(stored).getNextStartedActivity();
        assertEquals(ScrapeFlashObject.class.getName(), scrape.getComponent().getClassName());
        assertEquals(PAGE, scrape.getStringExtra(Intent.EXTRA_TEXT));
        // Edit opens ApplicationDetail for the stored app.
        Host.option(stored, R.string.player_optionsmenu_edit);
        ApplicationDetail edit = Host.next(stored);
        assertEquals("Bird Bite", edit.findPreference("title").getSummary().toString());

        // An http page that is not stored offers only Add page, which passes the address on as the
        // origin page.
        FlashPlayer unknown = view("http://new.example/game.html");
        assertEquals("[-, Add page to library, -, -]", java.util.Arrays.toString(visible(unknown)));
        Host.option(unknown, R.string.player_optionsmenu_add_remote);
        ApplicationDetail add = Host.next(unknown);
        assertEquals("http://new.example/game.html", add.findPreference("originpage").getSummary().toString());

        // A local file offers only Add file.
        FlashPlayer local = view("file:///sdcard/games/my.game.swf");
        assertEquals("[-, -, Add file to library, -]", java.util.Arrays.toString(visible(local)));
        Host.option(local, R.string.player_optionsmenu_add_local);
        add = Host.next(local);
        // The title is the file name cut at its first dot: "my.game.swf" gives "my".
        assertEquals("my", add.findPreference("title").getSummary().toString());
        assertEquals("file:///sdcard/games/my.game.swf", add.findPreference("localfile_path").getSummary().toString());
        // Closing the add screen stores the app even though nothing was typed, so the same player
        // now offers Edit.
        Host.close(add);
        assertEquals("[Edit, -, -, -]", java.util.Arrays.toString(visible(local)));
        // A file name with no dot becomes the whole title.
        FlashPlayer plain = view("file:///sdcard/games/plain");
        Host.option(plain, R.string.player_optionsmenu_add_local);
        ApplicationDetail named = Host.next(plain);
        assertEquals("plain", named.findPreference("title").getSummary().toString());
    }
}
