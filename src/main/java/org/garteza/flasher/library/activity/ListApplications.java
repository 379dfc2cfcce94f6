/*
 * Shows the stored Flash applications as a filtered, sorted list and routes each row to playing,
 * editing, deleting, downloading or sharing. Data flows from the SQLite repository through
 * refresh, which filters with isToShow and sorts with the current comparator into the adapter. The
 * adapter builds one cached row view per application, kept in the views map. A bound
 * DownloadService sends progress events to listeners registered per remote file URL; those
 * listeners update the cached row on the UI thread and call refresh when a download completes. The
 * filter flags come from the launching intent extras and the options menu, and deleting a file
 * outside the default folder goes through a confirmation dialog.
 */
package org.garteza.flasher.library.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.garteza.flasher.R;
import org.garteza.flasher.downloader.activity.ScrapeFlashObject;
import org.garteza.flasher.downloader.service.DownloadProgressEvent;
import org.garteza.flasher.downloader.service.DownloadProgressListener;
import org.garteza.flasher.downloader.service.DownloadService;
import org.garteza.flasher.library.Application;
import org.garteza.flasher.library.ApplicationPresentationUtils;
import org.garteza.flasher.library.ApplicationReverseComparator;
import org.garteza.flasher.library.ApplicationSizeComparator;
import org.garteza.flasher.library.ApplicationTitleComparator;
import org.garteza.flasher.player.activity.FlashPlayer;
import org.garteza.flasher.repos.LocalFileManager;
import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;
import org.garteza.flasher.settings.GATUtils;

public class ListApplications extends ListActivity {

    /**
     * Log tag.
     */
    public static final String LOG_TAG = "ListApplications";

    /**
     * Applications repository.
     */
    private SQLiteFlasherApplicationsRepo repo;

    /**
     * Manager of files.
     */
    private LocalFileManager fileManager;

    /**
     * Adapter for list.
     */
    private ArrayAdapter<Application> adapter;

    /**
     * Dialog box identifier.
     */
    private static final int DIALOG_DELETE_LOCAL_FILE_ID = 1;

    /**
     * Context menu identifier.
     */
    private static final int CONTEXT_MENU_OPEN_ID = 0;

    /**
     * Context menu item ids; onCreateContextMenu adds only those that fit the pressed
     * application's state, and onContextItemSelected dispatches on them.
     */
    private static final int CONTEXT_MENU_OPENORIGIN_ID = 1;

    private static final int CONTEXT_MENU_EDIT_ID = 2;

    private static final int CONTEXT_MENU_DELETE_ID = 3;

    private static final int CONTEXT_MENU_DOWNLOAD_ID = 4;

    private static final int CONTEXT_MENU_DELETE_LOCAL_ID = 5;

    private static final int CONTEXT_MENU_SHARE_ID = 6;

    /**
     * Options menu identifier.
     */
    private static final int OPTIONS_MENU_ADD_ID = 1;

    /**
     * Options menu item ids; ids 4 to 7 also serve as keys into the comparators map, so a sort
     * item id directly picks its comparator.
     */
    private static final int OPTIONS_MENU_ALL_ID = 2;

    private static final int OPTIONS_MENU_FAVORITES_ID = 3;

    private static final int OPTIONS_MENU_SORT_TITLE_ASC_ID = 4;

    private static final int OPTIONS_MENU_SORT_TITLE_DESC_ID = 5;

    private static final int OPTIONS_MENU_SORT_SIZE_ASC_ID = 6;

    private static final int OPTIONS_MENU_SORT_SIZE_DESC_ID = 7;

    /**
     * Tracker.
     */
    private GoogleAnalyticsTracker tracker;

    /**
     * Views of the listed applications.
     */
    private final Map<Application, View> views = new HashMap<Application, View>();

    /**
     * Flag to know if the list is in "favorites"-only mode.
     */
    private boolean showFavoritesOnly = false;

    /**
     * When true, only applications with a local file are listed; it is set only from the launching
     * intent's extras, while showFavoritesOnly can also be toggled from the options menu.
     */
    private boolean showOfflineOnly = false;

    /**
     * Current sort order used by refresh; it starts as title ascending and is replaced by the sort
     * submenu.
     */
    private Comparator<Application> comparator = new ApplicationTitleComparator();

