package org.garteza.flasher.library.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.admob.android.ads.AdManager;

import org.garteza.flasher.R;
import org.garteza.flasher.tooltip.IToolTipManager;
import org.garteza.flasher.tooltip.ToolTipManager;

/**
 * Activité composite, présentant les ListApplications et les ListGalleries
 * 
 */
public class GalleryActivity extends TabActivity {

	private IToolTipManager toolTipManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.gallery);
		
		//AdMob
		AdManager.setTestDevices( new String[] {"emulator", "605D722D310AF255384EE1C5F798798C"});
		
		toolTipManager = new ToolTipManager(this);
		
		/* TabHost will have Tabs */
		TabHost tabHost = getTabHost();

		/* TabSpec used to create a new tab. 
		 * By using TabSpec only we can able to setContent to the tab.
		 * By using TabSpec setIndicator() we can set name to tab. */

		Intent all = new Intent(this, ListApplications.class);
		// The first two tabs host the same ListApplications activity. The "offline" tab differs
		// only by the extra offline=true, which that activity reads to filter its list.
		TabHost.TabSpec allspec = tabHost.newTabSpec("all").setIndicator("All").setContent(all);
		tabHost.addTab(allspec);
		
		Intent offline = new Intent(this, ListApplications.class).putExtra("offline",true);
		TabHost.TabSpec offlinespec = tabHost.newTabSpec("offline").setIndicator("Offline").setContent(offline);
		tabHost.addTab(offlinespec);

		Intent gallery = new Intent(this, ListGalleries.class);
		TabHost.TabSpec galleryspec = tabHost.newTabSpec("galleries").setIndicator("Galleries").setContent(gallery);
		// The tags "all", "offline" and "galleries" identify the tabs within the TabHost.
		tabHost.addTab(galleryspec);

		toolTipManager.showTip("ListApplications");
	}
}
