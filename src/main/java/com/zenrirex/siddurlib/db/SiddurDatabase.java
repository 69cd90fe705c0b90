package com.zenrirex.siddurlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The siddur library's SQLite database and its schema: one table per entry of Tables, whose
 * columns are the fields of the model stored there (rb_location: Location2) plus "selected",
 * the saved place that is current.
 */
public class SiddurDatabase extends SQLiteOpenHelper {

	/**
	 * Run in order, only when the database file is first created. onUpgrade does nothing, so a
	 * change here reaches existing installs only with a version bump and an upgrade step.
	 */
	private static final String[] SCHEMA = {
			"CREATE TABLE " + Tables.rb_location.getTableName() + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, guid INTEGER UNIQUE, name TEXT, "
					+ "city TEXT, state TEXT, zip TEXT, country TEXT, locationCode TEXT, "
					+ "latitude REAL, longitude REAL, elevation REAL, timeZoneId TEXT, "
					+ "inIsrael INTEGER, candleOffset INTEGER, mode INTEGER, timeMode INTEGER, "
					+ "observesDst INTEGER, manualTz INTEGER, locked INTEGER, "
					+ "isCurrentLocation INTEGER, selected INTEGER NOT NULL DEFAULT 0)"
	};

	private static SiddurDatabase instance;
	private final Context context;

	private SiddurDatabase(Context context) {
		super(context, "siddurlib.db", null, 1);
		this.context = context;
	}

	/**
	 * One helper per application context.
	 */
	public static synchronized SiddurDatabase get(Context context) {
		// Holding the application context, never an activity, lets the static helper outlive
		// screens.
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new SiddurDatabase(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String statement : SCHEMA) {
			db.execSQL(statement);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
