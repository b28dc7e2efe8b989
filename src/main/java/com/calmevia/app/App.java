/*
 * Application subclass that holds process-wide session state: the current Format, a check flag and
 * the logged-in User. At process start it initialises Preferences and registers the app with the
 * WeChat SDK, and on terminate it closes the shared CatcheMeDB instance. Login status is derived
 * from the stored credentials rather than from mUser.
 */
package com.calmevia.app;

import android.app.Application;

import com.calmevia.database.CatcheMeDB;
import com.calmevia.database.Preferences;
import com.calmevia.entity.Format;
import com.calmevia.entity.User;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class App extends Application
{

	/**
	 * getInstance returns this statically built object, not the Application instance that onCreate
	 * runs on, so fields set through one are not seen through the other.
	 */
	private static final App mApp = new App();
	private Format format;
	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public static App getInstance()
	{
		return mApp;
	}

	private boolean mIsCheck = false;

	public boolean ismIsCheck()
	{
		return mIsCheck;
	}

	public void setmIsCheck(boolean mIsCheck)
	{
		this.mIsCheck = mIsCheck;
	}

	private User mUser;
	public User getmUser() {
		return mUser;
	}

	public void setmUser(User mUser) {
		this.mUser = mUser;
	}

	/**
	 * The result is true unless the stored name or password equals the empty string;
	 * AutoLoginAsyncTask writes both on a successful auth login. A null from either getter does
	 * not match "" and so counts as logged in.
	 */
	public boolean isLogin()
	{
		if ("".equals(Preferences.getUserName())
				|| "".equals(Preferences.getUserPassword()))
		{
			return false;
		}
		return true;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// isLogin and the login tasks read and write Preferences, so it is set up here before any
		// of them can run.
		Preferences.init(this);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}
	

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		CatcheMeDB.getInstance(this).close();
	}
}
