/*
 * Maps ProgramModel objects to and from rows of one SQLite table, program, reached through the
 * CatcheMeDB singleton for the given Context. Writes copy the model's getters into ContentValues.
 * Most reads ask for the same 23 columns in a fixed order and pass the cursor to one of three row
 * readers, which fill models by column position. Comma-separated id strings are split into bound
 * arguments and matched through a generated list of "?" markers. Every read catches any exception,
 * prints it and returns its starting value: an empty list or map, a blank model, 0 or false.
 */
package com.calmevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calmevia.entity.ProgramModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * All members are static and the class holds no state of its own; each call fetches the database
 * through CatcheMeDB.getInstance(context).
 */
public class ProgramTable {

    public static final String TABLE_NAME = "program";

	/**
	 * Autoincrement primary key. getAllRecords sorts by it, and the row readers copy it into the
	 * model's id from cursor position 0.
	 */
	public static final String KEY_ROW_ID = "_id";

    public static final String KEY_PROGRAM_ID = "program_id";

    public static final String KEY_PROGRAM_NAME = "program_name";

    public static final String KEY_PROGRAM_EXTENSION_JSON = "program_extension_json";

    public static final String KEY_PROGRAM_POSTER = "program_poster";

    /**
     * The channel queries match this text with like '%#id#%', so each channel id stored here must
     * sit between '#' marks, as in "#3#12#", to be found.
     */
    public static final String KEY_PROGRAM_CHANNEL_IDS = "program_channel_ids";

    public static final String KEY_PROGRAM_START_TIME = "program_start_time";

    public static final String KEY_PROGRAM_END_TIME = "program_end_time";

    /**
     * Written as 1 or 0 from the model's boolean. The readers turn it back into true only when the
     * stored value is exactly 1.
     */
    public static final String KEY_PROGRAM_IS_READ = "program_is_read";

    public static final String KEY_PROGRAM_PROMOTE = "program_promote";

    public static final String KEY_PROGRAM_PRIZE_ID = "program_prize_id";

    public static final String KEY_PROGRAM_CAMPAIGN_TITLE = "program_campaign_title";

    public static final String KEY_PROGRAM_TAG_CODE = "program_tag_code";

    public static final String KEY_PROGRAM_TAG_TYPE = "program_tag_type";

    public static final String KEY_PROGRAM_DESC = "program_desc";

    public static final String KEY_PROGRAM_CACHE_URL = "program_cache_url";

    public static final String KEY_PROGRAM_PREMIERE_TIME = "program_premiere_time";

    public static final String KEY_PROGRAM_POSTER_THUMB = "program_poster_thumb";

    public static final String KEY_PROGRAM_PRESS_POSTER = "program_press_poster";

    public static final String KEY_PROGRAM_DESC_HTML = "program_desc_html";

    /**
     * Integer column with default 0. It is the newest-first sort key in the promote, program-id
     * and channel queries.
     */
    public static final String KEY_PROGRAM_UPDATE_AT = "program_update_at";

    public static final String KEY_PROGRAM_CACHE_URL_FULL = "program_cache_url_full";

    public static final String KEY_PROGRAM_DESC_HTML_URL = "program_desc_html_url";

    /**
     * program_id is not null but has no unique constraint, so several rows can share one id.
     * is_read, promote and update_at default to 0, and the start, end and premiere times are kept
     * as text.
     */
    public static final String CREATE_TABLE = "create table if not exists program(" + "_id integer primary key autoincrement,"
			+ "program_id text not null," + "program_name text," + "program_tag_code text," + "program_desc text,"
            + "program_extension_json text, " + "program_poster text, " + "program_poster_thumb text, "
            + "program_channel_ids text, " + "program_start_time text, " + "program_end_time text, "
            + "program_cache_url text, " + "program_premiere_time text, " + "program_is_read integer default 0, "
			+ "program_promote integer default 0, " + "program_prize_id text," + "program_campaign_title text, " + "program_tag_type text, "
            + "program_press_poster text, " + "program_desc_html text, " + "program_update_at integer default 0, "
			+ "program_cache_url_full text, " + "program_desc_html_url text " + ")";

	/**
	 * Removes every row whose program_id is not in the given list and keeps the listed ones. For
	 * "a,b" the clause becomes program_id not in (?,?), bound to a and b. SQLite accepts an empty
	 * list, so a null or empty string gives not in (), which matches every row and so removes them
	 * all.
	 */
	public static boolean deleteAllRecord(Context context, String programIds) {
        String[] ids = splitProgramIds(programIds);
        int affected = CatcheMeDB.getInstance(context).delete(TABLE_NAME,
                KEY_PROGRAM_ID + " not in (" + placeholders(ids.length) + ")", ids);
        // True when at least one row was removed. When every stored id was listed, nothing is
        // removed and the result is false.
        return affected > 0;
    }

