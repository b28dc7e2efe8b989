/*
 * Keeps a local SQLite table of prize records and converts between its rows and PrizeModel
 * objects. Every operation reaches the database through CatcheMeDB.getInstance(ctx), and
 * CREATE_TABLE fixes the column order that getAPrizeModel reads by index. needUpdate tells a
 * caller whether to insert, update or skip a prize by comparing stored cache URLs, and
 * deleteAllRecord prunes rows whose ids are missing from a comma-separated list. The four read
 * methods catch exceptions and return an empty PrizeModel or their default result instead of
 * throwing.
 */
package com.calmevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import com.calmevia.entity.PrizeModel;

public class PrizeTable {
    public static final String TABLE_NAME = "prize";
    // 列名
    public static final String KEY_ROW_ID = "_id";// 编号
    public static final String KEY_PRIZE_ID = "prize_id";// 红包标识
    public static final String KEY_PRIZE_NAME = "prize_name";// 红包名称
    public static final String KEY_PRIZE_POSTER = "prize_poster";// 海报标识
    public static final String KEY_PRIZE_DESC = "prize_desc";// 红包描述
    /**
     * The stored column name is the string value as spelled. Tables already created use it, so
     * changing the string would break queries against them.
     */
    public static final String KEY_PRIZE_EXTENTION_JSON = "prize_extention_josn";// 扩展信息
    public static final String KEY_PRIZE_PROGRAM_ID = "prize_program_id";// 该红包所在节目的标识
    public static final String KEY_PRIZE_CACHE_URL = "prize_cache_url";// 图片url

    /**
     * Column order (_id, prize_id, name, poster, desc, extension JSON, program id, cache URL)
     * gives indexes 0–7 for getAPrizeModel. prize_id has no unique constraint, so several rows can
     * share an id.
     */
    public static final String CREATE_TABLE = "create table "
            + TABLE_NAME
            + "(_id integer primary key autoincrement," + KEY_PRIZE_ID + " text," + KEY_PRIZE_NAME + " text, " + KEY_PRIZE_POSTER + " text, " + KEY_PRIZE_DESC + " text, " + KEY_PRIZE_EXTENTION_JSON + " text, "
            + KEY_PRIZE_PROGRAM_ID + " text, " + KEY_PRIZE_CACHE_URL + " text" + ")";

