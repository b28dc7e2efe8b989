/*
 * Logs the user out by sending a logout request in the background, then clears the locally stored
 * session whatever the server answered. Before the request it picks the GUID to keep: it reuses
 * the stored one, or creates a new one when none is stored. After the wipe it writes that GUID
 * back, so the GUID survives the wipe. onPostExecute resets the user on App and blanks the
 * profile, password and OAuth fields in Preferences. It also empties token keys in other
 * shared-preference files, then dismisses the dialog and finishes the calling Activity.
 */
package com.calmevia.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.calmevia.app.App;
import com.calmevia.database.Preferences;
import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;
import com.calmevia.error.HttpError;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.AccessTokenKeeper;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.QGUtils;

import java.io.IOException;

import org.json.JSONException;

public class LoginOutAsyncTask extends AsyncTask<Void, Void, String> {
	private Activity context;
	private String msg;
	private HttpApiCatchMiV http;
	private ProgressDialog pd;
	private String resultJson;
	private String guid;

	public LoginOutAsyncTask(Activity context, String msg) {
		DeviceUuidFactory factory = new DeviceUuidFactory(context);
		String uuid = factory.getDeviceUuid().toString();
		http = new HttpApiCatchMiV(context, uuid);

		this.context = context;
		this.msg = msg;

		try {
			// Looper.prepare throws if the calling thread already has a Looper, as the main thread
			// does; that exception is only printed.
			Looper.prepare();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		try {
			if (pd == null) {
				pd = new ProgressDialog(context);
				pd.setMessage(msg);
				pd.setCancelable(false);
			}
			if (!pd.isShowing())
				pd.show();
		} catch (Exception ex) {
            ex.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		// The GUID is chosen here on the worker thread but only stored in onPostExecute.
		guid = Preferences.getGUID();
		if (TextUtils.isEmpty(guid)) {
			guid = QGUtils.createGUID();
		}
		try {
			// The answer is never inspected; onPostExecute clears local state even when this
			// throws and resultJson stays null.
			resultJson = http.loginout();
		}
		catch (ClassParseException e) {
			HttpError.ToastReason(context, e);
			pd.dismiss();
		}
		catch (ClasssException e) {
			HttpError.ToastReason(context, e);
			pd.dismiss();
		}
		catch (IOException e) {
			HttpError.ToastReason(context, e);
			pd.dismiss();
		}
		catch (JSONException e){
			e.printStackTrace();
			pd.dismiss();
		}
		return resultJson;
	}

	@Override
	protected void onPostExecute(String result) {
		try
		{
			// Clearing runs regardless of the result, so a failed logout request still logs the
			// user out locally.
			App.getInstance().setmUser(null);
			
			Preferences.putUMengNickName("");
			Preferences.putUserName("");
			Preferences.putUserPassword("");
			
			// Writes back the GUID chosen in doInBackground so it is not lost along with the
			// blanked fields.
			Preferences.putGUID(guid);

			Preferences.putUserType("");
			Preferences.putNickName("");
			Preferences.putUserMobile("");
			Preferences.putRealName("");
			Preferences.putUserSex("");

			Preferences.putOAuthToken("");
			// The expire time is numeric, so it is reset to 0 rather than to an empty string.
			Preferences.putExpireTime(0);
			Preferences.putAuthProvider("");
			Preferences.putAuthAccessHeadUrl("");

			// 清除第三方登录的认证信息
			SharedPreferences sp = context.getSharedPreferences(
					"sp_sina", 0);
			SharedPreferences.Editor mEditor = sp.edit();
			mEditor.putString("oauth_token","");
			mEditor.putString("expiretime","");
			// commit writes synchronously and returns whether it succeeded; that return value is
			// ignored.
			mEditor.commit();
			AccessTokenKeeper.clear(context);

			SharedPreferences sp2 = context.getSharedPreferences(
					"sp_sina", 0);
			SharedPreferences.Editor mEditor2 = sp2.edit();
			mEditor2.putString(
					"oauth_token", "");
			mEditor2.putString(
					"expiretime","");
			mEditor2.commit();

			SharedPreferences sp3 = context.getSharedPreferences(
					"sp_sina", 0);
			SharedPreferences.Editor mEditor3 = sp3.edit();
			mEditor3.putString(
					"oauth_token", "");
			mEditor3.putString(
					"expiretime","");
			mEditor3.commit();

			SharedPreferences mSharedPreferences = context.getSharedPreferences(
					"renren_sdk_config", 0);
			SharedPreferences.Editor mEditor4 = mSharedPreferences.edit();
			// These six session keys are removed outright rather than blanked, so later reads see
			// them as absent.
			mEditor4.remove("renren_sdk_config_prop_session_key");
			mEditor4.remove("renren_sdk_config_prop_session_secret");
			mEditor4.remove("renren_sdk_config_prop_user_id");
			mEditor4.remove("renren_sdk_config_prop_expire_secends");
			mEditor4.remove("renren_sdk_config_prop_session_create_time");
			mEditor4.remove("renren_sdk_config_prop_access_token");
			mEditor4.commit();

			// 关闭进度框并结束当前Activity
			try {
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Finishing the Activity sits inside the outer try, so if any earlier step throws, the
			// rest of the wipe is skipped and the Activity stays open.
			context.finish();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	public interface CompleteListener {
		public void launch();
	}
}
