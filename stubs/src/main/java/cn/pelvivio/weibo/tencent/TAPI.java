// Stand-in for the Tencent weibo SDK (cn.pelvivio.weibo.tencent.TAPI): t/add_pic keeps the post
// (getPosts()) and answers it, in the API's JSON, when the token is the stand-in account's.
package cn.pelvivio.weibo.tencent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TAPI {

	/** One post as sent. */
	public static class Post {
		public final String content;
		public final String picPath;

		Post(String content, String picPath) {
			this.content = content;
			this.picPath = picPath;
		}
	}

	private static final List<Post> sPosts = new ArrayList<Post>();

	public TAPI(String apiVersion) {
	}

	public String addPic(OAuthV2 oAuth, String format, String content, String clientip,
			String picpath) throws Exception {
		if (!OAuthV2.stubAccessToken.equals(oAuth.getAccessToken())) {
			return error().toString();
		}
		int id;
		synchronized (sPosts) {
			sPosts.add(new Post(content, picpath));
			id = sPosts.size();
		}
		JSONObject data = new JSONObject();
		data.put("id", String.valueOf(200000000000000L + id));
		data.put("time", System.currentTimeMillis() / 1000);
		return ok(data).toString();
	}

	public static List<Post> getPosts() {
		synchronized (sPosts) {
			return new ArrayList<Post>(sPosts);
		}
	}

	static JSONObject ok(JSONObject data) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("data", data);
		json.put("errcode", 0);
		json.put("msg", "ok");
		json.put("ret", 0);
		return json;
	}

	static JSONObject error() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("data", JSONObject.NULL);
		json.put("errcode", 0);
		json.put("msg", "check sign error");
		json.put("ret", 3);
		return json;
	}
}
