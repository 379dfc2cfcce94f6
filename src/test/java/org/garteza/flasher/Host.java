package org.garteza.flasher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.garteza.flasher.downloader.service.DownloadService;
import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Does the device's part that Robolectric, the host, leaves out: mounted storage, the bound
 * DownloadService, starting the activities and the service the app asks for, and the user's
 * menus.
 */
public final class Host {

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** The intent that each activity was started with, as the system keeps it. */
    private static final Map<Activity, Intent> intents = new HashMap<>();

    private static DownloadService service;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SQLiteFlasherApplicationsRepo repo() {
        return new SQLiteFlasherApplicationsRepo(app());
    }

    /** Mounts the storage and hands the real DownloadService to bindService. */
    public static DownloadService boot() {
        // A device's release build leaves CloseGuard off: the app's open databases are not reported.
        CloseGuard.setEnabled(false);
        controllers.clear();
        intents.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DownloadService.class), service.onBind(null));
        return service;
    }

    /** Starts the activity that the intent names, as the system would. */
    public static <T extends Activity> T start(Intent intent) {
        return start(intent, null);
    }

    /** Starts the activity, handing it the saved state of an earlier one as the system does. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent, Bundle state) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // The intent crosses to the new activity as a parcel, as it does on a device.
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent delivered = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            delivered.setExtrasClassLoader(cls.getClassLoader());
            if (state != null) {
                parcel = Parcel.obtain();
                parcel.writeBundle(state);
                parcel.setDataPosition(0);
                state = parcel.readBundle(cls.getClassLoader());
                parcel.recycle();
            }
            ActivityController<T> controller = Robolectric.buildActivity(cls, delivered);
            controller = state == null ? controller.setup() : controller.setup(state);
            controllers.put(controller.get(), controller);
            intents.put(controller.get(), intent);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return start(intent.setClass(app(), cls));
    }

    /** Starts the activity that the given one asked for last. */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started by " + from, intent);
        return start(intent);
    }

    /** The next intent that startService was called with, or null. */
    public static Intent startedService() {
        Intent intent;
        // Robolectric lists the bindService intents here too; they carry no extras.
        do {
            intent = shadowOf(app()).getNextStartedService();
        } while (intent != null && intent.getExtras() == null);
        return intent;
    }

    /** Hands the service the next intent that the app started it with. */
    public static Intent startService() {
        Intent intent = startedService();
        assertNotNull("no service was started", intent);
        service.onStartCommand(intent, 0, 1);
        return intent;
    }

    /** Leaves the activity as the back key or finish() does: paused, stopped and destroyed. */
    public static void close(Activity activity) {
        activity.finish();
        controllers.remove(activity).pause().stop().destroy();
        idle();
    }

    /** Brings an activity back to the front, as returning from another screen does. */
    public static void resume(Activity activity) {
        controllers.get(activity).pause().resume();
        idle();
    }

    /** Turns the device, which the activity takes as a configuration change. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T rotate(T activity) {
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        ActivityController<?> controller = controllers.remove(activity).configurationChange(turned);
        controllers.put(controller.get(), controller);
        idle();
        return (T) controller.get();
    }

    /** Ends the process behind the activity, then brings it back from its intent and saved state. */
    public static <T extends Activity> T restore(T activity) {
        Bundle state = new Bundle();
        controllers.remove(activity).pause().saveInstanceState(state).stop();
        return start(intents.get(activity), state);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The options menu as the activity creates and prepares it. */
    public static Menu options(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** The visible item with that title, in the menu or its sub-menus; null when none. */
    public static MenuItem item(Menu menu, int title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && app().getString(title).contentEquals(item.getTitle())) {
                return item;
            }
            MenuItem inner = item.hasSubMenu() ? item(item.getSubMenu(), title) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Picks a visible item of the options menu, as the user does. */
    public static void option(Activity activity, int title) {
        MenuItem item = item(options(activity), title);
        assertNotNull("no visible option " + activity.getString(title), item);
        activity.onOptionsItemSelected(item);
        idle();
    }

    /** Long-presses a row: the context menu that it opens. */
    private static AlertDialog longPress(ListActivity activity, int position) {
        ListView list = activity.getListView();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> titles(AlertDialog menu) {
        List<String> titles = new ArrayList<String>();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** The titles of the context menu of a row, which is then closed. */
    public static List<String> offered(ListActivity activity, int position) {
        AlertDialog menu = longPress(activity, position);
        menu.dismiss();
        idle();
        return titles(menu);
    }

    /** Long-presses a row and picks the context menu item with that title. */
    public static void context(ListActivity activity, int position, int title) {
        AlertDialog menu = longPress(activity, position);
        int index = titles(menu).indexOf(activity.getString(title));
        assertTrue("no context item " + activity.getString(title), index >= 0);
        shadowOf(menu).clickOnItem(index);
        idle();
    }

    /** Taps a row of the list. */
    public static void click(ListActivity activity, int position) {
        ListView list = activity.getListView();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        idle();
    }

    /** What the WebView was asked to show: its URL, or the page data it was handed. */
    public static String loaded(Activity activity, int id) {
        ShadowWebView web = shadowOf((WebView) activity.findViewById(id));
        if (web.getLastLoadedUrl() != null) {
            return web.getLastLoadedUrl();
        }
        return web.getLastLoadData() != null ? web.getLastLoadData().data
                : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : null;
    }

    /** Starts the launcher activity, then the activity of the tab with that tag. */
    public static <T extends Activity> T tab(String tag) {
        TabActivity home = start(launcher());
        // The news tip that the launch asks for is left unstarted here.
        shadowOf(home).getNextStartedActivity();
        return start(shadowOf(shadowOf(home.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
    }

    /** Types a value into a text preference and confirms it, as its dialog's OK does. */
    @SuppressWarnings("deprecation")
    public static void type(PreferenceActivity activity, String key, String value) {
        EditTextPreference preference = (EditTextPreference) activity.findPreference(key);
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setText(value);
        }
    }

    /** The message of the alert dialog shown last, which must still be showing. */
    public static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The launcher intent of the manifest's MAIN/LAUNCHER activity. */
    public static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }
}
