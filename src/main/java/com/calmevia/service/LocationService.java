package com.calmevia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import cn.pelvivio.common.utils.Utils;

import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.JsonUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 获取地理位置
 *
 */
public class LocationService extends Service {
	public static final String LOG_TAG = "Location Service";
	
	public static boolean mCanceled = false;
	private static TimerTask mTimerTask;

	private String lowName;
	private String highName;
	private Context mContext;
	private final Timer mTimer = new Timer();
	public static LocationManager locMgr;

	public static final String LOCATION_RESULT = "locationResult";
	public static final String LOCATION_ERROR = "error";
	public static final String LOCATION_FAILED = "faild";
	public static final String LOCATION_SUCCESS = "success";
	public static final String LOCATION_LAT = "lat";
	public static final String LOCATION_LNG = "lng";
	public static final String LOACTION_SERVICE = "LoactionService";

	/*
	 * "bearing" :"北偏东角度", "accuracy" :"精度,米为单位", "provider" :"获取到gps" 或者
	 * "网络" "fixTime" :"修复时间" "allProviderDisabled" :"true表示代表了网络和定位均不可用"
	 */
	public static final String LOCATION_BEARING = "bearing";
	public static final String LOCATION_ACCURACY = "accuracy";
	public static final String LOCATION_PROVIDER = "provider";
	public static final String LOCATION_FIXTIME = "fixTime";
	public static final String LOCATION_ALLPROVIDERDISABLED = "allProviderDisabled";

	public static final String LOCATION_BEARING_MANUAL = "bearing_manual";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getBaseContext();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		mContext = getBaseContext();
		mCanceled = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    mContext = getBaseContext();
		locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only cached fixes are read and no new fix is requested. GPS is preferred; the network
		// fix is used only when there is no GPS fix.
		Location locGPS = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location locNetwork = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		double lat = 0.0, lng = 0.0;
		if (locGPS != null) {
			lat = locGPS.getLatitude();
			lng = locGPS.getLongitude();
		} else if (locNetwork != null) {
			lat = locNetwork.getLatitude();
			lng = locNetwork.getLongitude();
		}
		// Zero is treated as "no location", so a real fix with latitude or longitude exactly 0 is
		// also skipped and the service stops.
		if (lat != 0 && lng != 0) {
			new Thread(new GPSRunnable(mContext, lat, lng)).start();
		} else {
			stopSelf();
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * GPS请求
	 */
	public class GPSRunnable implements Runnable {
		private String resultJson = "";

		/**
		 * pelvivio http api
		 */
		private HttpApiCatchMiV http = null;

		/**
		 * context
		 */
		private Context ctx;

		private double lat;

		private double lng;

		/**
		 * constructor
		 */
		public GPSRunnable(Context ctx, double lat, double lng) {
			this.ctx = ctx;
			this.lat = lat;
			this.lng = lng;
			http = new HttpApiCatchMiV(ctx, new DeviceUuidFactory(ctx.getApplicationContext()).getDeviceUuid().toString());
		}

		@Override
		public void run() {
			try {
				// 未连接网络
				if (!Utils.isNetWorkExist(ctx))
					return;
				try {
					// A token is requested first; when it is null, the location is not sent.
					resultJson = http.getToken();
					if (resultJson == null) {
						Log.d(LOG_TAG, "wrong token...");
					} else {
						// Double.toString gives "31.2304" for 31.2304, but small magnitudes switch
						// to exponent form, e.g. 0.0001 becomes "1.0E-4".
						resultJson = http.location(Double.toString(lat), Double.toString(lng));
						if(resultJson != null) {
							JsonUtil.result(resultJson);
						}							
					}
				} catch (ClassParseException e) {
					e.printStackTrace();
				} catch (ClasssException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Also runs after the early return on no network, so the service stops whether the
				// upload succeeded, failed or never started.
				stopSelf();
			}
		}
	}
}
