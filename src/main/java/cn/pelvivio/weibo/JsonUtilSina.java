/*
 * Turns a users/show JSON string into a UserInfoSina by reading four fields with the opt getters.
 */
package cn.pelvivio.weibo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析新浪微博返回的JSON.
 */
public class JsonUtilSina {

	/**
	 * Reads a users/show answer. Missing fields stay empty; invalid JSON throws.
	 */
	public static UserInfoSina UserInfoSina(String json) throws JSONException {
		// Only this line can throw JSONException, when the text is not a JSON object; the opt
		// calls below never throw, and a missing id reads as 0.
		JSONObject obj = new JSONObject(json);
		UserInfoSina userInfo = new UserInfoSina();
		userInfo.setId(obj.optLong("id"));
		userInfo.setName(obj.optString("name"));
		userInfo.setScreen_name(obj.optString("screen_name"));
		userInfo.setProfile_image_url(obj.optString("profile_image_url"));
		return userInfo;
	}
}