    /**
     * Split a comma separated list of program ids, with or without quotes, into single ids
     */
    private static String[] splitProgramIds(String programIds) {
        ArrayList<String> ids = new ArrayList<String>();
        if (programIds != null) {
            // Each comma part is trimmed. One pair of matching outer single or double quotes is
            // then stripped, and doubled inner quotes of that kind become single, as in SQL
            // literals. Example: "'a', 'b''c', d" gives a, b'c and d.
            for (String part : programIds.split(",")) {
                String id = part.trim();
                if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'")) {
                    id = id.substring(1, id.length() - 1).replace("''", "'");
                } else if (id.length() >= 2 && id.startsWith("\"") && id.endsWith("\"")) {
                    id = id.substring(1, id.length() - 1).replace("\"\"", "\"");
                } else if (id.length() == 0) {
                    continue;
                }
                ids.add(id);
            }
        }
        // A null input skips the loop and yields an empty array, which the callers turn into an
        // empty in or not in list.
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * Joins count bind markers with commas: 3 gives "?,?,?" and 0 gives an empty string. The count
     * must equal the length of the argument array passed with the clause, or the bind fails.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

	/**
	 * Insert a Program
	 *
	 * @param context
	 * @param mProgramModel
	 * @return
	 */
	public static long insertRecord(Context context, ProgramModel mProgramModel) {
        // Fills every column except _id, so the new row carries the whole model. The method does
        // not look for an existing row with the same program_id, so calling it twice for one id
        // stores two rows.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PROGRAM_ID, mProgramModel.getProgramId());
        initialValues.put(KEY_PROGRAM_NAME, mProgramModel.getProgramName());
        initialValues.put(KEY_PROGRAM_TAG_CODE, mProgramModel.getProgramTagCode());
        initialValues.put(KEY_PROGRAM_DESC, mProgramModel.getProgramDesc());
        initialValues.put(KEY_PROGRAM_EXTENSION_JSON, mProgramModel.getProgramExtentionJson());
        initialValues.put(KEY_PROGRAM_POSTER, mProgramModel.getProgramPoster());
        initialValues.put(KEY_PROGRAM_POSTER_THUMB, mProgramModel.getProgramPosterThumb());
        initialValues.put(KEY_PROGRAM_CHANNEL_IDS, mProgramModel.getProgramChannelIds());
        initialValues.put(KEY_PROGRAM_START_TIME, mProgramModel.getProgramStartTime());
        initialValues.put(KEY_PROGRAM_END_TIME, mProgramModel.getProgramEndTime());
        initialValues.put(KEY_PROGRAM_CACHE_URL, mProgramModel.getProgramCacheUrl());
        initialValues.put(KEY_PROGRAM_PREMIERE_TIME, mProgramModel.getProgramPremiereTime());
        // Booleans go in as 1 or 0 so that the readers' == 1 test restores them.
        initialValues.put(KEY_PROGRAM_IS_READ, mProgramModel.isProgramRead() ? 1 : 0);
        initialValues.put(KEY_PROGRAM_PROMOTE, mProgramModel.isPromote() ? 1 : 0);
        initialValues.put(KEY_PROGRAM_PRIZE_ID, mProgramModel.getProgramPrizeId());
        initialValues.put(KEY_PROGRAM_CAMPAIGN_TITLE, mProgramModel.getProgramCampaignTitle());
        initialValues.put(KEY_PROGRAM_TAG_TYPE, mProgramModel.getProgramTagType());
        initialValues.put(KEY_PROGRAM_PRESS_POSTER, mProgramModel.getProgramPressPoster());
        initialValues.put(KEY_PROGRAM_DESC_HTML, mProgramModel.getProgramDescHtml());
        initialValues.put(KEY_PROGRAM_UPDATE_AT, mProgramModel.getProgramUpdatedAt());
		initialValues.put(KEY_PROGRAM_CACHE_URL_FULL, mProgramModel.getProgramCacheUrlFull());
		initialValues.put(KEY_PROGRAM_DESC_HTML_URL, mProgramModel.getProgramDescHtmlUrl());

		// Returns whatever CatcheMeDB.insert gives back for this row.
		return CatcheMeDB.getInstance(context).insert(TABLE_NAME, null, initialValues);
	}

