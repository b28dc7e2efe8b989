/*
 * Reads the size of the /data partition through StatFs and converts blocks to MB, in total or
 * still free; each call makes a fresh StatFs, so nothing is cached.
 */
package com.calmevia.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 手机内部存储（/data 分区）的大小，单位 MB
 */
public class StorageUtil {

	private static final long MB = 1024 * 1024;

	public static long getTotalInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// The cast to long comes before the multiply, so 3,000,000 blocks of 4096 bytes give 11718
		// MB instead of overflowing int.
		return (long) stat.getBlockCount() * stat.getBlockSize() / MB;
	}

	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return (long) stat.getAvailableBlocks() * stat.getBlockSize() / MB;
	}
}
