/*
 * Home screen, opened by AdActivity. On create it reads the screen size, starts the version check
 * and push setup, sets up shake listening, and may show a one-time scrolling guide. Each resume
 * reacquires the dim wake lock, refreshes the new-program and prize markers, rebuilds the shake
 * view and sets ShakeManager.isCanShake. Each pause releases the lock and restores the phone view.
 * The background comes from a cached file under Constants.SDPATH, applied by backgroundHandler at
 * creation and again when UpdateHomeBgRunnable posts to it. Back closes the guide when it is open,
 * and otherwise shows a close-app dialog.
 */
package com.calmevia.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevia.asynctask.JpushInitRunnable;
import com.calmevia.asynctask.UpdateHomeBgRunnable;
import com.calmevia.asynctask.VersionAsyncTask;
import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.ui.interactive.InteractivePagerActivity;
import com.calmevia.ui.user.LoginActivity;
import com.calmevia.ui.user.UserProgramListActivity;
import com.calmevia.ui.user.UserSetActivity;
import com.calmevia.util.CheckUnReadProgramUtil;
import com.calmevia.util.DisposeJpushManager;
import com.calmevia.util.ImageUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ShakeManager;
import com.calmevia.widget.CloseAppDialog;
import com.calmevia.widget.LazyScrollView;
import com.calmevia.widget.OnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MainActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView mAwardCountTxt;
	private ImageView mUnReadProgramImg;
	
	private LinearLayout mMainInteractiveListBtnLay;
	private LinearLayout mMainPerSpaceBtnLay;
	private LinearLayout mMainSetBtnLay;
	
	private ImageView mMainShakeGuideInfoImg; //摇一摇页面帮助信息
	private ImageView mPageImg;
	
	private LazyScrollView mLazyScrollView;
	
	/**
	 * These Boolean values are handed to OnScrollListener in initViews. Since Boolean is
	 * immutable, reassigning these fields here would not reach the listener.
	 */
	private Boolean mScrollFlag = false;
	private Boolean mInVisibilityFlag = false;
	/**
	 * True only while the first-run guide scroll view is showing. The Back key checks it to decide
	 * whether to close the guide or the app.
	 */
	private Boolean mIsOpenScroll = false;
	
    /**
     * Created and acquired in setScreenWakeLock. The isHeld check in onResume avoids a second
     * acquire right after onCreate.
     */
    private PowerManager.WakeLock mWakeLock;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_shake);
		initViews();
		initOnCreateData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 回到前台时重新保持屏幕常亮（onCreate 已取得时不再重复）
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		initOnResumeData();
	}
	
	//视图对象初始化
	private void initViews() {
		mMainShakeGuideInfoImg = (ImageView) findViewById(R.id.right_btn);
		mMainShakeGuideInfoImg.setImageResource(R.drawable.btn_info);
		mMainShakeGuideInfoImg.setOnClickListener(this);
		mMainInteractiveListBtnLay = (LinearLayout) findViewById(R.id.main_interactive_list_btn_lay);
		mMainInteractiveListBtnLay.setOnClickListener(this);
		mMainPerSpaceBtnLay = (LinearLayout) findViewById(R.id.main_per_space_btn_lay);
		mMainPerSpaceBtnLay.setOnClickListener(this);
		mMainSetBtnLay = (LinearLayout) findViewById(R.id.main_set_btn_lay);
		mMainSetBtnLay.setOnClickListener(this);
		mPageImg=(ImageView)findViewById(R.id.page_img6);
		// 滚动视图对象初始化
		mLazyScrollView = (LazyScrollView) findViewById(R.id.page_sv);
		// The listener gets the scroll view, the page image and the two flags as they are at this
		// moment.
		mLazyScrollView.setOnScrollListener(new OnScrollListener(this,mLazyScrollView,mPageImg,mInVisibilityFlag,mScrollFlag));
		//新节目标记图片
		mUnReadProgramImg = (ImageView) findViewById(R.id.main_new_interactive_total_txt);
		mAwardCountTxt = (TextView) findViewById(R.id.main_new_award_total_txt);
		
		// Runs in onCreate, before this activity's own onResume; BaseActivity.onCreate has set
		// SDPATH. UpdateHomeBgRunnable then posts to the same handler.
		backgroundHandler.sendEmptyMessage(0);
		//主页背景更新
		new Thread(new UpdateHomeBgRunnable(mContext,backgroundHandler)).start();
		
	}
	
	//初始化数据
	private void initOnCreateData() {
		//获取屏幕宽高
		initScreenWH();
		//检测软件更新
		new VersionAsyncTask(this, false).execute();
		//设置屏幕常亮
		setScreenWakeLock();
		//打印屏幕密度
		QGUtils.printScreenDensity(this);
		// 初始化极光推送
		new JpushInitRunnable(mContext).start();
		//设置别名进行推送
		QGUtils.setPushAlias(mContext);
		//首次进入应用程序
		setFirstAppOpenGuidePage();
		//极光推送信息处理
		DisposeJpushManager.disposeJPushAtMain(mContext);
		//开启摇一摇处于停止后再开启的情况
		ShakeManager.getInstance().openShakeListener(mContext);
	}
	
	//获取屏幕宽高
	private void initScreenWH(){
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		Constants.SCREEN_WIDTH = dm.widthPixels;
		// Subtracts a fixed 70 pixels from the height. For example, a 1080x1920 display stores
		// 1080 and 1850.
		Constants.SCREEN_HEIGHT = dm.heightPixels - 70;
	}
	
	//UI设置
	private void initOnResumeData(){
		//检测是否有新节目
		setIsShowNewProgram();
		//检测是否有可兑奖券
		setIsShowPrizeWinning();
		//初始化摇一摇界面
		ShakeManager.getInstance().initMainShakePhoneView(findViewById(R.id.main_shake), mContext);
		//是否可以摇一摇
		// Shaking is re-enabled on every resume through the static flag.
		ShakeManager.isCanShake = true;
	}
	
	//设置屏幕常亮
	private void setScreenWakeLock(){
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquired in onCreate with tag "cn", released in onPause and acquired again in onResume.
        // It keeps the screen on, dimmed, while held.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
        mWakeLock.acquire();
	}
	
	//首次进入应用程序
	private void setFirstAppOpenGuidePage(){
		// The guide shows only when the shared first-run flag is still true and the API level is
		// 10 or higher. The flag is cleared right away, so the guide appears at most once.
		// FirstActivity clears the same flag, so if that screen ran first the guide is skipped.
		if(Preferences.getIsFirst() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
			mLazyScrollView.getView();
			mIsOpenScroll = true;
			mLazyScrollView.setVisibility(View.VISIBLE);
			Preferences.putIsFirst(false);
		}
	}
	
	//摇一摇界面帮助信息
	private void setMainShakeGuideInfoPage(){
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, ShakeHelpActivity.class);
		startActivity(mIntent);
	}
	
	//获取是否有新节目
	private void setIsShowNewProgram(){
		// 有未读节目时显示新节目标记
		if(CheckUnReadProgramUtil.checkUnReadProgram(mContext)){
			mUnReadProgramImg.setVisibility(View.VISIBLE);
		}else{
			mUnReadProgramImg.setVisibility(View.INVISIBLE);
		}
	}
	
	//是否可兑奖券
	private void setIsShowPrizeWinning(){
		//判断是否有新的中奖结果,true为有新纪录
		boolean showNewAward = DbHelper.getIsShowNewAward(mContext);
		if(showNewAward == true){
			mAwardCountTxt.setVisibility(View.VISIBLE);
		}else{
			mAwardCountTxt.setVisibility(View.INVISIBLE);
		}
	}
	
	//跳转至节目列表
	private void jumpToInteractiveListActivity(){
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, InteractivePagerActivity.class);
		startActivity(mIntent);
	}
	
	//跳转至用户收视记录
	private void jumpToPerSpaceActivity(){
		Intent intent = new Intent();
		// A user counts as logged in only when the stored password is non-empty. Otherwise they
		// get a toast and the login screen.
		if (!Preferences.getUserPassword().equals("")) {
			// 已登录跳转到收视记录
			intent.setClass(mContext, UserProgramListActivity.class);
		} else {
			// 未登录跳转到登录
			Toast.makeText(mContext, getString(R.string.favorite_need_login), Toast.LENGTH_SHORT).show();
			// This extra tells LoginActivity where the request came from.
			intent.putExtra("login_from", "coll");
			intent.setClass(mContext, LoginActivity.class);
		}
		startActivity(intent);
	}
	
	//跳转至用户设置
	private void jumpToUserSetActivity(){
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, UserSetActivity.class);
		startActivity(mIntent);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id for the help icon and the three bottom buttons that initViews
		// registered. Any other id is ignored.
		switch (v.getId()) {
			case R.id.right_btn:
				setMainShakeGuideInfoPage();
				break;
			case R.id.main_interactive_list_btn_lay:
				jumpToInteractiveListActivity();
				break;
			case R.id.main_per_space_btn_lay:
				jumpToPerSpaceActivity();
				break;
			case R.id.main_set_btn_lay:
				jumpToUserSetActivity();
				break;
			default:
				break;
		}
	}
	
	//初始化主页背景
	private Handler backgroundHandler = new Handler(){
		// The Handler is created with the activity on the main thread, so this runs on the UI
		// thread and may change the layout's background.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// The cached file name is SDPATH plus md52("home_bg"), so SDPATH must already be
				// set, which BaseActivity.onCreate does. A missing or zero-length file falls back
				// to the bundled background. Any exception is only printed and leaves the current
				// background.
				File file = new File(Constants.SDPATH + ImageUtil.md52("home_bg"));
				if (file.exists() && file.length() > 0) {
					Drawable bg = Drawable.createFromPath(Constants.SDPATH + ImageUtil.md52("home_bg"));
					((RelativeLayout) findViewById(R.id.main_shake)).setBackgroundDrawable(bg);
				}else{
					//背景文件不存在或为空,则使用默认背景
					((RelativeLayout) findViewById(R.id.main_shake)).setBackgroundResource((R.drawable.main_img_bg));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on key down and always consumed. This means BaseActivity.onKeyDown,
		// which would finish the activity, is not reached for Back.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() ==KeyEvent.KEYCODE_BACK){
				if(mIsOpenScroll == true) {
					mLazyScrollView.setVisibility(View.GONE);
					// Clears the page image's background along with hiding the guide.
					mPageImg.setBackgroundDrawable(null);
					mIsOpenScroll = false;
				}else{
					CloseAppDialog dialog = new CloseAppDialog();
					dialog.close(this);
				}
				return true;
			}
		}
		// Other keys go to BaseActivity, which returns false for them.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		// The release here is paired with the acquire in onResume, so the lock is held only while
		// this screen is in the foreground.
		super.onPause();
		MobclickAgent.onPause(this);
		// 离开前台时释放屏幕常亮
		mWakeLock.release();
		// Shows the phone again and hides the no-signal image, so the screen comes back without it.
		ShakeManager.getInstance().setMainPhoneShakeLayVisible(findViewById(R.id.main_shake), View.VISIBLE, View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
