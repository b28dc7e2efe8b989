package com.calmevia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备唯一标识：首次使用时由 ANDROID_ID 生成（取不到或是已知的重复值时随机生成），保存在
 * SharedPreferences 中，之后一直不变（直到应用数据被清除）。
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	/** 部分 2.2 设备共用的 ANDROID_ID */
	private static final String BAD_ANDROID_ID = "9774d56d682e549c";

	private static final Object LOCK = new Object();

	private UUID uuid;

	public DeviceUuidFactory(Context context) {
		synchronized (LOCK) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id != null) {
				uuid = UUID.fromString(id);
			} else {
				uuid = createUuid(context);
				prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
			}
		}
	}

	private static UUID createUuid(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (androidId != null && !"".equals(androidId) && !BAD_ANDROID_ID.equals(androidId)) {
			try {
				return UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return UUID.randomUUID();
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
