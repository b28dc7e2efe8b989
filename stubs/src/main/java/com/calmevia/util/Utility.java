// Stand-in for the Sina weibo SDK's HTTP helper Utility (placed in the app's package): no
// api.weibo.com. openUrl answers, in process and in the API's JSON, the weibo URLs the app calls,
// for the stand-in account of com.weibo.sdk.android.Weibo: oauth2/access_token, users/show,
// account/end_session, statuses/update and statuses/upload. Posts are kept (getPosts()) and
// answered as sent; errors are thrown as WeiboException with the API's error text.
package com.calmevia.util;

import android.content.Context;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

	private static final String API = "https://api.weibo.com";

	private static Oauth2AccessTokenHeader sAuthorization;

	private static final List<WeiboParameters> sPosts = new ArrayList<WeiboParameters>();

	/** A test may set this: every call then fails as when api.weibo.com cannot be reached. */
	public static boolean stubUnreachable;

	public static void setAuthorization(Oauth2AccessTokenHeader authorization) {
		sAuthorization = authorization;
	}

	/** The statuses posted so far, as sent ("status", and "pic" for an upload). */
	public static List<WeiboParameters> getPosts() {
		synchronized (sPosts) {
			return new ArrayList<WeiboParameters>(sPosts);
		}
	}

	public static String openUrl(Context context, String url, String method,
			WeiboParameters params, Oauth2AccessToken token) throws WeiboException {
		if (stubUnreachable) {
			throw new WeiboException("Unable to resolve host \"api.weibo.com\"");
		}
		String path = url.startsWith(API) ? url.substring(API.length()) : url;
		try {
			if (path.equals("/oauth2/access_token")) {
				return accessToken(params);
			}
			checkToken(params, token);
			if (path.equals("/2/users/show.json")
					|| path.equals("/2/account/end_session.json")) {
				return user().toString();
			}
			if (path.equals("/2/statuses/update.json")
					|| path.equals("/2/statuses/upload.json")) {
				return post(params);
			}
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage());
		}
		throw new WeiboException("Api not found!");
	}

	private static String accessToken(WeiboParameters params) throws JSONException,
			WeiboException {
		String code = params.getValue("code");
		if (code == null || code.length() == 0) {
			throw new WeiboException("invalid_request");
		}
		JSONObject json = new JSONObject();
		json.put("access_token", Weibo.stubAccessToken);
		json.put("expires_in", Weibo.stubExpiresIn);
		json.put("remind_in", Weibo.stubExpiresIn);
		json.put("uid", Weibo.stubUid);
		return json.toString();
	}

	/** The token comes as a parameter, or in the authorisation header made from token. */
	private static void checkToken(WeiboParameters params, Oauth2AccessToken token)
			throws WeiboException {
		String expected = Weibo.stubAccessToken;
		if (expected.equals(params.getValue("access_token"))) {
			return;
		}
		if (sAuthorization != null && token != null
				&& sAuthorization.getWeiboAuthHeader(token).equals("OAuth2 " + expected)) {
			return;
		}
		throw new WeiboException("invalid_access_token");
	}

	private static JSONObject user() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", Long.parseLong(Weibo.stubUid));
		json.put("idstr", Weibo.stubUid);
		json.put("screen_name", Weibo.stubScreenName);
		json.put("name", Weibo.stubName);
		json.put("location", "");
		json.put("description", "");
		json.put("profile_image_url", Weibo.stubProfileImageUrl);
		json.put("gender", "m");
		return json;
	}

	private static String post(WeiboParameters params) throws JSONException,
			WeiboException {
		String status = params.getValue("status");
		if (status == null || status.length() == 0) {
			throw new WeiboException("content is null!");
		}
		long id;
		synchronized (sPosts) {
			sPosts.add(params);
			id = 3500000000000000L + sPosts.size();
		}
		JSONObject json = new JSONObject();
		json.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)
				.format(new Date()));
		json.put("id", id);
		json.put("idstr", String.valueOf(id));
		json.put("text", status);
		if (params.getValue("pic") != null) {
			json.put("original_pic", params.getValue("pic"));
		}
		json.put("user", user());
		return json.toString();
	}
}
