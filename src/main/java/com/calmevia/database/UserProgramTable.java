/*
 * Stores and reads per-user program interaction rows in a local SQLite table that every method
 * reaches through CatcheMeDB.getInstance(ctx). Rows are matched by program id and user id,
 * sometimes with the interactivity id as well. Rows that lack a program id hold an empty string
 * there and are identified by tag code and tag type until updateProgramId gives them a program id.
 * Callers can use the needInsert and needUpdate checks to choose between insertRecord and the
 * update methods. Most query methods map cursor columns by position into UserProgramModel and turn
 * any exception into an empty model, an empty list, zero or false.
 */
package com.calmevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.calmevia.constants.Constants;
import com.calmevia.entity.UserProgramModel;

import java.util.ArrayList;

public class UserProgramTable {

	public static final String TABLE_NAME = "user_program";

	/**
	 * Autoincrement primary key, read back as a string into the model's id; the _id name is the
	 * one Android's CursorAdapter expects.
	 */
	public static final String KEY_ROW_ID = "_id";
	public static final String KEY_PROGRAM_ID = "program_id";
	public static final String KEY_INTERACTIVITY_ID = "interactivity_id";
	public static final String KEY_INTERACTIVITY_STATUS = "interactivity_status";
	public static final String KEY_SELECTED_OPTION_ID = "selected_option_id";
	public static final String KEY_PRIZE_ID = "prize_id";
	public static final String KEY_PRIZE_CODE = "prize_code";
	public static final String KEY_USER_ID="user_id";
	/**
	 * Stored as an integer that defaults to 0; the list queries sort on it in descending order, so
	 * newer detections come first.
	 */
	public static final String KEY_DETECTED_TIME="detected_time";
	public static final String KEY_STATISTIC_RESULT="statistic_result";
	public static final String KEY_TAG_CODE="tag_code";
	public static final String KEY_TAG_TYPE="tag_type";

	/**
	 * Only program_id is declared not null, so rows with no known program store an empty string
	 * there, which is what getUnknownTagCodeUserPrograms and deleteAllRecords test for. "if not
	 * exists" lets the statement run again without failing.
	 */
	public static final String CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + "(" + KEY_ROW_ID + " integer primary key autoincrement,"
			+ KEY_PROGRAM_ID + " text not null," + KEY_INTERACTIVITY_ID + " text,"
			+ KEY_INTERACTIVITY_STATUS + " text," + KEY_SELECTED_OPTION_ID
			+ " text," + KEY_PRIZE_ID + " text, " + KEY_PRIZE_CODE + " text, "+KEY_USER_ID+" text, "+KEY_DETECTED_TIME+" integer default 0, "
			+KEY_STATISTIC_RESULT+" text, "+KEY_TAG_CODE+" text, "+KEY_TAG_TYPE+" text)";

	/**
	 * Copies every model field except the row id, which SQLite assigns, and returns the insert
	 * call's result unchanged. A null program id conflicts with the not-null constraint, so no row
	 * is added in that case.
	 */
	public static long insertRecord(Context ctx, UserProgramModel p) {
		long result = 0;
		ContentValues values = new ContentValues();
		values.put(KEY_PROGRAM_ID, p.getProgramId());
		values.put(KEY_INTERACTIVITY_ID, p.getInteractiveId());
		values.put(KEY_INTERACTIVITY_STATUS, p.getInteractiveStatus());
		values.put(KEY_SELECTED_OPTION_ID, p.getSelectedOptionId());
		values.put(KEY_PRIZE_ID, p.getPrizeId());
		values.put(KEY_PRIZE_CODE, p.getPrizeCode());
		values.put(KEY_USER_ID, p.getUserId());
		values.put(KEY_DETECTED_TIME, p.getDetectedTime());
		values.put(KEY_STATISTIC_RESULT, p.getStatisticResult());
		values.put(KEY_TAG_CODE, p.getTagCode());
		values.put(KEY_TAG_TYPE, p.getTagType());
		result = CatcheMeDB.getInstance(ctx).insert(TABLE_NAME, null, values);
		return result;
	}
	