    /**
     * 向红包表添加一条记录
     *
     * @return 如果插入成功，返回真，否则，返回假
     */
    public static boolean insertRecord(Context ctx, PrizeModel prizeModel) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PRIZE_ID, prizeModel.getPrizeId());
        initialValues.put(KEY_PRIZE_NAME, prizeModel.getPrizeName());
        initialValues.put(KEY_PRIZE_POSTER, prizeModel.getPrizePoster());
        initialValues.put(KEY_PRIZE_DESC, prizeModel.getPrizeDesc());
        initialValues.put(KEY_PRIZE_EXTENTION_JSON, prizeModel.getPrizeExtentionJson());
        initialValues.put(KEY_PRIZE_PROGRAM_ID, prizeModel.getPrizeProgramId());
        initialValues.put(KEY_PRIZE_CACHE_URL, prizeModel.getPrizeCacheUrl());

        // Any non-positive result from insert returns false; with the autoincrement key, every
        // successfully added row gets a positive id.
        if (CatcheMeDB.getInstance(ctx).insert(TABLE_NAME, null, initialValues) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 修改红包表中的某条记录
     *
     * @param prizeId    红包标识
     * @param prizeModel 待更新的数据
     * @return 成功，返回true，否则，返回false
     */
    public static boolean updateRecord(Context ctx, String prizeId, PrizeModel prizeModel) {
        ContentValues initialValues = new ContentValues();
        // prize_id is overwritten too, from the model rather than the prizeId argument, so a row
        // can move to a new id. Every row matching prizeId is changed, and true means at least one
        // was.
        initialValues.put(KEY_PRIZE_ID, prizeModel.getPrizeId());
        initialValues.put(KEY_PRIZE_NAME, prizeModel.getPrizeName());
        initialValues.put(KEY_PRIZE_POSTER, prizeModel.getPrizePoster());
        initialValues.put(KEY_PRIZE_DESC, prizeModel.getPrizeDesc());
        initialValues.put(KEY_PRIZE_EXTENTION_JSON, prizeModel.getPrizeExtentionJson());
        initialValues.put(KEY_PRIZE_PROGRAM_ID, prizeModel.getPrizeProgramId());
        initialValues.put(KEY_PRIZE_CACHE_URL, prizeModel.getPrizeCacheUrl());
        if (CatcheMeDB.getInstance(ctx).update(TABLE_NAME, initialValues, KEY_PRIZE_ID + " = ? ", new String[]{prizeId}) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询红包表中最后一条记录
     *
     * @return 结果集
     */
    public static PrizeModel getLastRecord(Context ctx) {
        PrizeModel data = new PrizeModel();
        try {
            // Descending _id puts the most recently inserted row first. An empty table or any
            // exception leaves the fresh PrizeModel with no fields set.
            Cursor c = CatcheMeDB.getInstance(ctx).query(TABLE_NAME, null, null, null, null, null,
                    KEY_ROW_ID + " DESC");
            data = getAPrizeModel(c);
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 查询红包表中指定红包标识的记录
     *
     * @param prizeId 红包标识
     * @return 一条记录
     */
    public static PrizeModel getARecord(Context ctx, String prizeId) {
        PrizeModel data = new PrizeModel();

        try {
            // When duplicates share prizeId, descending _id makes the newest row win.
            Cursor c = CatcheMeDB.getInstance(ctx).query(TABLE_NAME, null,
                    KEY_PRIZE_ID + "=?", new String[]{prizeId}, null, null, KEY_ROW_ID + " DESC");
            data = getAPrizeModel(c);
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 删除红包表中的所有记录
     */
    public static boolean deleteRecord(Context ctx) {
        // _id > 0 matches every row the autoincrement key creates, so this empties the table; it
        // returns false if the table was already empty.
        return CatcheMeDB.getInstance(ctx).delete(TABLE_NAME,
                KEY_ROW_ID + ">" + 0, null) > 0;
    }

    /**
     * 清理不在指定列表中的红包
     *
     * @param validPrizeIds 保留的红包标识列表
     */
    public static boolean deleteAllRecord(Context ctx, String validPrizeIds) {
        // Each id is bound to a placeholder. For "a,b,c", the clause becomes prize_id not in
        // (?,?,?) with arguments [a, b, c]. A null list throws from split, uncaught here.
        List<String> ids = splitPrizeIds(validPrizeIds);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        return CatcheMeDB.getInstance(ctx).delete(TABLE_NAME, KEY_PRIZE_ID + " not in (" + placeholders + ")",
                ids.toArray(new String[ids.size()])) > 0;
    }

    private static List<String> splitPrizeIds(String prizeIds) {
        List<String> ids = new ArrayList<String>();
        // Each part is trimmed, one pair of matching outer quotes is removed, doubled single
        // quotes collapse, and empty parts are dropped. For example, " 'x' , \"y\",, 'it''s' "
        // gives [x, y, it's].
        for (String part : prizeIds.split(",")) {
            String id = part.trim();
            if (id.length() >= 2 && ((id.startsWith("'") && id.endsWith("'"))
                    || (id.startsWith("\"") && id.endsWith("\"")))) {
                id = id.substring(1, id.length() - 1).replace("''", "'");
            }
            if (id.length() > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    // 0表示没有变化，1表示急待更新，2表示需要插入
    public static int needUpdate(Context ctx, String prizeId, String cacheUrl) {
        int result = 0;
        try {
            Cursor c = CatcheMeDB.getInstance(ctx).query(TABLE_NAME, new String[]{KEY_PRIZE_ID, KEY_PRIZE_CACHE_URL},
                    KEY_PRIZE_ID + "= ?", new String[]{prizeId}, null, null, null);
            // The projection has two columns, so index 1 is the cache URL. For example, a stored
            // "a.png" with a cacheUrl of "b.png" gives 1, and no row gives 2; a null cacheUrl
            // throws inside the try and leaves 0.
            if (c.moveToFirst()) {
                if (cacheUrl.equals(c.getString(1))) {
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

    // 是否缓存了图像
    public static boolean isImageNeedUpdate(Context ctx, String url) {
        boolean result = false;
        try {
            Cursor c = CatcheMeDB.getInstance(ctx).query(TABLE_NAME, null,
                    KEY_PRIZE_CACHE_URL + " =? ", new String[]{url}, null, null, null);
            // True when any row already stores exactly this URL as its cache URL; false when none
            // does or the query throws.
            if (c.moveToFirst()) {
                result = true;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static PrizeModel getAPrizeModel(Cursor c) {
        PrizeModel mPrizeModel = new PrizeModel();
        // Reads only the first row, by index, so the cursor must carry every column in
        // CREATE_TABLE order (a null projection). A null or empty cursor yields a model with no
        // fields set.
        if (c != null && c.moveToFirst()) {
            mPrizeModel.setId(c.getString(0));
            mPrizeModel.setPrizeId(c.getString(1));
            mPrizeModel.setPrizeName(c.getString(2));
            mPrizeModel.setPrizePoster(c.getString(3));
            mPrizeModel.setPrizeDesc(c.getString(4));
            mPrizeModel.setPrizeExtentionJson(c.getString(5));
            mPrizeModel.setPrizeProgramId(c.getString(6));
            mPrizeModel.setPrizeCacheUrl(c.getString(7));
        }
        return mPrizeModel;
    }
}