	/**
	 * Update a Program
	 * 
	 * @param context
	 * @param mProgramModel
	 * @return
	 */
	public static boolean updateRecord(Context context, String id, ProgramModel mProgramModel) {
        // Sets the same columns as insertRecord except program_id, which serves only as the match
        // key.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PROGRAM_NAME, mProgramModel.getProgramName());
        initialValues.put(KEY_PROGRAM_TAG_CODE, mProgramModel.getProgramTagCode());
        initialValues.put(KEY_PROGRAM_DESC, mProgramModel.getProgramDesc());
        initialValues.put(KEY_PROGRAM_EXTENSION_JSON, mProgramModel.getProgramExtentionJson());
        initialValues.put(KEY_PROGRAM_POSTER, mProgramModel.getProgramPoster());
        initialValues.put(KEY_PROGRAM_POSTER_THUMB, mProgramModel.getProgramPosterThumb());
        initialValues.put(KEY_PROGRAM_CHANNEL_IDS, mProgramModel.getProgramChannelIds());
        initialValues.put(KEY_PROGRAM_START_TIME, mProgramModel.getProgramStartTime());
        initialValues.put(KEY_PROGRAM_END_TIME, mProgramModel.getProgramEndTime());
        initialValues.put(KEY_PROGRAM_CACHE_URL, mProgramModel.getProgramCacheUrl());
        initialValues.put(KEY_PROGRAM_PREMIERE_TIME, mProgramModel.getProgramPremiereTime());
        initialValues.put(KEY_PROGRAM_IS_READ, mProgramModel.isProgramRead() ? 1 : 0);
        initialValues.put(KEY_PROGRAM_PROMOTE, mProgramModel.isPromote() ? 1 : 0);
        initialValues.put(KEY_PROGRAM_PRIZE_ID, mProgramModel.getProgramPrizeId());
        initialValues.put(KEY_PROGRAM_CAMPAIGN_TITLE, mProgramModel.getProgramCampaignTitle());
        initialValues.put(KEY_PROGRAM_TAG_TYPE, mProgramModel.getProgramTagType());
        initialValues.put(KEY_PROGRAM_PRESS_POSTER, mProgramModel.getProgramPressPoster());
        initialValues.put(KEY_PROGRAM_DESC_HTML, mProgramModel.getProgramDescHtml());
        initialValues.put(KEY_PROGRAM_UPDATE_AT, mProgramModel.getProgramUpdatedAt());
		initialValues.put(KEY_PROGRAM_CACHE_URL_FULL, mProgramModel.getProgramCacheUrlFull());
		initialValues.put(KEY_PROGRAM_DESC_HTML_URL, mProgramModel.getProgramDescHtmlUrl());

		// Overwrites every row whose program_id equals id. The result is true when at least one
		// row changed; an unknown id gives false and inserts nothing.
		return CatcheMeDB.getInstance(context).update(TABLE_NAME, initialValues, KEY_PROGRAM_ID + " = ? ", new String[] { id }) > 0;
	}

