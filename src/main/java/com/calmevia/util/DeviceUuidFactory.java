/*
 * Gives the device one UUID that survives restarts. The constructor reads it from the device_id
 * preferences file or, on first use, makes one and saves it; getDeviceUuid returns that cached
 * value.
 */
package com.calmevia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备唯一标识：首次使用时由 ANDROID_ID 生成（取不到时随机生成），保存在
 * SharedPreferences 中，之后一直不变（直到应用数据被清除）。
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id != null) {
			// UUID.fromString throws IllegalArgumentException if the stored text is not a UUID, so
			// anything written under this key must come from uuid.toString().
			uuid = UUID.fromString(id);
		} else {
			uuid = createUuid(context);
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	private static UUID createUuid(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (androidId != null && !"".equals(androidId)) {
			try {
				// nameUUIDFromBytes hashes the bytes, so the same ANDROID_ID always yields the
				// same UUID. A missing or empty id, or an encoding failure, falls back to a random
				// one.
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
