/*
 * Robolectric tests check the state a fresh install starts with. The first test launches the home
 * activity and follows the three tab intents and the tip that opens on its own, then builds the
 * rows of the application list. The second test reads the repository that a new database is seeded
 * with. Together they pin the seeded data: ten bookmarks with two favorites, four galleries and
 * one news tip.
 */
package org.garteza.flasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.garteza.flasher.library.Application;
import org.garteza.flasher.library.Gallery;
import org.garteza.flasher.library.activity.GalleryActivity;
import org.garteza.flasher.library.activity.ListApplications;
import org.garteza.flasher.library.activity.ListGalleries;
import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;
import org.garteza.flasher.tooltip.ToolTip;
import org.garteza.flasher.tooltip.activity.ShowToolTip;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Finds the tab by tag through its Robolectric shadow and fails unless its indicator label
     * matches. It then returns the intent the tab would launch, so the caller can check the target
     * class and the extras.
     */
    private static Intent tab(TabHost tabs, String tag, String label) {
        TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tag);
        assertEquals(label, shadowOf(spec).getIndicatorLabel());
        return shadowOf(spec).getContentAsIntent();
    }

    @Test
    public void launchShowsTheThreeTabsTheSortedLibraryAndTheNewsTip() {
        Host.boot();
        GalleryActivity home = Host.start(Host.launcher());
        TabHost tabs = home.getTabHost();
        Intent all = tab(tabs, "all", "All");
        Intent offline = tab(tabs, "offline", "Offline");
        Intent galleries = tab(tabs, "galleries", "Galleries");
        assertEquals(ListApplications.class.getName(), all.getComponent().getClassName());
        // The extra is read with a default of false, so this passes whether the all tab leaves the
        // extra out or sets it false. Only the offline tab must set it true.
        assertFalse(all.getBooleanExtra("offline", false));
        assertEquals(ListApplications.class.getName(), offline.getComponent().getClassName());
        assertTrue(offline.getBooleanExtra("offline", false));
        assertEquals(ListGalleries.class.getName(), galleries.getComponent().getClassName());

        // The tip screen is expected to open straight after launch, and the welcome text must be
        // in its content.
        ShowToolTip tip = Host.next(home);
        assertTrue(Host.loaded(tip, R.id.content).contains("Welcome to Flasher"));

        ListApplications list = Host.start(all);
        ListView rows = list.getListView();
        List<String> titles = new ArrayList<String>();
        int favorites = 0;
        // Each row is built with no recycled view and then read back. This checks what the list
        // actually binds, not only the stored data.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            titles.add(((TextView) row.findViewById(R.id.applications_item_title)).getText().toString());
            favorites += ((CompoundButton) row.findViewById(R.id.applications_item_favorite)).isChecked() ? 1 : 0;
        }
        assertEquals(10, titles.size());
        List<String> sorted = new ArrayList<String>(titles);
        java.util.Collections.sort(sorted);
        // Comparing with a sorted copy asserts ascending String order: titles in the order B, A
        // would sort to A, B and fail.
        assertEquals(sorted, titles);
        assertEquals("Assembler Mobile 2", titles.get(0));
        assertEquals(2, favorites);
    }

    @Test
    public void aNewDatabaseHoldsTheSeededBookmarksGalleriesAndNewsTip() {
        SQLiteFlasherApplicationsRepo repo = Host.repo();
        int favorites = 0;
        for (Application app : repo.getAllApplications()) {
            favorites += app.isFavorite() ? 1 : 0;
            // Every seeded bookmark needs an http origin page and a creation time.
            assertTrue(app.getOriginPageUri().toString().startsWith("http://"));
            assertTrue(app.getCreated() != null);
        }
        assertEquals(10, repo.getAllApplications().size());
        assertEquals(2, favorites);
        List<String> names = new ArrayList<String>();
        for (Gallery gallery : repo.getAllGalleries()) {
            names.add(gallery.getName());
        }
        java.util.Collections.sort(names);
        // The names are sorted first, so the assertion holds whatever order the repository returns
        // them in.
        assertEquals("[Android-Games.net, Kongregate, MochiGames.com, Nick.com Games]", names.toString());
        // With true, the list screen on a fresh database yields exactly one tip. It is disposable
        // and has no visits yet.
        List<ToolTip> tips = repo.getAllTips("ListApplications", true);
        assertEquals(1, tips.size());
        assertEquals("tooltip_news", tips.get(0).getContent());
        assertTrue(tips.get(0).isDisposable());
        assertEquals(0, tips.get(0).getVisits());
    }
}
