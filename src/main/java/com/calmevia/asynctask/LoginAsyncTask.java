/*
 * Logs in with the user name and password stored in Preferences while a non-cancelable progress
 * dialog is shown. doInBackground sends the login request and, when the server reports success,
 * also calls UpdateUserDataThread.updateUserData. It then hands the raw answer to onPostExecute,
 * which parses the user, stores it on App and copies its fields into Preferences. The listener is
 * called after every attempt, whatever the outcome, and only then is the dialog dismissed.
 */
package com.calmevia.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calmevia.app.App;
import com.calmevia.database.Preferences;
import com.calmevia.entity.User;
import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;
import com.calmevia.error.HttpError;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.JsonUtil;

import java.io.IOException;

import org.json.JSONException;

public class LoginAsyncTask extends AsyncTask<Void, Void, String>{
	private Activity context;
	private String msg;
	private HttpApiCatchMiV mHttp;
	private ProgressDialog pd;
	private String resultJson;
	private LoginFinishedListener listener;
	private boolean mIsFromLoading;
	
	public interface LoginFinishedListener{
		public void onLoginFinished();
	}
	
	public LoginAsyncTask(Activity context, String msg,LoginFinishedListener l)
	{
		DeviceUuidFactory factory = new DeviceUuidFactory(context);
		String uuid = factory.getDeviceUuid().toString();
		mHttp = new HttpApiCatchMiV(context, uuid);
		
		this.context = context;
		this.msg = msg;
		this.listener = l;
	}
	
	@Override
	protected void onPreExecute() {
		try{
			// ProgressDialog.show needs a live Activity window; any failure here is only printed,
			// so pd can stay null.
			pd = ProgressDialog.show(context,null,msg);
			pd.setCancelable(false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String userName = Preferences.getUserName() ;
		String passWord = Preferences.getUserPassword() ;
		try
		{
			// If login throws, resultJson keeps its initial null, so onPostExecute receives null
			// and skips the profile update.
			resultJson = mHttp.login(userName, passWord);
			if(JsonUtil.result(resultJson))
			{
				UpdateUserDataThread.updateUserData(context);
			}
			
			
		}
		catch(ClassParseException e)
		{
			pd.dismiss();
			HttpError.ToastReason(context, e);
		}catch(ClasssException e){
			HttpError.ToastReason(context, e);
		}catch(IOException e){
			HttpError.ToastReason(context, e);
		}catch(JSONException e){
			HttpError.ToastReason(context, e);
		}
		
		return resultJson;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result means the request failed; the listener below still fires in that case.
		if(result != null){
			try {
				// The success flag is checked again here because doInBackground returns the answer
				// whether or not the login succeeded.
				if(JsonUtil.result(result)){
					// 存储用户登录后服务器回传的用户对象
					User user =JsonUtil.User(result);
					App.getInstance().setmUser(user);
					
					Preferences.putUserType(user.getType());
					Preferences.putNickName(user.getName());
					Preferences.putUserMobile(user.getMobile());
					Preferences.putRealName(user.getRealname());
					Preferences.putUserSex(user.getSex());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		listener.onLoginFinished();
		
		try {
			// The dialog is dismissed only after the listener has returned.
			pd.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
