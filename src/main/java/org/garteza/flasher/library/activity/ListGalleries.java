/*
 * Lists the stored galleries by name, ignoring case, and can narrow the list to favorites only.
 * The showFavoritesOnly flag is shared by all parts of the screen: refresh, the header title,
 * options menu visibility and the tracked page path all read it. It is set from the launching
 * intent and changed from the options menu. onResume rebuilds the list from the repository each
 * time, so changes made in GalleryDetail appear on return. Rows open their URI in FlashPlayer and
 * have a favorite toggle that writes straight to the repository; long-press items open, edit or
 * delete.
 */
package org.garteza.flasher.library.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.garteza.flasher.R;
import org.garteza.flasher.library.Gallery;
import org.garteza.flasher.player.activity.FlashPlayer;
import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;
import org.garteza.flasher.settings.GATUtils;

/**
 * The List Galleries Activity.
 */
public class ListGalleries extends ListActivity {

	/**
	 * onPrepareOptionsMenu shows only one of ALL and FAVORITES at a time, the one that switches to
	 * the other mode.
	 */
	private static final int OPTIONS_MENU_ALL_ID = Menu.FIRST;
	private static final int OPTIONS_MENU_FAVORITES_ID = Menu.FIRST + 1;
	private static final int OPTIONS_MENU_ADD_ID = Menu.FIRST + 2;

	/**
	 * Key for a boolean extra telling whether only favorite Galleries should
	 * be shown.
	 */
	public static final String EXTRAS_FAVORITES =
			"favorites";

	/**
	 * These ids need only differ from each other; onContextItemSelected switches on them.
	 */
	private static final int CONTEXT_MENU_OPEN_ID = 0;

	private static final int CONTEXT_MENU_EDIT_ID = 1;

	private static final int CONTEXT_MENU_DELETE_ID = 3;

	private static final String LOG_TAG = "ListGalleries";

	/**
	 * Holds only the galleries that pass isToShow, sorted by name, so list positions index into
	 * this filtered order.
	 */
	private ArrayAdapter<Gallery> adapter;

	private boolean showFavoritesOnly = false;

	private GoogleAnalyticsTracker tracker;

