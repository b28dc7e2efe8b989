/*
 * Runs a background service that receives each tag detection from SignalCheck in onComplete, turns
 * it into a broadcast of the current signal id and type, and records it for the user. When the
 * local database has no program for a detected tag, UnknownTagRunnable checks the server summary
 * on a worker thread. It reports back through unknownTagHandler with code -2 (program found), -1
 * (check later) or its position (invalid tag). Keys of the form id_type in mInvalidSignals mark
 * tags that are being checked or were found invalid. Static last-signal fields and a shared Timer
 * keep broadcasting a lost signal for Preferences.getMonitorDuration(), and
 * RegisterProgramRunnable refreshes a known program's timestamp on the server and in the database.
 */
package com.calmevia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.pelvivio.common.utils.Utils;
import cn.pelvivio.signal.SignalCheck;

import com.calmevia.asynctask.CacheUpdateReaderAsyntask;
import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.ProgramModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.R;
import com.calmevia.util.CheckUseWifiLocationManager;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ShakeManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onStartCommand must run before onComplete or setCacheTimeTask, because it sets mContext, starts
 * the detector and creates the shared Timer and the first TimerTask that setCacheTimeTask cancels.
 */
public class SignalCheckService extends Service implements SignalCheck.SignalListener {
	public static final String LOG_TAG = "SignalCheckService";
	private HttpApiCatchMiV mHttp;
	final boolean UPDATE_KUKID_ID = true;
	private SignalCheck mSignalCheck;
	/**
	 * Static so that the static setCacheTimeTask can reach them; because each call cancels the
	 * previous task, at most one task scheduled by setCacheTimeTask is pending.
	 */
	private static Timer mTimer;
	private static TimerTask mTimerTask;
	static volatile long mUpdatetimemills = 0;
	/**
	 * Last detection seen by onComplete, where -1 and an empty type mean none; the timer task
	 * resets both, which ends the caching of a lost signal.
	 */
	public static volatile int mLastSignalId = -1;
	public static volatile String mLastSignalType = "";
	/**
	 * True while a signal that dropped to -1 is still broadcast under its last id; a new positive
	 * detection or the timer clears it.
	 */
	public static boolean mIsCaching = false;
	public boolean mIsValidSignal = true;
	private Context mContext;
	static volatile int mSavedUserID = 0;
	/**
	 * While a key is in this list, onComplete does not treat it as new and broadcasts -1 with an
	 * empty type in its place; onComplete and unknownTagHandler both change it.
	 */
	private ArrayList<String> mInvalidSignals = new ArrayList<String>();
	/**
	 * Calls the server synchronously, so it runs on its own thread; without a network it does
	 * nothing, and every failure is only logged.
	 */
	public static class RegisterProgramRunnable implements Runnable {
		private HttpApiCatchMiV http;
		private Context ctx;
		private String resultJson = "";
		private String programId = "";

		public RegisterProgramRunnable(Context ctx, String programId) {
			this.ctx = ctx;
			this.programId = programId;
			this.http = new HttpApiCatchMiV(ctx, new DeviceUuidFactory(ctx
					.getApplicationContext()).getDeviceUuid().toString());
		}

