/*
 * Stores and reads app settings, login details, cache timestamps and first-run flags as key/value
 * pairs in one Android SharedPreferences file. Each typed getter reads one key from the shared
 * static handle and returns a fixed default when the key is absent. Each typed put passes its key
 * and boxed value to the private put, which picks the editor call from the value's runtime class
 * and commits at once. The type a put stores must match the getter used for that key, because
 * SharedPreferences getters throw ClassCastException when the stored type differs. Keys without
 * typed accessors are read through the three generic getters near the end.
 */
package com.calmevia.database;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrapper over the "calmevia" preferences file. init(...) must run before any other method,
 * because every getter and put dereferences prefs and throws NullPointerException while it is
 * null.
 */
public class Preferences {
	/**
	 * Shared by every method and null until init runs. A later init call replaces it with a handle
	 * for the same "calmevia" file, so values already written stay visible.
	 */
	private static SharedPreferences prefs;

	/**
	 * The string values, not the constant names, are the keys written to disk. Changing a value
	 * makes data saved under the old key unreadable to the new code, and two constants with the
	 * same value would share one stored entry.
	 */
	public static final String PREF_JIMI_ACCESS_TOKEN = "jimi_access_token";

	public static final String PREF_AUTH_TENCENT_SCOPE = "scope";
	public static final String PREF_AUTH_TENCENT_OAUTHVERSION = "oauthVersion";
	public static final String PREF_AUTH_TENCENT_CLIENTIP = "clientIP";
	public static final String PREF_AUTH_TENCENT_CLIENTID = "clientId";
	public static final String PREF_AUTH_TENCENT_OPENID = "openid";

	/**
	 * One key per third-party login provider, each holding a single string whose contents are set
	 * entirely by the callers of the matching put.
	 */
	public static final String PREF_AUTH_RENREN = "renren";
	public static final String PREF_AUTH_QQ = "qq";
	public static final String PREF_AUTH_TENCENT = "t.qq";
	public static final String PREF_AUTH_SINA = "weibo";

	public static final String PREF_AUTH_EXPIRED_TIME = "auth_expired_time";
	public static final String PREF_AUTH_ACCESS_HEADURL = "auth_access_headurl";
	public static final String PREF_AUTH_UID = "auth_uid";
	public static final String PREF_AUTH_PROVIDER = "auth_provider";
	public static final String PREF_AUTH_ACCESS_TOKEN = "auth_access_token";
	public static final String PREF_AUTH_NAME = "auth_name";
	public static final String PREF_AUTH_NICKNAME = "auth_nickname";

	/**
	 * Coordinates are kept as strings, so callers must parse them; an unset coordinate reads back
	 * as the empty string, not as zero.
	 */
	public static final String PREF_CURRENT_LAT = "prefs_cur_lat";
	public static final String PREF_CURRENT_LNG = "prefs_cur_lng";

	public static final String PREF_EXPIRETIME = "expiretime";
	public static final String PREF_OAUTH_TOKEN = "oauth_token";
	public static final String PREF_IS_DEPRECATED = "is_deprecated";
	public static final String PREF_IS_QUESTION = "is_question";
	public static final String PREF_IS_FIRST_INTERACTIVE_PAGER = "is_first_user_interactive_pager";
	public static final String PREF_IS_FIRST_MAIN = "is_first_main";
	public static final String PREF_IS_FIRST_USER_PROGRAM_LIST = "is_first_user_program_list";
	public static final String PREF_IS_FIRST = "is_first";
	public static final String PREF_SHORT_UUID = "short_uuid";
	/**
	 * The key actually stored for the server UUID is just "uuid", not a name built from the
	 * constant.
	 */
	public static final String PREF_SERVER_UUID = "uuid";
	public static final String PREF_GUID = "guid";

	public static final String PREF_IS_CAN_COMMENT = "is_can_comment";

	public static final String PREF_IS_LOOKED_AWARDS = "is_looked_awards";

	/**
	 * The game score is stored as a string, and its getter defaults to "0" while the prize getter
	 * defaults to "".
	 */
	public static final String PREF_GAME_SCORE = "game_score";
	public static final String PREF_GAME_PRIZE = "game_prize";

