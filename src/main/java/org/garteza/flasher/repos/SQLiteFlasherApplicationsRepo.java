/*
 * Stores and loads applications with their embedding configuration parameters, galleries and
 * tooltips in an SQLite database reached through a SQLiteOpenHelper. Most lookups open a cursor,
 * turn each row into a domain object with a create method that copies only the columns the cursor
 * contains, and close the cursor in a finally block. Each insertOrUpdate method builds
 * ContentValues from an object and, depending on whether the object reports itself persistent,
 * either updates the row with that ID or inserts a new row and writes the returned row id back
 * into the object. Saving or loading an application also saves or loads its embedding config rows,
 * which are linked to it by the application's ID.
 */
package org.garteza.flasher.repos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.format.Time;
import android.widget.Toast;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.garteza.flasher.library.Application;
import org.garteza.flasher.library.EmbeddingConfig;
import org.garteza.flasher.library.EmbeddingConfigParam;
import org.garteza.flasher.library.Gallery;
import org.garteza.flasher.tooltip.ToolTip;

public class SQLiteFlasherApplicationsRepo {

	private static final String LOG_TAG = "FlasherAppRepo";
	/**
	 * Source of the database handles; every method asks it for a readable or writable database on
	 * each call instead of keeping one open in a field.
	 */
	private SQLiteOpenHelper helper;

	/**
	 * Used only to show the "Deleted" toast from the two delete methods.
	 */
	private final Context context;

	/**
	 * Builds the repo on the default FlasherApplicationsDbOpenHelper for this context.
	 */
	public SQLiteFlasherApplicationsRepo(Context context) {
		this(context, new FlasherApplicationsDbOpenHelper(context));
	}

	/**
	 * Accepts any SQLiteOpenHelper, so the tables this class reads and writes come from whatever
	 * schema that helper creates.
	 */
	SQLiteFlasherApplicationsRepo(Context context, SQLiteOpenHelper helper) {
		super();
		this.context = context;
		this.helper = helper;
	}

	public Application getApplicationByOriginPageUri(Uri originPageUri) {
		return getApplicationByUri(originPageUri, ApplicationsConstants.ORIGIN_PAGE_URI);
	}

    /**
     * The uriLocation column name is concatenated into the selection while the uri is bound as an
     * argument; String.valueOf turns a null uri into the text "null". Only the first matching row
     * is used, and null is returned when nothing matches.
     */
    protected Application getApplicationByUri(Uri uri, String uriLocation) {
        Application result = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(ApplicationsConstants.TABLE_NAME, null, uriLocation + "==?", new String[] { String.valueOf(uri) }, null, null, null);
            // On a fresh cursor moveToNext moves to the first row and returns false when the
            // result is empty.
            if (cursor.moveToNext()) {
                result = createApplication(cursor);
            }
        } finally {
            // The cursor stays null if the query itself threw, so the close is guarded.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public Application getApplicationByLocalFileUri(Uri localFileUri) {
		return getApplicationByUri(localFileUri, ApplicationsConstants.LOCAL_FILE_URI);
	}

