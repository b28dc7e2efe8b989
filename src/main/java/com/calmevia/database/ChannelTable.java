/*
 * Maps ChannelModel objects to rows of the channel table and back, running every statement on the
 * shared handle from CatcheMeDB.getInstance. Writes insert one row, update rows matched by channel
 * id, or delete every row whose id is absent from a comma-separated list parsed by splitIdList.
 * Reads share one eight-column projection, and getChannelModels and getAChannelModel depend on its
 * column order. needUpdate and isImageNeedUpdate compare stored cache URLs so callers can decide
 * whether to insert, update or skip a channel.
 */
package com.calmevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calmevia.entity.ChannelModel;

import java.util.ArrayList;

public class ChannelTable {
	// Channel table fields
	public static final String TABLE_NAME = "channel";
	public static final String KEY_ROW_ID = "_id";
	public static final String KEY_CHANNEL_ID = "channel_id";
	public static final String KEY_CHANNEL_NAME = "channel_name";
	public static final String KEY_CHANNEL_LOGO = "channel_logo";
	public static final String KEY_CHANNEL_POSTER = "channel_poster";
	public static final String KEY_CHANNEL_PROMOTE = "channel_promote";
	public static final String KEY_CHANNEL_PROGRAM_IDS = "channel_program_ids";
	public static final String KEY_CHANNEL_CACHE_URL = "channel_cache_url";

