/*
 * Drives the application list and detail screens under Robolectric against the repository,
 * checking rows, filters, sorting, favourites, opening, the context menu, deletion and editing.
 * Every test calls Host.boot() first, and the counts of 11 and 12 below rely on ten entries being
 * present afterwards. Helpers add entries with real files under the download folder, then read the
 * list back through its adapter. Started activities are checked through the shadow's next started
 * activity, and toasts through ShadowToast.
 */
package org.garteza.flasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.garteza.flasher.downloader.activity.ScrapeFlashObject;
import org.garteza.flasher.library.Application;
import org.garteza.flasher.library.activity.ApplicationDetail;
import org.garteza.flasher.library.activity.ListApplications;
import org.garteza.flasher.player.activity.FlashPlayer;
import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;
import org.garteza.flasher.settings.FlasherSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest {

    /**
     * Entries written through this repository are the ones the screens list, as the assertions
     * after each insert show.
     */
    private final SQLiteFlasherApplicationsRepo repo = Host.repo();

    /** Stores an application with a local file of that length, in its default folder or not. */
    private Application offline(String title, int length, boolean defaultFolder) throws IOException {
        Application app = new Application();
        app.setTitle(title);
        app.setOriginPageUri(Uri.parse("http://games.example/" + title));
        // The entry is inserted once first so that it gets an id, which names its folder when
        // defaultFolder is true.
        repo.insertOrUpdate(app);
        File folder = new File(new FlasherSettings(Host.app()).getDownloadFolder(),
                defaultFolder ? String.valueOf(app.getId()) : "elsewhere");
        folder.mkdirs();
        File file = new File(folder, title + ".swf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds length zero bytes, so its size on disk is exactly length; the size
            // column and the size sorts read that value.
            out.write(new byte[length]);
        }
        app.setLocalFileUri(Uri.fromFile(file));
        // The entry is saved a second time to record the file's Uri. The returned entry carries
        // the id that the delete tests look up.
        return repo.insertOrUpdate(app);
    }

    /**
     * Reads the titles in adapter order, which is the order the list shows after any filter or
     * sort.
     */
    private static List<String> titles(ListApplications list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            titles.add(((Application) list.getListAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Passing no view to recycle builds a fresh row, so the row reflects the adapter's current
     * data.
     */
    private static View row(ListApplications list, int position) {
        return list.getListAdapter().getView(position, null, list.getListView());
    }

    private static String header(ListApplications list) {
        return ((TextView) list.findViewById(R.id.applications_header_title_text)).getText().toString();
    }

    /**
     * Turns the stored file Uri back into a File so the tests can check whether it exists.
     */
    private static File file(Application app) {
        return new File(app.getLocalFileUri().getPath());
    }

    @Test
    public void rowsShowTheOnlineDomainOrTheOfflineSizeOrAFileError() throws IOException {
        Host.boot();
        // 1500 bytes is 1500 / 1024 = 1.4648 kB, shown rounded to two places as 1.46kB.
        offline("Alpha", 1500, true);
        ListApplications list = Host.tab("all");
        View alpha = row(list, 0);
        assertEquals(View.VISIBLE, alpha.findViewById(R.id.applications_item_detail_offline).getVisibility());
        assertEquals(View.INVISIBLE, alpha.findViewById(R.id.applications_item_detail_online).getVisibility());
        assertEquals("1.46kB", ((TextView) alpha.findViewById(R.id.applications_item_detail_offline_size)).getText().toString());
        // Row 1 is a seeded entry without a local file, so it shows its origin page's host instead
        // of a size.
        View bookmark = row(list, 1);
        assertEquals(View.VISIBLE, bookmark.findViewById(R.id.applications_item_detail_online).getVisibility());
        assertEquals("m.kongregate.com", ((TextView) bookmark.findViewById(R.id.applications_item_detail_online_domain)).getText().toString());

        // With storage unmounted, the resumed list cannot read Alpha's file and shows a
        // warning-coloured error in place of the size.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Host.resume(list);
        TextView size = row(list, 0).findViewById(R.id.applications_item_detail_offline_size);
        assertEquals("File error", size.getText().toString());
        assertEquals(list.getResources().getColor(R.color.warning), size.getCurrentTextColor());
    }

    @Test
    public void favouritesAndOfflineFiltersCombineAndNameTheHeader() throws IOException {
        Host.boot();
        Application alpha = offline("Alpha", 10, true);
        alpha.setFavorite(true);
        repo.insertOrUpdate(alpha);
        offline("Beta", 10, true);
        ListApplications all = Host.tab("all");
        assertEquals("All applications", header(all));
        // Ten entries from boot plus Alpha and Beta.
        assertEquals(12, titles(all).size());
        // The options menu hides the item for the filter already in force; the same holds for
        // favourites below.
        assertNull(Host.item(Host.options(all), R.string.applications_optionsmenu_all));
        Host.option(all, R.string.applications_optionsmenu_favorites);
        assertEquals("Favorite applications", header(all));
        // Alpha, plus the two seeded entries that start as favourites, in title order.
        assertEquals("[Alpha, Assembler Mobile 2, Pigs On Ice]", titles(all).toString());
        assertNull(Host.item(Host.options(all), R.string.applications_optionsmenu_favorites));
        Host.option(all, R.string.applications_optionsmenu_all);
        assertEquals(12, titles(all).size());

        // The offline tab lists only entries with a local file. The favourites option narrows it
        // further, and the header names both filters.
        ListApplications offline = Host.tab("offline");
        assertEquals("Offline applications", header(offline));
        assertEquals("[Alpha, Beta]", titles(offline).toString());
        Host.option(offline, R.string.applications_optionsmenu_favorites);
        assertEquals("Favorite offline applications", header(offline));
        assertEquals("[Alpha]", titles(offline).toString());
    }

    @Test
    public void sortsByTitleOrBySizeEitherWay() throws IOException {
        Host.boot();
        offline("Alpha", 300, true);
        offline("Beta", 100, true);
        offline("Gamma", 200, true);
        ListApplications list = Host.tab("offline");
        // The offline tab starts sorted by title ascending.
        assertEquals("[Alpha, Beta, Gamma]", titles(list).toString());
        Host.option(list, R.string.applications_optionsmenu_sortby_title_descending);
        assertEquals("[Gamma, Beta, Alpha]", titles(list).toString());
        // Sizes are Alpha 300, Beta 100 and Gamma 200 bytes, so size ascending gives Beta, Gamma,
        // Alpha, and descending reverses that.
        Host.option(list, R.string.applications_optionsmenu_sortby_size_ascending);
        assertEquals("[Beta, Gamma, Alpha]", titles(list).toString());
        Host.option(list, R.string.applications_optionsmenu_sortby_size_descending);
        assertEquals("[Alpha, Gamma, Beta]", titles(list).toString());
        Host.option(list, R.string.applications_optionsmenu_sortby_title_ascending);
        assertEquals("[Alpha, Beta, Gamma]", titles(list).toString());
    }

    @Test
    public void theFavouriteToggleOfARowIsStored() {
        Host.boot();
        // Row 1 is a seeded entry that is not a favourite and row 0 is one that is, so each click
        // stores the opposite flag.
        ListApplications list = Host.tab("all");
        ((CompoundButton) row(list, 1).findViewById(R.id.applications_item_favorite)).performClick();
        assertTrue(repo.getApplicationByOriginPageUri(
                Uri.parse("http://m.kongregate.com/games/gamedev01/bird-bite")).isFavorite());
        ((CompoundButton) row(list, 0).findViewById(R.id.applications_item_favorite)).performClick();
        assertFalse(repo.getApplicationByOriginPageUri(
                Uri.parse("http://m.kongregate.com/games/gamedev09/assembler-mobile-2")).isFavorite());
    }

    @Test
    public void openPlaysTheLocalFileElseTheOriginPageElseSaysItCannot() throws IOException {
        Host.boot();
        Application alpha = offline("Alpha", 10, true);
        Application nothing = new Application();
        nothing.setTitle("Aardvark");
        repo.insertOrUpdate(nothing);
        ListApplications list = Host.tab("all");
        // Aardvark has neither a local file nor an origin page and sorts first, so rows 0 to 2
        // cover the three ways that opening can go.
        assertEquals("[Aardvark, Alpha, Assembler Mobile 2]", titles(list).subList(0, 3).toString());

        // A row with a local file opens that file in FlashPlayer with ACTION_VIEW.
        Host.click(list, 1);
        Intent played = shadowOf(list).getNextStartedActivity();
        assertEquals(FlashPlayer.class.getName(), played.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals(alpha.getLocalFileUri(), played.getData());
        // A row with only an origin page opens that page's address.
        Host.click(list, 2);
        assertEquals("http://m.kongregate.com/games/gamedev09/assembler-mobile-2",
                shadowOf(list).getNextStartedActivity().getDataString());
        // With neither, nothing starts and a toast says the file was not downloaded.
        Host.click(list, 0);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(list.getString(R.string.file_not_downloaded_could_not_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addOpensADetailScreenThatStoresANewApplicationWithTheNextId() {
        Host.boot();
        ListApplications list = Host.tab("all");
        // Add opens the detail screen for a new entry named after the next id, which is 11 after
        // the ten entries present from boot.
        Host.option(list, R.string.applications_optionsmenu_add);
        ApplicationDetail detail = Host.next(list);
        assertEquals("Application 11", detail.findPreference("title").getSummary().toString());
        // Closing the screen stores the entry, and resuming the list reloads it, giving 11 rows.
        Host.close(detail);
        Host.resume(list);
        assertEquals(11, titles(list).size());
        assertEquals("Application 11", repo.getApplicationById(11).getTitle());
    }

    @Test
    public void contextMenuOffersWhatTheStateAllowsAndStartsTheScreens() throws IOException {
        Host.boot();
        offline("Alpha", 10, true);
        ListApplications list = Host.tab("all");
        // An entry with a local file offers Open and Delete local file. A bookmark without one
        // offers Download instead, and no Open.
        assertEquals("[Open, Open origin page, Edit, Delete, Delete local file, Share]",
                Host.offered(list, 0).toString());
        assertEquals("[Open origin page, Download, Edit, Delete, Share]", Host.offered(list, 2).toString());
        // Download hands the origin page to the scraper as the shared text.
        Host.context(list, 2, R.string.applications_contextmenu_download);
        Intent scrape = shadowOf(list).getNextStartedActivity();
        assertEquals(ScrapeFlashObject.class.getName(), scrape.getComponent().getClassName());
        assertEquals("http://m.kongregate.com/games/gamedev01/bird-bite", scrape.getStringExtra(Intent.EXTRA_TEXT));

        Host.context(list, 2, R.string.applications_contextmenu_openorigin);
        assertEquals("http://m.kongregate.com/games/gamedev01/bird-bite",
                shadowOf(list).getNextStartedActivity().getDataString());

        Host.context(list, 2, R.string.applications_contextmenu_edit);
        ApplicationDetail detail = Host.next(list);
        assertEquals("Bird Bite", detail.findPreference("title").getSummary().toString());

        // Share wraps an ACTION_SEND intent in a chooser. The title goes in the subject, and the
        // title with the page address goes in the text.
        Host.context(list, 2, R.string.applications_contextmenu_share);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Flash game: Bird Bite", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play Bird Bite at http://m.kongregate.com/games/gamedev01/bird-bite",
                share.getStringExtra(Intent.EXTRA_TEXT));

    }

    @Test
    public void deleteTakesAFileInTheDefaultFolderWithTheEntryWithoutAsking() throws IOException {
        Host.boot();
        Application alpha = offline("Alpha", 10, true);
        ListApplications list = Host.tab("all");
        // Alpha's file sits in the folder named by its id, so delete removes both the file and the
        // entry with no dialog, and the next entry moves up to row 0.
        Host.context(list, 0, R.string.applications_contextmenu_delete);
        assertFalse(file(alpha).exists());
        assertNull(repo.getApplicationById(alpha.getId().intValue()));
        assertEquals("Assembler Mobile 2", titles(list).get(0));
    }

    @Test
    public void deleteOfAFileElsewhereAsksWhetherToDeleteOrKeepIt() throws IOException {
        Host.boot();
        // Both files sit in a folder other than the per-id ones, so delete asks first and names
        // the entry in the dialog.
        Application alpha = offline("Alpha", 10, false);
        Application beta = offline("Beta", 10, false);
        ListApplications list = Host.tab("offline");

        Host.context(list, 0, R.string.applications_contextmenu_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.applications_dialog_message, "Alpha"),
                Host.dialogMessage());
        // The neutral button deletes the file along with the entry.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertFalse(file(alpha).exists());
        assertNull(repo.getApplicationById(alpha.getId().intValue()));

        Host.context(list, 0, R.string.applications_contextmenu_delete);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.applications_dialog_message, "Beta"),
                Host.dialogMessage());
        // The positive button removes the entry but leaves the file on disk.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(file(beta).exists());
        assertNull(repo.getApplicationById(beta.getId().intValue()));
        // Beta was the last offline entry, so the offline tab is now empty.
        assertTrue(titles(list).isEmpty());
    }

    @Test
    public void deleteLocalFileKeepsTheEntryOnline() throws IOException {
        Host.boot();
        Application alpha = offline("Alpha", 10, true);
        ListApplications list = Host.tab("all");
        // Deleting only the local file keeps the entry, whose row then shows as online.
        Host.context(list, 0, R.string.applications_contextmenu_delete_local);
        assertFalse(file(alpha).exists());
        assertNotNull(repo.getApplicationById(alpha.getId().intValue()));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.applications_item_detail_online).getVisibility());
    }

    @Test
    public void detailChecksTheDimensionsAndStoresTheEditsWhenItCloses() throws IOException {
        Host.boot();
        ListApplications list = Host.tab("all");
        Host.context(list, 1, R.string.applications_contextmenu_edit);
        ApplicationDetail detail = Host.next(list);
        // Clicking the local file preference starts a chooser for a result, and its inner intent
        // asks for Flash files.
        detail.findPreference("localfile_path").getOnPreferenceClickListener()
                .onPreferenceClick(detail.findPreference("localfile_path"));
        Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/x-shockwave-flash", pick.getType());
        // Answers the chooser as if the user had picked this file.
        shadowOf(detail).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/bird.swf")));
        // The chosen file outlives the process, and the typed values a turn of the device.
        detail = Host.restore(detail);
        assertEquals("file:///sdcard/bird.swf", detail.findPreference("localfile_path").getSummary().toString());

        // The surrounding spaces are trimmed when the title is stored, as the final Bird Bite 2
        // check shows.
        Host.type(detail, "title", " Bird Bite 2 ");
        Host.type(detail, "application_config_width", "640");
        // A percentage is an accepted dimension and becomes the summary.
        Host.type(detail, "application_config_height", "100%");
        assertEquals("100%", detail.findPreference("application_config_height").getSummary().toString());
        // A px value is refused with a toast, and the summary keeps the last accepted value of
        // 100%.
        Host.type(detail, "application_config_height", "12px");
        assertEquals(detail.getString(R.string.embedding_config_dimension_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("100%", detail.findPreference("application_config_height").getSummary().toString());
        // The typed values survive the rotation and are stored when the screen closes.
        detail = Host.rotate(detail);
        Host.close(detail);

        Application stored = repo.getApplicationByOriginPageUri(
                Uri.parse("http://m.kongregate.com/games/gamedev01/bird-bite"));
        assertEquals("Bird Bite 2", stored.getTitle());
        assertEquals("640", stored.getEmbeddingConfig().getWidth());
        assertEquals("100%", stored.getEmbeddingConfig().getHeight());
        assertEquals("file:///sdcard/bird.swf", stored.getLocalFileUri().toString());
    }
}
