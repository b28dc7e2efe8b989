/*
 * Stores interactive options in the SQLite table interactive_option through
 * CatcheMeDB.getInstance(context), one row per option with its id, name, owning interactive id and
 * image. Insert and update share one ContentValues builder, so both write the same four columns.
 * Update and the existence check match on option id, while the read and the bulk delete match on
 * the owning interactive id. Writes never de-duplicate, and the read collapses repeats.
 */
package com.calmevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calmevia.entity.InteractiveOptionModel;

import java.util.ArrayList;

public class InteractiveOptionTable {
    public static final String TABLE_NAME = "interactive_option";

    public static final String KEY_ROW_ID = "_id";
    public static final String KEY_OPTION_ID = "option_id";
    public static final String KEY_OPTION_NAME = "option_name";
    public static final String KEY_OPTION_INTERACTIVE_ID = "option_interactive_id";
    public static final String KEY_OPTION_INTERACTIVE_IMG = "option_interactive_img";

    /**
     * Only _id is a key; option_id has no unique constraint, so inserting the same option twice
     * stores two rows.
     */
    public static final String CREATE_TABLE = "create table "
            + TABLE_NAME + "(" + KEY_ROW_ID + " integer primary key autoincrement,"
            + KEY_OPTION_ID + " text,"
            + KEY_OPTION_NAME + " text, "
            + KEY_OPTION_INTERACTIVE_ID + " text, "
            + KEY_OPTION_INTERACTIVE_IMG + " text)";

    public static boolean insertRecord(Context context, InteractiveOptionModel interactiveOptionModel){
        ContentValues initialValues = putOptionModelToContentValues(interactiveOptionModel);
        long id = CatcheMeDB.getInstance(context).insert(TABLE_NAME, null, initialValues);
        // Success means a positive returned row id; any other value gives false.
        return id > 0;
    }

    public static boolean updateRecord(Context context,InteractiveOptionModel interactiveOptionModel){
        ContentValues initialValues = putOptionModelToContentValues(interactiveOptionModel);
        // Every row with this option id is overwritten, so duplicate rows all receive the same
        // values. The result is false when none matched.
        int rows = CatcheMeDB.getInstance(context).update(TABLE_NAME, initialValues, KEY_OPTION_ID + " = ? ", new String[]{interactiveOptionModel.getOptionId()});
        return rows > 0;
    }
    
    /**
     * _id is left out, so the database assigns it on insert and an update keeps the existing one.
     */
    private static ContentValues putOptionModelToContentValues(InteractiveOptionModel interactiveOptionModel){
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_OPTION_ID,interactiveOptionModel.getOptionId());
        initialValues.put(KEY_OPTION_NAME,interactiveOptionModel.getOptionName());
        initialValues.put(KEY_OPTION_INTERACTIVE_ID, interactiveOptionModel.getOptionInteractiveId());
        initialValues.put(KEY_OPTION_INTERACTIVE_IMG, interactiveOptionModel.getOptionImg());
        return initialValues;
    }
    
    public static ArrayList<InteractiveOptionModel> getOptionsByInteractiveId(Context context,String interactiveId) {
    	InteractiveOptionModel mInteractiveModel = null;
		ArrayList<InteractiveOptionModel> data = new ArrayList<InteractiveOptionModel>();
		ArrayList<String> ids = new ArrayList<String>();
        try {
            // The projection order fixes the getString indexes 0 to 4 used below.
            Cursor c = CatcheMeDB.getInstance(context).query(TABLE_NAME, new String[] { KEY_ROW_ID, KEY_OPTION_ID,KEY_OPTION_NAME ,KEY_OPTION_INTERACTIVE_ID,KEY_OPTION_INTERACTIVE_IMG}, KEY_OPTION_INTERACTIVE_ID+" = ?", new String[]{interactiveId}, null, null, null);
            if (c.moveToFirst()) {
                do {
                	mInteractiveModel = new InteractiveOptionModel();
                	mInteractiveModel.setId(c.getString(0));
                	mInteractiveModel.setOptionId(c.getString(1));
                	mInteractiveModel.setOptionName(c.getString(2));
                	mInteractiveModel.setOptionInteractiveId(c.getString(3));
                	mInteractiveModel.setOptionImg(c.getString(4));
                	// Keeps only the first row per option id in cursor order. Example: rows (_id
                	// 1, "a"), (2, "a"), (3, "b") return the models for _id 1 and 3.
                	if(!ids.contains(mInteractiveModel.getOptionId())){
	               		ids.add(mInteractiveModel.getOptionId());
	               		data.add(mInteractiveModel);
	               	}
                } while (c.moveToNext());
            }
            c.close();
        }catch (Exception e){
            // On any exception the trace is printed and the options collected so far are returned,
            // possibly none.
            e.printStackTrace();
        }
        return data;
    }
    
    public static boolean deleteAllRecord(Context context, String interactiveId) {
		// True when at least one option of that interactive was removed.
		return CatcheMeDB.getInstance(context).delete(TABLE_NAME,KEY_OPTION_INTERACTIVE_ID+"=? ", new String[]{interactiveId}) > 0 ? true : false;
	}
    
    public static boolean isExist(Context context, String optionId) {
		boolean flag = false;
        try {
        	// A null projection selects all columns; only whether a first row exists matters.
        	Cursor c = CatcheMeDB.getInstance(context).query(TABLE_NAME, null, KEY_OPTION_ID+" =? ", new String[]{optionId}, null, null, null);
			if (c.moveToFirst()) {
				flag = true;
			}
			c.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
        
		return flag;
	}
}
