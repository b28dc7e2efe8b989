/*
 * Parses server JSON replies into primitives and entity objects, each method building a new
 * org.json object from the raw string. Most methods read fields from a nested "data" object, use a
 * default for any absent field, and throw JSONException when the text is not JSON or "data" is
 * missing. version_flag and getJPush catch that exception instead. Token also stores the parsed
 * token in Constants.access_token and in Preferences, where the rest of the program can read it.
 */
package com.calmevia.util;

import com.calmevia.constants.Constants;
import com.calmevia.database.Preferences;
import com.calmevia.entity.Extention;
import com.calmevia.entity.JPush;
import com.calmevia.entity.Trace;
import com.calmevia.entity.User;
import com.calmevia.entity.Version;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * 解析返回信息 result
	 * 
	 * @param value
	 * @return result
	 * @throws org.json.JSONException
	 */
	public static boolean result(String value) throws org.json.JSONException {
		// Reads the top-level "result"; an absent or non-boolean value gives false.
		JSONObject json_Object = new JSONObject(value);
		return json_Object.optBoolean("result", false);
	}

	/**
	 * 解析返回信息 msg
	 * 
	 * @param value
	 * @return msg
	 * @throws org.json.JSONException
	 */
	public static String Msg(String value) throws org.json.JSONException {
		// Reads the top-level "msg", giving "" when absent.
		JSONObject json_Object = new JSONObject(value);
		return json_Object.optString("msg", "");
	}

	/**
	 * 解析返回信息 error
	 * 
	 * @param value
	 * @return error
	 * @throws org.json.JSONException
	 */
	public static String error(String value) throws org.json.JSONException {
		JSONObject json_Object = new JSONObject(value);
		return json_Object.optString("error", "");
	}

	/**
	 * 解析返回信息 token
	 * 
	 * @param value
	 * @return token
	 * @throws org.json.JSONException
	 */
	public static String Token(String value) throws org.json.JSONException {
		// getJSONObject throws when "data" is missing, before anything is stored; an absent
		// "access_token" still overwrites both stored copies with "".
		JSONObject json_Object = new JSONObject(value);
		JSONObject json_Object_Data = json_Object.getJSONObject("data");
		final String result = json_Object_Data.optString("access_token", "");
		Constants.access_token = result;
		Preferences.putJimiAccessToken(result);
		return result;
	}

	/**
	 * 解析返回信息 (24小时)
	 * 
	 * @param value
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int UpdateInterval(String value) throws org.json.JSONException {
		// The server value is in seconds and the result in milliseconds: the default 86400 s
		// becomes 86,400,000 ms. The product is an int, so values above 2,147,483 seconds wrap
		// around.
		JSONObject json_Object = new JSONObject(value);
		JSONObject json_Object_Data = json_Object.getJSONObject("data");
		if (json_Object_Data != null) {
			return json_Object_Data.optInt("update_in_android",
					60 * 60 * 24 /* 24小时 */) * 1000;
		}
		return 60 * 60 * 24 * 1000;
	}

	/**
	 * 解析返回信息 (true)
	 *
	 * @param value
	 * @return
	 * @throws org.json.JSONException
	 */
	public static boolean enableComment(String value) throws org.json.JSONException {
		// An absent "enable_comment" gives true, so comments stay on unless the server sends
		// false.
		JSONObject json_Object = new JSONObject(value);
		JSONObject json_Object_Data = json_Object.getJSONObject("data");
		if (json_Object_Data != null) {
			return json_Object_Data.optBoolean("enable_comment",
					true /* 启用评论 */);
		}
		return true;
	}

	/**
	 * 解析返回信息 (10秒)
	 * 
	 * @param value
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int monitorInterval(String value) throws org.json.JSONException {
		// Converts seconds to milliseconds: an absent "monitor_interval" gives 10 * 1000 = 10000
		// ms.
		JSONObject json_Object = new JSONObject(value);
		JSONObject json_Object_Data = json_Object.getJSONObject("data");
		if (json_Object_Data != null) {
			return json_Object_Data.optInt("monitor_interval", 10) * 1000;
		}
		return 10000;
	}

	/**
	 * 解析返回信息 (5分钟)
	 * 
	 * @param value
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int monitorDuration(String value) throws org.json.JSONException {
		// Same conversion: the default 300 s gives 300000 ms, five minutes.
		JSONObject json_Object = new JSONObject(value);
		JSONObject json_Object_Data = json_Object.getJSONObject("data");
		if (json_Object_Data != null) {
			return json_Object_Data.optInt("monitor_duration", 300) * 1000;
		}
		return 300000;
	}

	/**
	 * 解析Trace
	 * 
	 * @param value
	 * @return Trace
	 * @throws org.json.JSONException
	 */
	public static Trace Trace(String value) throws org.json.JSONException {

		// Missing fields become 0 for numbers and "" for text, so a Trace comes back for any reply
		// whose "data" is an object.
		JSONObject json_Object = new JSONObject(value);
		JSONObject json_Object_Data = json_Object.getJSONObject("data");
		Trace trace = new Trace();
		trace.setCheckin_count(json_Object_Data.optInt("checkin_count", 0));
		trace.setShop_id(json_Object_Data.optInt("shop_id", 0));
		trace.setShop_name(json_Object_Data.optString("shop_name", ""));
		trace.setAd_area_id(json_Object_Data.optInt("ad_area_id", 0));
		trace.setAd_area_name(json_Object_Data.optString("ad_area_name", ""));
		trace.setMessage(json_Object_Data.optString("message", ""));
		trace.setExpected_integral(json_Object_Data.optInt("expected_integral",
				0));
		return trace;
	}

	/**
	 * 解析版本更新
	 * 
	 * @param value
	 * @return Version
	 * @throws org.json.JSONException
	 */
	public static Version version(String value) throws org.json.JSONException {
		// optDouble without a default gives NaN when "version" is absent or not numeric, and any
		// numeric comparison against NaN is false.
		JSONObject json_Object = new JSONObject(value);
		JSONObject json_Object_Data = json_Object.getJSONObject("data");
		Version version = new Version();
		version.setUrl(json_Object_Data.optString("update_url", ""));
		version.setMsg(json_Object_Data.optString("msg", ""));
		version.setVersion(json_Object_Data.optDouble("version"));
		return version;
	}

	/**
	 * 解析版本更新 true:强制更新 false:非强制更新
	 * 
	 * @param value
	 * @return
	 */
	public static boolean version_flag(String value) {
		// Returns false when the reply can't be parsed, has no "data" object, or lacks
		// "force_update"; the exception is only printed.
		boolean force_update = false;
		JSONObject json_Object;
		try {
			json_Object = new JSONObject(value);
			JSONObject json_Object_Data = json_Object.getJSONObject("data");
			force_update = json_Object_Data.optBoolean("force_update", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return force_update;
	}

	/**
	 * 解析User
	 * 
	 * @param value
	 * @return User
	 * @throws org.json.JSONException
	 */
	public static User User(String value) throws org.json.JSONException {
		// A name field whose text reads "null" is stored as ""; the others are URL-decoded with
		// the platform charset, so "a%20b" or "a+b" becomes "a b". Mobile, gender and provider are
		// kept as read.
		JSONObject json_Object = new JSONObject(value);
		JSONObject json_Object_Data = json_Object.getJSONObject("data");
		User user = new User();
		if(json_Object_Data.optString("nickname").equals("null")){
			user.setName("");
		}else {
			user.setName(URLDecoder.decode(new String(json_Object_Data.optString("nickname",""))));
		}

		if (json_Object_Data.optString("username").equals("null")) {
			user.setUser_name("");
		} else {
			user.setUser_name(URLDecoder.decode(new String(json_Object_Data.optString("username",""))));
		}

		if (json_Object_Data.optString("realname").equals("null")) {
			user.setRealname("");
		} else {
			user.setRealname(URLDecoder.decode(new String(json_Object_Data.optString("realname",""))));
		}

		if (json_Object_Data.optString("mobile").equals("null")) {
			user.setMobile("");
		} else {
			user.setMobile(json_Object_Data.optString("mobile", ""));
		}

		user.setSex(json_Object_Data.optString("gender", ""));
		user.setType(json_Object_Data.optString("provider", ""));

		// An absent "password" reads as "", so the password is set to "" in that case and left
		// unset only when the text is "null".
		if (json_Object_Data.optString("password") != null
				&& !json_Object_Data.optString("password").equals("null")) {
			user.setPassword(json_Object_Data.optString("password"));
		}
		return user;
	}

	/**
	 * 解析JPush
	 * 
	 * @param value
	 * @param message
	 * @return JPush
	 */
	public static JPush getJPush(String value, String message) {
		// A null or empty string gives null; otherwise a JPush is returned even when parsing fails
		// partway, with only the fields read before the failure set.
		if (value == null || "".equals(value)) {
			return null;
		}
		JPush mJPush = new JPush();
		try {
			JSONObject json_Object = new JSONObject(value);
			mJPush.setMessage(json_Object.optString("message", ""));
			mJPush.setProgramId(json_Object.optString("program_id", ""));
			mJPush.setPushType(json_Object.optString("push_type", ""));
			mJPush.setCode(json_Object.optString("code", ""));
			mJPush.setInteractivityId(json_Object.optString("interactivity_id", ""));
			mJPush.setUrl(json_Object.optString("url", ""));
			// Replaces the JSON "message" read above with the parameter, even when the parameter
			// is null.
			mJPush.setMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJPush;
	}

	/**
	 * 解析Extention
	 *
	 * @param extentionJson
	 * @return List<Extention>
	 * @throws org.json.JSONException
	 */
	public static List<Extention> getExtentions(String extentionJson) throws org.json.JSONException
	{
		// The input is a top-level array, not a reply with "data"; each element becomes an
		// Extention, in array order, with title and url defaulting to "". An element that is not
		// an object makes getJSONObject throw.
		JSONArray mJsonArray = new JSONArray(extentionJson);
		List<Extention> mExtentions = new ArrayList<Extention>();

		for (int i = 0; i < mJsonArray.length(); i++)
		{
			JSONObject mObject = mJsonArray.getJSONObject(i);
			
			if (mObject == null)
			{
				break;
			}
			
			Extention mExtention = new Extention();
			
			mExtention.setTitle(mObject.optString("title", ""));
			mExtention.setUrl(mObject.optString("url", ""));
			mExtentions.add(mExtention);
		}

		return mExtentions;
	}

	/**
	 * 解析最新检测时间
	 *
	 * @param value
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int getDetectTimestamp(String value) throws org.json.JSONException
	{
		// Returns "timestamp" from "data", or 0 when it is absent or not numeric.
		JSONObject json_Object = new JSONObject(value);
		JSONObject json_Object_Data = json_Object.getJSONObject("data");
		int timestamp = 0;
		
		if (json_Object_Data != null)
		{
			timestamp = json_Object_Data.optInt("timestamp", 0);
			return timestamp;
		}
		
		return timestamp;
	}
}