		@Override
		public void run() {
			try {
				if (Utils.isNetWorkExist(ctx)) {
					try {
						resultJson = http.registerProgram(programId);
						// A result that JsonUtil.result rejects leaves the database unchanged. A
						// missing data object raises a NullPointerException that the catch below
						// logs, and a missing timestamp gives 0 through optInt.
						if (resultJson != null && JsonUtil.result(resultJson)) {
							JSONObject root = new JSONObject(resultJson);
							JSONObject dataJson = root.optJSONObject("data");
							int timestamp = dataJson.optInt("timestamp");
							DbHelper.updateTimestamp(ctx, programId,
									Preferences.getUserName(), timestamp);
						}
					} catch (ClassParseException e1) {
						e1.printStackTrace();
					} catch (ClasssException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Every path ends by sending one message: -2 with the program, its position for an invalid
	 * tag, or -1 after any exception or without a network. position must differ from -1 and -2,
	 * because unknownTagHandler reads those codes as retry and found.
	 */
	public static class UnknownTagRunnable implements Runnable {
		private HttpApiCatchMiV http;
		private Context ctx;
		private String resultJson = "";
		private JsonNode jnPrizes;
		private String tagCode = "";
		private String tagType = "";
		private String curTag = "";
		private Handler handler;
		private int position = 0;
		private InputStream reader;

		public UnknownTagRunnable(Context ctx, String tagCode, String tagType,
				int position, Handler handler) {
			this.ctx = ctx;
			this.tagCode = tagCode;
			this.tagType = tagType;
			this.position = position;
			this.handler = handler;
			// curTag is compared with tag_code_tag_type from each program's body; for example,
			// tagCode 12 and tagType SOFT give 12_SOFT.
			curTag = this.tagCode + "_" + this.tagType;
			this.http = new HttpApiCatchMiV(ctx, new DeviceUuidFactory(ctx
					.getApplicationContext()).getDeviceUuid().toString());
		}

		@Override
		public void run() {
			try {
				if (Utils.isNetWorkExist(ctx)) {
					try {
						// getPrograms closes this stream whether it succeeds or fails.
						reader = http.getCacheSummaryDataReader();

						if (reader == null) {
							sendMsg(handler, -1, curTag);// check later
							return;
						}

						ArrayList<JsonNode> jnPrograms = getPrograms(ctx,
								reader);
						// A summary that could not be read (null) is a failure like a null reader,
						// not a summary without programs: the tag is checked again later.
						if (jnPrograms == null) {
							sendMsg(handler, -1, curTag);// check later
							return;
						}
						// An empty list also results when the summary has no programs field,
						// because getPrograms then returns the list it started with.
						if(jnPrograms.size() == 0){
							// The user program row recorded for this tag is removed, and the
							// handler gets position, which marks the key invalid.
							deleteInvalidData(ctx, tagCode, tagType);
							stopPhoneShakeAnim();
							Log.d("CacheUpdateService", " delete invalid signal --"+ curTag);
							sendMsg(handler, position, curTag);
							return;
						}
						ProgramModel pm = null;
						JsonNode obj = null;
						String programId = "";
						String url = "";
						String key = "";
						JsonNode body = null;
						// Only the first program whose body tag matches curTag is used. A missing
						// program_id, url, body, tag_code or tag_type throws, and the catch ends
						// the run with -1.
						for (int i = 0; i < jnPrograms.size(); i++) {
							obj = jnPrograms.get(i);
							programId = obj.get("program_id").getValueAsText();
							url = obj.get("url").getValueAsText();
							body = obj.get("body");
							key = body.get("tag_code").getValueAsText() + "_"
									+ body.get("tag_type").getValueAsText();
							if (curTag.equals(key)) {
								pm = CacheUpdateReaderAsyntask.updateAProgramByJsonNode(ctx,
										programId, url, null, false);
								// unchanged since an earlier sync: nothing was read, the stored copy serves
								if ("".equals(pm.getProgramId())) pm = DbHelper.getAProgram(ctx, programId);
								// Runs after getPrograms in the same run, so getPrizeUrl searches
								// this summary's prizes unless another run reads a summary in
								// between.
								checkUpdateAPrize(ctx, pm);
								// the detected row now leads to this program
								DbHelper.updateProgramId(ctx, programId, tagCode, tagType);
								sendMsg(handler, -2, pm);
								return;
							}
						}
						deleteInvalidData(ctx, tagCode, tagType);
						stopPhoneShakeAnim();
						Log.d("CacheUpdateService", " delete invalid signal --"+ curTag);
						sendMsg(handler, position, curTag);
						return;
					} catch (ClassParseException e1) {
						e1.printStackTrace();
					} catch (ClasssException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The handler removes the key on -1, so a later detection can check the tag again.
			sendMsg(handler, -1, curTag);// check later
		}
	}

	/**
	 * Bound to the looper of the thread that creates the service, so messages are handled there
	 * one at a time.
	 */
	private Handler unknownTagHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == -1) {
				Log.d(LOG_TAG, "no network, check later...");
				sendSignal(mContext, "");
				mInvalidSignals.remove(msg.obj.toString());
			} else if (msg.what == -2) {
				ProgramModel pm = (ProgramModel) msg.obj;
				// Reloaded by tag code and type, which UnknownTagRunnable linked to the program
				// through updateProgramId just before sending.
				pm = DbHelper.getAProgramByTagCodeAndTagType(mContext,
						pm.getProgramTagCode(), pm.getProgramTagType());
				Log.d(LOG_TAG, "already checked, normal signal - "
						+ pm.getProgramName() + " : " + pm.getProgramId());
				new Thread(new RegisterProgramRunnable(mContext, pm
						.getProgramId())).start();
				sendSignal(mContext, pm.getProgramName());
				mInvalidSignals.remove(pm.getProgramTagCode() + "_"
						+ pm.getProgramTagType());
			} else {
				Log.d(LOG_TAG, "invalid program");
				// ArrayList allows duplicates, so a key added here while already present needs as
				// many removals to leave the list.
				mInvalidSignals.add(msg.obj.toString());
			}
		}
	};

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// mContext is also set here for starts delivered through this older callback.
		mContext = this.getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mContext = this.getApplicationContext();
		// A repeated start stops the previous detector first.
		if (mSignalCheck != null) mSignalCheck.stopChecking();
		mSignalCheck = new SignalCheck();
		// The service itself receives every result in onComplete.
		mSignalCheck.startChecking(this);
		CheckUseWifiLocationManager.getInstance().checkSignalCheckIsStartTask(
				mContext);
		// Daemon timer, made once and kept across starts so repeated starts add no threads. This
		// first task is never scheduled; it only gives setCacheTimeTask something to cancel.
		if (mTimer == null) mTimer = new Timer(true);
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				mIsCaching = false;
				mLastSignalId = -1;
			}

		};
		Log.d(LOG_TAG, "service is started");
		// With START_NOT_STICKY the system does not recreate the service after killing it, so the
		// next start must come from a caller.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// checkedKukidId goes back to 0 once the service is gone; errors are only logged, so
		// super.onDestroy always runs.
		try {
			if (mSignalCheck != null) {
				mSignalCheck.stopChecking();
				mSignalCheck = null;
			}
			CheckUseWifiLocationManager.getInstance().checkedKukidId = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onComplete(int kukidID, int kukidType) {
		// When the app is not visible the service stops itself and onDestroy stops the detector,
		// so detection continues only while the app is shown.
		if (!QGUtils.isAppVisible(mContext)) {
			try {
				this.stopSelf();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		if (kukidID > 0) {
			CheckUseWifiLocationManager.getInstance().checkedKukidId = kukidID;
		}
		// Game codes skip the database: the id is broadcast at once, and movieKukidId allows one
		// notification per id until the timer resets it to 0. Each detection restarts the timer,
		// so that reset comes one monitor duration after the last detection.
		if (checkJumpToShakeAGameAct(kukidID, getSignalType(kukidType))) {
			// Only the id is stored, so mLastSignalType keeps the type of the previous non-game
			// signal.
			mLastSignalId = kukidID;
			sendSignalCacheBroadCast(mContext, kukidID,
					getSignalType(kukidType));
			if(!checkTopIsShakeAGameAct(mContext)){
				if(CheckUseWifiLocationManager.getInstance().movieKukidId != kukidID){
					sendSignal(mContext, mContext.getString(R.string.signal_arrived_game_toast_text));	
					CheckUseWifiLocationManager.getInstance().movieKukidId = kukidID;					
				}
			}
			setCacheTimeTask();
			return;
		}
		String strKukidType = getSignalType(kukidType);
		String key = kukidID + "_" + strKukidType;
		// When the current key is unusable and the last id is a HARD game code, the HARD game
		// signal is broadcast again; the broadcasts below still follow.
		if (kukidID < 0 || mInvalidSignals.contains(key)) {
			// switch to hard mode
			if (checkJumpToShakeAGameAct(mLastSignalId, "HARD")) {
				sendSignalCacheBroadCast(mContext, mLastSignalId, "HARD");
			}
		}
		Log.d(LOG_TAG, "real_signal id: " + kukidID + ", real_type: "
				+ strKukidType);
		// ShakeManager decides from the current and last id and type whether this counts as new,
		// and the last fields are updated either way.
		if (kukidID > 0 && !mInvalidSignals.contains(key)) {
			mIsCaching = false;
			boolean isNewSignal = ShakeManager.getInstance()
					.checkIsNewSignal(kukidID, mLastSignalId, strKukidType,
							mLastSignalType);
			mLastSignalId = kukidID;
			mLastSignalType = strKukidType;
			if (isNewSignal) {

				// Added before the lookup so that repeated detections of this tag are not
				// processed again while it is being resolved.
				mInvalidSignals.add(key);
				ProgramModel pm = DbHelper.getAProgramByTagCodeAndTagType(
						mContext, Integer.toString(kukidID), strKukidType);
				Log.d(LOG_TAG,
						"signal id: " + kukidID + " -- name: "
								+ pm.getProgramName() + ", type: "
								+ strKukidType);
				// Recorded before it is known whether the tag is valid; for an invalid tag,
				// UnknownTagRunnable deletes this row later.
				addUserProgram(String.valueOf(kukidID), strKukidType,
						pm.getProgramId());
				// An empty id means the database has no program for this tag, so the server
				// summary is checked on a new thread with 0 as the invalid code.
				if ("".equals(pm.getId())) {
					// connect to server to check data
					Log.d(LOG_TAG, "checking invalid program...");
					new Thread(new UnknownTagRunnable(mContext, String
							.valueOf(kukidID), strKukidType, 0,
							unknownTagHandler)).start();
				} else {
					// 刷新信息创建时间
					new Thread(new RegisterProgramRunnable(mContext, pm
							.getProgramId())).start();
					sendSignal(mContext, pm.getProgramName());
					mInvalidSignals.remove(key);
					CheckUseWifiLocationManager.getInstance().movieKukidId = kukidID;
				}
			}

		} else if (!mInvalidSignals.contains(mLastSignalId + "_"
				+ mLastSignalType)) {
			// Example: after 12 SOFT, a call with -1 finds 12_SOFT not in the list, 12 differs
			// from -1 and caching is off, so caching starts and the block below broadcasts 12 SOFT
			// until the timer sets mLastSignalId to -1.
			if (kukidID == -1 && kukidID != mLastSignalId && !mIsCaching) {
				Log.d(LOG_TAG, "caching signal id: " + mLastSignalId
						+ ", type: " + mLastSignalType);
				mIsCaching = true;
				setCacheTimeTask();
			}
		}
		// A cached signal takes precedence over the current -1, and a key found in mInvalidSignals
		// is reported as -1 with an empty type.
		if (kukidID == -1 && mIsCaching) {
			Log.d(LOG_TAG, "sending caching signal id: " + mLastSignalId
					+ ", type: " + mLastSignalType);
			sendSignalCacheBroadCast(mContext, mLastSignalId, mLastSignalType);
		} else if (!mInvalidSignals.contains(key)) {
			Log.d(LOG_TAG, "sending signal id: " + kukidID + ", type: "
					+ strKukidType);
			sendSignalCacheBroadCast(mContext, kukidID, strKukidType);
		} else {
			Log.d(LOG_TAG, "sending signal id: -1, type: ''");
			sendSignalCacheBroadCast(mContext, -1, "");
		}

	}

	/**
	 * Shows msg as a notification or toast, updates the status and plays the shake sound;
	 * unknownTagHandler calls it with an empty text.
	 */
	public static void sendSignal(Context context, String msg) {
		QGUtils.checkSetNotifyOrToast(context, msg);
		QGUtils.notifyStatusChanged(context);
		QGUtils.playInteractiveVoice(context, R.raw.shake);
	}

	/**
	 * The new task fires Preferences.getMonitorDuration() milliseconds later and clears caching,
	 * the last signal and movieKukidId.
	 */
	public static void setCacheTimeTask() {
		mTimerTask.cancel();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mIsCaching = false;
				mLastSignalId = -1;
				mLastSignalType = "";
				CheckUseWifiLocationManager.getInstance().movieKukidId = 0;
			}
		};
		mTimer.schedule(mTimerTask, Preferences.getMonitorDuration());
	}

	/**
	 * Every signal update leaves through this broadcast; -1 with an empty type means no usable
	 * signal.
	 */
	public static void sendSignalCacheBroadCast(Context context,
			int kukidID, String kukidType) {
		Intent intent = new Intent();
		intent.putExtra("signal_kukid", kukidID);
		intent.putExtra("signal_kukid_type", kukidType);
		intent.setAction("android.intent.action.calmevia.data");
		context.sendBroadcast(intent);
	}

	/**
	 * Any value other than 1 or 2 gives an empty type, so the key then ends in an underscore, as
	 * in 7_.
	 */
	public static String getSignalType(int kukidType) {
		String strKukidType = "";
		if (kukidType == 1) {
			strKukidType = "HARD";
		} else if (kukidType == 2) {
			strKukidType = "SOFT";
		}
		return strKukidType;
	}

	/**
	 * The tag code and type are stored only when no program id is known, which is the case
	 * UnknownTagRunnable later resolves through deleteInvalidData or DbHelper.updateProgramId.
	 */
	private void addUserProgram(String tagCode, String tagType, String programId) {
		UserProgramModel userProgramModel = new UserProgramModel();
		userProgramModel.setUserId(Preferences.getUserName());
		if (programId == null || "".equals(programId)) {
			userProgramModel.setTagCode(tagCode);
			userProgramModel.setTagType(tagType);
		}
		userProgramModel.setProgramId(programId);
		userProgramModel
				.setDetectedTime(QGUtils.translateLocalTimestampToSqlTimestamp());
		DbHelper.insertAUserProgram(mContext, userProgramModel);
	}

	/**
	 * A prize id of null, 0 or empty means the program has no prize. Otherwise the url comes from
	 * the last summary's prizes, and nothing is updated when none matches.
	 */
	private static void checkUpdateAPrize(Context ctx,
			ProgramModel objProgramModel) {
		if (objProgramModel.getProgramPrizeId() == null
				|| objProgramModel.getProgramPrizeId().equals("0")
				|| objProgramModel.getProgramPrizeId().equals("")) {
			return;
		} else {
			// 去获取奖品的URL
			String prizeUrl = getPrizeUrl(objProgramModel.getProgramPrizeId());
			if (!"".equals(prizeUrl) && prizeUrl != null) {
				// 去更新奖品
				CacheUpdateReaderAsyntask.updateAPrizeByJsonNode(ctx,
						objProgramModel.getProgramPrizeId(), prizeUrl, null,
						false);
			}
		}

	}

	/**
	 * Filled by getPrograms with the prizes of the summary it last read (each read replaces them).
	 * getPrizeUrl also empties it when it finds a match. Guarded by the class lock.
	 */
	private static ArrayList<JsonNode> jsonNodePrizes = new ArrayList<JsonNode>();

	/**
	 * Returns the list from CacheUpdateReaderAsyntask.updatePrograms, an empty list when the
	 * summary has no programs field, or null on any exception; a prize field in the summary also
	 * replaces jsonNodePrizes.
	 */
	public static ArrayList<JsonNode> getPrograms(Context context,
			InputStream reader) {
		ArrayList<JsonNode> jnPrograms = new ArrayList<JsonNode>();
		try {

			JsonParser jParser = CacheUpdateReaderAsyntask.getJParser(reader);
			// Skips the opening START_OBJECT and then walks the top-level fields until END_OBJECT.
			// On a read or parse error null is returned, so a cut-off summary is not taken for one
			// without programs.
			jParser.nextToken();
			JsonNode jnPrize = null;

			while (jParser.nextToken() != JsonToken.END_OBJECT) {
				String name = jParser.getCurrentName();
				if (name.equals("timestamp")) {
					jParser.nextToken();
					long timestamp = jParser.getLongValue();
				}
				if (name.equals("channels")) {
					jParser.nextToken();
					// channels are read and skipped
					jParser.readValueAsTree();
				}
				if (name.equals("programs")) {
					jParser.nextToken();
					jnPrograms = CacheUpdateReaderAsyntask.updatePrograms(context,
							jParser);
				}
				if (name.equals("prize")) {
					jParser.nextToken(); // START_ARRAY
					// Filled under the class lock, which getPrizeUrl also holds as a static
					// synchronized method, so a lookup never sees a half-filled list.
					synchronized (SignalCheckService.class) {
						jsonNodePrizes.clear();
						while (jParser.nextToken() != JsonToken.END_ARRAY) {
							jnPrize = jParser.readValueAsTree();
							// prizes without prize_id or url are skipped
							if (jnPrize.get("prize_id") != null && jnPrize.get("url") != null)
								jsonNodePrizes.add(jnPrize);
						}
					}
				}
			}
			jParser.close();
			jParser = null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closed on errors too, so the connection goes back to the pool.
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
			}
		}
		return jnPrograms;
	}

	/**
	 * Returns the url of the first prize whose prize_id text equals prizeId, or an empty string
	 * when the list is empty or nothing matches; after a match, lookups find nothing until the
	 * next summary is read.
	 */
	private static synchronized String getPrizeUrl(String prizeId) {
		String prizeUrl = "";
		if (jsonNodePrizes == null || jsonNodePrizes.size() == 0) {
			return prizeUrl;
		}
		JsonNode jnPrize = null;
		for (int i = 0; i < jsonNodePrizes.size(); i++) {
			jnPrize = jsonNodePrizes.get(i);
			if (jnPrize.get("prize_id").getValueAsText().equals(prizeId)) {
				// The list is emptied on a match; otherwise it holds the last summary's prizes.
				jsonNodePrizes.clear();
				return jnPrize.get("url").getValueAsText();
			}
		}
		return prizeUrl;
	}

	/**
	 * Removes the user program rows recorded for this tag code and type, such as the row
	 * addUserProgram wrote for an unknown tag.
	 */
	public static void deleteInvalidData(Context ctx, String tagCode,
			String tagType) {
		DbHelper.deleteAUserProgram(ctx, tagCode, tagType);
	}

	/**
	 * Hands the current last id and type to ShakeManager just before an invalid tag is reported.
	 */
	private static void stopPhoneShakeAnim() {
		ShakeManager.getInstance().saveLastShakeSignalIdAndType(mLastSignalId,
				mLastSignalType);
	}

	/**
	 * With a null handler no message is sent.
	 */
	private static void sendMsg(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Builds id_type, so 5 and HARD give 5_HARD, and compares it with each entry of
	 * Constants.movieCodeArray.
	 */
	public static boolean checkJumpToShakeAGameAct(int kukidID, String kukidType) {
		String movieCode = kukidID + "_" + kukidType;
		for (int i = 0; i < Constants.movieCodeArray.length; i++) {
			if (movieCode.equals(Constants.movieCodeArray[i])) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns false only when the app is visible and InteractiveShakeAGameActivity is not the top
	 * activity, which is when onComplete gives the game notification.
	 */
	public static boolean checkTopIsShakeAGameAct(Context context) {
		if (QGUtils.isAppVisible(context)) {
			if (!QGUtils.isTopActivity(context,
					"com.calmevia.ui.interactive.InteractiveShakeAGameActivity")) {
				return false;
			}
			Log.e("test", "game already exists");
			return true;
		}
		Log.e("test", "game already exists");
		return true;
	}
}
