/*
 * Wraps each backend endpoint in one method that builds the request and hands back the raw answer,
 * leaving all parsing to the caller. Every instance shares one lazily created static client, and
 * each builds its own HttpApiCatchMi around it with the app's package name. The token is read from
 * Constants.access_token each time a request is built. So getToken must have succeeded before the
 * authenticated calls, and a new token takes effect on the very next call without rebuilding
 * anything.
 */
package com.calmevia.http;

import android.content.Context;

import com.calmevia.constants.Constants;
import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;
import com.calmevia.util.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * The backend's calls, on top of the transport HttpApiCatchMi. Every path is relative to
 * Constants.API_BASE_URL. getToken sends the device id and keeps the token it gets (through
 * JsonUtil.Token); the other calls, except the feed readers, send that token as "access_token"
 * in the query string. POST parameters go as a JSON body. The answers are returned as they
 * come: JSON text, or a stream for the feeds.
 */
public class HttpApiCatchMiV {

	/**
	 * Paths are joined to Constants.API_BASE_URL by plain concatenation, so they carry no leading
	 * slash and any separator has to come from that constant.
	 */
	private static final String URL_TOKEN = "api/token";
	private static final String URL_AUTH_LOGIN = "api/users/auth";
	private static final String URL_LOGIN = "api/users/login";
	private static final String URL_LOGINOUT = "api/users/logout";
	private static final String URL_MODIFY = "api/users/profile";
	private static final String URL_LOCATION = "api/location";
	private static final String URL_REGISTER_PROGRAM = "api/programs/register";
	private static final String URL_DELETE_USER_PROGRAM = "api/programs/delete";
	/**
	 * Ends in a slash because submit appends the category: "plain", "survey" and "prize_quiz" give
	 * api/interactivities/plain and so on.
	 */
	private static final String URL_SUBMIT = "api/interactivities/";// + category
	private static final String URL_VOTE_RESULT = "api/interactivities/result";
	private static final String URL_HOME_BG = "api/home_bg";
	private static final String URL_CACHE = "api/feed";
	private static final String URL_CACHE_SUMMARY = "api/feed/summary";
	private static final String URL_VERSION = "api/version";
	private static final String URL_USER_DATA = "api/settings";

	/** One pooled client for all instances; HttpApiCatchMi keeps the cookies between them. */
	private static DefaultHttpClient mHttpClient;

	private final HttpApiCatchMi mHttpApi;
	private final String mDeviceId;

	/**
	 * Each instance gets its own HttpApiCatchMi, but all of them wrap the same static client.
	 */
	public HttpApiCatchMiV(Context context, String deviceId) {
		mDeviceId = deviceId;
		mHttpApi = new HttpApiCatchMi(getHttpClient(), context.getPackageName());
	}

