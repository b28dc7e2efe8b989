/*
 * Keeps a single Weibo OAuth token in one private preferences file. Writing, clearing and reading
 * all use the same two keys, so whatever keepAccessToken stores is what readAccessToken returns.
 */
package com.calmevia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 保存新浪微博的访问令牌和过期时间（SharedPreferences）：与登录后读取它们的地方相同，
 * "calmevia" 文件中的 oauth_token（String）和 expiretime（long，毫秒）。
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "calmevia";
	private static final String KEY_TOKEN = "oauth_token";
	private static final String KEY_EXPIRES_TIME = "expiretime";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		// commit() writes synchronously before returning, so a readAccessToken right afterwards
		// sees the new values; a second call overwrites the first token.
		editor.commit();
	}

	/** 只清除令牌和过期时间，同一文件里的其他设置保留 */
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(KEY_TOKEN);
		editor.remove(KEY_EXPIRES_TIME);
		editor.commit();
	}

	/** 没有保存时返回一个无效（空）的令牌 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		// With nothing saved this yields token "" and expiry 0, never null; readToken then returns
		// "".
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		token.setToken(pref.getString(KEY_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}

	public static String readToken(Context context) {
		return readAccessToken(context).getToken();
	}
}