    /**
     * Values and extras.
     */
    public static final String EXTRAS_FAVORITES = "favorites";

    public static final String EXTRAS_OFFLINE = "offline";

    /**
     * Sort orders keyed by options menu id, filled in the constructor.
     */
    private Map<Integer, Comparator<Application>> comparators = new HashMap<Integer, Comparator<Application>>(
            7);

    /**
     * Set when the service binding connects and cleared on disconnect; getView registers download
     * listeners only while it is non-null.
     */
    protected DownloadService downloadService;
    private DownloadServiceConnection downloadServiceConnection;

    /**
     * Each descending order wraps the same ascending instance in ApplicationReverseComparator, so
     * title and size each have one base comparator shared by both directions.
     */
    public ListApplications() {
        Comparator<Application> titleComparator = new ApplicationTitleComparator();
        comparators.put(OPTIONS_MENU_SORT_TITLE_ASC_ID, titleComparator);
        comparators.put(OPTIONS_MENU_SORT_TITLE_DESC_ID, new ApplicationReverseComparator(titleComparator));
        Comparator<Application> sizeComparator = new ApplicationSizeComparator();
        comparators.put(OPTIONS_MENU_SORT_SIZE_ASC_ID, sizeComparator);
        comparators.put(OPTIONS_MENU_SORT_SIZE_DESC_ID, new ApplicationReverseComparator(sizeComparator));
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_list);
        tracker = GATUtils.getTracker(this);
        repo = new SQLiteFlasherApplicationsRepo(this);
        fileManager = new LocalFileManager(this);
        downloadServiceConnection = new DownloadServiceConnection();
        // Binding goes through the application context, and onDestroy unbinds through that same
        // context; once connected, the callback registers download listeners for the rows already
        // in the adapter.
        getApplicationContext().bindService(new Intent(this, DownloadService.class),
                downloadServiceConnection,
                Context.BIND_AUTO_CREATE);

