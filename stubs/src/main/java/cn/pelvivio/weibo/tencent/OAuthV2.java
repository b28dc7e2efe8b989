// Stand-in for the Tencent weibo SDK (cn.pelvivio.weibo.tencent.OAuthV2): the OAuth 2 state of a
// Tencent weibo login. The authorise page (OAuthV2AuthorizeWebView) calls authorize(), which
// completes at once for the stand-in account below (a test may change it first).
package cn.pelvivio.weibo.tencent;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The stand-in account. */
	public static String stubOpenid = "B1A2C3D4E5F60718293A4B5C6D7E8F90";
	public static String stubAccessToken = "stubTencentAccessToken";
	public static String stubExpiresIn = "604800";
	public static String stubName = "calmevia_qq";
	public static String stubNick = "腾讯测试用户";
	public static String stubHead = "http://127.0.0.1/tencent/head";

	private String redirectUri;
	private String clientId = "";
	private String clientSecret = "";
	private String accessToken = "";
	private String expiresIn = "";
	private int status = 1;

	public OAuthV2(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	/** Authorises at once: the stand-in account's token and expiry; status 0 (success). */
	public void authorize() {
		accessToken = stubAccessToken;
		expiresIn = stubExpiresIn;
		status = 0;
	}

	/** 0: authorised; 1: not (yet) authorised. */
	public int getStatus() {
		return status;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}
}
