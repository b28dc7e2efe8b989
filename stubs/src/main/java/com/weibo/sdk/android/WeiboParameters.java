// Stand-in for the Sina weibo SDK (com.weibo.sdk.android.WeiboParameters): the parameters of an
// API request, in the order added.
package com.weibo.sdk.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		mParams.put(key, value);
	}

	/** The value of key, or null. */
	public String getValue(String key) {
		return mParams.get(key);
	}

	@Override
	public String toString() {
		return mParams.toString();
	}
}