        // Extras are optional; without them both filters stay false and every application is
        // listed.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showFavoritesOnly = extras.getBoolean(ListApplications.EXTRAS_FAVORITES);
            showOfflineOnly = extras.getBoolean(ListApplications.EXTRAS_OFFLINE);
        }

        adapter = new ApplicationArrayAdapter(this);
        setListAdapter(adapter);

        // Register context menu.
        registerForContextMenu(getListView());

        // The event value is the total number of stored applications, not the filtered count.
        tracker.trackEvent("Gallery", "List Applications", null, repo.getAllApplications().size());
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume rebuilds the list from the repository's current contents
        // whenever the activity returns to the foreground.
        refresh();
        // The page path grows with the active filters; with both set it becomes
        // /applications/offline/favorite.
        String trackValue = "/applications";
        if (showOfflineOnly) {
            trackValue += "/offline";
        }
        if (showFavoritesOnly) {
            trackValue += "/favorite";
        }
        tracker.trackPageView(trackValue);
    }

    /**
     * Refresh initial values list.
     */
    protected void refresh() {
        updateActivityTitle();
        // The repository result is copied into a new list before the adapter is cleared and
        // refilled from it.
        List<Application> applications = new ArrayList<Application>(repo.getAllApplications());
        adapter.clear();
        // Clearing the cached row views makes getView inflate a fresh view for each application
        // after every refresh. Until a row is drawn again, a download listener that looks up
        // views.get(app) finds null and skips its update.
        views.clear();
        for (Application app : applications) {
            if (isToShow(app)) {
                adapter.add(app);
            }
        }
        // Sorting happens once, after all adds, with whichever comparator the sort submenu last
        // chose.
        adapter.sort(comparator);
    }

    /**
     * Picks one of four headers from the two filter flags.
     */
    protected void updateActivityTitle() {
        TextView title = (TextView) findViewById(R.id.applications_header_title_text);
        if (showOfflineOnly) {
            if (showFavoritesOnly) {
                title.setText(R.string.applications_title_favorite_offline);
            } else {
                title.setText(R.string.applications_title_offline);
            }
        } else {
            if (showFavoritesOnly) {
                title.setText(R.string.applications_title_favorite);
            } else {
                title.setText(R.string.applications_title_all);
            }
        }
    }

    /**
     * The favorites filter is checked first, then the offline one. With both flags set, a
     * non-favorite returns false before offline is looked at, and a favorite that is not offline
     * also returns false.
     */
    protected boolean isToShow(Application app) {
        if (showFavoritesOnly) {
            if (!app.isFavorite()) {
                return false;
            }
        }
        if (showOfflineOnly) {
            return app.isOffline();
        }
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Application app = adapter.getItem(position);
        open(app);
    }

    /**
     * A local file takes precedence over the origin page; with neither, the user only gets a
     * toast.
     */
    protected void open(Application app) {
        if (app.isOffline()) {
            openLocalFile(app);
        } else {
            if (app.getOriginPageUri() != null) {
                openOriginPage(app);
            } else {
                Toast.makeText(this, R.string.file_not_downloaded_could_not_open, Toast.LENGTH_LONG).show();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, OPTIONS_MENU_ADD_ID, 0, R.string.applications_optionsmenu_add).setIcon(
                android.R.drawable.ic_menu_add);
        menu.add(0, OPTIONS_MENU_ALL_ID, 0, R.string.applications_optionsmenu_all).setIcon(
                R.drawable.ic_menu_star);
        menu.add(0, OPTIONS_MENU_FAVORITES_ID, 0, R.string.applications_optionsmenu_favorites).setIcon(
                R.drawable.ic_menu_star);

        SubMenu sortMenu = menu.addSubMenu(R.string.applications_optionsmenu_sortby).setIcon(
                android.R.drawable.ic_menu_sort_by_size);
        sortMenu.add(0, OPTIONS_MENU_SORT_TITLE_ASC_ID, 0,
                R.string.applications_optionsmenu_sortby_title_ascending);
        sortMenu.add(0, OPTIONS_MENU_SORT_TITLE_DESC_ID, 0,
                R.string.applications_optionsmenu_sortby_title_descending);
        sortMenu.add(0, OPTIONS_MENU_SORT_SIZE_ASC_ID, 0,
                R.string.applications_optionsmenu_sortby_size_ascending);
        sortMenu.add(0, OPTIONS_MENU_SORT_SIZE_DESC_ID, 0,
                R.string.applications_optionsmenu_sortby_size_descending);
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Only one of All and Favorites is visible at a time, offering a switch to the mode that
        // is not active.
        if (showFavoritesOnly) {
            menu.findItem(OPTIONS_MENU_ALL_ID).setVisible(true);
            menu.findItem(OPTIONS_MENU_FAVORITES_ID).setVisible(false);
        } else {
            menu.findItem(OPTIONS_MENU_ALL_ID).setVisible(false);
            menu.findItem(OPTIONS_MENU_FAVORITES_ID).setVisible(true);
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case except default handles the item; unknown ids return false so the framework
        // can keep dispatching them.
        boolean itemHandled = true;

        switch (item.getItemId()) {
            case OPTIONS_MENU_ADD_ID:
                // Open detail activity for a new application.
                editApplication(null);
                break;

            case OPTIONS_MENU_ALL_ID:
                showFavoritesOnly = false;
                refresh();
                break;

            case OPTIONS_MENU_FAVORITES_ID:
                showFavoritesOnly = true;
                refresh();
                break;
            case OPTIONS_MENU_SORT_TITLE_ASC_ID:
                // Each sort choice only swaps the comparator; refresh then reloads and re-sorts
                // the whole list with it.
                comparator = comparators.get(OPTIONS_MENU_SORT_TITLE_ASC_ID);
                refresh();
                break;
            case OPTIONS_MENU_SORT_TITLE_DESC_ID:
                comparator = comparators.get(OPTIONS_MENU_SORT_TITLE_DESC_ID);
                refresh();
                break;
            case OPTIONS_MENU_SORT_SIZE_ASC_ID:
                comparator = comparators.get(OPTIONS_MENU_SORT_SIZE_ASC_ID);
                refresh();
                break;
            case OPTIONS_MENU_SORT_SIZE_DESC_ID:
                comparator = comparators.get(OPTIONS_MENU_SORT_SIZE_DESC_ID);
                refresh();
                break;
            default:
                itemHandled = false;
                break;
        }
        return itemHandled;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        // The menu info carries the pressed row's position, which indexes the list adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Application application = (Application) getListAdapter().getItem(
                info.position);

        // Items depend on the application's state. A not-offline app with an origin page gets Open
        // origin, Download, Edit, Delete and Share. An offline app without an origin page gets
        // Open, Edit, Delete, Delete local and Share.
        boolean isOffline = application.isOffline();
        if (isOffline) {
            menu.add(0, CONTEXT_MENU_OPEN_ID, 0, R.string.applications_contextmenu_open);
        }
        if (application.getOriginPageUri() != null) {
            menu.add(0, CONTEXT_MENU_OPENORIGIN_ID, 0, R.string.applications_contextmenu_openorigin);
            if (!isOffline) {
                menu.add(0, CONTEXT_MENU_DOWNLOAD_ID, 0, R.string.applications_contextmenu_download);
            }
        }
        menu.add(0, CONTEXT_MENU_EDIT_ID, 0, R.string.applications_contextmenu_edit);
        menu.add(0, CONTEXT_MENU_DELETE_ID, 0, R.string.applications_contextmenu_delete);
        if (isOffline) {
            menu.add(0, CONTEXT_MENU_DELETE_LOCAL_ID, 0, R.string.applications_contextmenu_delete_local);
        }
        menu.add(0, CONTEXT_MENU_SHARE_ID, 0, R.string.applications_contextmenu_share);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;

        // The row is found again from the menu info that the framework attaches to the selected
        // item.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        Application application = (Application) getListAdapter().getItem(
                info.position);

        switch (item.getItemId()) {

            case CONTEXT_MENU_OPEN_ID:
                openLocalFile(application);
                result = true;
                break;
            case CONTEXT_MENU_OPENORIGIN_ID:
                openOriginPage(application);
                result = true;
                break;

            case CONTEXT_MENU_EDIT_ID:
                // Open detail activity.
                editApplication(application);
                result = true;
                break;

            case CONTEXT_MENU_DELETE_ID:
                deleteApplication(application);
                result = true;
                break;

            case CONTEXT_MENU_DOWNLOAD_ID:
                download(application);
                result = true;
                break;

            case CONTEXT_MENU_DELETE_LOCAL_ID:
                // Only the local file is removed here; refresh then reloads and redraws every row
                // from the repository.
                fileManager.deleteLocalFile(application);
                refresh();
                result = true;
                break;

            case CONTEXT_MENU_SHARE_ID:
                share(application);
                result = true;
                break;

            default:
                // Ids this activity did not add fall through to the default handling.
                result = super.onContextItemSelected(item);

        }
        return result;

    }

    protected void openLocalFile(Application app) {
        Uri uri = app.getLocalFileUri();
        openInFlashPlayer(uri);
    }

    protected void openOriginPage(Application app) {
        Uri uri = app.getOriginPageUri();
        openInFlashPlayer(uri);
    }

    /**
     * Local files and origin pages both open in FlashPlayer as ACTION_VIEW with the Flash MIME
     * type, so the player receives either a file URI or a page URI.
     */
    protected void openInFlashPlayer(Uri uri) {
        Intent intent = new Intent(this, FlashPlayer.class);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/x-shockwave-flash");
        startActivity(intent);
    }

    /**
     * Hands the origin page URL to ScrapeFlashObject as plain text in EXTRA_TEXT. This needs a
     * non-null origin page URI, which the context menu ensures by offering Download only in that
     * case.
     */
    protected void download(Application app) {
        Intent intent = new Intent(this, ScrapeFlashObject.class);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, app.getOriginPageUri().toString());
        startActivity(intent);
    }

    /**
     * A null application opens ApplicationDetail with no extra, which is how the options menu adds
     * a new application; otherwise the application is passed as an extra to be edited.
     */
    protected void editApplication(Application app) {
        Intent intent = new Intent(getBaseContext(), ApplicationDetail.class);

        if (app != null) {
            // Add the application.
            intent.putExtra(ApplicationDetail.APPLICATION_INTENT_EXTRA, app);
        }

        // Open created activity.
        startActivity(intent);
    }

    /**
     * A file inside the default folder is deleted along with its record without asking. For any
     * other file the user decides in a dialog, and the application reaches that dialog as a
     * Parcelable in its arguments bundle.
     */
    protected void deleteApplication(final Application app) {
        if (!fileManager.isInDefaultFolder(app)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("app", app);
            showDialog(ListApplications.DIALOG_DELETE_LOCAL_FILE_ID, bundle);
        } else {
            doDeleteApplication(app, true);
        }
    }

    /**
     * The file is removed before the record, and the row leaves the adapter only when the
     * repository reports a successful delete; with deleteFile false the file stays on disk.
     */
    protected void doDeleteApplication(Application app, boolean deleteFile) {
        if (deleteFile) {
            fileManager.deleteLocalFile(app);
        }
        if (repo.deleteApplication(app)) {
            adapter.remove(app);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        // onCreateDialog runs once per dialog id, so the dialog is built generically here with
        // null button listeners. The message for each application and the button handlers are
        // attached in onPrepareDialog, which runs before each showing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        switch (id) {
            case DIALOG_DELETE_LOCAL_FILE_ID:
                builder.setTitle(R.string.applications_dialog_title)
                        .setMessage("")
                        .setNeutralButton(R.string.applications_dialog_button_delete, null).
                        setPositiveButton(R.string.applications_dialog_button_keep, null)
                        .setNegativeButton(R.string.applications_dialog_button_cancel, null);
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog, Bundle args) {
        switch (id) {
            case DIALOG_DELETE_LOCAL_FILE_ID:
                // The neutral button deletes the file and the record, the positive button keeps
                // the file and deletes only the record, and the negative button just closes the
                // dialog.
                final Application app = args.getParcelable("app");
                ((AlertDialog) dialog).setMessage(getString(R.string.applications_dialog_message, app.getTitle()));
                ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doDeleteApplication(app, true);
                        // Replacing the button's view click listener skips AlertDialog's automatic
                        // dismissal, so the dialog is closed here explicitly.
                        dialog.dismiss();
                    }
                });
                ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doDeleteApplication(app, false);
                        dialog.dismiss();
                    }
                });
                break;
            default:
                super.onPrepareDialog(id, dialog, args);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding must use the application context that the service was bound with in onCreate.
        getApplicationContext().unbindService(downloadServiceConnection);
        // Queued analytics hits are sent before the tracker stops.
        tracker.dispatch();
        tracker.stop();
    }

    /**
     * Row views come from the activity's views map rather than from convertView, so each
     * application keeps its own view and download listeners can find it by application.
     */
    private class ApplicationArrayAdapter extends ArrayAdapter<Application> {

        private final LayoutInflater inflater;

        private ApplicationArrayAdapter(Context context) {
            // getView is overridden, so rows are inflated from this same layout by the inflater
            // instead of by the superclass.
            super(context, R.layout.application_list_item, R.id.applications_item_title);
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Application app = adapter.getItem(position);
            View view;
            // The lookup uses the application as the key, so it relies on Application's equality.
            // A miss inflates a new row and caches it until the next refresh clears the map.
            if (!views.containsKey(app)) {
                view = inflater.inflate(R.layout.application_list_item, parent, false);
                views.put(app, view);
            } else {
                view = views.get(app);
            }
            ToggleButton toggledButton = (ToggleButton) view.findViewById(R.id.applications_item_favorite);
            // The listener is set before the state is synced below, so setChecked fires it. The
            // isChecked comparison then finds no change and skips the repository write. A real
            // user toggle updates the application and saves it with insertOrUpdate.
            toggledButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (app.isFavorite() != isChecked) {
                        app.setFavorite(isChecked);
                        repo.insertOrUpdate(app);
                    }
                }
            });
            // The button is touched only when it disagrees with the stored favorite flag.
            if (toggledButton.isChecked() != app.isFavorite()) {
                toggledButton.setChecked(app.isFavorite());
            }
            TextView title = (TextView) view.findViewById(R.id.applications_item_title);
            title.setText(app.getTitle());
            updateApplicationStatusView(app, view);
            // Only rows with a remote file and a connected service get a listener; rows drawn
            // before the connection are covered by onServiceConnected.
            if (downloadService != null && app.getRemoteFileUri() != null) {
                registerDownloadListener(app);
            }
            return view;
        }
    }

    /**
     * The listener is keyed by the remote file URL as a string; a null remote URI registers
     * nothing.
     */
    private void registerDownloadListener(final Application app) {
        if(app.getRemoteFileUri() != null) {
        downloadService.registerDownloadListener(app.getRemoteFileUri().toString(),
                new DownloadProgressListener() {
                    @Override
                    public void onProgressUpdate(final DownloadProgressEvent event) {
                        // The view is looked up on the thread that delivers the event, and all
                        // view changes are posted to the UI thread. A null view, such as after
                        // refresh cleared the cache, skips the update.
                        final View itemView = views.get(app);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(itemView != null){
                                    View downloadingView = itemView.findViewById(R.id.applications_item_detail_downloading);
                                    ProgressBar progress = (ProgressBar) downloadingView.findViewById(R.id.applications_item_detail_downloading_progress);
                                    // The progress bar takes raw sizes as its max and progress,
                                    // while the label shows the event's own percentage.
                                    progress.setMax(event.getTotalSize());
                                    progress.setProgress(event.getDownloadedSize());
                                    TextView percent = (TextView) downloadingView.findViewById(R.id.applications_item_detail_downloading_percent);
                                    percent.setText(event.getPercentage() + "%");
                                    // Any size short of the total shows only the downloading
                                    // panel; for example, 500 of 2000 sets the bar to 500/2000.
                                    // 2000 of 2000 restores the normal status panel and reloads
                                    // the list through refresh.
                                    if (event.getDownloadedSize() != event.getTotalSize()) {
                                        itemView.findViewById(R.id.applications_item_detail_offline).setVisibility(View.INVISIBLE);
                                        itemView.findViewById(R.id.applications_item_detail_downloading).setVisibility(View.VISIBLE);
                                        itemView.findViewById(R.id.applications_item_detail_online).setVisibility(View.INVISIBLE);
                                    } else {
                                        updateApplicationStatusView(app, itemView);
                                        refresh();
                                    }
                                }
                            }
                        });
                    }
                });
    }
    }

    /**
     * Shows exactly one of the offline, downloading and online panels, and hides the other two
     * with INVISIBLE rather than GONE.
     */
    protected void updateApplicationStatusView(Application app, View appView) {
        View offlineView = appView.findViewById(R.id.applications_item_detail_offline);
        View downloadingView = appView.findViewById(R.id.applications_item_detail_downloading);
        View onlineView = appView.findViewById(R.id.applications_item_detail_online);
        if (app.isOffline()) {
            offlineView.setVisibility(View.VISIBLE);
            downloadingView.setVisibility(View.INVISIBLE);
            onlineView.setVisibility(View.INVISIBLE);

            TextView view = (TextView) offlineView.findViewById(R.id.applications_item_detail_offline_size);
            // getSizeText returns an Object; only a String is shown as the size, and anything else
            // is shown as a file error in the warning color.
            Object sizeText = ApplicationPresentationUtils.getSizeText(app);
            if (sizeText instanceof String) {
                view.setText((String) sizeText);
                view.setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
            } else {
                view.setText("File error");
                view.setTextColor(getResources().getColor(R.color.warning));
            }
        } else {
            offlineView.setVisibility(View.INVISIBLE);
            downloadingView.setVisibility(View.INVISIBLE);
            onlineView.setVisibility(View.VISIBLE);
            TextView domain = (TextView) onlineView.findViewById(R.id.applications_item_detail_online_domain);
            // Shows the origin page's host, or clears the text when there is no origin page.
            domain.setText(app.getOriginPageUri() != null ? app.getOriginPageUri().getHost() : null);
        }
    }


    /**
     * The subject format receives the title, and the body format receives the title and the origin
     * page URI, which String.format writes as null when absent. The chooser lets the user pick the
     * receiving app.
     */
    private void share(Application app){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareSubject = getString(R.string.application_share_subject);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(shareSubject, app.getTitle()));
        String shareBody = getString(R.string.application_share_text);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(shareBody, app.getTitle(), app.getOriginPageUri()));
        Intent shareIntent = Intent.createChooser(intent, getString(R.string.application_share_via));
        startActivity(shareIntent);
    }

    /**
     * Connecting stores the service and registers listeners for every application already in the
     * adapter, since getView skipped registration while the service was null.
     */
    private final class DownloadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get
            // LocalService instance
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            downloadService = binder.getService();
            for (int i = 0; i < adapter.getCount(); i++) {
                Application app = adapter.getItem(i);
                registerDownloadListener(app);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference stops getView from registering new listeners until the
            // service reconnects.
            downloadService = null;
        }
    }


}
