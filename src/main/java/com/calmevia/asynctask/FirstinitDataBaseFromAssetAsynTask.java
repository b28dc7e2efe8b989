/*
 * Turns Wi-Fi on in the background if it is off, then prints the manager's scan results on the UI
 * thread.
 */
package com.calmevia.asynctask;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

public final class FirstinitDataBaseFromAssetAsynTask extends AsyncTask<Void, Void, String> {

	private Activity mContext; 
	private WifiManager wifiManager;
    
	public FirstinitDataBaseFromAssetAsynTask(Activity context) {
		mContext = context;
	}
	
	@Override
	protected String doInBackground(Void ... params) {
		
		// Stored in a field because onPostExecute reuses it; it is set only after doInBackground
		// has run.
		wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	    if (!wifiManager.isWifiEnabled())
	    {
	    	wifiManager.setWifiEnabled(true);
	    }
		
		return "true";
	}

	@Override
	protected void onPostExecute(String result) {
		System.out.println("scanListsize=="+wifiManager.getScanResults());
	}
	
}
