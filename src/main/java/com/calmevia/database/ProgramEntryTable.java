/*
 * Stores and reads program entries in the SQLite table "entry" through the shared CatcheMeDB
 * instance. Writes build ContentValues from a ProgramEntryModel, while reads copy cursor columns
 * back into models by position. Updates and existence checks match rows by program id plus entry
 * name, not by row id. The read methods catch every exception and return an empty list or a blank
 * model instead of throwing.
 */
package com.calmevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calmevia.entity.ProgramEntryModel;

import java.util.ArrayList;

public class ProgramEntryTable {
	public static final String TABLE_NAME = "entry";

	public static final String KEY_ROW_ID = "_id";
	public static final String KEY_PROGRAM_ID = "program_id";
	public static final String KEY_ENTRY_NAME = "entry_name";
	public static final String KEY_ENTRY_DESC = "entry_desc";
	public static final String KEY_ENTRY_EXTENSION_JSON = "entry_extension_json";
	public static final String KEY_ENTRY_POSTER = "entry_poster";
	public static final String KEY_ENTRY_POSTER_THUMB = "entry_poster_thumb";
	public static final String KEY_ENTRY_IS_READ = "entry_is_read";
	public static final String KEY_ENTRY_DESC_HTML = "entry_desc_html";		
	public static final String KEY_ENTRY_DESCRIPTION_HTML_URL = "entry_description_html_url";
	public static final String KEY_ENTRY_UPDATE_AT = "entry_update_at";	
	

	
	/**
	 * Only program_id is required; entry_is_read and entry_update_at default to 0, and
	 * entry_update_at is the sort key for getAllRecordsByProgramId.
	 */
	public static final String CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + "(" + KEY_ROW_ID
			+ " integer primary key autoincrement," 
			+ KEY_PROGRAM_ID + " text not null,"
			+ KEY_ENTRY_NAME + " text," 
			+ KEY_ENTRY_DESC + " text," 
			+ KEY_ENTRY_EXTENSION_JSON + " text, "
			+ KEY_ENTRY_POSTER + " text, "
			+ KEY_ENTRY_POSTER_THUMB + " text, "
			+ KEY_ENTRY_IS_READ + " integer default 0, "
			+ KEY_ENTRY_DESC_HTML + " text, "
			+ KEY_ENTRY_DESCRIPTION_HTML_URL + " text, "			
			+ KEY_ENTRY_UPDATE_AT + " integer default 0 "
			+ ")";

	/**
	 * Removes every row of the given program and returns true only when the delete count is above
	 * zero, so a program with no rows gives false.
	 */
	public static boolean deleteAllRecord(Context ctx, String programId) {
		return CatcheMeDB.getInstance(ctx).delete(TABLE_NAME, KEY_PROGRAM_ID + "=? ", new String[] {programId}) > 0;
	}

