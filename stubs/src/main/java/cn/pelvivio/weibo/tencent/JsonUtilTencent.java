// Stand-in for the Tencent weibo SDK helper (cn.pelvivio.weibo.tencent.JsonUtilTencent): reads a
// user/info answer; null when it reports an error (ret not 0).
package cn.pelvivio.weibo.tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtilTencent {

	public static UserInfoTencent UserInfoTencent(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		JSONObject data = root.optJSONObject("data");
		if (root.optInt("ret", -1) != 0 || data == null) {
			return null;
		}
		UserInfoTencent info = new UserInfoTencent();
		info.setOpenid(data.optString("openid"));
		info.setName(data.optString("name"));
		info.setNick(data.optString("nick"));
		info.setHead(data.optString("head"));
		return info;
	}
}
