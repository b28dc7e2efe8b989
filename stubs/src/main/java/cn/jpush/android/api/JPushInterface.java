// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): the intent actions and extras of
// the push broadcasts, with the SDK's values; init and alias calls reach no push service. A push
// message reaches the app as a broadcast of these actions (see com.calmevia.receiver.MyPushReceiver).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";

	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	/**
	 * Does nothing in this stub, unlike the JPush SDK, where it turns the SDK's debug logging on
	 * or off.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/** Answers success (0) at once. */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}