	/**
	 * Retrieve an array of programs
	 * 
	 * @return
	 */
	public static ArrayList<ProgramModel> getAllRecords(Context context) {
        ArrayList<ProgramModel> data = new ArrayList<ProgramModel>();
		Cursor c;
		try {
			// The projection order must match the positions the row readers use, from 0 for _id to
			// 22 for desc_html_url. Adding or moving a column here without changing the readers
			// shifts every field after it. Sorting by the autoincrement _id returns rows in
			// insertion order.
			c = CatcheMeDB.getInstance(context)
					.query(TABLE_NAME, new String[] { KEY_ROW_ID, KEY_PROGRAM_ID, KEY_PROGRAM_NAME,
                                    KEY_PROGRAM_TAG_CODE, KEY_PROGRAM_DESC, KEY_PROGRAM_EXTENSION_JSON,
                                    KEY_PROGRAM_POSTER, KEY_PROGRAM_POSTER_THUMB, KEY_PROGRAM_CHANNEL_IDS,
                                    KEY_PROGRAM_START_TIME, KEY_PROGRAM_END_TIME, KEY_PROGRAM_CACHE_URL,
                                    KEY_PROGRAM_PREMIERE_TIME, KEY_PROGRAM_IS_READ, KEY_PROGRAM_PROMOTE,
                                    KEY_PROGRAM_PRIZE_ID, KEY_PROGRAM_CAMPAIGN_TITLE, KEY_PROGRAM_TAG_TYPE,
                                    KEY_PROGRAM_PRESS_POSTER, KEY_PROGRAM_DESC_HTML, KEY_PROGRAM_UPDATE_AT,
                                    KEY_PROGRAM_CACHE_URL_FULL, KEY_PROGRAM_DESC_HTML_URL }, null, null,
							null, null, KEY_ROW_ID);
			// Replaces the empty list. If the query throws, the empty list created above is
			// returned.
			data = getProgramModels(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

    /**
     * Retrieve an array of promoted programs
     *
     * @return
     */
    public static ArrayList<ProgramModel> getAllPromoteRecords(Context context) {
        ArrayList<ProgramModel> data = new ArrayList<ProgramModel>();
        Cursor c;
        try {
            // Keeps only rows with promote = 1, newest update_at first. It uses the same column
            // order as the other list reads.
            c = CatcheMeDB.getInstance(context)
                    .query(TABLE_NAME, new String[] { KEY_ROW_ID, KEY_PROGRAM_ID, KEY_PROGRAM_NAME,
                                    KEY_PROGRAM_TAG_CODE, KEY_PROGRAM_DESC, KEY_PROGRAM_EXTENSION_JSON,
                                    KEY_PROGRAM_POSTER, KEY_PROGRAM_POSTER_THUMB, KEY_PROGRAM_CHANNEL_IDS,
                                    KEY_PROGRAM_START_TIME, KEY_PROGRAM_END_TIME, KEY_PROGRAM_CACHE_URL,
                                    KEY_PROGRAM_PREMIERE_TIME, KEY_PROGRAM_IS_READ, KEY_PROGRAM_PROMOTE,
                                    KEY_PROGRAM_PRIZE_ID, KEY_PROGRAM_CAMPAIGN_TITLE, KEY_PROGRAM_TAG_TYPE,
                                    KEY_PROGRAM_PRESS_POSTER, KEY_PROGRAM_DESC_HTML, KEY_PROGRAM_UPDATE_AT,
									KEY_PROGRAM_CACHE_URL_FULL, KEY_PROGRAM_DESC_HTML_URL }, KEY_PROGRAM_PROMOTE + "=1", null,
                            null, null, KEY_PROGRAM_UPDATE_AT + " desc");
            data = getProgramModels(c);
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

	/**
	 * Retrieve a Record
	 * 
	 * @param id
	 * @return
	 */
	public static ProgramModel getARecord(Context context, String id) {
        ProgramModel data = new ProgramModel();
		Cursor c;
		try {
			// Looks up rows by program_id through a bound argument.
			c = CatcheMeDB.getInstance(context).query(TABLE_NAME, new String[] { KEY_ROW_ID, KEY_PROGRAM_ID,
							KEY_PROGRAM_NAME, KEY_PROGRAM_TAG_CODE, KEY_PROGRAM_DESC, KEY_PROGRAM_EXTENSION_JSON, KEY_PROGRAM_POSTER,
                            KEY_PROGRAM_POSTER_THUMB, KEY_PROGRAM_CHANNEL_IDS,
							KEY_PROGRAM_START_TIME, KEY_PROGRAM_END_TIME, KEY_PROGRAM_CACHE_URL, KEY_PROGRAM_PREMIERE_TIME, KEY_PROGRAM_IS_READ,
                            KEY_PROGRAM_PROMOTE, KEY_PROGRAM_PRIZE_ID,
                            KEY_PROGRAM_CAMPAIGN_TITLE, KEY_PROGRAM_TAG_TYPE, KEY_PROGRAM_PRESS_POSTER, KEY_PROGRAM_DESC_HTML,
									KEY_PROGRAM_UPDATE_AT, KEY_PROGRAM_CACHE_URL_FULL, KEY_PROGRAM_DESC_HTML_URL }, KEY_PROGRAM_ID + "=?", new String[] { id }, null,
					null, null);
			// Only the first matching row is used if several share the id. The blank model from
			// above comes back both when no row matches and when the query fails, so a caller
			// cannot tell these apart by checking for null.
			data = getAProgramModel(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

    public static ProgramModel getARecordByTagCodeAndTagType(Context context, String tagCode, String tagType) {
        ProgramModel data = new ProgramModel();
        Cursor c;
        try {
            // Both tag code and tag type must match. The same first-row rule and blank-model
            // fallback as getARecord apply.
            c = CatcheMeDB.getInstance(context).query(TABLE_NAME, new String[] { KEY_ROW_ID, KEY_PROGRAM_ID,
                                    KEY_PROGRAM_NAME, KEY_PROGRAM_TAG_CODE, KEY_PROGRAM_DESC, KEY_PROGRAM_EXTENSION_JSON, KEY_PROGRAM_POSTER,
                                    KEY_PROGRAM_POSTER_THUMB, KEY_PROGRAM_CHANNEL_IDS,
                                    KEY_PROGRAM_START_TIME, KEY_PROGRAM_END_TIME, KEY_PROGRAM_CACHE_URL, KEY_PROGRAM_PREMIERE_TIME, KEY_PROGRAM_IS_READ,
                                    KEY_PROGRAM_PROMOTE, KEY_PROGRAM_PRIZE_ID,
                                    KEY_PROGRAM_CAMPAIGN_TITLE, KEY_PROGRAM_TAG_TYPE, KEY_PROGRAM_PRESS_POSTER, KEY_PROGRAM_DESC_HTML,
									KEY_PROGRAM_UPDATE_AT, KEY_PROGRAM_CACHE_URL_FULL, KEY_PROGRAM_DESC_HTML_URL }, KEY_PROGRAM_TAG_CODE + "=? AND "
                                    + KEY_PROGRAM_TAG_TYPE + "=?", new String[] { tagCode, tagType }, null,
                            null, null);
            data = getAProgramModel(c);
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

	/**
	 * Retrieve programs keyed by program id
	 * 
	 * @return
	 */
	public static LinkedHashMap<String, ProgramModel> getAllRecordsByProgramIds(Context context, String programIds) {
        LinkedHashMap<String, ProgramModel> data = new LinkedHashMap<String, ProgramModel>();
		Cursor c;
		try {
			// With ids a and b the clause is program_id in (?,?). An empty list gives in (), which
			// matches nothing, so the map comes back empty.
			String[] ids = splitProgramIds(programIds);
			c = CatcheMeDB.getInstance(context)
					.query(TABLE_NAME, new String[] { KEY_ROW_ID, KEY_PROGRAM_ID, KEY_PROGRAM_NAME,
                                    KEY_PROGRAM_TAG_CODE, KEY_PROGRAM_DESC, KEY_PROGRAM_EXTENSION_JSON,
                                    KEY_PROGRAM_POSTER, KEY_PROGRAM_POSTER_THUMB, KEY_PROGRAM_CHANNEL_IDS,
                                    KEY_PROGRAM_START_TIME, KEY_PROGRAM_END_TIME, KEY_PROGRAM_CACHE_URL,
                                    KEY_PROGRAM_PREMIERE_TIME, KEY_PROGRAM_IS_READ, KEY_PROGRAM_PROMOTE,
                                    KEY_PROGRAM_PRIZE_ID, KEY_PROGRAM_CAMPAIGN_TITLE, KEY_PROGRAM_TAG_TYPE,
                                    KEY_PROGRAM_PRESS_POSTER, KEY_PROGRAM_DESC_HTML, KEY_PROGRAM_UPDATE_AT,
								KEY_PROGRAM_CACHE_URL_FULL, KEY_PROGRAM_DESC_HTML_URL}, KEY_PROGRAM_ID + " in (" + placeholders(ids.length) + ")",
                            ids, null, null, KEY_PROGRAM_UPDATE_AT + " desc");
			// Rows arrive newest update_at first, and the LinkedHashMap keeps that order. If two
			// rows share a program_id, the later, older row replaces the value. The key stays at
			// the position of the first row, because reinserting a key does not change a
			// LinkedHashMap's order.
			data = getProgramModelsHashMap(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Retrieve an array of programs
	 * 
	 * @return
	 */
	public static ArrayList<ProgramModel> getAllRecordsByChannelId(Context context, String channelId) {
        ArrayList<ProgramModel> data = new ArrayList<ProgramModel>();
		Cursor c;
		try {
			// The pattern wraps the channel id in '#' and '%'. So channel 12 matches "#3#12#",
			// while channel 2 does not, because "#2#" never appears in that text. Results come
			// newest update_at first.
			c = CatcheMeDB.getInstance(context)
					.query(TABLE_NAME, new String[] { KEY_ROW_ID, KEY_PROGRAM_ID, KEY_PROGRAM_NAME,
                                    KEY_PROGRAM_TAG_CODE, KEY_PROGRAM_DESC, KEY_PROGRAM_EXTENSION_JSON,
                                    KEY_PROGRAM_POSTER, KEY_PROGRAM_POSTER_THUMB, KEY_PROGRAM_CHANNEL_IDS,
                                    KEY_PROGRAM_START_TIME, KEY_PROGRAM_END_TIME, KEY_PROGRAM_CACHE_URL,
                                    KEY_PROGRAM_PREMIERE_TIME, KEY_PROGRAM_IS_READ, KEY_PROGRAM_PROMOTE,
                                    KEY_PROGRAM_PRIZE_ID, KEY_PROGRAM_CAMPAIGN_TITLE, KEY_PROGRAM_TAG_TYPE,
                                    KEY_PROGRAM_PRESS_POSTER, KEY_PROGRAM_DESC_HTML, KEY_PROGRAM_UPDATE_AT,
									KEY_PROGRAM_CACHE_URL_FULL, KEY_PROGRAM_DESC_HTML_URL}, KEY_PROGRAM_CHANNEL_IDS + " like ?",
                            new String[] { "%#" + channelId + "#%" }, null, null, KEY_PROGRAM_UPDATE_AT + " desc");
			data = getProgramModels(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Retrieve programs of a channel keyed by program id
	 * 
	 * @return
	 */
	public static LinkedHashMap<String, ProgramModel> getAllRecordsByChannelIdHash(Context context, String channelId) {
        LinkedHashMap<String, ProgramModel> data = new LinkedHashMap<String, ProgramModel>();
		Cursor c;
		try {
			// Uses the same filter and order as getAllRecordsByChannelId, but returns a map keyed
			// by program id, with the same duplicate-key rule as getAllRecordsByProgramIds.
			c = CatcheMeDB.getInstance(context)
					.query(TABLE_NAME, new String[] { KEY_ROW_ID, KEY_PROGRAM_ID, KEY_PROGRAM_NAME,
                                    KEY_PROGRAM_TAG_CODE, KEY_PROGRAM_DESC, KEY_PROGRAM_EXTENSION_JSON,
                                    KEY_PROGRAM_POSTER, KEY_PROGRAM_POSTER_THUMB, KEY_PROGRAM_CHANNEL_IDS,
                                    KEY_PROGRAM_START_TIME, KEY_PROGRAM_END_TIME, KEY_PROGRAM_CACHE_URL,
                                    KEY_PROGRAM_PREMIERE_TIME, KEY_PROGRAM_IS_READ, KEY_PROGRAM_PROMOTE,
                                    KEY_PROGRAM_PRIZE_ID, KEY_PROGRAM_CAMPAIGN_TITLE, KEY_PROGRAM_TAG_TYPE,
                                    KEY_PROGRAM_PRESS_POSTER, KEY_PROGRAM_DESC_HTML, KEY_PROGRAM_UPDATE_AT,
									KEY_PROGRAM_CACHE_URL_FULL, KEY_PROGRAM_DESC_HTML_URL}, KEY_PROGRAM_CHANNEL_IDS + " like ?",
                            new String[] { "%#" + channelId + "#%" }, null, null, KEY_PROGRAM_UPDATE_AT + " desc");
			data = getProgramModelsHashMap(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * get Unread Count
	 *
	 * @return
	 */
	public static int getUnReadCount(Context context) {
        int result = 0;

		Cursor c;
		try {
			// Selects rows whose is_read is 0. The whole column list is fetched, but only the
			// cursor's row count is used.
			c = CatcheMeDB.getInstance(context).query(TABLE_NAME,
                            new String[] { KEY_ROW_ID, KEY_PROGRAM_ID, KEY_PROGRAM_NAME,
                                    KEY_PROGRAM_TAG_CODE, KEY_PROGRAM_DESC, KEY_PROGRAM_EXTENSION_JSON, KEY_PROGRAM_POSTER,
                                    KEY_PROGRAM_POSTER_THUMB, KEY_PROGRAM_CHANNEL_IDS,
                                    KEY_PROGRAM_START_TIME, KEY_PROGRAM_END_TIME, KEY_PROGRAM_CACHE_URL,
                                    KEY_PROGRAM_PREMIERE_TIME, KEY_PROGRAM_IS_READ, KEY_PROGRAM_PROMOTE,
                                    KEY_PROGRAM_PRIZE_ID, KEY_PROGRAM_CAMPAIGN_TITLE, KEY_PROGRAM_TAG_TYPE,
                                    KEY_PROGRAM_PRESS_POSTER, KEY_PROGRAM_DESC_HTML, KEY_PROGRAM_UPDATE_AT,
								KEY_PROGRAM_CACHE_URL_FULL, KEY_PROGRAM_DESC_HTML_URL }, KEY_PROGRAM_IS_READ + "=" + 0,
                            null, null, null, null);
			// The row count is the result. A failed query leaves 0.
			result = c.getCount();
            c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

    /**
     * if show New Program
     *
     * @return
     */
    public static boolean isShowNewProgram(Context context) {
        boolean result = false;

        Cursor c;
        try {
            // Uses the same unread filter as getUnReadCount.
            c = CatcheMeDB.getInstance(context).query(TABLE_NAME,
                            new String[] { KEY_ROW_ID, KEY_PROGRAM_ID, KEY_PROGRAM_NAME,
                                    KEY_PROGRAM_TAG_CODE, KEY_PROGRAM_DESC, KEY_PROGRAM_EXTENSION_JSON,
                                    KEY_PROGRAM_POSTER, KEY_PROGRAM_POSTER_THUMB, KEY_PROGRAM_CHANNEL_IDS,
                                    KEY_PROGRAM_START_TIME, KEY_PROGRAM_END_TIME, KEY_PROGRAM_CACHE_URL,
                                    KEY_PROGRAM_PREMIERE_TIME, KEY_PROGRAM_IS_READ, KEY_PROGRAM_PROMOTE,
                                    KEY_PROGRAM_PRIZE_ID, KEY_PROGRAM_CAMPAIGN_TITLE, KEY_PROGRAM_TAG_TYPE,
                                    KEY_PROGRAM_PRESS_POSTER, KEY_PROGRAM_DESC_HTML, KEY_PROGRAM_UPDATE_AT,
								KEY_PROGRAM_CACHE_URL_FULL, KEY_PROGRAM_DESC_HTML_URL }, KEY_PROGRAM_IS_READ + "=" + 0,
                            null, null, null, null);

            // The query keeps only is_read 0 rows, so each model here has isProgramRead() false.
            // The first row therefore takes the else branch and sets true. The method returns true
            // when any unread row exists, and false when there are none or the query fails. The
            // channel-id test is reached only for read rows, so it never runs on these.
            ArrayList<ProgramModel> programModels = getProgramModels(c);
            if (programModels != null && programModels.size() > 0) {
                for (ProgramModel programModel : programModels) {
                    if (programModel.isProgramRead() && !programModel.getProgramChannelIds().equals("")) {
                        result = false;
                    } else {
                        result = true;
                        break;
                    }
                }
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

	/**
	 * Populate a list of program
	 * 
	 * @param c
	 * @return
	 */
	private static ArrayList<ProgramModel> getProgramModels(Cursor c) {
        // Reads each row by position, so the caller's projection must list the 23 columns in the
        // order used by the queries above. is_read and promote become true only for 1, and
        // update_at is read as a long. A cursor with no rows skips the loop and gives an empty
        // list.
        ArrayList<ProgramModel> data = new ArrayList<ProgramModel>();
		if (c.moveToFirst()) {
			do {
                ProgramModel mProgramModel = new ProgramModel();
                mProgramModel.setId(c.getString(0));
                mProgramModel.setProgramId(c.getString(1));
                mProgramModel.setProgramName(c.getString(2));
                mProgramModel.setProgramTagCode(c.getString(3));
                mProgramModel.setProgramDesc(c.getString(4));
                mProgramModel.setProgramExtentionJson(c.getString(5));
                mProgramModel.setProgramPoster(c.getString(6));
                mProgramModel.setProgramPosterThumb(c.getString(7));
                mProgramModel.setProgramChannelIds(c.getString(8));
                mProgramModel.setProgramStartTime(c.getString(9));
                mProgramModel.setProgramEndTime(c.getString(10));
                mProgramModel.setProgramCacheUrl(c.getString(11));
                mProgramModel.setProgramPremiereTime(c.getString(12));
				mProgramModel.setProgramRead(c.getInt(13) == 1);
                mProgramModel.setPromote(c.getInt(14) == 1);
                mProgramModel.setProgramPrizeId(c.getString(15));
                mProgramModel.setProgramCampaignTitle(c.getString(16));
                mProgramModel.setProgramTagType(c.getString(17));
                mProgramModel.setProgramPressPoster(c.getString(18));
                mProgramModel.setProgramDescHtml(c.getString(19));
                mProgramModel.setProgramUpdatedAt(c.getLong(20));
				mProgramModel.setProgramCacheUrlFull(c.getString(21));
				mProgramModel.setProgramDescHtmlUrl(c.getString(22));

                data.add(mProgramModel);

			} while (c.moveToNext());
		}

		return data;
	}

	/**
	 * Populate a map of program keyed by program id
	 * 
	 * @param c
	 * @return
	 */
	private static LinkedHashMap<String, ProgramModel> getProgramModelsHashMap(Cursor c) {
        LinkedHashMap<String, ProgramModel> data = new LinkedHashMap<String, ProgramModel>();
		if (c.moveToFirst()) {
			do {
                ProgramModel mProgramModel = new ProgramModel();
                mProgramModel.setId(c.getString(0));
                mProgramModel.setProgramId(c.getString(1));
                mProgramModel.setProgramName(c.getString(2));
                mProgramModel.setProgramTagCode(c.getString(3));
                mProgramModel.setProgramDesc(c.getString(4));
                mProgramModel.setProgramExtentionJson(c.getString(5));
                mProgramModel.setProgramPoster(c.getString(6));
                mProgramModel.setProgramPosterThumb(c.getString(7));
                mProgramModel.setProgramChannelIds(c.getString(8));
                mProgramModel.setProgramStartTime(c.getString(9));
                mProgramModel.setProgramEndTime(c.getString(10));
                mProgramModel.setProgramCacheUrl(c.getString(11));
                mProgramModel.setProgramPremiereTime(c.getString(12));
				mProgramModel.setProgramRead(c.getInt(13) == 1);
                mProgramModel.setPromote(c.getInt(14) == 1);
                mProgramModel.setProgramPrizeId(c.getString(15));
                mProgramModel.setProgramCampaignTitle(c.getString(16));
                mProgramModel.setProgramTagType(c.getString(17));
                mProgramModel.setProgramPressPoster(c.getString(18));
                mProgramModel.setProgramDescHtml(c.getString(19));
                mProgramModel.setProgramUpdatedAt(c.getLong(20));
				mProgramModel.setProgramCacheUrlFull(c.getString(21));
				mProgramModel.setProgramDescHtmlUrl(c.getString(22));

				// Keys by getProgramId(). A repeated program id overwrites the earlier value while
				// keeping its first position in iteration order.
				data.put(mProgramModel.getProgramId(), mProgramModel);

			} while (c.moveToNext());
		}

		return data;
	}

	/**
	 * Populate a programModel
	 * 
	 * @param c
	 * @return
	 */
	private static ProgramModel getAProgramModel(Cursor c) {
        ProgramModel mProgramModel = new ProgramModel();
		// A null cursor or one with no rows leaves every field of the new model unset. Otherwise
		// only the first row is read, by the same positions as the list readers.
		if (c != null && c.moveToFirst()) {
            mProgramModel.setId(c.getString(0));
            mProgramModel.setProgramId(c.getString(1));
            mProgramModel.setProgramName(c.getString(2));
            mProgramModel.setProgramTagCode(c.getString(3));
            mProgramModel.setProgramDesc(c.getString(4));
            mProgramModel.setProgramExtentionJson(c.getString(5));
            mProgramModel.setProgramPoster(c.getString(6));
            mProgramModel.setProgramPosterThumb(c.getString(7));
            mProgramModel.setProgramChannelIds(c.getString(8));
            mProgramModel.setProgramStartTime(c.getString(9));
            mProgramModel.setProgramEndTime(c.getString(10));
            mProgramModel.setProgramCacheUrl(c.getString(11));
            mProgramModel.setProgramPremiereTime(c.getString(12));
			mProgramModel.setProgramRead(c.getInt(13) == 1);
            mProgramModel.setPromote(c.getInt(14) == 1);
            mProgramModel.setProgramPrizeId(c.getString(15));
            mProgramModel.setProgramCampaignTitle(c.getString(16));
            mProgramModel.setProgramTagType(c.getString(17));
            mProgramModel.setProgramPressPoster(c.getString(18));
            mProgramModel.setProgramDescHtml(c.getString(19));
            mProgramModel.setProgramUpdatedAt(c.getLong(20));
			mProgramModel.setProgramCacheUrlFull(c.getString(21));
			mProgramModel.setProgramDescHtmlUrl(c.getString(22));
		}

		return mProgramModel;
	}

    /**
     * need Update or not
     *
     * @param context
     * @param programId
     * @param cacheUrl
     * @return 0 if up to date, 1 if it needs an update, 2 if the program is not stored
     */
	public static int needUpdate(Context context, String programId, String cacheUrl) {
        int result = 0;

		Cursor c;
		try {
			// Asks for only four columns, so positions differ from the row readers: 1 is
			// program_cache_url and 3 is program_cache_url_full.
			c = CatcheMeDB.getInstance(context).query(TABLE_NAME,
					new String[] { KEY_PROGRAM_ID, KEY_PROGRAM_CACHE_URL, KEY_PROGRAM_DESC, KEY_PROGRAM_CACHE_URL_FULL },
					KEY_PROGRAM_ID + "= ?", new String[] { programId }, null, null, null);
			// The result is 1 when the given cacheUrl differs from the stored one or the stored
			// full url is an empty string. It is 0 when both checks pass, and 2 when no row has
			// this program id. Example: stored "x" with full url "" and given "x" gives 1. A
			// stored null full url does not count as empty. A null cacheUrl throws inside the try,
			// and the catch leaves 0.
			if (c.moveToFirst()) {

                // need update
                if (!cacheUrl.equals(c.getString(1)) || "".equals(c.getString(3))) {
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
	 * See if URL is new or not.
	 *
	 * @return
	 */
	public static boolean isImageNeedUpdate(Context context, String url) {
        boolean result = false;

		Cursor c;
		try {
			// Fetches all columns, because only whether a row exists matters. The result is true
			// when any stored program already has program_cache_url equal to url. It is false when
			// none does or the query fails.
			c = CatcheMeDB.getInstance(context).query(TABLE_NAME, null, KEY_PROGRAM_CACHE_URL + " =? ", new String[] { url }, null, null,
					null);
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
