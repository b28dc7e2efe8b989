/*
 * Opens the app's SQLite database and shares one writable handle through the static db field.
 * getInstance builds a CatcheMeDB on first use. Its constructor asks the nested SQLiteOpenHelper
 * for a writable database, which creates or upgrades the schema before the handle is stored. Table
 * classes such as ChannelTable reach the database only through getInstance, so the file is opened
 * lazily on the first query.
 */
package com.calmevia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CatcheMeDB {
	private static final String LOG_TAG = "CalmeViaDB";
	/**
	 * Shared by every caller of getInstance; each new CatcheMeDB overwrites it with its own
	 * helper's handle.
	 */
	public static SQLiteDatabase db = null;
	private DatabaseHelper mDBHelper;
	private Context mContext;

	public CatcheMeDB(Context ctx) {
		this.mContext = ctx;
		mDBHelper = new DatabaseHelper(mContext);
		db = mDBHelper.getWritableDatabase();
	}

	/**
	 * Synchronized on the class so two threads that both see null do not each open a helper; the
	 * constructor's side effect on db is what fills the value returned here.
	 */
	public synchronized static SQLiteDatabase getInstance(Context ctx) {
		if (db == null) {
			new CatcheMeDB(ctx);
		}
		return db;
	}

	/**
	 * Closes both the database handle and the helper; any exception, including one from a null
	 * handle, is only logged at debug level.
	 */
	public void close() {
		try {
			db.close();
			mDBHelper.close();
		} catch (Exception e) {
			Log.d(LOG_TAG, "" + e.getMessage());
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private final static String DATABASE_NAME = "catchmedb";
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
		 * file.
		 */
		private final static int DATABASE_VERSION = 17;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates all seven tables; the channel schema comes from ChannelTable and the others
			// are written inline.
			db.execSQL(ChannelTable.CREATE_TABLE);
			db.execSQL("create table if not exists program(_id integer primary key autoincrement,program_id text not null,program_name text,program_tag_code text,program_desc text,program_extension_json text, program_poster text, program_poster_thumb text, program_channel_ids text, program_start_time text, program_end_time text, program_cache_url text, program_premiere_time text, program_is_read integer default 0, program_promote integer default 0, program_prize_id text,program_campaign_title text, program_tag_type text, program_press_poster text, program_desc_html text, program_update_at integer default 0, program_cache_url_full text, program_desc_html_url text )");
			db.execSQL("create table interactive(_id integer primary key autoincrement,interactive_id text,interactive_name text,interactive_category text,interactive_desc text,interactive_program_id text,interactive_option_json text)");
			db.execSQL("create table interactive_option(_id integer primary key autoincrement,option_id text,option_name text, option_interactive_id text, option_interactive_img text)");
			db.execSQL("create table prize(_id integer primary key autoincrement,prize_id text,prize_name text, prize_poster text, prize_desc text, prize_extention_josn text, prize_program_id text, prize_cache_url text)");
			db.execSQL("create table if not exists user_program(_id integer primary key autoincrement,program_id text not null,interactivity_id text,interactivity_status text,selected_option_id text,prize_id text, prize_code text, user_id text, detected_time integer default 0, statistic_result text, tag_code text, tag_type text)");
			db.execSQL("create table if not exists entry(_id integer primary key autoincrement,program_id text not null,entry_name text,entry_desc text,entry_extension_json text, entry_poster text, entry_poster_thumb text, entry_is_read integer default 0, entry_desc_html text, entry_description_html_url text, entry_update_at integer default 0 )");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every upgrade, whatever oldVersion is, drops all seven tables and recreates them, so
			// all cached rows are discarded.
			db.execSQL("DROP TABLE IF EXISTS " + ChannelTable.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS program");
			db.execSQL("DROP TABLE IF EXISTS interactive");
			db.execSQL("DROP TABLE IF EXISTS interactive_option");
			db.execSQL("DROP TABLE IF EXISTS prize");
			db.execSQL("DROP TABLE IF EXISTS user_program");
			db.execSQL("DROP TABLE IF EXISTS entry");

			onCreate(db);
			// Stores a cache timestamp of 0 alongside the emptied tables.
			Preferences.putCacheTimeStamp(0L);
			Log.w("Content provider database",
					"Upgrading database from version " + oldVersion + " to " + newVersion
							+ ", which will destroy all old data");
		}
	}
}
