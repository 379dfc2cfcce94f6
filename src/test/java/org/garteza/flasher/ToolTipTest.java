/*
 * Robolectric tests cover the tip screen's buttons and what they write back to stored tips. The
 * news tip shown at first launch leaves its next and do-not-show-again controls disabled, records
 * one visit and does not come back on a second launch. Two active tips for a made-up screen let
 * the tests step through tips with next and check the visit counts. The same two tips also let the
 * tests switch both off with do-not-show-again. Each test boots the host and then inspects the
 * repository.
 */
package org.garteza.flasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import java.util.List;

import org.garteza.flasher.library.activity.GalleryActivity;
import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;
import org.garteza.flasher.tooltip.ToolTip;
import org.garteza.flasher.tooltip.ToolTipManager;
import org.garteza.flasher.tooltip.activity.ShowToolTip;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolTipTest {

    /**
     * Returns the text loaded into the content view, which tells which tip is current.
     */
    private static String shown(ShowToolTip tip) {
        return Host.loaded(tip, R.id.content);
    }

    @Test
    public void theDisposableNewsTipIsShownOnceAndStoredInactive() {
        Host.boot();
        GalleryActivity home = Host.start(Host.launcher());
        ShowToolTip tip = Host.next(home);
        // Both controls are disabled while this single disposable tip is shown.
        assertFalse(tip.findViewById(R.id.next_tip).isEnabled());
        assertFalse(tip.findViewById(R.id.do_not_show_again).isEnabled());
        // With false the query also finds the tip once it is no longer active, and the visit the
        // display recorded can be read.
        List<ToolTip> stored = Host.repo().getAllTips("ListApplications", false);
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).getVisits());
        tip.findViewById(R.id.dismiss).performClick();
        assertTrue(tip.isFinishing());

        GalleryActivity again = Host.start(Host.launcher());
        // The second launch starts no activity, so the news tip is not offered again.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** Two active tips of one screen, then ShowToolTip as ToolTipManager starts it. */
    private static ShowToolTip twoTips(SQLiteFlasherApplicationsRepo repo) {
        // The last argument seeds the visit count, 0 here and 1 for the second tip, so each tip's
        // increment can be told apart.
        repo.insertOrUpdate(new ToolTip(null, "tooltip_news", "Screen", false, true, 0));
        repo.insertOrUpdate(new ToolTip(null, "next_tip", "Screen", false, true, 1));
        GalleryActivity home = Host.start(Host.launcher());
        // Consumes the activity the launch itself started, so the activity fetched next is the one
        // that showTip starts.
        shadowOf(home).getNextStartedActivity();
        new ToolTipManager(home).showTip("Screen");
        return Host.next(home);
    }

    @Test
    public void nextTipStepsThroughTheTipsAndCountsOneVisitForEachTipLeft() {
        Host.boot();
        SQLiteFlasherApplicationsRepo repo = Host.repo();
        ShowToolTip tip = twoTips(repo);
        assertTrue(shown(tip).contains("Welcome to Flasher"));
        tip.findViewById(R.id.next_tip).performClick();
        assertTrue(shown(tip).contains("Next tip"));
        tip.findViewById(R.id.next_tip).performClick();
        // A second click wraps back to the first tip.
        assertTrue(shown(tip).contains("Welcome to Flasher"));
        // Each tip was left once, so each counts one more visit.
        List<ToolTip> tips = new ToolTipManager(tip).getTips("Screen", true);
        // The counts rise from 0 and 1 to 1 and 2. The first click leaves the news tip and the
        // second click leaves the other tip.
        assertEquals("tooltip_news", tips.get(0).getContent());
        assertEquals(1, tips.get(0).getVisits());
        assertEquals(2, tips.get(1).getVisits());
    }

    @Test
    public void doNotShowAgainDisablesEveryTipOfTheScreen() {
        Host.boot();
        SQLiteFlasherApplicationsRepo repo = Host.repo();
        ShowToolTip tip = twoTips(repo);
        ((CheckBox) tip.findViewById(R.id.do_not_show_again)).setChecked(true);
        tip.findViewById(R.id.dismiss).performClick();
        assertTrue(tip.isFinishing());
        // Neither tip is active any more, yet both are still stored.
        assertTrue(repo.getAllTips("Screen", true).isEmpty());
        assertEquals(2, repo.getAllTips("Screen", false).size());
    }
}