	public static final String PREF_UPDATE_INTERVAL = "update_interval";
	public static final String PREF_MONITOR_INTERVAL = "monitor_interval";
	public static final String PREF_MONITOR_DURATION = "monitor_duration";
	public static final String PREF_GPS_PUSH_ENABLE = "gps_push_enable";
	public static final String PREF_CACHE_TIMESTAMP = "cache_stamp";
	public static final String PREF_CACHE_UPDATE_FROM = "cache_update_from";
	public static final String PREF_SUMMARY_TIMESTAMP = "summary_timestamp";

	public static final String PREF_HOME_BG_CACHE_TIMESTAMP = "home_bg_cache_stamp";
	public static final String PREF_CSS_FILE_NAME = "css_file";

	public static final String PREF_JPUSH_JSON = "jpush";
	public static final String PREF_JPUSH_MSG = "jpush_msg";

	public static final String PREF_SINA_TOKEN = "sina_token";
	public static final String PREF_SINA_EXPIRES_IN = "sina_expires_in";

	public static final String PREF_COMMIT_SUM = "commit_sum";

	/**
	 * Has no typed accessor in this class, so code using it goes through the generic getters and
	 * must agree with its writer on the stored type.
	 */
	public static final String PREF_CITY_GPS = "city_gps";

	public static final String PREF_IS_FIRST_NEAR = "is_first_near";

	public static final String PREF_LOGIN_FROM = "login_from";
	public static final String PREF_NOTIFY_ID = "notify_id";

	public final static String PREF_IMAGE_PATH = "image_path";

	// User name
	public static final String PREF_USER_NAME = "username";
	public static final String PREF_USER_PASSWORD = "password";
	public static final String PREF_USER_MOBILE = "user_mobile";
	public static final String PREF_USER_SEX = "sex";
	public static final String PREF_REAL_NAME = "realname";
	public static final String PREF_USER_HEAD = "userhead";
	public static final String PREF_USER_TYPE = "usertype";
	public static final String PREF_NICK_NAME = "nickname";
	public static final String PREF_UMENG_NICK_NAME = "umeng_nickname";
	/**
	 * City, distance and format also have no typed accessors here; the same rule about agreeing on
	 * the stored type applies to them.
	 */
	public static final String PREF_CITY = "city";
	public static final String PREF_DISTANCE = "distance";
	public static final String PREF_FORMAT = "format";
	// checkin
	public static final String CHECKIN_GPS_ADDRESS = "checkin_gps_address";
	/**
	 * Written as a long by putCheckInLastShopDate; with no typed getter here it is read through
	 * getLongValue, which returns 0 when nothing has been stored.
	 */
	public static final String CHECKIN_LAST_DATE = "checkin_last_date";
	public static final String CHECKIN_LAST_SHOPNAME = "checkin_last_shopname";

	public static void init(Application app) {
		// MODE_PRIVATE limits the file to this app. Any other code that opens it must use the same
		// name "calmevia" to see these values.
		prefs = app.getSharedPreferences("calmevia", Context.MODE_PRIVATE);
	}

	public static void putIsCanComment(boolean isCanComment) {
		put(PREF_IS_CAN_COMMENT, isCanComment);
	}

	/**
	 * Defaults to true, so this returns true until false has been stored with putIsCanComment.
	 */
	public static boolean getIsCanComment() {
		return prefs.getBoolean(PREF_IS_CAN_COMMENT, true);
	}

	public static void putGameScore(String score) {
		put(PREF_GAME_SCORE, score);
	}

	public static String getGameScore() {
		return prefs.getString(PREF_GAME_SCORE, "0");
	}

	public static void putGamePrize(String prize) {
		put(PREF_GAME_PRIZE, prize);
	}

	public static String getGamePrize() {
		return prefs.getString(PREF_GAME_PRIZE, "");
	}

	public static void putCssFileName(String cssFileName) {
		put(PREF_CSS_FILE_NAME, cssFileName);
	}

	public static String getCssFileName() {
		return prefs.getString(PREF_CSS_FILE_NAME, "");
	}

	/**
	 * Returns 0 until putNotifyId stores a value. putNotifyId takes an int, so put stores it with
	 * putInt, matching getInt here.
	 */
	public static int getNotifyId() {
		return prefs.getInt(PREF_NOTIFY_ID, 0);
	}