	/**
	 * Overwrites every column of the rows that match the model's program id, interactivity id and
	 * user id, and returns true when at least one row changed. For example, a model with program
	 * P1, interactivity I1 and user u rewrites only P1/I1/u rows, and a P1/I2/u row stays as it
	 * was.
	 */
	public static boolean updateARecord(Context ctx, UserProgramModel p)
	{
		boolean result  = false;
		ContentValues values = new ContentValues();
		values.put(KEY_PROGRAM_ID, p.getProgramId());
		values.put(KEY_INTERACTIVITY_ID, p.getInteractiveId());
		values.put(KEY_INTERACTIVITY_STATUS, p.getInteractiveStatus());
		values.put(KEY_SELECTED_OPTION_ID, p.getSelectedOptionId());
		values.put(KEY_PRIZE_ID, p.getPrizeId());
		values.put(KEY_PRIZE_CODE, p.getPrizeCode());
		values.put(KEY_USER_ID, p.getUserId());
		values.put(KEY_DETECTED_TIME, p.getDetectedTime());
		values.put(KEY_STATISTIC_RESULT, p.getStatisticResult());
		values.put(KEY_TAG_CODE, p.getTagCode());
		values.put(KEY_TAG_TYPE, p.getTagType());
		
		if (CatcheMeDB.getInstance(ctx).update(
				TABLE_NAME,
				values,
				KEY_PROGRAM_ID + " = ? " +" and "+KEY_INTERACTIVITY_ID+"=? and "+KEY_USER_ID+"=? ",
				new String[] { p.getProgramId(), p.getInteractiveId(), p.getUserId() }) > 0) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Matches on program id and user id only, so every row for that pair is rewritten with the
	 * same values, whatever its interactivity id, including the model's interactivity id.
	 */
	public static boolean updateARecordNew(Context ctx, UserProgramModel p)
	{
		boolean result  = false;
		ContentValues values = new ContentValues();
		values.put(KEY_PROGRAM_ID, p.getProgramId());
		values.put(KEY_INTERACTIVITY_ID, p.getInteractiveId());
		values.put(KEY_INTERACTIVITY_STATUS, p.getInteractiveStatus());
		values.put(KEY_SELECTED_OPTION_ID, p.getSelectedOptionId());
		values.put(KEY_PRIZE_ID, p.getPrizeId());
		values.put(KEY_PRIZE_CODE, p.getPrizeCode());
		values.put(KEY_USER_ID, p.getUserId());
		values.put(KEY_DETECTED_TIME, p.getDetectedTime());
		values.put(KEY_STATISTIC_RESULT, p.getStatisticResult());
		values.put(KEY_TAG_CODE, p.getTagCode());
		values.put(KEY_TAG_TYPE, p.getTagType());
		
		if (CatcheMeDB.getInstance(ctx).update(
				TABLE_NAME,
				values,
				KEY_PROGRAM_ID + " = ? " +" and "+KEY_USER_ID+"=? ",
				new String[] { p.getProgramId(), p.getUserId() }) > 0) {
			result = true;
		}
		
		return result;
	}

	/**
	 * Changes only the status column. The match uses interactivity id and user id without the
	 * program id, so rows of other programs that share the interactivity id change too.
	 */
	public static boolean updateAUserInteractiveStatus(Context ctx, UserProgramModel p)
	{
		boolean result  = false;
		ContentValues values = new ContentValues();
		values.put(KEY_INTERACTIVITY_STATUS, p.getInteractiveStatus());
		
		if (CatcheMeDB.getInstance(ctx).update(
				TABLE_NAME,
				values,
				KEY_INTERACTIVITY_ID + " = ? " +" and "+KEY_USER_ID+"=? ",
				new String[] { p.getInteractiveId(),p.getUserId()}) > 0) {
			result = true;
		}
		
		return result;
	}

	/**
	 * Sets the detection time on every row for the program and user pair, which moves those rows
	 * in the detected_time ordering of the list queries.
	 */
	public static boolean updateTimestamp(Context ctx, String programId, String userId,int time)
	{
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put(KEY_DETECTED_TIME, time);
		if (CatcheMeDB.getInstance(ctx).update(TABLE_NAME, values, KEY_PROGRAM_ID+" = ? " +" and "+KEY_USER_ID+"=? ", new String[]{programId,userId})>0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Gives a program id to rows that so far were known only by tag code and type, and blanks
	 * their tag columns. The match is not limited to one user, so every user's row with that tag
	 * changes. Because the tags are cleared, a second call with the same tag matches nothing and
	 * returns false.
	 */
	public static boolean updateProgramId(Context ctx,String programId,String tagCode,String tagType)
	{
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put(KEY_PROGRAM_ID, programId);
		values.put(KEY_TAG_CODE, "");
		values.put(KEY_TAG_TYPE, "");
		if (CatcheMeDB.getInstance(ctx).update(TABLE_NAME, values,  KEY_TAG_CODE+" = ? " +" and "+KEY_TAG_TYPE+"=? ", new String[]{tagCode,tagType})>0) {
			result = true;
		}
		Log.d("CacheUpdateService", "update program: "+programId+", result: "+result);
		return result;
	}
	
	/**
	 * The userName argument is matched against the user_id column. A null argument returns false
	 * without touching the database, and true means at least one row was deleted.
	 */
	public static boolean deleteRecordsByUserName(Context ctx,String userName)
	{
		boolean result  = false;
		if(userName != null && CatcheMeDB.getInstance(ctx).delete(
				TABLE_NAME,
				KEY_USER_ID+"=?", new String[]{userName})>0)
		{
			result = true;
		}
		return result;
	}

	/**
	 * A null program id returns false without running the delete.
	 */
	public static boolean deleteRecordsByProgramId(Context ctx,String programId)
	{
		boolean result  = false;
		if(programId != null && CatcheMeDB.getInstance(ctx).delete(
				TABLE_NAME,
				KEY_PROGRAM_ID+"=?", new String[]{programId})>0)
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * Both tag values must be non-null, otherwise no delete runs and the method returns false.
	 */
	public static boolean deleteRecordsByTagCodeAndType(Context ctx,String tagCode,String tagType)
	{
		boolean result  = false;
		if(tagCode != null && tagType != null && CatcheMeDB.getInstance(ctx).delete(
				TABLE_NAME,
				KEY_TAG_CODE+"=? and "+KEY_TAG_TYPE+" = ?", new String[]{tagCode, tagType})>0)
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * 1、delete all 
	 */
	public static boolean deleteAllRecords(Context ctx)
	{
		// Every autoincrement id is above zero, so the condition depends on program_id. Rows with
		// an empty program id, the tag-only rows, are kept.
		boolean result  = false;
		if(CatcheMeDB.getInstance(ctx).delete(
				TABLE_NAME,
				KEY_ROW_ID+">0 and "+KEY_PROGRAM_ID+"!= ''", null) > 0)
		{
			result = true;
		}
		return result;
	}
	
	//query sqlite database
	public static UserProgramModel getARecord(Context ctx, String programId) {
		// Matches on program id only, across all users, and sets no ordering. When several rows
		// share the program, which one comes back is not fixed by this query. With no match the
		// caller gets a model with only default fields.
		UserProgramModel result = new UserProgramModel();
		try {
			// The projection order must stay in line with the fixed indexes 0 to 11 that
			// getAUserProgramModel reads.
			Cursor c = CatcheMeDB.getInstance(ctx).query(
					TABLE_NAME,
					new String[] { KEY_ROW_ID, KEY_PROGRAM_ID,
							KEY_INTERACTIVITY_ID, KEY_INTERACTIVITY_STATUS,
							KEY_SELECTED_OPTION_ID, KEY_PRIZE_ID,
							KEY_PRIZE_CODE,KEY_USER_ID,KEY_DETECTED_TIME,KEY_STATISTIC_RESULT,
							KEY_TAG_CODE,KEY_TAG_TYPE }, KEY_PROGRAM_ID + "=?", new String[]{programId}, null, null, null);
			result = getAUserProgramModel(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//query sqlite database
		public static ArrayList<UserProgramModel> getRecordsByUserId(Context ctx, String userId) {
			ArrayList<UserProgramModel> result = new ArrayList<UserProgramModel>();
			ArrayList<String> programIds=new ArrayList<String>();
			try {
				Cursor c = CatcheMeDB.getInstance(ctx).query(
						TABLE_NAME,
						new String[] { KEY_ROW_ID, KEY_PROGRAM_ID,
								KEY_INTERACTIVITY_ID, KEY_INTERACTIVITY_STATUS,
								KEY_SELECTED_OPTION_ID, KEY_PRIZE_ID,
								KEY_PRIZE_CODE,KEY_USER_ID,KEY_DETECTED_TIME,KEY_STATISTIC_RESULT,
								KEY_TAG_CODE,KEY_TAG_TYPE }, KEY_USER_ID + "=?", new String[]{userId}, null, null, KEY_DETECTED_TIME + " desc");
				
				if (c.moveToFirst()) {
					do {
						UserProgramModel mUserProgramModel=new UserProgramModel();
						mUserProgramModel.setId(c.getString(0));
						mUserProgramModel.setProgramId(c.getString(1));
						mUserProgramModel.setInteractiveId(c.getString(2));
						mUserProgramModel.setInteractiveStatus(c.getString(3));
						mUserProgramModel.setSelectedOptionId(c.getString(4));
						mUserProgramModel.setPrizeId(c.getString(5));
						mUserProgramModel.setPrizeCode(c.getString(6));
						mUserProgramModel.setUserId(c.getString(7));
						mUserProgramModel.setDetectedTime(c.getInt(8));
						mUserProgramModel.setStatisticResult(c.getString(9));
						mUserProgramModel.setTagCode(c.getString(10));
						mUserProgramModel.setTagType(c.getString(11));
						if (!programIds.contains(mUserProgramModel.getProgramId())) {
							result.add(mUserProgramModel);
							programIds.add(mUserProgramModel.getProgramId());
							
						}
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * Returns the user's tag-only rows (empty program id), newest first, with no
		 * deduplication, so each pending tag row appears separately.
		 */
		public static ArrayList<UserProgramModel> getUnknownTagCodeUserPrograms(Context ctx, String userId) {
			ArrayList<UserProgramModel> result = new ArrayList<UserProgramModel>();
			try {
				Cursor c = CatcheMeDB.getInstance(ctx).query(
						TABLE_NAME,
						new String[] { KEY_ROW_ID, KEY_PROGRAM_ID,
								KEY_INTERACTIVITY_ID, KEY_INTERACTIVITY_STATUS,
								KEY_SELECTED_OPTION_ID, KEY_PRIZE_ID,
								KEY_PRIZE_CODE,KEY_USER_ID,KEY_DETECTED_TIME,KEY_STATISTIC_RESULT,
								KEY_TAG_CODE,KEY_TAG_TYPE }, KEY_USER_ID + "=?" + " and "+KEY_PROGRAM_ID+"=''", new String[]{userId}, null, null, KEY_DETECTED_TIME + " desc");
				if (c.moveToFirst()) {
					do {
						UserProgramModel mUserProgramModel=new UserProgramModel();
						mUserProgramModel.setId(c.getString(0));
						mUserProgramModel.setProgramId(c.getString(1));
						mUserProgramModel.setInteractiveId(c.getString(2));
						mUserProgramModel.setInteractiveStatus(c.getString(3));
						mUserProgramModel.setSelectedOptionId(c.getString(4));
						mUserProgramModel.setPrizeId(c.getString(5));
						mUserProgramModel.setPrizeCode(c.getString(6));
						mUserProgramModel.setUserId(c.getString(7));
						mUserProgramModel.setDetectedTime(c.getInt(8));
						mUserProgramModel.setStatisticResult(c.getString(9));
						mUserProgramModel.setTagCode(c.getString(10));
						mUserProgramModel.setTagType(c.getString(11));
							result.add(mUserProgramModel);

					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		//query sqlite database
		public static ArrayList<UserProgramModel> getRecordsByUserIdNoAwards(Context ctx, String userId) {
			ArrayList<UserProgramModel> result = new ArrayList<UserProgramModel>();
			ArrayList<String> programIds=new ArrayList<String>();
			try {
				Cursor c = CatcheMeDB.getInstance(ctx).query(
						TABLE_NAME,
						new String[] { KEY_ROW_ID, KEY_PROGRAM_ID,
								KEY_INTERACTIVITY_ID, KEY_INTERACTIVITY_STATUS,
								KEY_SELECTED_OPTION_ID, KEY_PRIZE_ID,
								KEY_PRIZE_CODE,KEY_USER_ID,KEY_DETECTED_TIME,KEY_STATISTIC_RESULT,
								KEY_TAG_CODE,KEY_TAG_TYPE }, KEY_USER_ID + "=?"+" and "+KEY_INTERACTIVITY_STATUS+"!='"+Constants.USER_INTERACTIVITY_STATUS_AWARD+"' and "
										+KEY_INTERACTIVITY_STATUS+"!='"+Constants.USER_INTERACTIVITY_STATUS_DELIVER+"' ", new String[]{userId}, null, null, KEY_DETECTED_TIME + " desc");
				// Unlike most list methods here, the time is read with getLong.
				if (c.moveToFirst()) {
					do {
						UserProgramModel mUserProgramModel=new UserProgramModel();
						mUserProgramModel.setId(c.getString(0));
						mUserProgramModel.setProgramId(c.getString(1));
						mUserProgramModel.setInteractiveId(c.getString(2));
						mUserProgramModel.setInteractiveStatus(c.getString(3));
						mUserProgramModel.setSelectedOptionId(c.getString(4));
						mUserProgramModel.setPrizeId(c.getString(5));
						mUserProgramModel.setPrizeCode(c.getString(6));
						mUserProgramModel.setUserId(c.getString(7));
						mUserProgramModel.setDetectedTime(c.getLong(8));
						mUserProgramModel.setStatisticResult(c.getString(9));
						mUserProgramModel.setTagCode(c.getString(10));
						mUserProgramModel.setTagType(c.getString(11));
						// records without a program id are grouped by tag code and type
						String key = mUserProgramModel.getProgramId();
						if("".equals(key)) {
							// For example, tag code A1 with type qr gives the key "A1_qr". Two
							// such rows collapse into one, while a B1/qr row stays separate.
							key = mUserProgramModel.getTagCode()+"_"+mUserProgramModel.getTagType();
						}
						if (!programIds.contains(key)) {
							result.add(mUserProgramModel);
							programIds.add(key);
						}
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * Keeps rows whose status is either the award or the deliver constant, newest first, with
		 * one row per program id. As in getRecordsByUserId, tag-only rows collapse into a single
		 * entry.
		 */
		public static ArrayList<UserProgramModel> getRecordsByUserIdAwards(Context ctx, String userId) {
			ArrayList<UserProgramModel> result = new ArrayList<UserProgramModel>();
			ArrayList<String> programIds=new ArrayList<String>();
			try {
				Cursor c = CatcheMeDB.getInstance(ctx).query(
						TABLE_NAME,
						new String[] { KEY_ROW_ID, KEY_PROGRAM_ID,
								KEY_INTERACTIVITY_ID, KEY_INTERACTIVITY_STATUS,
								KEY_SELECTED_OPTION_ID, KEY_PRIZE_ID,
								KEY_PRIZE_CODE,KEY_USER_ID,KEY_DETECTED_TIME,KEY_STATISTIC_RESULT,
								KEY_TAG_CODE,KEY_TAG_TYPE }, KEY_USER_ID + "=?" + " and ("+KEY_INTERACTIVITY_STATUS+"='"+Constants.USER_INTERACTIVITY_STATUS_AWARD+"'"
										+" or "+KEY_INTERACTIVITY_STATUS+"='"+Constants.USER_INTERACTIVITY_STATUS_DELIVER+"') ", new String[]{userId}, null, null, KEY_DETECTED_TIME + " desc");
				if (c.moveToFirst()) {
					do {
						UserProgramModel mUserProgramModel=new UserProgramModel();
						mUserProgramModel.setId(c.getString(0));
						mUserProgramModel.setProgramId(c.getString(1));
						mUserProgramModel.setInteractiveId(c.getString(2));
						mUserProgramModel.setInteractiveStatus(c.getString(3));
						mUserProgramModel.setSelectedOptionId(c.getString(4));
						mUserProgramModel.setPrizeId(c.getString(5));
						mUserProgramModel.setPrizeCode(c.getString(6));
						mUserProgramModel.setUserId(c.getString(7));
						mUserProgramModel.setDetectedTime(c.getInt(8));
						mUserProgramModel.setStatisticResult(c.getString(9));
						mUserProgramModel.setTagCode(c.getString(10));
						mUserProgramModel.setTagType(c.getString(11));
						if (!programIds.contains(mUserProgramModel.getProgramId())) {
							result.add(mUserProgramModel);
							programIds.add(mUserProgramModel.getProgramId());
						}
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		/**
		 * Counts raw rows with the award status only, so delivered rows are not counted and
		 * duplicate rows for one program each add one. Any exception gives 0.
		 */
		public static int getAwardCount(Context ctx, String userId) {
			int result = 0;
			try {
				Cursor c = CatcheMeDB.getInstance(ctx).query(
						TABLE_NAME,
						new String[] { KEY_ROW_ID, KEY_PROGRAM_ID,
								KEY_INTERACTIVITY_ID, KEY_INTERACTIVITY_STATUS,
								KEY_SELECTED_OPTION_ID, KEY_PRIZE_ID,
								KEY_PRIZE_CODE,KEY_USER_ID,KEY_DETECTED_TIME,KEY_STATISTIC_RESULT,
								KEY_TAG_CODE,KEY_TAG_TYPE }, KEY_USER_ID + "=?" + " and "+KEY_INTERACTIVITY_STATUS+"='"+Constants.USER_INTERACTIVITY_STATUS_AWARD+"'", new String[]{userId}, null, null, null);
				result=c.getCount();
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * True when the user has at least one row in award status. The projection leaves out the
		 * tag columns, but only the row count is used here.
		 */
		public static boolean isShowNewAward(Context ctx, String userId) {
			boolean result = false;
			try {
				Cursor c = CatcheMeDB.getInstance(ctx).query(
						TABLE_NAME,
						new String[] { KEY_ROW_ID, KEY_PROGRAM_ID,
								KEY_INTERACTIVITY_ID, KEY_INTERACTIVITY_STATUS,
								KEY_SELECTED_OPTION_ID, KEY_PRIZE_ID,
								KEY_PRIZE_CODE,KEY_USER_ID,KEY_DETECTED_TIME,KEY_STATISTIC_RESULT }, KEY_USER_ID + "=?" + " and "+KEY_INTERACTIVITY_STATUS+"='"+Constants.USER_INTERACTIVITY_STATUS_AWARD+"'", new String[]{userId}, null, null, null);
				if (c != null && c.getCount() > 0) {
					result=true;
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	
	/**
	 * Matches interactivity id and user id. With no match the caller gets a model with default
	 * fields, not null.
	 */
	public static UserProgramModel getARecordByInteractiveId(Context ctx, String interactiveId,String userId) {
		UserProgramModel result = new UserProgramModel();
		try {
			Cursor c = CatcheMeDB.getInstance(ctx).query(
					TABLE_NAME,
					new String[] { KEY_ROW_ID, KEY_PROGRAM_ID,
							KEY_INTERACTIVITY_ID, KEY_INTERACTIVITY_STATUS,
							KEY_SELECTED_OPTION_ID, KEY_PRIZE_ID,
							KEY_PRIZE_CODE,KEY_USER_ID,KEY_DETECTED_TIME,KEY_STATISTIC_RESULT,
							KEY_TAG_CODE,KEY_TAG_TYPE }, KEY_INTERACTIVITY_ID + "=?"+" And "+KEY_USER_ID+"=?", new String[]{interactiveId, userId}, null, null, null);
			result = getAUserProgramModel(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same as getARecordByInteractiveId but keyed on program id and user id, and again the first
	 * row is taken when several match.
	 */
	public static UserProgramModel getARecordByProgramId(Context ctx, String programId,String userId) {
		UserProgramModel result = new UserProgramModel();
		try {
			Cursor c = CatcheMeDB.getInstance(ctx).query(
					TABLE_NAME,
					new String[] { KEY_ROW_ID, KEY_PROGRAM_ID,
							KEY_INTERACTIVITY_ID, KEY_INTERACTIVITY_STATUS,
							KEY_SELECTED_OPTION_ID, KEY_PRIZE_ID,
							KEY_PRIZE_CODE,KEY_USER_ID,KEY_DETECTED_TIME,KEY_STATISTIC_RESULT,
							KEY_TAG_CODE,KEY_TAG_TYPE }, KEY_PROGRAM_ID + "=?"+" And "+KEY_USER_ID+"=?", new String[]{programId, userId}, null, null, null);
			result = getAUserProgramModel(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Maps every row with no deduplication, using the same 0 to 11 column order as the queries
	 * above. It does not close the cursor, so the caller keeps that duty.
	 */
	private static ArrayList<UserProgramModel> getUserProgramModels(Cursor c) {
		ArrayList<UserProgramModel> result = new ArrayList<UserProgramModel>();
		if (c.moveToFirst()) {
			do {
				UserProgramModel mUserProgramModel=new UserProgramModel();
				mUserProgramModel.setId(c.getString(0));
				mUserProgramModel.setProgramId(c.getString(1));
				mUserProgramModel.setInteractiveId(c.getString(2));
				mUserProgramModel.setInteractiveStatus(c.getString(3));
				mUserProgramModel.setSelectedOptionId(c.getString(4));
				mUserProgramModel.setPrizeId(c.getString(5));
				mUserProgramModel.setPrizeCode(c.getString(6));
				mUserProgramModel.setUserId(c.getString(7));
				mUserProgramModel.setDetectedTime(c.getInt(8));
				mUserProgramModel.setStatisticResult(c.getString(9));
				mUserProgramModel.setTagCode(c.getString(10));
				mUserProgramModel.setTagType(c.getString(11));
					result.add(mUserProgramModel);
			} while (c.moveToNext());
		}
		return result;
	}

	/**
	 * 
	 * get a record<br>
	 *         notice: if the cursor is null or empty, an empty model is returned
	 */
	private static UserProgramModel getAUserProgramModel(Cursor c) {
		// Reads only the first row and leaves closing the cursor to the caller.
		UserProgramModel mUserProgramModel = new UserProgramModel();
		if (c != null && c.moveToFirst()) {
			mUserProgramModel.setId(c.getString(0));
			mUserProgramModel.setProgramId(c.getString(1));
			mUserProgramModel.setInteractiveId(c.getString(2));
			mUserProgramModel.setInteractiveStatus(c.getString(3));
			mUserProgramModel.setSelectedOptionId(c.getString(4));
			mUserProgramModel.setPrizeId(c.getString(5));
			mUserProgramModel.setPrizeCode(c.getString(6));
			mUserProgramModel.setUserId(c.getString(7));
			mUserProgramModel.setDetectedTime(c.getInt(8));
			mUserProgramModel.setStatisticResult(c.getString(9));
			mUserProgramModel.setTagCode(c.getString(10));
			mUserProgramModel.setTagType(c.getString(11));
		}
		return mUserProgramModel;
	}

	/**
	 * @return 0 if the stored status equals the given one, 1 if it differs, 2 if no record exists
	 */
	public static int needUpdate(Context ctx, String programId, String  interactivityId,
			String status,String userId) {
		// Because result starts at 0, an exception (including a null status argument when a row
		// exists) yields 0, the same as an unchanged status.
		int result = 0;
		try {
			Cursor c = CatcheMeDB.getInstance(ctx).query(
					TABLE_NAME,
					new String[] { KEY_PROGRAM_ID, KEY_INTERACTIVITY_ID,
							KEY_INTERACTIVITY_STATUS,KEY_USER_ID,KEY_DETECTED_TIME}, KEY_PROGRAM_ID + "= ? and "+KEY_INTERACTIVITY_ID+"=? and "
									+KEY_USER_ID+"= ? ", new String[]{programId,interactivityId,userId}, null, null, null);
			// This projection has only five columns, so index 2 is interactivity_status here, not
			// the index used by the 12-column mapping. For example, a stored status equal to the
			// given one gives 0, and any other value gives 1.
			if (c.moveToFirst()) {
				String statusString = c.getString(2);
				if (status.equals(statusString)) {
					result = 0;
				} else {
					result = 1;
				}

			} else {
				result = 2;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reports only whether a row exists for the program and user: 0 if one does, 2 if not. The
	 * status comparison in needUpdate is not done here, so 1 is never returned.
	 */
	public static int needUpdateNew(Context ctx, String programId,
			String status,String userId) {
		int result = 0;
		try {
			Cursor c = CatcheMeDB.getInstance(ctx).query(
					TABLE_NAME,
					new String[] { KEY_PROGRAM_ID, KEY_INTERACTIVITY_ID,
							KEY_INTERACTIVITY_STATUS,KEY_USER_ID,KEY_DETECTED_TIME}, KEY_PROGRAM_ID + "= ? and "+KEY_USER_ID+"= ? "
									, new String[]{programId,userId}, null, null, null);
			if (c.moveToFirst()) {
				result = 0;

			} else {
				result = 2;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Like needUpdate but without the interactivity id. When several rows match, the status comes
	 * from whichever row the unordered query returns first.
	 */
	public static int needPushUpdate(Context ctx, String programId, String status,
			String userId) {
		int result = 0;
		try {
			Cursor c = CatcheMeDB.getInstance(ctx).query(
					TABLE_NAME,
					new String[] { KEY_PROGRAM_ID, KEY_INTERACTIVITY_ID,
							KEY_INTERACTIVITY_STATUS,KEY_USER_ID,KEY_DETECTED_TIME}, KEY_PROGRAM_ID + "= ? and "+KEY_USER_ID+"= ? "
									, new String[]{programId,userId}, null, null, null);
			if (c.moveToFirst()) {
				String statusString = c.getString(2);
				if (status.equals(statusString)) {
					result = 0;
				} else {
					result = 1;
				}

			} else {
				result = 2;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * True only when no row exists for the program and user pair. An exception leaves the default
	 * false, so callers would then skip the insert.
	 */
	public static boolean needInsert(Context ctx, String programId,String userId) {
		boolean result = false;
		try {
			Cursor c = CatcheMeDB.getInstance(ctx).query(
					TABLE_NAME,
					new String[] { KEY_PROGRAM_ID, KEY_INTERACTIVITY_ID,
							KEY_INTERACTIVITY_STATUS,KEY_USER_ID,KEY_DETECTED_TIME }, KEY_PROGRAM_ID + "= ? and "+KEY_USER_ID+"= ? "
									, new String[] { programId,userId }, null, null, null);
			if (c.moveToFirst()) {
				result = false;
			} else {
				result = true;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Existence check for tag-only records, scoped to one user by tag code and type: true means no
	 * matching row exists yet, and an exception gives false.
	 */
	public static boolean needInsertForNoProgramId(Context ctx, String tagCode, String tagType,String userId) {
		boolean result = false;
		try {
			Cursor c = CatcheMeDB.getInstance(ctx).query(
					TABLE_NAME,
					new String[] { KEY_PROGRAM_ID, KEY_INTERACTIVITY_ID,
							KEY_INTERACTIVITY_STATUS,KEY_USER_ID,KEY_DETECTED_TIME,KEY_TAG_CODE,KEY_TAG_TYPE}, KEY_TAG_CODE + "= ? and "+KEY_TAG_TYPE+"= ? and "+KEY_USER_ID+"= ? "
									, new String[] { tagCode,tagType, userId}, null, null, null);
			if (c.moveToFirst()) {
				result = false;
			} else {
				result = true;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}



}