	/**
	 * The int id is concatenated straight into the selection, e.g. id 5 gives "ID=5"; returns null
	 * when no row has that ID.
	 */
	public Application getApplicationById(int id) {
		Application result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(ApplicationsConstants.TABLE_NAME, null, ApplicationsConstants.ID + "=" + id, null, null, null, null);
			if (cursor.moveToNext()) {
				result = createApplication(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Results go into a HashSet, so iteration order is not the table's row order.
	 */
	public Set<Application> getAllApplications() {
		Set<Application> result = new HashSet<Application>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(ApplicationsConstants.TABLE_NAME, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				Application application = createApplication(cursor);
				result.add(application);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Each column is copied only when getColumnIndex finds it (it returns -1 for an absent
	 * column), so a cursor with a narrower projection leaves those fields at the Application
	 * defaults. Null URI strings leave the URI unset instead of being parsed.
	 */
	protected Application createApplication(Cursor cursor) {
		Application app = new Application();
		if (cursor.getColumnIndex(ApplicationsConstants.ID) != -1) {
			app.setId(cursor.getLong(cursor.getColumnIndex(ApplicationsConstants.ID)));
		}
		if (cursor.getColumnIndex(ApplicationsConstants.TITLE) != -1) {
			app.setTitle(cursor.getString(cursor.getColumnIndex(ApplicationsConstants.TITLE)));
		}
		if (cursor.getColumnIndex(ApplicationsConstants.FAVORITE) != -1) {
			app.setFavorite(getBoolean(cursor.getInt(cursor.getColumnIndex(ApplicationsConstants.FAVORITE))));
		}
		if (cursor.getColumnIndex(ApplicationsConstants.LOCAL_FILE_URI) != -1) {
			String localFileUriString = cursor.getString(cursor.getColumnIndex(ApplicationsConstants.LOCAL_FILE_URI));
			if (localFileUriString != null) {
				app.setLocalFileUri(Uri.parse(localFileUriString));
			}
		}
		if (cursor.getColumnIndex(ApplicationsConstants.REMOTE_FILE_URI) != -1) {
			String remoteFileUriString = cursor.getString(cursor.getColumnIndex(ApplicationsConstants.REMOTE_FILE_URI));
			if (remoteFileUriString != null) {
				app.setRemoteFileUri(Uri.parse(remoteFileUriString));
			}
		}
		if (cursor.getColumnIndex(ApplicationsConstants.ORIGIN_PAGE_URI) != -1) {
			String originPageUriString = cursor.getString(cursor.getColumnIndex(ApplicationsConstants.ORIGIN_PAGE_URI));
			if (originPageUriString != null) {
				app.setOriginPageUri(Uri.parse(originPageUriString));
			}
		}
		// CREATED is stored as text written by format2445 and is read back here with Time.parse.
		if (cursor.getColumnIndex(ApplicationsConstants.CREATED) != -1) {
			String created = cursor.getString(cursor.getColumnIndex(ApplicationsConstants.CREATED));
			if (created != null) {
				Time createdTime = new Time();
				createdTime.parse(created);
				app.setCreated(createdTime);
			}
		}
		// Runs one extra query per application row, using the ID read above, so it must stay after
		// the ID column is copied.
		readEmbeddingConfig(app);
		return app;
	}

	/**
	 * Appends a parameter for every embedding_config row whose APPLICATION column matches the
	 * application's ID into the config object the application already holds; params missing from
	 * the cursor's columns keep their defaults.
	 */
	protected void readEmbeddingConfig(Application app) {
		EmbeddingConfig result = app.getEmbeddingConfig();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(EmbeddingConfigConstants.TABLE_NAME, null, EmbeddingConfigConstants.APPLICATION + "==\"" + app.getId() + "\"", null, null, null, null);
			while (cursor.moveToNext()) {
				EmbeddingConfigParam param = new EmbeddingConfigParam();
				if (cursor.getColumnIndex(EmbeddingConfigConstants.ID) != -1) {
					param.setId(cursor.getLong(cursor.getColumnIndex(EmbeddingConfigConstants.ID)));
				}
				if (cursor.getColumnIndex(EmbeddingConfigConstants.KEY) != -1) {
					param.setKey(cursor.getString(cursor.getColumnIndex(EmbeddingConfigConstants.KEY)));
				}
				if (cursor.getColumnIndex(EmbeddingConfigConstants.VALUE) != -1) {
					param.setValue(cursor.getString(cursor.getColumnIndex(EmbeddingConfigConstants.VALUE)));
				}
				result.addParam(param);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Only 1 counts as true; 0, 2 or -1 all give false.
	 */
	protected boolean getBoolean(int trueFalse) {
		return trueFalse == 1;
	}

	public Application insertOrUpdate(Application application) {
		SQLiteDatabase db = helper.getWritableDatabase();
		return insertOrUpdate(application, db);
	}

	/**
	 * Mutates the passed application: it fills in a creation time when missing and, on insert,
	 * sets the new ID. Favorite is put as a boolean into an INTEGER NOT NULL column and read back
	 * through getBoolean.
	 */
	protected Application insertOrUpdate(Application application, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(ApplicationsConstants.LOCAL_FILE_URI, toStringOrNull(application.getLocalFileUri()));
		values.put(ApplicationsConstants.REMOTE_FILE_URI, toStringOrNull(application.getRemoteFileUri()));
		values.put(ApplicationsConstants.ORIGIN_PAGE_URI, toStringOrNull(application.getOriginPageUri()));
		values.put(ApplicationsConstants.TITLE, application.getTitle());
		values.put(ApplicationsConstants.FAVORITE, application.isFavorite());
		// A first save stamps the current time, so CREATED is never written as null.
		if (application.getCreated() == null) {
			Time created = new Time();
			created.setToNow();
			application.setCreated(created);
		}
		values.put(ApplicationsConstants.CREATED, application.getCreated().format2445());

		// Persistent objects are updated in place by their ID; the ID is also put into the values,
		// which leaves it unchanged.
		if (application.isPersistent()) {
			values.put(ApplicationsConstants.ID, application.getId());
			db.update(ApplicationsConstants.TABLE_NAME, values, ApplicationsConstants.ID + "=" + application.getId(), null);
		} else {
			// SQLiteDatabase.insert returns the new row id, or -1 on error, and that value becomes
			// the application's ID.
			long rowid = db.insert(ApplicationsConstants.TABLE_NAME, null, values);
			application.setId(rowid);
		}

		// The config is saved only after the application row exists, because each param row stores
		// application.getId() as its link.
		if (application.getEmbeddingConfig() != null) {
			insertOrUpdate(application.getEmbeddingConfig(), application, db);
		}

		return application;
	}

	public EmbeddingConfig insertOrUpdate(EmbeddingConfig config, Application application) {
		SQLiteDatabase db = helper.getWritableDatabase();
		return insertOrUpdate(config, application, db);
	}

	/**
	 * Writes each param separately with the application's current ID in the APPLICATION column, so
	 * updating a param also re-links it to this application. An empty collection writes nothing;
	 * the same config object is returned.
	 */
	public EmbeddingConfig insertOrUpdate(EmbeddingConfig config, Application application, SQLiteDatabase db) {
		Collection<EmbeddingConfigParam> params = config.getParams();
		for (EmbeddingConfigParam param : params) {
			ContentValues values = new ContentValues();
			values.put(EmbeddingConfigConstants.KEY, param.getKey());
			values.put(EmbeddingConfigConstants.VALUE, param.getValue());
			values.put(EmbeddingConfigConstants.APPLICATION, application.getId());
			if (param.isPersistent()) {
				values.put(EmbeddingConfigConstants.ID, param.getId());
				db.update(EmbeddingConfigConstants.TABLE_NAME, values, EmbeddingConfigConstants.ID + "=" + param.getId(), null);
			} else {
				long rowid = db.insert(EmbeddingConfigConstants.TABLE_NAME, null, values);
				// The row id written back lets later saves of this param update its row.
				param.setId(rowid);
			}
		}
		return config;
	}

	/**
	 * Keeps null as null, so ContentValues stores SQL NULL rather than the text "null".
	 */
	protected String toStringOrNull(Uri uri) {
		String result = null;
		if (uri != null) {
			result = uri.toString();
		}
		return result;
	}

	/**
	 * Deletes only the applications row with this ID, shows a toast, and returns true whether or
	 * not any row was removed.
	 */
	public boolean deleteApplication(Application application) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(ApplicationsConstants.TABLE_NAME, ApplicationsConstants.ID + "=" + application.getId(), null);
		Toast.makeText(context, "Deleted", Toast.LENGTH_LONG).show();
		return true;
	}

	/**
	 * Reads just the ID column ordered descending with limit "1", so the cursor holds at most the
	 * highest ID. With IDs 3 and 7 stored, the result is 8; an empty table gives 1. Nothing is
	 * reserved, so two calls before an insert return the same number.
	 */
	public int getNextId() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(ApplicationsConstants.TABLE_NAME, new String[] { ApplicationsConstants.ID }, null, null, null, null, ApplicationsConstants.ID + " DESC",
					"1");
			if (cursor.moveToFirst()) {
				// Column 0 is the only projected column, ID.
				return cursor.getInt(0) + 1;
			} else {
				return 1;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public Gallery insertOrUpdate(Gallery gallery) {
		SQLiteDatabase db = helper.getWritableDatabase();
		return insertOrUpdate(gallery, db);
	}

	/**
	 * Same insert-or-update flow as applications, writing name, uri and favorite; favorite comes
	 * back through getBoolean in createGallery.
	 */
	public Gallery insertOrUpdate(Gallery gallery, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(GalleryConstants.NAME, gallery.getName());
		values.put(GalleryConstants.URI, toStringOrNull(gallery.getUri()));
		values.put(GalleryConstants.FAVORITE, gallery.isFavorite());

		if (gallery.isPersistent()) {
			values.put(GalleryConstants.ID, gallery.getId());
			db.update(GalleryConstants.TABLE_NAME, values, GalleryConstants.ID + "=" + gallery.getId(), null);
		} else {
			long rowid = db.insert(GalleryConstants.TABLE_NAME, null, values);
			gallery.setId(rowid);
		}

		return gallery;
	}

	/**
	 * Returns the first gallery whose URI column equals the text of uri, or null; a null uri is
	 * looked up as "null".
	 */
	public Gallery getGalleryByUri(Uri uri) {
		Gallery result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(GalleryConstants.TABLE_NAME, null, GalleryConstants.URI + "==?", new String[] { String.valueOf(uri) }, null, null, null);
			if (cursor.moveToNext()) {
				result = createGallery(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Collected into a HashSet, so the order is not the table order.
	 */
	public Set<Gallery> getAllGalleries() {
		Set<Gallery> result = new HashSet<Gallery>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(GalleryConstants.TABLE_NAME, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				Gallery gallery = createGallery(cursor);
				result.add(gallery);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Copies only the columns present in the cursor; a null URI string leaves the gallery's URI
	 * unset.
	 */
	protected Gallery createGallery(Cursor cursor) {
		Gallery gallery = new Gallery();
		if (cursor.getColumnIndex(GalleryConstants.ID) != -1) {
			gallery.setId(cursor.getLong(cursor.getColumnIndex(GalleryConstants.ID)));
		}
		if (cursor.getColumnIndex(GalleryConstants.NAME) != -1) {
			gallery.setName(cursor.getString(cursor.getColumnIndex(GalleryConstants.NAME)));
		}
		if (cursor.getColumnIndex(GalleryConstants.URI) != -1) {
			String uriString = cursor.getString(cursor.getColumnIndex(GalleryConstants.URI));
			if (uriString != null) {
				gallery.setUri(Uri.parse(uriString));
			}
		}
		if (cursor.getColumnIndex(GalleryConstants.FAVORITE) != -1) {
			gallery.setFavorite(getBoolean(cursor.getInt(cursor.getColumnIndex(GalleryConstants.FAVORITE))));
		}
		return gallery;
	}

	/**
	 * Removes the gallery row by ID, shows a toast and always returns true.
	 */
	public boolean deleteGallery(Gallery gallery) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(GalleryConstants.TABLE_NAME, GalleryConstants.ID + "=" + gallery.getId(), null);
		Toast.makeText(context, "Deleted", Toast.LENGTH_LONG).show();
		return true;
	}

	public ToolTip insertOrUpdate(ToolTip toolTip) {
		SQLiteDatabase db = helper.getWritableDatabase();
		return insertOrUpdate(toolTip, db);
	}

	/**
	 * Every tip column except ID is NOT NULL in the tip table, so a null content or screen id
	 * makes the insert or update fail.
	 */
	public ToolTip insertOrUpdate(ToolTip toolTip, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(ToolTipConstants.CONTENT, toolTip.getContent());
		values.put(ToolTipConstants.SCREEN_ID, toolTip.getScreenId());
		values.put(ToolTipConstants.DISPOSABLE, toolTip.isDisposable());
		values.put(ToolTipConstants.ACTIVE, toolTip.isActive());
		values.put(ToolTipConstants.VISITS, toolTip.getVisits());

		if (toolTip.isPersistent()) {
			values.put(ToolTipConstants.ID, toolTip.getId());
			db.update(ToolTipConstants.TABLE_NAME, values, ToolTipConstants.ID + "=" + toolTip.getId(), null);
		} else {
			long rowid = db.insert(ToolTipConstants.TABLE_NAME, null, values);
			toolTip.setId(rowid);
		}

		return toolTip;
	}

	/**
	 * Marks every tip of that screen inactive in one update; a screen with no tips changes
	 * nothing.
	 */
	public void disableTip(String screenId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ToolTipConstants.ACTIVE, false);
		db.update(ToolTipConstants.TABLE_NAME, values, ToolTipConstants.SCREEN_ID + "=?", new String[] { screenId });
	}

	/**
	 * The boolean is passed as "1" or "0" because selection arguments are strings, matching how
	 * ContentValues stores booleans in the ACTIVE column. Tips come back in the cursor's order in
	 * a LinkedList.
	 */
	public List<ToolTip> getAllTips(String screenId, boolean active) {
		List<ToolTip> result = new LinkedList<ToolTip>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(ToolTipConstants.TABLE_NAME, null, ToolTipConstants.ACTIVE + "==? AND " + ToolTipConstants.SCREEN_ID + "==?",
					new String[] { String.valueOf(active ? 1 : 0), screenId }, null, null, null);
			while (cursor.moveToNext()) {
				ToolTip tip = createTip(cursor);
				result.add(tip);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Same column-presence checks as the other create methods; ACTIVE and DISPOSABLE go through
	 * getBoolean, so only stored 1 means true.
	 */
	protected ToolTip createTip(Cursor cursor) {
		ToolTip tip = new ToolTip();
		if (cursor.getColumnIndex(ToolTipConstants.ID) != -1) {
			tip.setId(cursor.getLong(cursor.getColumnIndex(ToolTipConstants.ID)));
		}
		if (cursor.getColumnIndex(ToolTipConstants.CONTENT) != -1) {
			tip.setContent(cursor.getString(cursor.getColumnIndex(ToolTipConstants.CONTENT)));
		}
		if (cursor.getColumnIndex(ToolTipConstants.SCREEN_ID) != -1) {
			tip.setScreenId(cursor.getString(cursor.getColumnIndex(ToolTipConstants.SCREEN_ID)));
		}
		if (cursor.getColumnIndex(ToolTipConstants.ACTIVE) != -1) {
			tip.setActive(getBoolean(cursor.getInt(cursor.getColumnIndex(ToolTipConstants.ACTIVE))));
		}
		if (cursor.getColumnIndex(ToolTipConstants.DISPOSABLE) != -1) {
			tip.setDisposable(getBoolean(cursor.getInt(cursor.getColumnIndex(ToolTipConstants.DISPOSABLE))));
		}
		if (cursor.getColumnIndex(ToolTipConstants.VISITS) != -1) {
			tip.setVisits(cursor.getInt(cursor.getColumnIndex(ToolTipConstants.VISITS)));
		}
		return tip;
	}

	/**
	 * Table and column names for tooltips; the screen id lives in the column named "screen".
	 */
	static class ToolTipConstants {
		public static final String TABLE_NAME = "tip";
		public static final String ID = "ID";
		public static final String CONTENT = "content";
		public static final String DISPOSABLE = "disposable";
		public static final String ACTIVE = "active";
		public static final String VISITS = "visits";
		public static final String SCREEN_ID = "screen";

		public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY" + " ," + CONTENT + " TEXT NOT NULL"
				+ " ," + SCREEN_ID + " TEXT NOT NULL" + " ," + ACTIVE + " INTEGER NOT NULL" + " ," + DISPOSABLE + " INTEGER NOT NULL" + " ," + VISITS
				+ " INTEGER NOT NULL" + ");";
	}

	/**
	 * Gallery table; only FAVORITE is declared NOT NULL besides the primary key.
	 */
	static class GalleryConstants {
		public static final String TABLE_NAME = "gallery";
		public static final String ID = "ID";
		public static final String TYPE = "type";
		public static final String NAME = "name";
		public static final String FAVORITE = "favorite";
		public static final String URI = "uri";

		public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY" + " ," + NAME + " TEXT" + " ," + TYPE
				+ " TEXT" + " ," + URI + " TEXT" + " ," + FAVORITE + " INTEGER NOT NULL" + ");";
	}

	/**
	 * APPLICATION names the column holding the owning application's ID, which readEmbeddingConfig
	 * filters on.
	 */
	static class EmbeddingConfigConstants {
		public static final String TABLE_NAME = "embedding_config";
		public static final String ID = "ID";
		public static final String KEY = "key";
		public static final String VALUE = "value";
		public static final String APPLICATION = "applications";

		public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY" + " ," + APPLICATION + " INTEGER"
				+ " ," + KEY + " TEXT" + " ," + VALUE + " TEXT" + ");";
	}

	/**
	 * Category table with just an ID and a name.
	 */
	static class CategoryConstants {
		public static final String TABLE_NAME = "category";
		public static final String ID = "ID";
		public static final String NAME = "name";

		public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY" + " ," + NAME + " TEXT" + ");";
	}

	/**
	 * ID is declared INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid, so the value
	 * returned by insert is the row's ID.
	 */
	static class ApplicationsConstants {
		public static final String TABLE_NAME = "applications";
		public static final String ID = "ID";
		public static final String TITLE = "title";
		public static final String LOCAL_FILE_URI = "localFileUri";
		public static final String ORIGIN_PAGE_URI = "originPageUri";
		public static final String REMOTE_FILE_URI = "remoteFileUri";
		public static final String FAVORITE = "favorite";
		public static final String RATING = "rating";
		public static final String CATEGORY = "category";
		public static final String CREATED = "created";
		public static final String DOMAIN_LOCKED = "domainLocked";

		public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY" + " ," + TITLE + " TEXT" + " ,"
				+ LOCAL_FILE_URI + " TEXT" + " ," + REMOTE_FILE_URI + " TEXT" + " ," + ORIGIN_PAGE_URI + " TEXT" + " ," + FAVORITE + " INTEGER NOT NULL"
				+ " ," + RATING + " REAL" + " ," + CATEGORY + " INTEGER" + " ," + DOMAIN_LOCKED + " INTEGER" + ");";
	}

}
