// Stand-in for the Tencent weibo SDK (cn.pelvivio.weibo.tencent.UserAPI): user/info answers, in the
// API's JSON, for the stand-in account of OAuthV2 when the token is its token (ret 3 otherwise).
package cn.pelvivio.weibo.tencent;

import org.json.JSONObject;

public class UserAPI {

	public UserAPI(String apiVersion) {
	}

	public String info(OAuthV2 oAuth, String format) throws Exception {
		if (!OAuthV2.stubAccessToken.equals(oAuth.getAccessToken())) {
			return TAPI.error().toString();
		}
		JSONObject data = new JSONObject();
		data.put("openid", OAuthV2.stubOpenid);
		data.put("name", OAuthV2.stubName);
		data.put("nick", OAuthV2.stubNick);
		data.put("head", OAuthV2.stubHead);
		return TAPI.ok(data).toString();
	}

	public void shutdownConnection() {
	}
}
