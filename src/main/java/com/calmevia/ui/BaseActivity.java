package com.calmevia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Window;

import cn.pelvivio.common.ActivityTaskManager;
import cn.pelvivio.common.utils.Utils;

import com.calmevia.constants.Constants;
import com.calmevia.service.SignalCheckService;
import com.calmevia.util.ShakeManager;

public class BaseActivity extends Activity {
	public Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, so subclasses call super.onCreate
		// before setting their layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		ActivityTaskManager.getInstance().putActivity(getClass().getName(), this);
		// Set here too, so a screen's onCreate already uses this app's folder.
		initSdPath();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			finishActivity();
		}
		// Returning false leaves Back unconsumed, so the default handling still runs after finish.
		return false;
	}
	
	public void finishActivity() {
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!Utils.isServiceRunning(mContext, SignalCheckService.class.getName())){
			//开启网络信号检测服务
			startService(new Intent(mContext, SignalCheckService.class));
		}
		initSdPath();
		ShakeManager.getInstance().setIsCanShake(mContext);
	}

	private void initSdPath() {
		// SDPATH is reset on every resume: external "/calmevia/" when mounted, otherwise the cache
		// dir. It always ends with "/" so file names can be appended. Any storage error falls back
		// to the cache dir.
		try {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Constants.SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/calmevia/";
			}else {
				Constants.SDPATH = getCacheDir().getAbsolutePath()+"/";
			}
		} catch (Exception e) {
			Constants.SDPATH = getCacheDir().getAbsolutePath()+"/";
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ShakeManager.getInstance().setIsCanShake(mContext);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finishActivity();
	}
	
}
