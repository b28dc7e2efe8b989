/*
 * Requests a token in the background, then on the UI thread decides where the calling activity
 * goes next. With no saved password it starts UpdateUserDataThread, opens the ad screen unless
 * gotoHomeDirect is set, and finishes the activity. Otherwise it starts LoginAsyncTask with itself
 * as listener and does the same navigation only in onLoginFinished.
 */
package com.calmevia.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calmevia.database.Preferences;
import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;
import com.calmevia.error.HttpError;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.R;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.QGUtils;
import com.calmevia.widget.Update;

import java.io.IOException;

import org.json.JSONException;

public final class LoadingAsyncTask extends AsyncTask<Void, Void, String> implements Update.UpdataCancelListener,LoginAsyncTask.LoginFinishedListener {

	private Activity mContext; 
	private ProgressDialog mProgressDialog;
    private HttpApiCatchMiV mHttp;
	private String mResultJson;
	private boolean gotoHomeDirect;
    
	public LoadingAsyncTask(Activity context,boolean gotoHomeDirect) {
		this.mContext = context;
		this.gotoHomeDirect = gotoHomeDirect;
		mHttp = new HttpApiCatchMiV(context, new DeviceUuidFactory(mContext).getDeviceUuid().toString());
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(mContext);
	}
	
	@Override 
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected String doInBackground(Void... params) {
		try {
			// Each failure is reported through HttpError.DialogReason from the background thread,
			// and mResultJson then stays null.
			mResultJson = mHttp.getToken();
		} catch (ClassParseException e) {
			HttpError.DialogReason(mContext, e);
		} catch (ClasssException e) {
			HttpError.DialogReason(mContext, e);
		} catch (IOException e) {
			HttpError.DialogReason(mContext, e);
		} catch (JSONException e) {
			HttpError.DialogReason(mContext, e);
		}
		return mResultJson;
	}

	@Override
	protected void onPostExecute(String result) {
		// The result is not checked, so navigation proceeds even when the token request failed.
		onUpdateFinished();
		try {
			if(null!=mProgressDialog)
				mProgressDialog.cancel();
		} catch (Exception e) {}
		
	}

	@Override
	public void onUpdateFinished() {
		//广告步骤
		if(Preferences.getUserPassword().equals("")){
			new UpdateUserDataThread(mContext).start();
			if(!gotoHomeDirect){
				QGUtils.jumpToAdActivity(mContext);
			}
			mContext.finish();
		}else{
			// Passing this as the listener makes LoginAsyncTask call onLoginFinished, which
			// finishes the activity.
			new LoginAsyncTask(mContext,mContext.getString(R.string.loading),this).execute();
		}
	}

	@Override
	public void onLoginFinished() {
		if(!gotoHomeDirect){
			QGUtils.jumpToAdActivity(mContext);
		}
		mContext.finish();
	}
	
}
