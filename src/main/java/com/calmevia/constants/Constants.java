/*
 * Holds app-wide values in static fields. The mutable ones are the base URL, cache path, token and
 * screen size; the final ones are the cinema signal tables, interactivity status strings, a shake
 * delay and weibo app keys.
 */
package com.calmevia.constants;

/**
 * App-wide settings and shared values. SDPATH, the screen size and access_token are changed at
 * run time; the rest are fixed.
 */
public class Constants {

	/**
	 * The backend's base URL, ending in "/". Loopback by default; tests and the start point it at
	 * the backend they use.
	 */
	public static String API_BASE_URL = "http://127.0.0.1:8080/";

	/**
	 * Cache directory for images and pages, ending in "/". BaseActivity sets it in onCreate and
	 * again on every resume; until then it is a folder under java.io.tmpdir (the app's cache dir
	 * on a device).
	 */
	public static String SDPATH = System.getProperty("java.io.tmpdir") + "/calmevia/";

	/** 用户头像临时文件 */
	public static String SD_HEAD = SDPATH + "head.jpg";

	/** 服务器下发的access_token (JsonUtil.Token 写入) */
	public static String access_token = "";

	/** 屏幕宽高, MainActivity 设置 */
	public static int SCREEN_WIDTH = 480;
	/**
	 * Stays 800 until MainActivity sets the real height, so code that runs earlier sees the 480 by
	 * 800 defaults.
	 */
	public static int SCREEN_HEIGHT = 800;

	/** 摇一摇提示图片消失的延时(毫秒) */
	public static final long SHAKE_DELAY_DISAPPEAR = 3000;

	/**
	 * Cinema signals: index i of the three arrays describe the same cinema. A Wi-Fi SSID found in
	 * movieWifiSSIDArray stands for the signal id at the same index, and movieCodeArray holds the
	 * "id_HARD" codes that open the shake game.
	 */
	public static final int[] movieKukidArray = { 9001, 9002, 9003 };
	/**
	 * Lookup works by index: an SSID found at index 1 maps to signal id 9002 and code "9002_HARD".
	 * The three arrays must keep the same length and order.
	 */
	public static final String[] movieWifiSSIDArray = { "calmevia-cinema-1", "calmevia-cinema-2",
			"calmevia-cinema-3" };
	public static final String[] movieCodeArray = { "9001_HARD", "9002_HARD", "9003_HARD" };

	/** 用户互动状态 (user_program.interactivity_status) */
	public static final String USER_INTERACTIVITY_STATUS_AWARD = "award";// 中奖
	public static final String USER_INTERACTIVITY_STATUS_DELIVER = "deliver";// 已领奖
	public static final String USER_INTERACTIVITY_STATUS_COMMIT = "commit";// 已参与
	public static final String USER_INTERACTIVITY_STATUS_EXPIRED = "expired";// 已过期
	public static final String USER_INTERACTIVITY_STATUS_DETECTED = "detected";// 已检测到

	/** 新浪微博 */
	public static final String SINA_APP_KEY = "1000000001";
	public static final String SINA_APP_SECRET = "calmevia-sina-app-secret";
}
