/*
 * Launch screen that decides how cached data is prepared before moving on. It builds the HTTP
 * helper from a device UUID, saves that UUID as the user name when none is stored, and registers
 * receivers for the sync start and finish broadcasts. On a first run or a zero cache timestamp,
 * when the catchmedb asset exists, it runs the asset-to-database task. Otherwise it schedules the
 * cache update service when online and opens the ad screen. Sync broadcasts then start
 * LoadingAsyncTask, with at most one running at a time, and both receivers are unregistered in
 * onDestroy.
 */
package com.calmevia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.InstrumentedActivity;
import cn.pelvivio.common.ActivityTaskManager;
import cn.pelvivio.common.utils.Utils;

import com.calmevia.asynctask.FirstinitDataBaseFromAssetAsynTask;
import com.calmevia.asynctask.LoadingAsyncTask;
import com.calmevia.database.Preferences;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.service.CacheUpdateService;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.QGUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.io.InputStream;

public class LoadingActivity extends InstrumentedActivity{
	
	private static final String LOG_TAG = "LoadingActivity";
	
	private Context mContext;
	private HttpApiCatchMiV mHttp;
	
	private LoadingAsyncTask mLoadingTask;
	
	/**
	 * Set to true only on the online branch of initData, and passed to every LoadingAsyncTask
	 * created after that.
	 */
	private boolean gotoHomeDirect = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ActivityTaskManager.getInstance().putActivity(getClass().getName(), this);
		MobclickAgent.onError(this);//友盟bug收集
		UmengUpdateAgent.update(this); // 友盟升级
		setContentView(R.layout.loading);
		initData();
	}
	
	private void initData(){
		// The same UUID string is used as the HTTP helper's identity and as the fallback user name
		// below.
		String deviceId =new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();
		mHttp = new HttpApiCatchMiV(this,deviceId);
		
		//注册广播
		IntentFilter filter = new IntentFilter("broad_sync_finished");
		// Both registrations here are undone in onDestroy, so each instance registers exactly
		// once.
		registerReceiver(syncFinishReceiver, filter);
		IntentFilter filterStart = new IntentFilter("broad_sync_start");
		registerReceiver(syncStartReceiver, filterStart);
		
		if("".equals(Preferences.getUserName())){
			Preferences.putUserName(deviceId);
		}
		
		//判断是否初次打开程序
		if((Preferences.getIsFirst()||Preferences.getCacheTimeStamp()==0L)&& checkCachmeDBExistsInAsset()){
			FirstinitDataBaseFromAssetAsynTask mAsyncTask = new FirstinitDataBaseFromAssetAsynTask(this);
			mAsyncTask.execute();
		}else{
			if(Utils.isNetWorkExist(mContext)){
				CacheUpdateService.scheduleUpdateService(mContext,"loading"); //缓存更新服务
				gotoHomeDirect = true;
				// A zero delay still runs the jump after onCreate returns. Unlike the offline
				// branch, this activity is not finished, so its receivers stay registered and can
				// react to sync broadcasts.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						QGUtils.jumpToAdActivity(LoadingActivity.this); // 前往广告页
					}
				}, 0);
			}else{
				QGUtils.jumpToAdActivity(LoadingActivity.this);
				finish();
			}
			
		}
	}
	
	private boolean checkCachmeDBExistsInAsset() {
		boolean existsInAsset = false;
		String fileName = "catchmedb";
		InputStream is = null;
		
		try {
			is = mContext.getResources().getAssets().open(fileName);
			if(is != null){
				existsInAsset = true;
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return existsInAsset;
	}
	
	private void initAndExecuteLoadingAsyncTask(){
		// This is true when there is no task or the last one is not running. Because an AsyncTask
		// can execute only once, a fresh one is created, and a second broadcast arriving mid-run
		// starts nothing.
		if(mLoadingTask==null || (mLoadingTask!= null && mLoadingTask.getStatus() != AsyncTask.Status.RUNNING)){
			mLoadingTask = new LoadingAsyncTask(this,gotoHomeDirect);
			mLoadingTask.execute();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(syncFinishReceiver);
		unregisterReceiver(syncStartReceiver);
	}
	
	
	/**
	 * 更新首页缓存完毕广播
	 */
	private BroadcastReceiver syncFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A zero timestamp after a sync finishes means no cache was written, so the user sees
			// a network-error dialog instead of the loading task.
			if (Preferences.getCacheTimeStamp()==0L) {
				QGUtils.showMyDialog(LoadingActivity.this, "", getString(R.string.network_error_again), getString(R.string.sure),null);
			}else{
				initAndExecuteLoadingAsyncTask();
			}
		}
	};
	
	/**
	 * 更新首页缓存开始
	 */
	private BroadcastReceiver syncStartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The loading task is started as soon as a sync begins, not only when it ends.
			initAndExecuteLoadingAsyncTask();
		}
	};
	
	
	
}
