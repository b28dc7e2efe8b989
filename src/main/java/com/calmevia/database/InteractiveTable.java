/*
 * Persists interactives (name, category, description, owning program id and raw option JSON text)
 * in the table interactive through CatcheMeDB. Update and the existence check identify a row by
 * interactive id and program id together, while the read and the bulk delete use program id alone.
 * Insert does not check for an existing row, and the read keeps the first row per interactive id.
 */
package com.calmevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calmevia.entity.InteractiveModel;

import java.util.ArrayList;

public class InteractiveTable {
	public static final String TABLE_NAME = "interactive";

	public static final String KEY_ROW_ID = "_id";
	public static final String KEY_INTERACTIVE_ID = "interactive_id";
	public static final String KEY_INTERACTIVE_NAME = "interactive_name";
	public static final String KEY_INTERACTIVE_CATEGORY = "interactive_category";
	public static final String KEY_INTERACTIVE_DESC = "interactive_desc";
	public static final String KEY_INTERACTIVE_PROGRAM_ID = "interactive_program_id";
	public static final String KEY_INTERACTIVE_OPTION_JSON = "interactive_option_json"; 

	/**
	 * No unique constraint: one interactive id may appear under several programs, and repeated
	 * inserts store duplicate rows.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME
			+ "(" + KEY_ROW_ID + " integer primary key autoincrement,"
			+ KEY_INTERACTIVE_ID + " text," + KEY_INTERACTIVE_NAME + " text,"
			+ KEY_INTERACTIVE_CATEGORY + " text," + KEY_INTERACTIVE_DESC
			+ " text," + KEY_INTERACTIVE_PROGRAM_ID + " text,"
			+ KEY_INTERACTIVE_OPTION_JSON + " text)";

	/**
	 * Writes all six data columns, including the two key columns. They are set to the same values
	 * used in the where clause, so a row keeps its key.
	 */
	public static boolean updateRecord(Context context,
			InteractiveModel interactiveModel) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_INTERACTIVE_ID,
				interactiveModel.getInteractiveId());
		initialValues.put(KEY_INTERACTIVE_NAME,
				interactiveModel.getInteractiveName());
		initialValues.put(KEY_INTERACTIVE_CATEGORY,
				interactiveModel.getInteractiveCategory());
		initialValues.put(KEY_INTERACTIVE_DESC,
				interactiveModel.getInteractiveDesc());
		initialValues.put(KEY_INTERACTIVE_PROGRAM_ID,
				interactiveModel.getInteractiveProgramId());
		initialValues.put(KEY_INTERACTIVE_OPTION_JSON,
				interactiveModel.getInteractiveOptionJson());
		// a null id matches no row
		if (interactiveModel.getInteractiveId() == null || interactiveModel.getInteractiveProgramId() == null) {
			return false;
		}
		// Every row with both ids is updated. A result of false means no such row exists yet, for
		// example when the interactive was never inserted.
		int rows = CatcheMeDB.getInstance(context).update(
				TABLE_NAME,
				initialValues,
				KEY_INTERACTIVE_ID+"=? AND "+KEY_INTERACTIVE_PROGRAM_ID+"=?",
				new String[]{interactiveModel.getInteractiveId(), interactiveModel.getInteractiveProgramId()});
		return rows > 0 ? true : false;
	}

	public static boolean insertRecord(Context context,
			InteractiveModel interactiveModel) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_INTERACTIVE_ID,
				interactiveModel.getInteractiveId());
		initialValues.put(KEY_INTERACTIVE_NAME,
				interactiveModel.getInteractiveName());
		initialValues.put(KEY_INTERACTIVE_CATEGORY,
				interactiveModel.getInteractiveCategory());
		initialValues.put(KEY_INTERACTIVE_DESC,
				interactiveModel.getInteractiveDesc());
		initialValues.put(KEY_INTERACTIVE_PROGRAM_ID,
				interactiveModel.getInteractiveProgramId());
		initialValues.put(KEY_INTERACTIVE_OPTION_JSON,
				interactiveModel.getInteractiveOptionJson());
		// Success means a positive returned row id.
		return CatcheMeDB.getInstance(context).insert(TABLE_NAME, null,
				initialValues) > 0 ? true : false;
	}
	
	public static boolean deleteAllRecord(Context context, String programId) {
		// a null id matches no row
		if (programId == null) {
			return false;
		}
		// Removes every interactive of the program whatever its interactive id.
		return CatcheMeDB.getInstance(context).delete(TABLE_NAME, KEY_INTERACTIVE_PROGRAM_ID+"=?", new String[]{programId}) > 0 ? true
				: false;
	}
	
	public static ArrayList<InteractiveModel> getInteractiveByProgramId(Context context,String programId) {
		InteractiveModel mInteractiveModel = null;
		ArrayList<InteractiveModel> data = new ArrayList<InteractiveModel>();
		ArrayList<String> ids = new ArrayList<String>();
        try {
			// The projection order fixes the getString indexes 0 to 6 below.
			Cursor c = CatcheMeDB.getInstance(context).query(TABLE_NAME,
					new String[] { KEY_ROW_ID, KEY_INTERACTIVE_ID,
							KEY_INTERACTIVE_NAME, KEY_INTERACTIVE_CATEGORY,
							KEY_INTERACTIVE_DESC, KEY_INTERACTIVE_PROGRAM_ID,
							KEY_INTERACTIVE_OPTION_JSON },
					KEY_INTERACTIVE_PROGRAM_ID + " = ?", new String[]{programId},
					null, null, null);
			if (c.moveToFirst()) {
				do {
					mInteractiveModel = new InteractiveModel();
					mInteractiveModel.setId(c.getString(0));
					mInteractiveModel.setInteractiveId(c.getString(1));
					mInteractiveModel.setInteractiveName(c.getString(2));
					mInteractiveModel.setInteractiveCategory(c.getString(3));
					mInteractiveModel.setInteractiveDesc(c.getString(4));
					mInteractiveModel.setInteractiveProgramId(c.getString(5));
					mInteractiveModel.setInteractiveOptionJson(c.getString(6));
					// Within one program, the first row per interactive id in cursor order wins.
					// Example: rows (1, "i1"), (2, "i1"), (3, "i2") return the models for _id 1
					// and 3.
					if(!ids.contains(mInteractiveModel.getInteractiveId())){
	               		ids.add(mInteractiveModel.getInteractiveId());
	               		data.add(mInteractiveModel);
	               	}
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			// On any exception the trace is printed and the interactives collected so far are
			// returned.
			e.printStackTrace();
		}

		return data;
	}
	
	public static boolean isExist(Context context, String programId,String interactiveId) {
		boolean flag = false;
        try {
        	// Only the two key columns are fetched because only existence is checked. The
        	// arguments are ordered interactiveId then programId to match the placeholders,
        	// although the method takes programId first.
        	Cursor c = CatcheMeDB.getInstance(context).query(TABLE_NAME, new String[]{KEY_INTERACTIVE_ID,KEY_INTERACTIVE_PROGRAM_ID}, KEY_INTERACTIVE_ID+" =? and "+KEY_INTERACTIVE_PROGRAM_ID+" =? ", new String[]{interactiveId,programId}, null, null, null);
        			if (c.moveToFirst()) {
        				flag = true;
        			}
        			c.close();
        		}catch (Exception e) {
        			e.printStackTrace();
        		}
        		
        		// False when nothing matched or when the query threw.
        		return flag;
	}
}