	public static void putNotifyId(int notifyId) {
		put(PREF_NOTIFY_ID, notifyId);
	}

	public static boolean getIsLookedAwards() {
		// Defaults to false, unlike the first-run flags further down, which default to true.
		return prefs.getBoolean(PREF_IS_LOOKED_AWARDS, false);
	}

	public static void putIsLookedAwards(boolean enable) {
		put(PREF_IS_LOOKED_AWARDS, enable);
	}

	public static void putImgPath(String imgPath) {
		put(PREF_IMAGE_PATH, imgPath);
	}

	public static String getImgPath() {
		return prefs.getString(PREF_IMAGE_PATH, "");
	}

	public static void putLoginFrom(String activity) {
		put(PREF_LOGIN_FROM, activity);
	}

	public static String getIsLoginFrom() {
		// Reads the key written by putLoginFrom; the two method names differ, but both use
		// PREF_LOGIN_FROM.
		return prefs.getString(PREF_LOGIN_FROM, "");
	}

	public static void putSinaToken(String token) {
		put(PREF_SINA_TOKEN, token);
	}

	public static String getSinaToken() {
		return prefs.getString(PREF_SINA_TOKEN, "");
	}

	public static void putSinaExpiresIn(String expiresIn) {
		put(PREF_SINA_EXPIRES_IN, expiresIn);
	}

	public static String getSinaExpiresIn() {
		return prefs.getString(PREF_SINA_EXPIRES_IN, "");
	}

	public static void putJPushJson(String resultJson) {
		put(PREF_JPUSH_JSON, resultJson);
	}

	public static void putJPushMsg(String msg) {
		put(PREF_JPUSH_MSG, msg);
	}

	public static String getJPushJson() {
		return prefs.getString(PREF_JPUSH_JSON, "");
	}

	public static String getJPushMsg() {
		return prefs.getString(PREF_JPUSH_MSG, "");
	}

	public static long getCommitSum() {
		// Reads an int and widens it to long. putCommitSum takes an int, so the boxed Integer
		// makes put call putInt, and the stored type stays in step with this getInt.
		return prefs.getInt(PREF_COMMIT_SUM, 0);
	}

	public static void putCommitSum(int sum) {
		put(PREF_COMMIT_SUM, sum);
	}

	public static long getUpdateInterval() {
		// Default is 60 × 60 × 1000 = 3,600,000 ms. The product is computed in int, fits well
		// within its range, and is then widened to long.
		return prefs.getLong(PREF_UPDATE_INTERVAL, 60 * 60 * 1000); // one
																	// hour
	}

	public static void putUpdateInterval(long interval) {
		// The long parameter means even an int argument is widened and boxed as Long, so put calls
		// putLong, matching getLong above.
		put(PREF_UPDATE_INTERVAL, interval);
	}

	public static long getMonitorInterval() {
		 // Default is 10 × 1000 = 10,000 ms.
		 return prefs.getLong(PREF_MONITOR_INTERVAL, 10 * 1000); // 10 seconds
	}

	public static void putMonitorInterval(long interval) {
		put(PREF_MONITOR_INTERVAL, interval);
	}

	public static long getMonitorDuration() {
		 // Default is 5 × 60 × 1000 = 300,000 ms.
		 return prefs.getLong(PREF_MONITOR_DURATION, 5 * 60 * 1000); // 5 mins
	}

	public static void putMonitorDuration(long duration) {
		put(PREF_MONITOR_DURATION, duration);
	}

	public static boolean getGpsPushEnable() {
		// Defaults to true, so this returns true until false has been stored.
		return prefs.getBoolean(PREF_GPS_PUSH_ENABLE, true);
	}

	public static void putGpsPushEnable(boolean enable) {
		put(PREF_GPS_PUSH_ENABLE, enable);
	}

	public static long getCacheTimeStamp() {
		// Returns 0 until a stamp has been stored, and the summary and home background stamps
		// below follow the same rule.
		return prefs.getLong(PREF_CACHE_TIMESTAMP, 0);
	}

	public static void putCacheTimeStamp(long timestamp) {
		put(PREF_CACHE_TIMESTAMP, timestamp);
	}

