// Stand-in for the Sina weibo SDK (com.weibo.sdk.android.Oauth2AccessToken): an access token and
// the time (ms) it expires at; expires_in is in seconds from now, as the API gives it.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String mAccessToken = "";
	private long mExpiresTime = 0;

	public Oauth2AccessToken() {
	}

	public Oauth2AccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		setExpiresIn(expiresIn);
	}

	/** A token is valid while it is not empty and not expired (0: never expires). */
	public boolean isSessionValid() {
		return mAccessToken != null && mAccessToken.length() > 0
				&& (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
	}

	public String getToken() {
		return mAccessToken;
	}

	public void setToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}

	private void setExpiresIn(String expiresIn) {
		if (expiresIn != null && expiresIn.length() > 0 && !expiresIn.equals("0")) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}
}
