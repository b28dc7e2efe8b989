/*
 * Each helper is static and independent; the only state they touch lives in Preferences, DbHelper
 * and Android system services. checkSetNotifyOrToast combines isAppVisible with either a toast or
 * a notification. notifyStatusChanged pairs with receivers that filter on ACTION_STATUS_CHANGED.
 */
package com.calmevia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.pelvivio.common.utils.Utils;

import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.ProgramModel;
import com.calmevia.ui.AdActivity;
import com.calmevia.ui.LoadingActivity;
import com.calmevia.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 公共工具方法
 */
public class QGUtils {

	private static final String LOG_TAG = "QGUtils";

	/** 互动状态改变的广播，UserProgramListActivity 收到后刷新列表 */
	public static final String ACTION_STATUS_CHANGED = "broad_interactive_status_data_changed";

	/** 网格控件的列数 */
	private static final int GRID_COLUMNS = 2;

	/** 手机号码：1开头的11位数字 */
	private static final Pattern CELLPHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static void logd(String tag, String msg) {
		// "" + msg makes a null message print as "null" instead of passing null to Log.d.
		Log.d(tag, "" + msg);
	}

	/** 前往广告页 */
	public static void jumpToAdActivity(Context ctx) {
		Intent it = new Intent(ctx, AdActivity.class);
		// Starting an Activity from a non-Activity context such as a Service or the Application
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (!(ctx instanceof Activity)) {
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(it);
	}

	/**
	 * 只有确定按钮的对话框，title 为空时不显示标题。listener 可以为 null。
	 */
	public static void showMyDialog(Context ctx, String title, String msg,
			String okText, final DialogOkListener listener) {
		// Passes null as cancelText, so only the OK button is added.
		showMyDialog(ctx, title, msg, okText, null, listener);
	}

	/**
	 * 确定/取消对话框。点击确定时回调 listener.onOk()，取消只关闭对话框；cancelText 为 null 时没有取消按钮。
	 */
	public static void showMyDialog(Context ctx, String title, String msg,
			String okText, String cancelText, final DialogOkListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (title != null && !"".equals(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes before onOk runs, so the listener is free to open another
				// dialog.
				dialog.dismiss();
				if (listener != null) {
					listener.onOk();
				}
			}
		});
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.show();
	}