	public static long getSummaryTimeStamp() {
		return prefs.getLong(PREF_SUMMARY_TIMESTAMP, 0);
	}

	public static void putSummaryTimeStamp(long timestamp) {
		put(PREF_SUMMARY_TIMESTAMP, timestamp);
	}

	public static long getHomeBgCacheTimeStamp() {
		return prefs.getLong(PREF_HOME_BG_CACHE_TIMESTAMP, 0);
	}

	public static void putHomeBgCacheTimeStamp(long timestamp) {
		put(PREF_HOME_BG_CACHE_TIMESTAMP, timestamp);
	}

	public static String getJimiAccessToken() {
		return prefs.getString(PREF_JIMI_ACCESS_TOKEN, "");
	}

	public static void putJimiAccessToken(String accessToken) {
		put(PREF_JIMI_ACCESS_TOKEN, accessToken);
	}

	public static String getPushMsg() {
		// Uses the literal key "push_message" rather than a constant, so any other code sharing
		// this value must spell the key exactly the same way.
		return prefs.getString("push_message", "");
	}

	public static void putPushMsg(String pushMsg) {
		put("push_message", pushMsg);
	}

	public static String getAuthTencentScope() {
		return prefs.getString(PREF_AUTH_TENCENT_SCOPE, "");
	}

	public static void putAuthTencentScope(String scope) {
		put(PREF_AUTH_TENCENT_SCOPE, scope);
	}

	public static String getAuthTencentOAuthVersion() {
		return prefs.getString(PREF_AUTH_TENCENT_OAUTHVERSION, "");
	}

	public static void putAuthTencentOAuthVersion(String version) {
		put(PREF_AUTH_TENCENT_OAUTHVERSION, version);
	}

	public static String getAuthTencentClientIp() {
		return prefs.getString(PREF_AUTH_TENCENT_CLIENTIP, "");
	}

	public static void putAuthTencentClientIp(String clientIp) {
		put(PREF_AUTH_TENCENT_CLIENTIP, clientIp);
	}

	public static String getAuthTencentClientId() {
		return prefs.getString(PREF_AUTH_TENCENT_CLIENTID, "");
	}

	public static void putAuthTencentClientId(String clientId) {
		put(PREF_AUTH_TENCENT_CLIENTID, clientId);
	}

	public static String getAuthTencentOpenId() {
		return prefs.getString(PREF_AUTH_TENCENT_OPENID, "");
	}

	public static void putAuthTencentOpenId(String openId) {
		put(PREF_AUTH_TENCENT_OPENID, openId);
	}

	public static String getAuthRenren() {
		return prefs.getString(PREF_AUTH_RENREN, "");
	}

	public static void putAuthRenren(String renren) {
		put(PREF_AUTH_RENREN, renren);
	}

	public static String getAuthQQ() {
		return prefs.getString(PREF_AUTH_QQ, "");
	}

	public static void putAuthQQ(String qq) {
		put(PREF_AUTH_QQ, qq);
	}

	public static String getAuthTencent() {
		return prefs.getString(PREF_AUTH_TENCENT, "");
	}

	public static void putAuthTencent(String tencent) {
		put(PREF_AUTH_TENCENT, tencent);
	}

	public static String getAuthSina() {
		return prefs.getString(PREF_AUTH_SINA, "");
	}

	public static void putAuthSina(String sina) {
		put(PREF_AUTH_SINA, sina);
	}

	public static String getAuthExpiredTime() {
		return prefs.getString(PREF_AUTH_EXPIRED_TIME, "");
	}

	public static void putAuthExpiredTime(String time) {
		put(PREF_AUTH_EXPIRED_TIME, time);
	}

	public static String getAuthAccessHeadUrl() {
		return prefs.getString(PREF_AUTH_ACCESS_HEADURL, "");
	}

	public static void putAuthAccessHeadUrl(String url) {
		put(PREF_AUTH_ACCESS_HEADURL, url);
	}

	public static String getAuthAccessToken() {
		return prefs.getString(PREF_AUTH_ACCESS_TOKEN, "");
	}

	public static void putAuthAccessToken(String token) {
		put(PREF_AUTH_ACCESS_TOKEN, token);
	}

