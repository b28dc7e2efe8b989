/*
 * Turns Wi-Fi on if it is off, then reports to a caller's Handler. doInBackground records whether
 * Wi-Fi was already enabled before asking WifiManager to enable it. onPostExecute runs
 * CheckUseWifiLocationManager's check, then sends a Message whose Bundle holds that flag and the
 * SSIDs of the latest scan results. The flag describes the state before this task ran, not after.
 */
package com.calmevia.asynctask;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calmevia.util.CheckUseWifiLocationManager;

import java.util.ArrayList;
import java.util.List;

public final class OpenWifiAsynTask extends  AsyncTask<Void, Void, String>{


    /**
     * Bundle key for whether Wi-Fi was already on when the task started.
     */
    public static final String WIFI_ENABLED="wifi_enabled";
    
    /**
     * Bundle key for the ArrayList of SSIDs taken from the scan results.
     */
    public static final String WIFI_SSID_LIST="ssid_list";
    
    
    private boolean wifiEnabled;
    
    private Context mContext;
    
    private WifiManager wifiManager;

    private Handler wifiHandler;
    
    public OpenWifiAsynTask(Context context, Handler wifiHandler){
        mContext=context;
        this.wifiHandler=wifiHandler;
       
    }
    
    @Override
    protected String doInBackground(Void... params) {
        wifiManager=((WifiManager)mContext.getSystemService(Context.WIFI_SERVICE));
        if(wifiManager.isWifiEnabled()){
            wifiEnabled=true;
        }else{
            wifiEnabled=false;
            // Enabling is requested here, but the scan list read in onPostExecute may still come
            // back empty.
            wifiManager.setWifiEnabled(true);
        }
        // The returned string only serves to trigger onPostExecute, which ignores it.
        return Context.WIFI_SERVICE;
    }
    
    @Override
    protected void onPostExecute(String result) {
        try{
         CheckUseWifiLocationManager.getInstance().checkSignalCheckIsStartTask(mContext);
         wifiHandler.sendMessage(getWifiMessage(wifiManager));
        }catch(Exception e){
	     	e.printStackTrace();
        }
    }
    
    
    /**
     * Copies the SSID of each scan result in order without removing duplicates, and returns an
     * empty list when there are no results.
     */
    public ArrayList<String> getSSIDS(WifiManager wifiManager) {
        ArrayList<String> list = new ArrayList<String>();
        //获取扫描结果的集合
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults == null || scanResults.size() == 0) {
            return list;
        }
        //遍历所有的SSID存到集合中
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult scanResult = scanResults.get(i);
            String ssid = scanResult.SSID;
            list.add(ssid);
        }


        return list;
    }
    
     /**
      * Builds a plain Message with what 0, so the receiver tells it apart only by reading the two
      * Bundle keys.
      */
     private Message getWifiMessage(WifiManager wifiManager) {
        Message msg = new Message();
        Bundle mBundle = new Bundle();
        // 将数据放入bundle
        mBundle.putBoolean(WIFI_ENABLED, wifiEnabled);
        mBundle.putStringArrayList(WIFI_SSID_LIST, getSSIDS(wifiManager));

        // 将bundle放入msg
        msg.setData(mBundle);

        return msg;
    }

    
    
}
