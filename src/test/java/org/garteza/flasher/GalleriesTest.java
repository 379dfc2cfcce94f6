/*
 * Robolectric tests of the galleries tab: the list's order and its favourites filter, and the row
 * taps, context menu and options menu that open a gallery in the player, edit it, add one and
 * delete it. Each test first calls Host.boot, then reaches the list through the launcher's
 * "galleries" tab. The repo reads the same database that the activities write, so the asserts
 * check what was really stored. names gives the rows in order, and stored finds a gallery by its
 * exact name.
 */
package org.garteza.flasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.garteza.flasher.library.Gallery;
import org.garteza.flasher.library.activity.GalleryDetail;
import org.garteza.flasher.library.activity.ListGalleries;
import org.garteza.flasher.player.activity.FlashPlayer;
import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {

    /**
     * Built from the Robolectric application, so it opens the same database that the activities
     * under test use.
     */
    private final SQLiteFlasherApplicationsRepo repo = Host.repo();

    /**
     * Reads the adapter, not the row views, so every item counts, whether it is on screen or not;
     * each item must be a Gallery or the cast throws.
     */
    private static List<String> names(ListGalleries list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            names.add(((Gallery) list.getListAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * The match is exact and case-sensitive, and the first match wins; null means no gallery has
     * that name, which the delete check relies on.
     */
    private Gallery stored(String name) {
        for (Gallery gallery : repo.getAllGalleries()) {
            if (gallery.getName().equals(name)) {
                return gallery;
            }
        }
        return null;
    }

    @Test
    public void galleriesAreSortedIgnoringCaseAndFilteredByTheStoredFavourites() {
        Host.boot();
        // Inserted before the tab starts, so the list loaded at start already holds it. Lowercase
        // "arcade" lands between "Android-Games.net" and "Kongregate", which only a
        // case-insensitive sort gives; a plain String order would put it after every capitalised
        // name.
        repo.insertOrUpdate(new Gallery("arcade", Uri.parse("http://arcade.example/")));
        ListGalleries list = Host.tab("galleries");
        TextView header = list.findViewById(R.id.galleries_header_title_text);
        assertEquals("Galleries", header.getText().toString());
        assertEquals("[Android-Games.net, arcade, Kongregate, MochiGames.com, Nick.com Games]",
                names(list).toString());
        // Host.item finds only visible items, so null here means the "all" option is hidden while
        // all galleries are shown.
        assertNull(Host.item(Host.options(list), R.string.galleries_optionsmenu_all));

        // Child 1 is the second row, which the order above makes arcade; tapping its star stores
        // the flag straight away, as the repo read below shows.
        list.getListView().getChildAt(1).findViewById(R.id.gallery_list_item_favorite).performClick();
        assertTrue(stored("arcade").isFavorite());
        // Switching to favourites changes the header, leaves only the one favourite and hides the
        // favourites option itself.
        Host.option(list, R.string.galleries_optionsmenu_favorites);
        assertEquals("Favorite galleries", header.getText().toString());
        assertEquals("[arcade]", names(list).toString());
        assertNull(Host.item(Host.options(list), R.string.galleries_optionsmenu_favorites));
        Host.option(list, R.string.galleries_optionsmenu_all);
        // Going back to all brings the five galleries back.
        assertEquals(5, names(list).size());
    }

    @Test
    public void aGalleryOpensInThePlayerAndIsEditedAddedAndDeleted() {
        Host.boot();
        ListGalleries list = Host.tab("galleries");
        // Row 1 is Kongregate in the seeded order; a tap starts FlashPlayer with a VIEW intent
        // that carries the gallery's address.
        Host.click(list, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(FlashPlayer.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://m.kongregate.com/", open.getDataString());
        // The context menu's open item does the same for row 0.
        Host.context(list, 0, R.string.galleries_contextmenu_open);
        assertEquals("http://www.android-games.net", shadowOf(list).getNextStartedActivity().getDataString());

        Host.context(list, 1, R.string.galleries_contextmenu_edit);
        GalleryDetail edit = Host.next(list);
        assertEquals("Kongregate", edit.findPreference("name").getSummary().toString());
        // Host.type sets the text only when the preference's change listener accepts it; the
        // stored name comes out without the surrounding spaces, and the address stays as it was.
        Host.type(edit, "name", " Kongregate Mobile ");
        Host.close(edit);
        // The change is read back after the detail screen has closed.
        assertEquals("http://m.kongregate.com/", stored("Kongregate Mobile").getUri().toString());

        Host.option(list, R.string.galleries_optionsmenu_add);
        GalleryDetail add = Host.next(list);
        // A new gallery starts with these defaults; only the address is typed, so the name stays
        // "New gallery".
        assertEquals("New gallery", add.findPreference("name").getSummary().toString());
        assertEquals("http://", add.findPreference("url").getSummary().toString());
        Host.type(add, "url", "http://arcade.example/");
        Host.close(add);
        assertEquals("http://arcade.example/", stored("New gallery").getUri().toString());

        // Resuming makes the list show the edit and the new gallery, sorted: "New gallery" falls
        // at row 3.
        Host.resume(list);
        assertEquals("[Android-Games.net, Kongregate Mobile, MochiGames.com, New gallery, Nick.com Games]",
                names(list).toString());
        // Deleting row 3 removes it from both the repo and the list.
        Host.context(list, 3, R.string.galleries_contextmenu_delete);
        assertNull(stored("New gallery"));
        assertEquals(4, names(list).size());
    }
}