	public static String getAuthNickName() {
		return prefs.getString(PREF_AUTH_NICKNAME, "");
	}

	public static void putAuthNickName(String nickName) {
		put(PREF_AUTH_NICKNAME, nickName);
	}

	public static String getAuthName() {
		return prefs.getString(PREF_AUTH_NAME, "");
	}

	public static void putAuthName(String name) {
		put(PREF_AUTH_NAME, name);
	}

	public static String getAuthUid() {
		return prefs.getString(PREF_AUTH_UID, "");
	}

	public static void putAuthUid(String uid) {
		put(PREF_AUTH_UID, uid);
	}

	public static String getAuthProvider() {
		return prefs.getString(PREF_AUTH_PROVIDER, "");
	}

	public static void putAuthProvider(String provider) {
		put(PREF_AUTH_PROVIDER, provider);
	}

	public static boolean getIsFirstNear() {
		return prefs.getBoolean(PREF_IS_FIRST_NEAR, true);
	}

	public static void putIsFirstNear(boolean isFirstNear) {
		put(PREF_IS_FIRST_NEAR, isFirstNear);
	}

	public static String getCurrentLat() {
		return prefs.getString(PREF_CURRENT_LAT, "");
	}

	public static void putCurrentLat(String lat) {
		put(PREF_CURRENT_LAT, lat);
	}

	public static String getCurrentLng() {
		return prefs.getString(PREF_CURRENT_LNG, "");
	}

	public static void putCurrentLng(String lng) {
		put(PREF_CURRENT_LNG, lng);
	}

	public static void putCheckInLastShopDate(long date) {
		// Stored under CHECKIN_LAST_DATE as a long; read it back with getLongValue.
		put(CHECKIN_LAST_DATE, date);
	}

	public static void putCheckInLastShopName(String shopName) {
		// Stored as a string under CHECKIN_LAST_SHOPNAME; read it back with getStringValue, which
		// returns "" when unset.
		put(CHECKIN_LAST_SHOPNAME, shopName);
	}

	public static long getExpireTime() {
		// Returns 0 until putExpireTime has stored a value.
		return prefs.getLong(PREF_EXPIRETIME, 0);
	}

	public static void putExpireTime(long expireTime) {
		put(PREF_EXPIRETIME, expireTime);
	}

	public static String getOAuthToken() {
		return prefs.getString(PREF_OAUTH_TOKEN, "");
	}

	public static void putOAuthToken(String token) {
		put(PREF_OAUTH_TOKEN, token);
	}

	public static boolean getIsDeprecated() {
		// Defaults to false, as does getIsQuestion below.
		return prefs.getBoolean(PREF_IS_DEPRECATED, false);
	}

	public static void putIsDeprecated(boolean isDeprecated) {
		put(PREF_IS_DEPRECATED, isDeprecated);
	}

	public static boolean getIsQuestion() {
		return prefs.getBoolean(PREF_IS_QUESTION, false);
	}

	public static void putIsQuestion(boolean isQuestion) {
		put(PREF_IS_QUESTION, isQuestion);
	}

	public static boolean getIsFirst() {
		// Like the other is-first flags in this class, this defaults to true, so on a fresh
		// install it returns true until false has been written.
		return prefs.getBoolean(PREF_IS_FIRST, true);
	}

	public static void putIsFirst(boolean isFirst) {
		put(PREF_IS_FIRST, isFirst);
	}

	public static void putIsFirstMain(boolean isFirst) {
		put(PREF_IS_FIRST_MAIN, isFirst);
	}

	public static boolean getIsFirstMain() {
		return prefs.getBoolean(PREF_IS_FIRST_MAIN, true);
	}

	public static void putIsFirstUserProgramList(boolean isFirst) {
		put(PREF_IS_FIRST_USER_PROGRAM_LIST, isFirst);
	}

	public static boolean getIsFirstUserProgramList() {
		return prefs.getBoolean(PREF_IS_FIRST_USER_PROGRAM_LIST, true);
	}

	public static boolean getIsFirstInteractivePager() {
		return prefs.getBoolean(PREF_IS_FIRST_INTERACTIVE_PAGER, true);
	}

