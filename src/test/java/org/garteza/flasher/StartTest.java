package org.garteza.flasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;

import org.garteza.flasher.library.activity.GalleryActivity;
import org.garteza.flasher.tooltip.activity.ShowToolTip;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchShowsTabsAndNewsTip() {
        Host.boot();
        GalleryActivity home = Host.start(Host.launcher());
        TabHost tabs = home.getTabHost();
        assertEquals("All", shadowOf(shadowOf(tabs).getSpecByTag("all")).getIndicatorLabel());
        Activity tip = Host.next(home);
        assertTrue(tip instanceof ShowToolTip);
        Activity all = Host.start(shadowOf(shadowOf(tabs).getSpecByTag("all")).getContentAsIntent());
        ListView list = all.findViewById(android.R.id.list);
        assertEquals(10, list.getAdapter().getCount());
    }
}
