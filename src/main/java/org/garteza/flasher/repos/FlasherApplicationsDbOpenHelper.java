/*
 * Creates and migrates the app's SQLite database, seeding it with bookmarks, galleries and a
 * tooltip. A new database gets the base tables and bookmark seeds, then replays every upgrade step
 * from version 1, so new installs and upgraded installs reach the same schema by the same path.
 * Before the version steps run, onUpgrade fills the instance tip set from resources, because the
 * version 5 step reads it. Every pass through onUpgrade ends by setting the news tip active.
 */
package org.garteza.flasher.repos;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.format.Time;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.garteza.flasher.R;
import org.garteza.flasher.library.Gallery;
import org.garteza.flasher.tooltip.ToolTip;

public class FlasherApplicationsDbOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "flasher";
	/**
	 * Must equal the target of the last case in onUpgrade. Raising it without adding a matching
	 * case leaves old databases at the default branch with no schema change.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * Base seeds inserted by create as non-favorites. The iteration order of a HashMap is
	 * unspecified, so row ids for these titles can vary.
	 */
	private static final Map<String, String> bookmarks;
	/**
	 * Seeds added by the 1-to-2 step, stored as favorites.
	 */
	private static final Map<String, String> bookmarks12;
	/**
	 * Gallery seeds written by the 2-to-3 step. They are static and shared by every helper
	 * instance.
	 */
	private static final Set<Gallery> galleries;

	static {
		bookmarks = new HashMap<String, String>();
		bookmarks.put("Bird Bite", "http://m.kongregate.com/games/gamedev01/bird-bite");
		bookmarks.put("Meteor Storm", "http://m.kongregate.com/games/gamedev02/meteor-storm");
		bookmarks.put("Open Sea!", "http://m.kongregate.com/games/gamedev03/open-sea");
		bookmarks.put("Pel Plus", "http://m.kongregate.com/games/gamedev04/pel-plus");
		bookmarks
			.put("Pipe it 3 The Madpet Edition MOBILE", "http://m.kongregate.com/games/gamedev05/pipe-it-3-the-madpet-edition-mobile");
		bookmarks.put("Rabbit Revenge", "http://m.kongregate.com/games/gamedev06/rabbit-revenge");
		bookmarks.put("Up Down Ready Mobile", "http://m.kongregate.com/games/gamedev07/up-down-ready-mobile");
		bookmarks.put("Vector Runner", "http://m.kongregate.com/games/gamedev08/vector-runner-mobile");

		bookmarks12 = new HashMap<String, String>();
		bookmarks12.put("Assembler Mobile 2", "http://m.kongregate.com/games/gamedev09/assembler-mobile-2");
		bookmarks12.put("Pigs On Ice", "http://m.mochigames.com/game/pigs-on-ice/");

		galleries = new HashSet<Gallery>();
		galleries.add(new Gallery("Kongregate", Uri.parse("http://m.kongregate.com/")));
		galleries.add(new Gallery("MochiGames.com", Uri.parse("http://m.mochigames.com/")));
		galleries.add(new Gallery("Nick.com Games", Uri.parse("http://xdce.adobe.com/staging/nick2/")));
		galleries.add(new Gallery("Android-Games.net", Uri.parse("http://www.android-games.net")));
	}

	private final Context context;

	/**
	 * Filled by populateUpgradeObjects on each onUpgrade call and read by upgrade4to5, so it is
	 * empty until an upgrade has started.
	 */
	private Set<ToolTip> tips;

	public FlasherApplicationsDbOpenHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		tips = new LinkedHashSet<ToolTip>();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Must run before onUpgrade, because the upgrade steps insert into and alter the
		// applications table created here.
		create(db);
		// a fresh database gets the initial schema and then runs every upgrade step
		onUpgrade(db, 1, DATABASE_VERSION);
	}

	protected void create(final SQLiteDatabase db) {
		db.execSQL(SQLiteFlasherApplicationsRepo.ApplicationsConstants.TABLE_CREATE);
		db.execSQL(SQLiteFlasherApplicationsRepo.EmbeddingConfigConstants.TABLE_CREATE);
		db.execSQL(SQLiteFlasherApplicationsRepo.CategoryConstants.TABLE_CREATE);
		insertBookmark(db, bookmarks, false);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Has to precede the switch, or upgrade4to5 would insert no tips.
		populateUpgradeObjects();

		// cases fall through so that all steps from oldVersion on are applied in order
		switch(oldVersion) {
			case 1:
				upgrade1to2(db);
			case 2:
				upgrade2to3(db);
			case 3:
				upgrade3to4(db);
			case 4:
				upgrade4to5(db);
				break;
			default:
		}

		// Runs after every upgrade path, including the default branch.
		activateNewsTip(db);
	}

	private void populateUpgradeObjects() {
		Resources resources = context.getResources();
		// Passes the resource entry name, not the localized text, which gives a key that does not
		// depend on the locale.
		tips.add(new ToolTip(null, resources.getResourceEntryName(R.string.tooltip_news), "ListApplications", true, true, 0));
	}

	private void activateNewsTip(SQLiteDatabase db) {
		// Only the values are bound as parameters. Table and column names are fixed literals.
		db.execSQL(String.format("UPDATE %s SET %s=? WHERE %s=?",
				"tip",
				"active",
				"content"),
				new Object[] {1, "tooltip_news"});
	}

	private void upgrade4to5(SQLiteDatabase db) {
		// The tip table is created here rather than in create, so a new database also gets it
		// through this step.
		db.execSQL(SQLiteFlasherApplicationsRepo.ToolTipConstants.TABLE_CREATE);
		insertTip(db, tips);
	}

	protected void upgrade3to4(SQLiteDatabase db) {
		Time createdDefault = new Time();
		createdDefault.setToNow();
		db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT", "applications", "created"));
		// Every existing row gets one shared timestamp, the migration time in RFC 2445 form,
		// because the real creation times are not known.
		db.execSQL(String.format("UPDATE %s SET %s='%s' ", "applications", "created", createdDefault.format2445()));
	}

	protected void upgrade2to3(SQLiteDatabase db) {
		db.execSQL(SQLiteFlasherApplicationsRepo.GalleryConstants.TABLE_CREATE);
		// Passing db to insertOrUpdate keeps the writes on the database that is being upgraded.
		SQLiteFlasherApplicationsRepo repo = new SQLiteFlasherApplicationsRepo(context, this);
		// Copies are stored, so the shared seeds keep no id and a later new database gets them too.
		for(Gallery gallery : galleries) {
			repo.insertOrUpdate(new Gallery(gallery.getName(), gallery.getUri()), db);
		}
	}

	protected void upgrade1to2(SQLiteDatabase db) {
		// The true flag marks these later bookmarks as favorites, unlike the base seeds.
		insertBookmark(db, bookmarks12, true);
	}

	protected void insertBookmark(SQLiteDatabase db, Map<String, String> bookmarks, boolean favorite) {
		// format: INSERT INTO [table] (values) VALUES(?, ?, ?)
		final StringBuilder sqlB = new StringBuilder("INSERT INTO ");
		sqlB.append("applications").append(" (");
		sqlB.append("title").append(",");
		sqlB.append("originPageUri").append(",");
		sqlB.append("favorite").append(") VALUES(?, ?, ?)");

		final String sql = sqlB.toString();
		for(Map.Entry<String, String> bookmark : bookmarks.entrySet()) {
			// Each map entry becomes one row. The boolean is stored as 1 or 0, and nothing checks
			// for duplicate titles.
			db.execSQL(sql, new Object[] {bookmark.getKey(), bookmark.getValue(), favorite ? 1 : 0});
		}
	}
	
	protected void insertTip(SQLiteDatabase db, Set<ToolTip> tips) {
		// format: INSERT INTO [table] (values) VALUES(?, ?, ?, ?, ?)
		final StringBuilder sqlB = new StringBuilder("INSERT INTO ");
				sqlB.append("tip").append(" (");
				sqlB.append("content").append(",");
				sqlB.append("screen").append(",");
				sqlB.append("active").append(",");
				sqlB.append("disposable").append(",");
				sqlB.append("visits").append(") VALUES(?, ?, ?, ?, ?)");
		
		final String sql = sqlB.toString();
		
		for(ToolTip tip : tips){
			// Both boolean flags are stored as integers 1 or 0, matching the 1 that
			// activateNewsTip writes.
			db.execSQL(sql, new Object[]{tip.getContent(), tip.getScreenId(), tip.isActive() ? 1 : 0, tip.isDisposable() ? 1 : 0, tip.getVisits()});
		}
	}
	
}