	/**
	 * Writes every model field except the row id, which the autoincrement key assigns; returns
	 * true only when the value returned by insert is positive.
	 */
	public static boolean insertRecord(Context ctx,
			ProgramEntryModel programEntryModel) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PROGRAM_ID, programEntryModel.getProgramId());
		initialValues.put(KEY_ENTRY_NAME, programEntryModel.getEntryName());
		initialValues.put(KEY_ENTRY_DESC, programEntryModel.getEntryDesc());
		initialValues.put(KEY_ENTRY_EXTENSION_JSON, programEntryModel.getEntryExtentionJson());
		initialValues.put(KEY_ENTRY_POSTER, programEntryModel.getEntryPoster());
		initialValues.put(KEY_ENTRY_POSTER_THUMB, programEntryModel.getEntryPosterThumb());
		// The boolean is stored as 1 or 0 because the column is an integer.
		initialValues.put(KEY_ENTRY_IS_READ, programEntryModel.isEntryRead() ? 1 : 0);
		initialValues.put(KEY_ENTRY_DESC_HTML, programEntryModel.getEntryDescHtml());
		initialValues.put(KEY_ENTRY_DESCRIPTION_HTML_URL, programEntryModel.getEntryDescriptionUrl());		
		initialValues.put(KEY_ENTRY_UPDATE_AT, programEntryModel.getEntryUpdatedAt());	
		
		return CatcheMeDB.getInstance(ctx).insert(TABLE_NAME, null,
				initialValues) > 0;
	}

	/**
	 * Program id is left out of the values and used only in the where clause, so an entry cannot
	 * move to another program; the entry name is written back with the value it was matched on.
	 */
	public static boolean updateRecord(Context ctx,
			ProgramEntryModel programEntryModel) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ENTRY_NAME, programEntryModel.getEntryName());
		initialValues.put(KEY_ENTRY_DESC, programEntryModel.getEntryDesc());
		initialValues.put(KEY_ENTRY_EXTENSION_JSON, programEntryModel.getEntryExtentionJson());
		initialValues.put(KEY_ENTRY_POSTER, programEntryModel.getEntryPoster());
		initialValues.put(KEY_ENTRY_POSTER_THUMB, programEntryModel.getEntryPosterThumb());
		initialValues.put(KEY_ENTRY_IS_READ, programEntryModel.isEntryRead() ? 1 : 0);
		initialValues.put(KEY_ENTRY_DESC_HTML, programEntryModel.getEntryDescHtml());
		initialValues.put(KEY_ENTRY_DESCRIPTION_HTML_URL, programEntryModel.getEntryDescriptionUrl());
		initialValues.put(KEY_ENTRY_UPDATE_AT, programEntryModel.getEntryUpdatedAt());	

		// Every row with the same program id and entry name is rewritten; the result is true when
		// at least one row changed.
		return CatcheMeDB.getInstance(ctx).update(TABLE_NAME, initialValues,
				KEY_PROGRAM_ID + " = ? AND " + KEY_ENTRY_NAME + " = ?", new String[] { programEntryModel.getProgramId(), programEntryModel.getEntryName() }) > 0;
	}

	/**
	 * Get all records of a program, ordered by update time (newest first)
	 * 
	 * @return ArrayList<ProgramEntryModel> data
	 */

	public static ArrayList<ProgramEntryModel> getAllRecordsByProgramId(Context ctx,
			 String programId) {

		// Starts empty so that a failed query returns an empty list rather than null.
		ArrayList<ProgramEntryModel> data = new ArrayList<ProgramEntryModel>();
		Cursor c;
		try {
			c = CatcheMeDB.getInstance(ctx).query(
					TABLE_NAME,
					new String[] {KEY_ROW_ID, KEY_PROGRAM_ID, KEY_ENTRY_NAME,
							KEY_ENTRY_DESC, KEY_ENTRY_EXTENSION_JSON, KEY_ENTRY_POSTER,
							KEY_ENTRY_POSTER_THUMB, KEY_ENTRY_IS_READ, KEY_ENTRY_DESC_HTML, KEY_ENTRY_DESCRIPTION_HTML_URL, KEY_ENTRY_UPDATE_AT},
					KEY_PROGRAM_ID + "=?", new String[] {programId}, null, null, KEY_ENTRY_UPDATE_AT + " desc");
			// Rows arrive newest first, so the de-duplication keeps the most recent row for each
			// program id and entry name.
			data = getProgramEntryModels(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public static ProgramEntryModel getARecord(Context ctx, String id) {

		// A blank model is returned when no row has this id or the query fails, so callers get a
		// non-null result either way.
		ProgramEntryModel data = new ProgramEntryModel();
		Cursor c;
		try {
			c = CatcheMeDB.getInstance(ctx).query(
					TABLE_NAME,
					new String[] {KEY_ROW_ID, KEY_PROGRAM_ID, KEY_ENTRY_NAME,
							KEY_ENTRY_DESC, KEY_ENTRY_EXTENSION_JSON, KEY_ENTRY_POSTER,
							KEY_ENTRY_POSTER_THUMB, KEY_ENTRY_IS_READ, KEY_ENTRY_DESC_HTML, KEY_ENTRY_DESCRIPTION_HTML_URL, KEY_ENTRY_UPDATE_AT},
					KEY_ROW_ID + "=?", new String[] {id}, null, null, null);
			data = getAProgramEntryModel(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}	

	// Keeps only the first row for each program id + entry name pair
	private static ArrayList<ProgramEntryModel> getProgramEntryModels(
			Cursor c) {
		ArrayList<ProgramEntryModel> data = new ArrayList<ProgramEntryModel>();
		// Holds program id and entry name joined as one string for every row already kept;
		// contains() scans the list each time.
		ArrayList<String> ids = new ArrayList<String>();
		if (c.moveToFirst()) {
			do {
				ProgramEntryModel mProgramEntryModel = new ProgramEntryModel();
				// Column indexes 0 to 10 follow the projection order in the queries above;
				// reordering either side breaks the mapping.
				mProgramEntryModel.setId(c.getString(0));
				// Column indexes 0 to 10 must follow the projection order used by both queries.
				mProgramEntryModel.setProgramId(c.getString(1));
				mProgramEntryModel.setEntryName(c.getString(2));
				mProgramEntryModel.setEntryDesc(c.getString(3));
				mProgramEntryModel.setEntryExtentionJson(c.getString(4));
				mProgramEntryModel.setEntryPoster(c.getString(5));
				mProgramEntryModel.setEntryPosterThumb(c.getString(6));
				// Only exactly 1 counts as read; 0 or any other stored value gives false.
				mProgramEntryModel.setEntryRead(c.getInt(7) == 1 ? true : false);
				mProgramEntryModel.setEntryDescHtml(c.getString(8));
				mProgramEntryModel.setEntryDescriptionUrl(c.getString(9));
				mProgramEntryModel.setEntryUpdatedAt(c.getLong(10));
				// For example, rows (p1, Intro, 200) and (p1, Intro, 100) make the key "p1Intro"
				// twice, and only the first row, updated at 200, is added.
				if (!ids.contains(mProgramEntryModel.getProgramId()+mProgramEntryModel.getEntryName())) {
					ids.add(mProgramEntryModel.getProgramId()+mProgramEntryModel.getEntryName());
					data.add(mProgramEntryModel);
				}
			} while (c.moveToNext());
		}
		return data;
	}
	
	private static ProgramEntryModel getAProgramEntryModel(
			Cursor c) {
		ProgramEntryModel mProgramEntryModel = new ProgramEntryModel();
			// A null cursor or an empty result leaves the model at its defaults; only the first
			// row is read even if the cursor holds more.
			if (c != null && c.moveToFirst()) {
				mProgramEntryModel.setId(c.getString(0));
				mProgramEntryModel.setProgramId(c.getString(1));
				mProgramEntryModel.setEntryName(c.getString(2));
				mProgramEntryModel.setEntryDesc(c.getString(3));
				mProgramEntryModel.setEntryExtentionJson(c.getString(4));
				mProgramEntryModel.setEntryPoster(c.getString(5));
				mProgramEntryModel.setEntryPosterThumb(c.getString(6));
				mProgramEntryModel.setEntryRead(c.getInt(7) == 1 ? true : false);
				mProgramEntryModel.setEntryDescHtml(c.getString(8));
				mProgramEntryModel.setEntryDescriptionUrl(c.getString(9));
				mProgramEntryModel.setEntryUpdatedAt(c.getLong(10));
			} 
		return mProgramEntryModel;
	}
	
	public static boolean isExist (Context ctx, String programId, String entryName) {
		boolean result = false;
		try {
			// A null projection selects all columns; only whether a row exists matters here.
			Cursor c = CatcheMeDB.getInstance(ctx).query(
					TABLE_NAME,
					null,
					KEY_PROGRAM_ID + " =? and " + KEY_ENTRY_NAME + " =? ", new String[]{programId, entryName}, null, null, null);
			// True as soon as at least one row matches the pair; a failed query leaves the result
			// false.
			if (c.moveToFirst()) {
				result = true;
			}
			
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