	public static void putIsFirstInteractivePager(boolean isFirst) {
		put(PREF_IS_FIRST_INTERACTIVE_PAGER, isFirst);
	}

	public static String getShortUUID() {
		return prefs.getString(PREF_SHORT_UUID, "");
	}

	public static void putShortUUID(String shortUUid) {
		put(PREF_SHORT_UUID, shortUUid);
	}

	public static String getServerUUID() {
		return prefs.getString(PREF_SERVER_UUID, "");
	}

	public static void putServerUUID(String uuid) {
		put(PREF_SERVER_UUID, uuid);
	}

	public static String getGUID() {
		return prefs.getString(PREF_GUID, "");
	}

	public static void putGUID(String guid) {
		put(PREF_GUID, guid);
	}

	public static String getUserName() {
		return prefs.getString(PREF_USER_NAME, "");
	}

	public static void putUMengNickName(String nickName) {
		put(PREF_UMENG_NICK_NAME, nickName);
	}

	public static String getUmengNickName() {
		return prefs.getString(PREF_UMENG_NICK_NAME, "");
	}

	public static void putNickName(String nickName) {
		put(PREF_NICK_NAME, nickName);
	}

	public static String getNickName() {
		return prefs.getString(PREF_NICK_NAME, "");
	}

	public static void putUserType(String userType) {
		put(PREF_USER_TYPE, userType);
	}

	public static String getUserType() {
		return prefs.getString(PREF_USER_TYPE, "");
	}

	public static void putUserHead(String userHead) {
		put(PREF_USER_HEAD, userHead);
	}

	public static String getUserHead() {
		return prefs.getString(PREF_USER_HEAD, "");
	}

	public static void putRealName(String realName) {
		put(PREF_REAL_NAME, realName);
	}

	public static String getRealName() {
		return prefs.getString(PREF_REAL_NAME, "");
	}

	public static void putUserSex(String userSex) {
		put(PREF_USER_SEX, userSex);
	}

	public static String getUserSex() {
		return prefs.getString(PREF_USER_SEX, "");
	}

	public static void putUserMobile(String userMobile) {
		put(PREF_USER_MOBILE, userMobile);
	}

	public static String getUserMobile() {
		return prefs.getString(PREF_USER_MOBILE, "");
	}

	public static void putUserName(String userName) {
		put(PREF_USER_NAME, userName);
	}

	public static String getUserPassword() {
		return prefs.getString(PREF_USER_PASSWORD, "");
	}

	public static void putUserPassword(String pwd) {
		put(PREF_USER_PASSWORD, pwd);
	}

	public static long getLongValue(String name) {
		// The generic getters default to 0, 0f and "". Each throws ClassCastException if the key
		// holds another type, for example getLongValue(CHECKIN_LAST_SHOPNAME) after a string was
		// stored there.
		return prefs.getLong(name, 0);
	}

	public static float getFloatValue(String name) {
		return prefs.getFloat(name, 0f);
	}

	public static String getStringValue(String name) {
		return prefs.getString(name, "");
	}

	/**
	 * Dispatches on the value's exact runtime class. For example, putIsFirst(false) boxes to
	 * Boolean and reaches putBoolean. A null value throws NullPointerException at getClass before
	 * anything is staged, and a type not listed (for example Double) matches no branch, so commit
	 * writes no change. Each call opens its own editor, so two puts are two separate commits.
	 */
	private static void put(String name, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		// Comparing exact classes behaves like instanceof here, because the boxed wrapper classes
		// are final. The branches are therefore mutually exclusive, and at most one write is
		// staged per call.
		if (value.getClass() == Boolean.class) {
			editor.putBoolean(name, (Boolean) value);
		}
		if (value.getClass() == String.class) {
			editor.putString(name, (String) value);
		}
		if (value.getClass() == Integer.class) {
			editor.putInt(name, (Integer) value);
		}
		if (value.getClass() == Float.class) {
			editor.putFloat(name, ((Float) value).intValue());
		}
		if (value.getClass() == Long.class) {
			editor.putLong(name, (Long) value);
		}
		// commit writes synchronously and blocks the calling thread until the write finishes; its
		// boolean result is discarded, so a failed write goes unreported to callers.
		editor.commit();
	}
}
