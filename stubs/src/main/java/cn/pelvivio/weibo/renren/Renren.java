// Stand-in for the Renren SDK (cn.pelvivio.weibo.renren.Renren): no renren.com. authorize()
// completes at once for the stand-in account below (a test may change it first): the listener's
// onComplete gets a Bundle with access_token, expires_in, uid, name and headurl.
package cn.pelvivio.weibo.renren;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Renren implements Parcelable {

	/** The stand-in account. */
	public static long stubUid = 600000001L;
	public static String stubAccessToken = "stubRenrenAccessToken";
	public static String stubExpiresIn = "2592000";
	public static String stubName = "人人测试用户";
	public static String stubHeadUrl = "http://127.0.0.1/renren/head.jpg";

	private String apiKey;
	private String secret;
	private String appId;
	private String accessToken = "";

	public Renren(String apiKey, String secret, String appId, Context context) {
		this.apiKey = apiKey;
		this.secret = secret;
		this.appId = appId;
	}

	public void authorize(Activity activity, RenrenAuthListener listener) {
		accessToken = stubAccessToken;
		Bundle values = new Bundle();
		values.putString("access_token", stubAccessToken);
		values.putString("expires_in", stubExpiresIn);
		values.putString("uid", String.valueOf(stubUid));
		values.putString("name", stubName);
		values.putString("headurl", stubHeadUrl);
		listener.onComplete(values);
	}

	public void logout(Context context) {
		accessToken = "";
	}

	boolean isAuthorized() {
		return stubAccessToken.equals(accessToken);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(apiKey);
		dest.writeString(secret);
		dest.writeString(appId);
		dest.writeString(accessToken);
	}

	public static final Parcelable.Creator<Renren> CREATOR = new Parcelable.Creator<Renren>() {
		@Override
		public Renren createFromParcel(Parcel in) {
			Renren renren = new Renren(in.readString(), in.readString(), in.readString(), null);
			renren.accessToken = in.readString();
			return renren;
		}

		@Override
		public Renren[] newArray(int size) {
			return new Renren[size];
		}
	};
}