	/**
	 * 应用是否在前台：本应用进程的重要性为 FOREGROUND
	 */
	public static boolean isAppVisible(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// A null list is read as not visible.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = ctx.getPackageName();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Matches only the process named exactly like the package, so a separate ":name"
			// process never counts, and the first match decides.
			if (packageName.equals(info.processName)) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * 栈顶的 Activity 是否是 className（完整类名）
	 */
	@SuppressWarnings("deprecation")
	public static boolean isTopActivity(Context ctx, String className) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the most recent task, and the name compared is fully qualified, e.g.
		// com.calmevia.ui.AdActivity.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return className.equals(tasks.get(0).topActivity.getClassName());
		}
		return false;
	}

	/**
	 * 是否有网络
	 */
	public static boolean checkNetwork(Context ctx) {
		return Utils.isNetWorkExist(ctx);
	}

	/**
	 * 当前网络是否是中国移动的 cmwap 接入点（需经 10.0.0.172 代理）
	 */
	public static boolean isCMWAP(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Wi-Fi and no connection both return false before the APN is checked. A null getExtraInfo
		// makes equalsIgnoreCase return false.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		return "cmwap".equalsIgnoreCase(info.getExtraInfo());
	}

	/**
	 * 发送互动状态改变的广播
	 */
	public static void notifyStatusChanged(Context ctx) {
		// An implicit broadcast carrying only the action, so receivers get no extras.
		ctx.sendBroadcast(new Intent(ACTION_STATUS_CHANGED));
	}

	/**
	 * 以当前用户名作为推送别名
	 */
	public static void setPushAlias(Context ctx) {
		// The user name is read at call time, so the alias is whatever Preferences holds then; the
		// callback only logs the result code and nothing is retried.
		final String alias = Preferences.getUserName();
		JPushInterface.setAlias(ctx, alias, new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String a, Set<String> tags) {
				logd(LOG_TAG, "set alias " + a + " result: " + responseCode);
			}
		});
	}

	/**
	 * 收到信号后的提示：应用在前台时 Toast，在后台时发通知（点开进入应用）。msg 为空时用默认文字。
	 */
	@SuppressWarnings("deprecation")
	public static void checkSetNotifyOrToast(Context ctx, String msg) {
		// A null or "" msg shows R.string.signal_arrived_toast_txt; any other text is shown as
		// given, in both the toast and the notification body.
		String text = (msg == null || "".equals(msg)) ? ctx.getString(R.string.signal_arrived_toast_txt) : msg;
		if (isAppVisible(ctx)) {
			ToastUtil.showToast(ctx, text);
			return;
		}
		Intent it = new Intent(ctx, LoadingActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all these
		// notifications, and each tap opens LoadingActivity in a new task.
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(ctx)
				.setSmallIcon(R.drawable.icon)
				.setTicker(ctx.getString(R.string.signal_arrived_notify_txt))
				.setContentTitle(ctx.getString(R.string.signal_arrived_notify_txt))
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setWhen(System.currentTimeMillis())
				.build();
		// The counter is bumped and saved before notify, so each notification gets a new id and
		// earlier ones are not replaced: a stored 4 gives id 5 and stores 5.
		int id = Preferences.getNotifyId() + 1;
		Preferences.putNotifyId(id);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);
	}

	/**
	 * 播放提示音（res/raw），播完释放
	 */
	public static void playInteractiveVoice(Context ctx, int rawId) {
		try {
			// The application context keeps the player from holding an Activity; create returns
			// null when the resource cannot be prepared.
			MediaPlayer mp = MediaPlayer.create(ctx.getApplicationContext(), rawId);
			if (mp == null) {
				return;
			}
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					// Releasing on completion frees the player, since nothing else keeps a
					// reference to it.
					player.release();
				}
			});
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 本地节目需要更新：没有保存节目全部内容（program_cache_url_full 为空），与 ProgramTable.needUpdate 一致
	 */
	public static boolean isProgramNeedUpdate(ProgramModel pm) {
		// A null model counts as needing an update.
		return pm == null || pm.getProgramCacheUrlFull() == null
				|| "".equals(pm.getProgramCacheUrlFull());
	}

	/**
	 * 节目是否没有投稿
	 */
	public static boolean checkProgramEntrySizeIsZero(ProgramModel pm, Context ctx) {
		// pm must be non-null, and all entries are loaded just to compare their count with 0.
		return DbHelper.getEntriesByProgramId(ctx, pm.getProgramId()).size() == 0;
	}

	/** 网格的行数（每行 GRID_COLUMNS 个） */
	public static int getGridViewHeight(List<?> list) {
		// Ceiling division gives rows, not pixels: 5 items make (5+1)/2 = 3, 4 make 2 and 0 make
		// 0.
		return (list.size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
	}

	/** 列表的行数 */
	public static int getListViewHeight(List<?> list) {
		return list.size();
	}

	/** 光标移到输入框文字末尾 */
	public static void setSpannableSelection(EditText et) {
		Editable text = et.getText();
		Selection.setSelection(text, text.length());
	}

	/**
	 * 日期格式转换，例如 "yyyy-MM-dd HH:mm:ss" 转为 "MM-dd HH:mm"。解析失败时原样返回。
	 */
	public static String translateDatePattern(String date, String fromPattern, String toPattern) {
		try {
			// Both formats use the default locale and are built on each call. Only ParseException
			// is caught, so a null date or an invalid pattern still throws.
			return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date));
		} catch (ParseException e) {
			logd(LOG_TAG, "unparseable date: " + date);
			return date;
		}
	}

	/**
	 * 当前时间的秒数时间戳（与服务器 registerProgram 返回的 timestamp 同单位），存入 detected_time
	 */
	public static long translateLocalTimestampToSqlTimestamp() {
		// Integer division drops the milliseconds: 1000999 ms gives 1000 s.
		return System.currentTimeMillis() / 1000;
	}

	/** 屏幕分辨率，如 "480x800" */
	public static String getScreenWidthxHeight(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// Pixels in the current orientation, so rotating the device swaps the two numbers.
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/** 屏幕密度 dpi，如 240 */
	public static int getScreenDensity(Context ctx) {
		return ctx.getResources().getDisplayMetrics().densityDpi;
	}

	public static void printScreenDensity(Activity act) {
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		logd(LOG_TAG, "density: " + dm.density + ", densityDpi: " + dm.densityDpi
				+ ", screen: " + dm.widthPixels + "x" + dm.heightPixels);
	}

	/** 是否是手机号码 */
	public static boolean isCellphone(String number) {
		// Needs exactly 11 digits with 3 to 9 in the second place, so a number starting with 12,
		// or one with a +86 prefix, fails; null gives false.
		return number != null && CELLPHONE.matcher(number).matches();
	}

	/** 应用的版本名称（AndroidManifest 的 versionName），取不到时为 "" */
	public static String getVerName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String createGUID() {
		// A random type-4 UUID in its 36-character hyphenated text form.
		return UUID.randomUUID().toString();
	}

	/** length 位随机数字 */
	public static String getRandom(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Each digit is drawn from 0 to 9 independently, so leading zeros occur, e.g. "0471"
			// for length 4; a length of 0 or below gives "".
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
