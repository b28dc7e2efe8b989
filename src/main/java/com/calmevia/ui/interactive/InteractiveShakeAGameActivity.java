/*
 * Hosts a shake game written as a local HTML page and connects it to a shake listener, sound and
 * vibration. The page loads into a WebView that exposes this activity to its script as "game". The
 * script calls startGame to begin counting shakes, reads the running score with getGameScore, and
 * ends with stopGame or dismissWebView. Each shake passed to onGameShake plays a random clip,
 * vibrates the device and adds a capped speed to totalCount. isCancelBack is true only while a
 * game runs, and while it is true onKeyDown consumes keys.
 */
package com.calmevia.ui.interactive;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.pelvivio.common.utils.Utils;

import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.ShakeGameListener;
import com.calmevia.util.ShakeManager;
import com.calmevia.widget.Share;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Random;

public class InteractiveShakeAGameActivity extends BaseActivity implements ShakeGameListener.OnGameShakeListener{
	/**
	 * Returned to the page by getSoundInkCode; starts at 0.
	 */
	public static int movieSignalCode = 0 ;
	public static  String mSharecontent = "";
	private Boolean isFinishedLoad = false;//load资源是否加载完
	private Boolean isPausePlay = false;//是否暂停播放
	private int currentStreamId;//播放的资源id
	private Vibrator vib;//震动对象
	private SoundPool sp = null;
	private HashMap<Integer, Integer> hm;//保存音频资源的容器
	private WebView contentWebView = null;
	/**
	 * True from startGame until stopGame or exit; while it is true, onKeyDown consumes every key,
	 * back included.
	 */
	private boolean isCancelBack = false ;
	private long count;
	private int currentSpeed ;
	/**
	 * score and prize are set by shareToWX from values the page passes in, and kept in static
	 * fields.
	 */
	public static String score = "0" ;
	public static String prize = "";
	/**
	 * Running score: the sum of capped per-shake speeds, reset to 0 whenever a game stops.
	 */
	private int totalCount;
	private ShakeGameListener mShakeGameListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_shake_a_game);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		contentWebView = (WebView) findViewById(R.id.webview);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		overrideWebViewAlertAndConfirm();
		setWebViewSettings();
		// 注意，此处的contentWebview是自己的view
		contentWebView.loadUrl("file:///android_asset/index.html");  
		// The page calls the annotated methods below through the name "game".
		contentWebView.addJavascriptInterface(this, "game");
		contentWebView.setVerticalScrollBarEnabled(false);
		contentWebView.setHorizontalScrollBarEnabled(false);
	}
	
	/**
	 * <p>Title : overrideWebViewAlertAndConfirm</p>
	 * <p>Desc : 重写接受到alert和confirm之后的事件</p>
	 */
	private void overrideWebViewAlertAndConfirm() {
		contentWebView.setOnTouchListener(new View.OnTouchListener() {	//底层view屏蔽下方滑动的、禁止后退
			@Override
			public boolean onTouch(View  v, MotionEvent  event) {
				// Consumes only move events, so the page cannot scroll; taps and other actions
				// still reach the WebView.
				return  (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
		contentWebView.setWebChromeClient(new WebChromeClient() {   //alert和confirm
			@Override
			public boolean onJsAlert(WebView  view, String  url,String  message, final JsResult  result) {
				new AlertDialog.Builder(mContext)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						result.confirm();
					}
				})
				.setCancelable(false)
				.create()
				.show();
				// Returning true tells the WebView the alert is handled here; the script gets its
				// answer when OK calls confirm, and the dialog cannot be dismissed any other way.
				return  true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) { //更改confirm的提示内容
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				Log.e("test", "confirm");
				// Only the prize confirmation gets a message and two buttons: received maps to
				// confirm, not received maps to cancel.
				if (message.equals(mContext.getString(R.string.get_prize_confirm))) {
					Log.e("test", "confirm show  success....");
					builder.setMessage(message).setPositiveButton(R.string.prize_received, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();  
								}
							})
					.setNeutralButton(R.string.prize_no_received, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();  
						}
					});

				}
				// Dismissing the dialog with back resolves the prompt as cancel, so the script
				// always receives an answer.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();   
					}
				});
				AlertDialog dialog = builder.create(); 
				dialog.show();
				return true; 
			}

		});
	}
	
	/**
	 * <p>Title : setWebViewSettings</p>
	 * <p>Desc : 设置webView属性</p>
	 */
	@SuppressLint("NewApi") 
	private void setWebViewSettings() {
		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);//需要设置，否则不能存储，无法使用localStorage
		// Limit of 1024*1024*8 = 8,388,608 bytes.
		webSettings.setAppCacheMaxSize(1024*1024*8);
		String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);  
		String dbPath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dbPath);
	}
	
	/**
	 * <p>Title : startGame</p>
	 * <p>Desc : 开始游戏</p>
	 */
	@JavascriptInterface
	public void startGame(){
		// A new listener is created for each game, and this activity receives its shakes through
		// onGameShake.
		mShakeGameListener = new ShakeGameListener(mContext);
		mShakeGameListener.setOnGameShakeListener(this);
		isCancelBack = true;
	}
	
	/**
	 * <p>Title : stopGame</p>
	 * <p>Desc : 结束游戏</p>
	 */
	@JavascriptInterface
	public void stopGame(){
		// The same steps as exit. The score is zeroed here, so the page must read getGameScore
		// before it calls stopGame.
		stopVibrate();
		isCancelBack = false ;
		totalCount  = 0 ;
		if (mShakeGameListener != null)
			mShakeGameListener.stop();
	}
	
	/**
	 * <p>Title : getGameScore</p>
	 * <p>Desc : 获取游戏用户成绩</p>
	 */
	@JavascriptInterface
	public int  getGameScore(){
         return totalCount ;
	}

	@JavascriptInterface
	public void playScoreMusic() {
		new Handler().post(new Runnable(){
			@Override
			public void run() {
				// Key 4 maps to the stop clip loaded in initSoundPool; a loop count of 0 plays it
				// once.
				playSound(4,0);
			}
		});
	}

	/**
	 * <p>Title : exit</p>
	 * <p>Desc : 点击关闭退出</p>
	 */
	private void exit() {
		stopVibrate();
		isCancelBack = false ;
		totalCount  = 0 ;
		if (mShakeGameListener != null)
			mShakeGameListener.stop();
	}

	private void initData() {
		//初始化声音资源
		initSoundPool();
	}

	/**
	 * @return uuid
	 */
	@JavascriptInterface
	public String getUUID(){
		// Builds a new factory on each call and gives the page the device UUID as a string.
		DeviceUuidFactory mDeviceUuidFactory = new DeviceUuidFactory(mContext) ;
		return	mDeviceUuidFactory.getDeviceUuid().toString();
	}
	
	/**
	 * 返回movieSignalCode
	 * @return int
	 */
	@JavascriptInterface
	public int getSoundInkCode(){
		return movieSignalCode ;
	}
	

	/**
	 * <p>Title : shareToWX</p>
	 * <p>Desc : 分享至微信</p>
	 */
	@JavascriptInterface
	public void shareToWX(String[] params) {
		// The page must pass at least two entries: params[0] is the score and params[1] the prize
		// name. A null score is stored as "0".
		score = params[0] ;
		if(score == null){
			score = "0";
		}
		
		prize = params[1] ;
		Log.e("test", "test shareToWX"+score+"prizeName"+ prize);
		String shareType = "weixin" ;
		// Sharing starts only when a network is available; otherwise the call just stores the
		// values.
		if (Utils.isNetWorkExist(mContext)) {
			new Share(this, "game", "", "", shareType, "share_status_game") ;
		}
	}
	
	
	/**
	 * <p>Title : dismissWebView</p>
	 * <p>Desc : 隐藏game界面</p>
	 */
	@JavascriptInterface
	public void dismissWebView() {
		exit() ;
		// Shaking is re-enabled elsewhere, the program list is started, and this screen finishes.
		ShakeManager.getInstance().setIsCanShake(true);
		Intent mIntent = new Intent(this,InteractivePagerActivity.class);
		mContext.startActivity(mIntent);
		finish();
		}
	@Override
	public void onGameShake(double speed){
		// Shakes are ignored until startGame has created a listener.
		if (mShakeGameListener != null) {
			count ++ ;
			// Speed is scaled by 1.5 and rounded to a whole number by the "0" pattern. Speed 20.3
			// gives 30.45, formatted as "30", so 30 is added; speed 40 gives 60, which is capped
			// to 50 below.
			currentSpeed = Integer.parseInt(new DecimalFormat("0").format(speed*1.5));
			Random rand = new Random();	
			// Math.random() * 3 lies in [0, 3), so pick is 1, 2 or 3, one of the three shake
			// clips.
			int pick = (int)(Math.random()*3)+1; 
			playSound(pick,0);
			startVibrate();
			Log.e("test", "speed="+currentSpeed);
			if(currentSpeed > 50){
				currentSpeed = 50;
			}
			count ++ ;
			totalCount += currentSpeed ;
		}
	}
	
	/**
	 * 播放声音
	 * @param sound 声音资源
	 * @param number 循环次数，0为不循环，-1为循环
	 */
	public void playSound(int sound, int number) {
		if(!isPausePlay) {//正常播放音频
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);//实例化AudioManager对象
			float currentStreamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);//返回当前AudioManager对象的音频大小
			float maxStreamVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//返回当前AudioManager对象的最高音频大小 
			// Example: music volume 6 of a maximum 15 plays at 0.4 on both channels.
			float setVolume = currentStreamVolume / maxStreamVolume;//把音量转为0到1之间的值
			if (isFinishedLoad) {//如果资源文件加载成功，否则会出现异常
				//第一个参数为资源文件，第二个为左声道，第三个为右声道，第四个参数为优先级，第五个是否循环播放，第六个为播放速度
				currentStreamId = sp.play(hm.get(sound), setVolume, setVolume, 1, number, 1);
			}
		} else {//暂停播放的音频
			//这里之所以使用这个布尔类型是为了播放太多的音频资源时，如果都是用停止的话
			//会出现有些音乐还没开始就被停止的情况
			isPausePlay = false;
			//资源调用失败是播放暂停的音频，因为加载到了内存中并没有释放
			sp.resume(currentStreamId);//进行播放，不用在重新load文件，节省了时间
		}
	}
	
	/**
	 * <p>Title : startVibrate</p>
	 * <p>Desc : 开始震动</p>
	 */
	public void startVibrate() {
		try {
			// The vibrator service is fetched once and reused; any failure is logged and the shake
			// is still counted.
			if (vib == null)
				vib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(100);//振动100毫秒
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>Title : stopVibrate</p>
	 * <p>Desc : 停止震动</p>
	 */
	public void stopVibrate() {
		if(vib != null)
			vib.cancel();
	}
	
	@SuppressWarnings("deprecation")
	public void initSoundPool() {
		// 第一个参数为多少个声音流，第二个为声音类别，第三个为质量，这里设定质量不高
		sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		// isFinishedLoad turns true on the first load-complete callback; until then playSound
		// skips playback.
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {//监听是否加载完成
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						isFinishedLoad = true;
					}
				});
		// Keys 1 to 4 are used by playSound: 1 to 3 are the shake clips picked at random, and 4 is
		// played by playScoreMusic.
		hm = new HashMap<Integer, Integer>();
		// 加载声音资源进行播放
		hm.put(1, sp.load(this, R.raw.yin1, 0));
		hm.put(2, sp.load(this, R.raw.yin2, 0));
		hm.put(3, sp.load(this, R.raw.yin4, 0));
		hm.put(4, sp.load(this, R.raw.stop, 0));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag =false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!isCancelBack) {
				exitDialog();
			}
			// Returns isCancelBack, so during a game every key is consumed; otherwise back shows
			// the exit prompt and the key is reported as not handled.
			flag = isCancelBack;
			break;
		default:
			flag =isCancelBack;
			break;
		}
		return flag;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
        // Leaving the screen re-enables shaking elsewhere and ends any running game, zeroing its
        // score.
        ShakeManager.getInstance().setIsCanShake(true);
		exit();
	}
	
	@Override
	protected void onDestroy() {
		// The SoundPool is released here, so no sound can be played after destruction.
		super.onDestroy();
		// 释放声音资源
		sp.release();
	}

	public void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mContext.getString(R.string.game_exit_toast));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// OK ends any running game and finishes the screen; Cancel only closes the
						// dialog.
						exit();
						finish();
					}
				});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
}