	private SQLiteFlasherApplicationsRepo repo;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery_list);

		tracker = GATUtils.getTracker(this);
		repo = new SQLiteFlasherApplicationsRepo(this);
		// getExtras is null when the intent has no extras; the flag then keeps its false default,
		// as it also does when the key is absent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			showFavoritesOnly = extras.getBoolean(EXTRAS_FAVORITES);
		}

		adapter = new GalleryArrayAdapter(this);
		setListAdapter(adapter);
		// Long-pressing a row builds the menu in onCreateContextMenu and passes the row position
		// in AdapterContextMenuInfo.
		registerForContextMenu(getListView());

		// The event value is the total number of stored galleries, not the filtered count.
		tracker.trackEvent("Gallery", "List Galleries", null, repo.getAllGalleries().size());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so a gallery added or edited in GalleryDetail shows
		// up on return.
		refresh();

		// For example, the path is "/galleries/favorite" when only favorites are shown.
		String page = "/galleries";
		if (showFavoritesOnly) {
			page += "/favorite";
		}
		tracker.trackPageView(page);
	}

	protected void refresh() {
		updateActivityTitle();

		// Iterates a separate ArrayList built from the repository result, not the result itself.
		List<Gallery> galleries =
				new ArrayList<Gallery>(repo.getAllGalleries());

		adapter.clear();
		for (Gallery gallery : galleries) {
			if (isToShow(gallery)) {
				adapter.add(gallery);
			}
		}

		// Sorting runs after all items are added, for example "alpha", "Beta", "gamma" whatever
		// their case.
		adapter.sort(new Comparator<Gallery>() {

			@Override
			public int compare(Gallery gal1, Gallery gal2) {
				return gal1.getName().compareToIgnoreCase(gal2.getName());
			}
		});
	}

	protected void updateActivityTitle() {
		TextView title =
				(TextView) findViewById(R.id.galleries_header_title_text);
		if (showFavoritesOnly) {
			title.setText(R.string.galleries_title_favorite);
		} else {
			title.setText(R.string.galleries_title);
		}
	}

	/**
	 * With the filter off, every gallery passes; with it on, only favorites pass.
	 */
	protected boolean isToShow(Gallery gallery) {
		return !showFavoritesOnly || gallery.isFavorite();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position is in the filtered, sorted adapter order, so the adapter is asked rather than
		// the repository.
		Gallery gallery = adapter.getItem(position);
		openInBrowser(gallery.getUri());
	}

	/**
	 * Starts the in-app FlashPlayer with ACTION_VIEW and the URI as data; FlashPlayer reads both
	 * in its onResume.
	 */
	protected void openInBrowser(Uri uri) {
		Intent intent = new Intent(this, FlashPlayer.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}

	protected void delete(Gallery gallery) {
		// The row is removed only when the repository reports success, so the list stays in step
		// with storage without a full refresh.
		if (repo.deleteGallery(gallery)) {
			adapter.remove(gallery);
		}
	}

	protected void edit(Gallery gallery) {
		Intent intent = new Intent(getBaseContext(), GalleryDetail.class);
		// A null gallery starts GalleryDetail with no extra; the Add option uses this to create a
		// new gallery.
		if (gallery != null) {
			intent.putExtra(GalleryDetail.GALLERY_INTENT_EXTRA, gallery);
		}
		startActivity(intent);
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
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(Menu.NONE, CONTEXT_MENU_OPEN_ID, Menu.NONE,
				R.string.galleries_contextmenu_open);
		menu.add(Menu.NONE, CONTEXT_MENU_EDIT_ID, Menu.NONE,
				R.string.galleries_contextmenu_edit);
		menu.add(Menu.NONE, CONTEXT_MENU_DELETE_ID, Menu.NONE,
				R.string.galleries_contextmenu_delete);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast holds because the context menu is registered only on the list view.
		AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Gallery gallery = (Gallery) getListAdapter().getItem(info.position);
		switch (item.getItemId()) {
			case CONTEXT_MENU_OPEN_ID:
				openInBrowser(gallery.getUri());
				return true;
			case CONTEXT_MENU_EDIT_ID:
				edit(gallery);
				return true;
			case CONTEXT_MENU_DELETE_ID:
				delete(gallery);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem itemAdd =
				menu.add(Menu.NONE, OPTIONS_MENU_ADD_ID, Menu.NONE,
						R.string.galleries_optionsmenu_add);
		itemAdd.setIcon(android.R.drawable.ic_menu_add);

		MenuItem itemFav =
				menu.add(Menu.NONE, OPTIONS_MENU_ALL_ID, Menu.NONE,
						R.string.galleries_optionsmenu_all);
		itemFav.setIcon(R.drawable.ic_menu_star);

		itemFav =
				menu.add(Menu.NONE, OPTIONS_MENU_FAVORITES_ID, Menu.NONE,
						R.string.galleries_optionsmenu_favorites);
		itemFav.setIcon(R.drawable.ic_menu_star);

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// make menu items visible/invisible depending on whether only favorites are shown
		if (showFavoritesOnly) {
			menu.findItem(OPTIONS_MENU_ALL_ID).setVisible(true);
			menu.findItem(OPTIONS_MENU_FAVORITES_ID).setVisible(false);
		} else {
			menu.findItem(OPTIONS_MENU_ALL_ID).setVisible(false);
			menu.findItem(OPTIONS_MENU_FAVORITES_ID).setVisible(true);
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case OPTIONS_MENU_ALL_ID:
				handled = true;
				showFavoritesOnly = false;
				// Changing the filter rebuilds the list and title at once; the page view is
				// tracked again only on the next onResume.
				refresh();
				break;
			case OPTIONS_MENU_FAVORITES_ID:
				handled = true;
				showFavoritesOnly = true;
				refresh();
				break;
			case OPTIONS_MENU_ADD_ID:
				handled = true;
				edit(null);
				break;

			default:
				break;
		}
		return handled;
	}

	/**
	 * Inner class so rows can reach the outer adapter and repo.
	 */
	private class GalleryArrayAdapter extends ArrayAdapter<Gallery> {

		private final LayoutInflater inflater;

		private GalleryArrayAdapter(Context context) {
			super(context, R.layout.gallery_list_item,
					R.id.gallery_list_item_title);
			inflater = (LayoutInflater)
					context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// adapter is the outer field, which refers to this same instance.
			final Gallery gallery = adapter.getItem(position);

			// A recycled row is reused; only a new one is inflated.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.gallery_list_item, parent, false);
			}

			ToggleButton favorite =
					(ToggleButton) convertView.findViewById(
							R.id.gallery_list_item_favorite);
			// The listener is replaced before the checked state is synced. A recycled row
			// therefore cannot write the old gallery when setChecked below fires.
			favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked) {
					// The guard skips the write when setChecked only syncs the state; it persists
					// only a real user change and also updates the in-memory gallery.
					if (gallery.isFavorite() != isChecked) {
						gallery.setFavorite(isChecked);
						repo.insertOrUpdate(gallery);
					}
				}
			});
			if (favorite.isChecked() != gallery.isFavorite()) {
				favorite.setChecked(gallery.isFavorite());
			}

			TextView title =
					(TextView) convertView.findViewById(
							R.id.gallery_list_item_title);
			title.setText(gallery.getName());
			TextView uri = (TextView) convertView.findViewById(
					R.id.gallery_list_item_uri);
			uri.setText(gallery.getUri().toString());

			return convertView;
		}
	}
}
