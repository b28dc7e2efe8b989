/*
 * Refreshes the cached home background image, then always signals the Handler with an empty
 * message 0. It fetches a JSON description holding a timestamp and image URLs. When the stored
 * timestamp is non-zero, matches the fetched one, and the cached file exists, nothing is
 * downloaded. Otherwise it picks the first non-empty URL among three keys: the screen's
 * width-by-height string, the screen density, then "android_default". It saves the image as
 * "home_bg" and stores the new timestamp only when a bitmap came back.
 */
package com.calmevia.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import cn.pelvivio.common.utils.Utils;

import com.calmevia.constants.Constants;
import com.calmevia.database.Preferences;
import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.ImageUtil;
import com.calmevia.util.QGUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHomeBgRunnable implements Runnable {

	private Context mContext;
	private HttpApiCatchMiV mHttp;
	private AsyncImageLoader mImageLoader;
	private String resultJson = "";
	private Handler mHandler;
	
	public UpdateHomeBgRunnable(Context ctx, Handler handler) {
		super();
		this.mContext = ctx;
		mHttp = new HttpApiCatchMiV(mContext, new DeviceUuidFactory(ctx
				.getApplicationContext()).getDeviceUuid().toString());
		mImageLoader = new AsyncImageLoader(mContext);
		mHandler = handler;		
	}

	@Override
	public void run() {
		try
		{
			if (!Utils.isNetWorkExist(mContext)) {
				return;
			}
			try {
				resultJson = mHttp.getHomeBg();
				if (resultJson == null || "".equals(resultJson)) {
					return;
				}
				JSONObject jsonObject = new JSONObject(resultJson);
				// A missing timestamp reads as 0, and 0 never counts as up to date, so in that
				// case the image is fetched on every run.
				long timestamp = jsonObject.optLong("timestamp", 0);
				boolean fileExist = new File(Constants.SDPATH
						+ ImageUtil.md52("home_bg")).exists();
				// 时间戳相同且文件已存在时无需更新
				if ((Preferences.getHomeBgCacheTimeStamp() == timestamp)
						&& (Preferences.getHomeBgCacheTimeStamp() != 0)
						&& fileExist) {
					if (!new File(Constants.SDPATH).exists()) {
						return;
					}
					Log.d("CacheUpdateService", "needn't update home bg");
				} else {
					Log.d("CacheUpdateService", "update home bg start");
					// case1：之前已经下载过版本号不相同
					// case2:之前没有下载
					int density = QGUtils.getScreenDensity(mContext);
					String wxh = QGUtils.getScreenWidthxHeight(mContext);
					// The resolution-specific URL wins over the density-specific one, which wins
					// over the default.
					String imageUrlResolution = jsonObject.optString(wxh, "");
					String imageUrlDensity = jsonObject.optString(Integer
							.toString(density), "");
					String imageDefault = jsonObject.optString(
							"android_default", "");
					Bitmap bm = null;
					if (imageUrlResolution != null
							&& !"".equals(imageUrlResolution)) {
						bm = ImageUtil.downloadImage(mContext,
								imageUrlResolution, "home_bg");
					} else if (imageUrlDensity != null
							&& !"".equals(imageUrlDensity)) {
						bm = ImageUtil.downloadImage(mContext, imageUrlDensity,
								"home_bg");
					} else if (imageDefault != null
							&& !"".equals(imageDefault)) {
						bm = ImageUtil.downloadImage(mContext, imageDefault,
								"home_bg");
					}
					if (bm != null) {
						// A failed download leaves the old timestamp in place, so the next run
						// tries again.
						Preferences.putHomeBgCacheTimeStamp(timestamp);
					}
					Log.d("CacheUpdateService", "update home bg end");
				}
			} catch (ClassParseException e) {
				e.printStackTrace();
			} catch (ClasssException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Sent in finally so the Handler hears back on every path, including the early returns
			// for no network or an empty answer.
			mHandler.sendEmptyMessage(0);
		}
	}

}