	/**
	 * Synchronized so that instances built at the same moment on different threads still end up
	 * with one client; only the first call creates it.
	 */
	private static synchronized DefaultHttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = HttpApiCatchMi.createHttpClient();
		}
		return mHttpClient;
	}

	private static String fullUrl(String path) {
		return Constants.API_BASE_URL + path;
	}

	/**
	 * Built fresh on every call, so it always carries whatever Constants.access_token holds at
	 * that moment, including a token just obtained.
	 */
	private static NameValuePair token() {
		return new BasicNameValuePair("access_token", Constants.access_token);
	}

	/** POSTs the pairs as JSON with the token in the query string and returns the body. */
	private String post(String path, NameValuePair... nameValuePairs) throws ClasssException,
			ClassParseException, IOException {
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(path), token(), nameValuePairs);
		return mHttpApi.doHttpRequest(httpPost, null);
	}

	/** GETs the path with the token and the pairs in the query string and returns the body. */
	private String get(String path, NameValuePair... nameValuePairs) throws ClasssException,
			ClassParseException, IOException {
		// The token always comes first, then the caller's pairs in their given order:
		// getVoteResult("7") builds access_token followed by interactivity_id=7.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(token());
		for (NameValuePair pair : nameValuePairs) {
			params.add(pair);
		}
		HttpGet httpGet = mHttpApi.createHttpGet(fullUrl(path), params);
		return mHttpApi.doHttpRequest(httpGet, null);
	}

	/** The feeds and their items are the same for everybody: no token. */
	private InputStream getReader(String url) throws ClasssException, ClassParseException,
			IOException {
		// The URL is used exactly as given and no parameters are passed, so getTxtDataReader can
		// take absolute item URLs. The stream comes back unread, and consuming it is up to the
		// caller.
		return mHttpApi.doHttpReaderRequest(mHttpApi.createHttpGet(url, null), null);
	}

	/**
	 * 获取 access_token：存入 Constants 和 Preferences（JsonUtil.Token）。
	 */
	public String getToken() throws ClasssException, ClassParseException, IOException,
			JSONException {
		// Passes null where post() passes token(), because this is the request that obtains the
		// token, so none is sent.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_TOKEN), null,
				new BasicNameValuePair("device_id", mDeviceId));
		String result = mHttpApi.doHttpRequest(httpPost, null);
		// Handed to JsonUtil.Token before returning, so the token is kept even if the caller
		// ignores the returned text.
		JsonUtil.Token(result);
		return result;
	}

	/** 首页背景: {"timestamp":..,"<W>x<H>":url,"<dpi>":url,"android_default":url} */
	public String getHomeBg() throws ClasssException, ClassParseException, IOException,
			JSONException {
		return get(URL_HOME_BG);
	}

	/** 全部缓存数据 (节目、奖品带body) */
	public InputStream getCacheDataReader() throws ClasssException, ClassParseException,
			IOException, JSONException {
		// Both feed URLs go through fullUrl here because getReader itself never adds the base.
		return getReader(fullUrl(URL_CACHE));
	}

	/** 缓存摘要: 每一项的完整内容从它的url获取 */
	public InputStream getCacheSummaryDataReader() throws ClasssException, ClassParseException,
			IOException, JSONException {
		return getReader(fullUrl(URL_CACHE_SUMMARY));
	}

	/** 读取一个完整的url (节目、奖品) */
	public InputStream getTxtDataReader(String url) throws ClasssException, ClassParseException,
			IOException, JSONException {
		return getReader(url);
	}

	/** 第三方登录: 返回本站的用户名和密码 */
	public String authLogin(String uid, String provider, String name, String nickname)
			throws ClasssException, ClassParseException, IOException, JSONException {
		return post(URL_AUTH_LOGIN, new BasicNameValuePair("uid", uid),
				new BasicNameValuePair("provider", provider),
				new BasicNameValuePair("name", name),
				new BasicNameValuePair("nickname", nickname));
	}

	public String login(String userName, String password) throws ClasssException,
			ClassParseException, IOException, JSONException {
		return post(URL_LOGIN, new BasicNameValuePair("username", userName),
				new BasicNameValuePair("password", password));
	}

	public String loginout() throws ClasssException, ClassParseException, IOException,
			JSONException {
		// Sends no body pairs; only the token goes with the request.
		return post(URL_LOGINOUT);
	}

	/** 修改用户资料 */
	public String modify(String realName, String sex, String mobile) throws ClasssException,
			ClassParseException, IOException, JSONException {
		return post(URL_MODIFY, new BasicNameValuePair("realname", realName),
				new BasicNameValuePair("gender", sex),
				new BasicNameValuePair("mobile", mobile));
	}

	public String location(String lat, String lng) throws ClasssException, ClassParseException,
			IOException, JSONException {
		return post(URL_LOCATION, new BasicNameValuePair("lat", lat),
				new BasicNameValuePair("lng", lng));
	}

	/** 统计观看: data.timestamp 为观看时间 */
	public String registerProgram(String programId) throws ClasssException,
			ClassParseException, IOException, JSONException {
		return post(URL_REGISTER_PROGRAM, new BasicNameValuePair("program_id", programId));
	}

	public String plainSubmit(String programId, String interactiveId, String prizeId)
			throws ClasssException, ClassParseException, IOException, JSONException {
		return submit("plain", programId, interactiveId, null, prizeId);
	}

	public String surveySubmit(String programId, String interactiveId, String optionId,
			String prizeId) throws ClasssException, ClassParseException, IOException,
			JSONException {
		// Same four fields as prizeQuizSubmit; only the category in the path differs.
		return submit("survey", programId, interactiveId, optionId, prizeId);
	}

	public String prizeQuizSubmit(String programId, String interactiveId, String optionId,
			String prizeId) throws ClasssException, ClassParseException, IOException,
			JSONException {
		return submit("prize_quiz", programId, interactiveId, optionId, prizeId);
	}

	/** A null optionId is left out of the body (plain has no options). */
	private String submit(String category, String programId, String interactiveId,
			String optionId, String prizeId) throws ClasssException, ClassParseException,
			IOException {
		// Always sends the same four pairs in this order, and the category changes only the path.
		// For example, surveySubmit(p, i, o, z) posts to API_BASE_URL +
		// "api/interactivities/survey".
		return post(URL_SUBMIT + category, new BasicNameValuePair("program_id", programId),
				new BasicNameValuePair("interactivity_id", interactiveId),
				new BasicNameValuePair("option_id", optionId),
				new BasicNameValuePair("prize_id", prizeId));
	}

	/** 投票结果: data.interactivity_options_result */
	public String getVoteResult(String interactiveId) throws ClasssException,
			ClassParseException, IOException, JSONException {
		// A GET, unlike the submits, so interactivity_id travels with the token as a request
		// parameter rather than in a body.
		return get(URL_VOTE_RESULT, new BasicNameValuePair("interactivity_id", interactiveId));
	}

	/** 删除用户的观看记录 */
	public String deleteUserProgram(String programId) throws ClasssException,
			ClassParseException, IOException, JSONException {
		return post(URL_DELETE_USER_PROGRAM, new BasicNameValuePair("program_id", programId));
	}

	/** 最新版本: JsonUtil.version / version_flag */
	public String getVersion() throws ClasssException, ClassParseException, IOException {
		return get(URL_VERSION);
	}

	/** 服务器设置: JsonUtil.UpdateInterval, monitorInterval, monitorDuration, enableComment */
	public String getUserData() throws ClasssException, ClassParseException, IOException {
		return get(URL_USER_DATA);
	}
}
