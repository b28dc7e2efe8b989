// Stand-in for the Sina weibo SDK's Oauth2AccessTokenHeader (placed in the app's package): makes the
// "Authorization" header that carries an OAuth2 access token.
package com.calmevia.util;

import com.weibo.sdk.android.Oauth2AccessToken;

public class Oauth2AccessTokenHeader {

	public String getWeiboAuthHeader(Oauth2AccessToken token) {
		return "OAuth2 " + token.getToken();
	}
}