	// Channel table
	public static final String CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + "(" + KEY_ROW_ID + " integer primary key"
			+ " autoincrement," + KEY_CHANNEL_ID + " text not null,"
			+ KEY_CHANNEL_NAME + " text," + KEY_CHANNEL_LOGO + " text,"
			+ KEY_CHANNEL_POSTER + " text, " + KEY_CHANNEL_PROMOTE
			+ " integer default 0, " + KEY_CHANNEL_PROGRAM_IDS + " text, "
			+ KEY_CHANNEL_CACHE_URL + " text)";

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails; promote is
	 * stored as 1 or 0.
	 */
	public static long insertRecord(Context ctx, ChannelModel channelModel) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CHANNEL_ID, channelModel.getChannelId());
		initialValues.put(KEY_CHANNEL_NAME, channelModel.getChannelName());
		initialValues.put(KEY_CHANNEL_LOGO, channelModel.getChannelLogo());
		initialValues.put(KEY_CHANNEL_POSTER, channelModel.getChannelPoster());
		initialValues.put(KEY_CHANNEL_PROMOTE,
				channelModel.isPromote() ? 1 : 0);
		initialValues.put(KEY_CHANNEL_PROGRAM_IDS,
				channelModel.getChannelPrograms());
		initialValues.put(KEY_CHANNEL_CACHE_URL,
				channelModel.getChannelCacheUrl());

		return CatcheMeDB.getInstance(ctx).insert(TABLE_NAME, null,
				initialValues);
	}

	/**
	 * Rows are matched on the channelId argument, not on the model's own id, and the channel_id
	 * column itself is never rewritten; returns true when at least one row changed.
	 */
	public static boolean updateRecord(Context ctx, String channelId,
			ChannelModel channelModel) {

		boolean result;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CHANNEL_NAME, channelModel.getChannelName());
		initialValues.put(KEY_CHANNEL_LOGO, channelModel.getChannelLogo());
		initialValues.put(KEY_CHANNEL_POSTER, channelModel.getChannelPoster());
		initialValues.put(KEY_CHANNEL_PROMOTE,
				channelModel.isPromote() ? 1 : 0);
		initialValues.put(KEY_CHANNEL_PROGRAM_IDS,
				channelModel.getChannelPrograms());
		initialValues.put(KEY_CHANNEL_CACHE_URL,
				channelModel.getChannelCacheUrl());

		result = CatcheMeDB
				.getInstance(ctx)
				.update(TABLE_NAME, initialValues, KEY_CHANNEL_ID + " = ? ",
						new String[] { channelId }) > 0;

		return result;
	}

	/**
	 * Deletes every channel whose id is not in channelValid, keeping only the listed ones, and
	 * returns true when at least one row was removed. For "a, b" the clause becomes channel_id not
	 * in (?,?), bound to a and b. A null list returns false without touching the database; a blank
	 * list yields no ids and an empty placeholder list.
	 */
	public static boolean deleteAllRecord(Context ctx, String channelValid) {
		if (channelValid == null) {
			return false;
		}
		String[] ids = splitIdList(channelValid);
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				placeholders.append(',');
			}
			placeholders.append('?');
		}
		return CatcheMeDB.getInstance(ctx).delete(TABLE_NAME,
				KEY_CHANNEL_ID + " not in " + "(" + placeholders + ")", ids) > 0;
	}

	/**
	 * Splits a comma-separated list into ids after skipping leading whitespace. Unquoted ids are
	 * trimmed, while ids in single or double quotes keep their inner spaces and use a doubled
	 * quote for a literal one.
	 */
	private static String[] splitIdList(String list) {
		ArrayList<String> ids = new ArrayList<String>();
		int i = 0;
		int n = list.length();
		if (list.trim().length() == 0) {
			return new String[0];
		}
		// The bound is i <= n so a trailing comma still yields a final empty id: "a,b," gives a, b
		// and an empty string.
		while (i <= n) {
			while (i < n && Character.isWhitespace(list.charAt(i))) {
				i++;
			}
			StringBuilder sb = new StringBuilder();
			if (i < n && (list.charAt(i) == '\'' || list.charAt(i) == '"')) {
				char quote = list.charAt(i++);
				while (i < n) {
					char ch = list.charAt(i++);
					if (ch == quote) {
						// A doubled quote is an escaped quote: 'x''y' yields x'y.
						if (i < n && list.charAt(i) == quote) {
							sb.append(quote);
							i++;
						} else {
							break;
						}
					} else {
						sb.append(ch);
					}
				}
				// Text between the closing quote and the next comma is dropped.
				while (i < n && list.charAt(i) != ',') {
					i++;
				}
				ids.add(sb.toString());
			} else {
				while (i < n && list.charAt(i) != ',') {
					sb.append(list.charAt(i++));
				}
				ids.add(sb.toString().trim());
			}
			// Steps past the comma that ended this id.
			i++;
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * Returns every channel; if the query or the mapping throws, an empty list is returned.
	 */
	public static ArrayList<ChannelModel> getAllRecords(Context ctx) {
		ArrayList<ChannelModel> data = new ArrayList<ChannelModel>();
		try {
			Cursor c = CatcheMeDB.getInstance(ctx).query(TABLE_NAME,
					new String[] { KEY_ROW_ID, KEY_CHANNEL_ID,
							KEY_CHANNEL_NAME, KEY_CHANNEL_LOGO,
							KEY_CHANNEL_POSTER, KEY_CHANNEL_PROMOTE,
							KEY_CHANNEL_PROGRAM_IDS, KEY_CHANNEL_CACHE_URL },
					null, null, null, null, null);
			data = getChannelModels(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Returns the first row with this channel id, or an empty ChannelModel when none exists or the
	 * query throws, so it never returns null.
	 */
	public static ChannelModel getARecord(Context ctx, String channelId) {
		ChannelModel data = new ChannelModel();
		try {
			Cursor c = CatcheMeDB.getInstance(ctx).query(TABLE_NAME,
					new String[] { KEY_ROW_ID, KEY_CHANNEL_ID,
							KEY_CHANNEL_NAME, KEY_CHANNEL_LOGO,
							KEY_CHANNEL_POSTER, KEY_CHANNEL_PROMOTE,
							KEY_CHANNEL_PROGRAM_IDS, KEY_CHANNEL_CACHE_URL },
					KEY_CHANNEL_ID + "=?", new String[] { channelId }, null, null, null);
			data = getAChannelModel(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public static ArrayList<ChannelModel> getAllPromoteRecords(Context ctx) {
		ArrayList<ChannelModel> data = new ArrayList<ChannelModel>();
		try {
			// The selection is the literal channel_promote=1, so only rows stored with promote 1
			// are returned.
			Cursor c = CatcheMeDB.getInstance(ctx).query(TABLE_NAME,
					new String[] { KEY_ROW_ID, KEY_CHANNEL_ID,
							KEY_CHANNEL_NAME, KEY_CHANNEL_LOGO,
							KEY_CHANNEL_POSTER, KEY_CHANNEL_PROMOTE,
							KEY_CHANNEL_PROGRAM_IDS, KEY_CHANNEL_CACHE_URL },
					KEY_CHANNEL_PROMOTE + '=' + "1", null, null, null, null);
			data = getChannelModels(c);

			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public static ArrayList<ChannelModel> getAllRecordsByProgramId(Context ctx,
			String programId) {
		ArrayList<ChannelModel> data = new ArrayList<ChannelModel>();
		try {
			// Program ids are stored as '#'-delimited text, so wrapping the id in # and % matches
			// it anywhere: "#12#34#" matches 12 and 34 but not 1. The id is bound into a LIKE
			// pattern, so % or _ inside it act as wildcards.
			Cursor c = CatcheMeDB.getInstance(ctx).query(
					TABLE_NAME,
					new String[] { KEY_ROW_ID, KEY_CHANNEL_ID,
							KEY_CHANNEL_NAME, KEY_CHANNEL_LOGO,
							KEY_CHANNEL_POSTER, KEY_CHANNEL_PROMOTE,
							KEY_CHANNEL_PROGRAM_IDS, KEY_CHANNEL_CACHE_URL },
					KEY_CHANNEL_PROGRAM_IDS + " like ?",
					new String[] { "%#" + programId + "#%" }, null, null, null);
			data = getChannelModels(c);

			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns 0 when the stored cache URL equals cacheUrl, 1 when it differs, and 2 when no row
	 * has this channel id. An exception, such as a null cacheUrl for an existing row, yields 0.
	 */
	public static int needUpdate(Context ctx, String channelId, String cacheUrl) {
		int result = 0;
		try {
			Cursor c = CatcheMeDB.getInstance(ctx).query(TABLE_NAME,
					new String[] { KEY_CHANNEL_ID, KEY_CHANNEL_CACHE_URL },
					KEY_CHANNEL_ID + "= ?", new String[] { channelId }, null,
					null, null);

			if (c.moveToFirst()) {
				if (cacheUrl.equals(c.getString(1))) {
					// no need to update
					result = 0;
				} else
					// need update
					result = 1;
			} else
				// need insert
				result = 2;

			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads columns by position 0 to 7, so every caller's projection must list _id, id, name,
	 * logo, poster, promote, program ids and cache URL in that order; an empty cursor gives an
	 * empty list.
	 */
	private static ArrayList<ChannelModel> getChannelModels(Cursor c) {
		ArrayList<ChannelModel> data = new ArrayList<ChannelModel>();
		if (c.moveToFirst()) {
			do {
				ChannelModel mChannelModel = new ChannelModel();
				mChannelModel.setId(c.getString(0));
				mChannelModel.setChannelId(c.getString(1));
				mChannelModel.setChannelName(c.getString(2));
				mChannelModel.setChannelLogo(c.getString(3));
				mChannelModel.setChannelPoster(c.getString(4));
				// Only a stored 1 counts as promoted; 0 or any other value is false.
				mChannelModel.setPromote(c.getInt(5) == 1 ? true : false);
				mChannelModel.setChannelPrograms(c.getString(6));
				mChannelModel.setChannelCacheUrl(c.getString(7));
				data.add(mChannelModel);
			} while (c.moveToNext());
		}

		return data;
	}

	/**
	 * Maps only the first row, using the same column positions as getChannelModels; closing the
	 * cursor is left to the caller.
	 */
	private static ChannelModel getAChannelModel(Cursor c) {
		ChannelModel mChannelModel = new ChannelModel();
		if (c.moveToFirst()) {
			mChannelModel.setId(c.getString(0));
			mChannelModel.setChannelId(c.getString(1));
			mChannelModel.setChannelName(c.getString(2));
			mChannelModel.setChannelLogo(c.getString(3));
			mChannelModel.setChannelPoster(c.getString(4));
			mChannelModel.setPromote(c.getInt(5) == 1 ? true : false);
			mChannelModel.setChannelPrograms(c.getString(6));
			mChannelModel.setChannelCacheUrl(c.getString(7));
		}

		return mChannelModel;
	}

	/**
	 * Returns true when at least one channel row already holds exactly this cache URL, and false
	 * when none does or the query throws.
	 */
	public static boolean isImageNeedUpdate(Context ctx, String cacheUrl) {
		boolean result = false;
		try {
			Cursor c = CatcheMeDB.getInstance(ctx).query(TABLE_NAME, null,
					KEY_CHANNEL_CACHE_URL + " =? ", new String[] { cacheUrl },
					null, null, null);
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
