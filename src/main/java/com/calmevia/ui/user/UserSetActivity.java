/*
 * Settings ("more") screen that switches between a signed-in user card and a guest card, sends
 * taps on to other screens, and runs version checks, feedback, an in-app guide and sign-out. The
 * login state is read from Preferences on every resume, so the card is correct again after
 * LoginActivity or UserActivity closes. Sign-out starts with a confirmation dialog and then goes
 * through signout(), which branches on the stored user type. Every branch ends by starting
 * LoginOutAsyncTask. Weibo users first have their session ended on a background thread, and the
 * result is then passed to requestlistener on the UI thread.
 */
package com.calmevia.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelvivio.weibo.renren.Renren;

import com.calmevia.asynctask.AsyncImageLoader;
import com.calmevia.asynctask.LoginOutAsyncTask;
import com.calmevia.asynctask.VersionAsyncTask;
import com.calmevia.database.Preferences;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.AccessTokenKeeper;
import com.calmevia.util.ImageUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.Utility;
import com.calmevia.widget.LazyScrollView;
import com.calmevia.widget.OnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UserSetActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTitleTxt;
	private ImageView mTitleLeftBtn;

	private ViewGroup mUserView;
	private ImageView ivHead;
	private TextView userName;

	private Button mIntroductionBtn;
	private Button mAboutBtn;
	private Button mSystemInfo;
	private Button mSignOutBtn;
	private RelativeLayout mCheckVersionLay;
	private TextView mVersionTxt;
	private Button mOpinionBtn;
	private ViewGroup mUserVGroup;
	private ViewGroup mNoUserVGroup;
	private ImageView img_3rdIcon;
	private ImageView mPageImg;
	private LazyScrollView mLazyScrollView;
	private Boolean mScrollFlag = false;
	private Boolean mInVisibilityFlag = false;
	/**
	 * True only while the guide scroll view is shown. onKeyDown checks it so that Back hides the
	 * guide instead of closing the screen.
	 */
	private Boolean mIsOpenScroll = false;
	/**
	 * Opened in initData. showUserBg reads "auth_provider" from it, so it must be set before the
	 * first onResume.
	 */
	private SharedPreferences sp;
	private ProgressDialog mPd;
	/**
	 * Bundle key that handler reads. A value of 1 under this key starts a sign-out.
	 */
	private String LOGINERROR = "loginerror";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userset);
		initViews();
		// Runs after initViews, so the views exist when listeners are set. Both run in onCreate,
		// before onResume needs sp.
		initData();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		try {
			// The view is rebuilt on every resume, so a login or logout done on another screen
			// shows up here. Any exception is caught so the rest of resume still runs.
			setUserView();
			ShakeManager.getInstance().initShakePhoneView(
					UserSetActivity.this.findViewById(R.id.user_set),
					UserSetActivity.this.mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	private void initViews() {
		mTitleTxt = (TextView) findViewById(R.id.title_center_label);
		mTitleTxt.setText(getString(R.string.more));

		mTitleLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mTitleLeftBtn.setOnClickListener(this);

		mUserView = (ViewGroup) findViewById(R.id.btUser);
		mUserView.setOnClickListener(this);
		Button userinfo = (Button) findViewById(R.id.user_info);
		userinfo.setOnClickListener(this);
		mIntroductionBtn = (Button) findViewById(R.id.btIntroduction);
		mIntroductionBtn.setOnClickListener(this);
		// 如果系统版本低于API 10就不显示使用说明
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			mIntroductionBtn.setVisibility(View.GONE);
		}
		mAboutBtn = (Button) findViewById(R.id.userset_btn_about);
		mAboutBtn.setOnClickListener(this);
		mCheckVersionLay = (RelativeLayout) findViewById(R.id.userset_check_version_lay);
		mCheckVersionLay.setOnClickListener(this);
		mVersionTxt = (TextView) findViewById(R.id.userset_version_txt);
		mVersionTxt.setText(QGUtils.getVerName(mContext));
		mOpinionBtn = (Button) findViewById(R.id.btOpinion);
		mOpinionBtn.setOnClickListener(this);
		mSystemInfo = (Button) findViewById(R.id.btSysinfo);
		mSystemInfo.setOnClickListener(this);
		mSignOutBtn = (Button) findViewById(R.id.btn_signout);
		mSignOutBtn.setOnClickListener(this);
		userName = (TextView) findViewById(R.id.more_user_name);
		userName.setOnClickListener(this);
		mUserVGroup = (ViewGroup) findViewById(R.id.more_user_bg);
		mUserVGroup.setOnClickListener(this);
		mNoUserVGroup = (ViewGroup) findViewById(R.id.more_no_user_bg);
		mNoUserVGroup.setOnClickListener(this);
		ivHead = (ImageView) findViewById(R.id.more_user_head);
		ivHead.setOnClickListener(this);
		img_3rdIcon = (ImageView) findViewById(R.id.img_3rdIcon);
		img_3rdIcon.setOnClickListener(this);

		mPageImg = (ImageView) findViewById(R.id.page_img6);
		mLazyScrollView = (LazyScrollView) findViewById(R.id.page_sv);
		// The scroll listener gets the guide image view and the current values of the two Boolean
		// flags.
		mLazyScrollView.setOnScrollListener(new OnScrollListener(this,
				mLazyScrollView, mPageImg, mInVisibilityFlag, mScrollFlag));
	}

	private void initData() {
		sp = this.getSharedPreferences("calmevia", MODE_PRIVATE);
		UMFeedbackService.setFeedBackListener(listener);
	}

	@Override
	public void onClick(View v) {
		// The signed-in card has four views (background, head, name, provider icon), and each
		// opens UserActivity. The guest card and the user_info button open LoginActivity instead.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.more_user_bg:
		case R.id.more_user_head:
		case R.id.more_user_name:
		case R.id.img_3rdIcon:
			startActivity(new Intent(mContext, UserActivity.class));
			break;
		case R.id.more_no_user_bg:
		case R.id.user_info:
			startActivity(new Intent(mContext, LoginActivity.class));
			break;
		case R.id.userset_check_version_lay:
			new VersionAsyncTask(this, true).execute();
			break;
		case R.id.userset_btn_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.btOpinion:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case R.id.btSysinfo:
			startActivity(new Intent(mContext, SystemInfoActivity.class));
			break;
		case R.id.btIntroduction:
			openAppGuidePage();
			break;
		case R.id.btn_signout:
			try {
				// Exceptions while building or showing the dialog are caught here, so a failed tap
				// does not crash the screen.
				openSignOutDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
	}

	private void openAppGuidePage() {
		// The flag is set before the view becomes visible, so a Back press that follows closes the
		// guide through onKeyDown.
		mIsOpenScroll = true;
		mLazyScrollView.getView();
		mLazyScrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * 打开注销确认对话框
	 * 
	 */
	private void openSignOutDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tip));
		// The dialog cannot be cancelled, so Back or a touch outside it does not dismiss it. Only
		// "sure", which calls signout(), or "cancel" closes it.
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.tip_sureback));
		builder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						signout();
					}
				});

		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * 退出
	 */
	private void signout() {
		// The branch depends on Preferences.getUserType(). For "renren", the Renren SDK logs out
		// before the local task runs. For "weibo", a network call comes first. Any other type,
		// such as "qq", goes straight to LoginOutAsyncTask.
		if (Preferences.getUserType().equals("renren")) {
			String apiKey = "YOUR_RENREN_API_KEY";
			String secret = "YOUR_RENREN_SECRET";
			String appId = "YOUR_RENREN_APP_ID";
			Renren renren = new Renren(apiKey, secret, appId, mContext);
			renren.logout(mContext);
			new LoginOutAsyncTask(this, getString(R.string.wait_signout))
					.execute();
		} else if (Preferences.getUserType().equals("weibo")) {
			// The network call runs off the main thread; the local sign-out starts from
			// requestlistener.onComplete, posted to the main thread in the finally block.
			new Thread() {
				@Override
				public void run() {
					super.run();
					String response = "";
					WeiboParameters postParams = new WeiboParameters();
					// The stored token is sent as the access_token parameter and is also passed to
					// openUrl as the token object.
					postParams.add("access_token",
							AccessTokenKeeper.readToken(mContext));
					try {
						response = Utility
								.openUrl(
										mContext,
										"https://api.weibo.com/2/account/end_session.json",
										"GET", postParams,
										AccessTokenKeeper
												.readAccessToken(mContext));

					} catch (Exception e) {
						e.printStackTrace();
						return;
					} finally {
						// The finally block also runs after the catch returns. So onComplete is
						// posted in both cases, with an empty string when the request threw. The
						// final copy lets the Runnable capture the response.
						final String result = response;
						// LoginOutAsyncTask is started from onComplete, and an AsyncTask must be
						// executed on the UI thread. That is why the callback is posted with
						// runOnUiThread instead of being called from this worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								requestlistener.onComplete(result);
							}
						});
					}

				}

			}.start();
		} else {
			new LoginOutAsyncTask(this, getString(R.string.wait_signout))
					.execute();
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Bundle.getInt returns 0 when the key is missing, so only a message that sets
			// LOGINERROR to exactly 1 starts the sign-out task.
			if (msg.getData().getInt(LOGINERROR) == 1) {
				new LoginOutAsyncTask(UserSetActivity.this,
						getString(R.string.wait_signout)).execute();
			}
		}
	};

	/**
	 * 显示用户背景
	 */
	private void showUserBg() {
		mUserVGroup.setVisibility(View.VISIBLE);
		mNoUserVGroup.setVisibility(View.GONE);
		mSignOutBtn.setVisibility(View.VISIBLE);

		// 设置用户头像
		String face = Preferences.getUserHead();
		// The default head bitmap is shown first, so a placeholder appears while AsyncImageLoader
		// fetches the stored face image into the same view.
		ivHead.setImageBitmap(ImageUtil.getBitmapById(this,
				R.drawable.user_head));
		new AsyncImageLoader(mContext).loadImage(ivHead, face);

		userName.setText(Preferences.getNickName());
		img_3rdIcon.setVisibility(View.VISIBLE);
		// The provider icon comes from "auth_provider" in sp, not from Preferences.getUserType().
		// "weibo", "t.qq" and "renren" each pick a drawable. Any other value, including a missing
		// key read as "", leaves the icon visible with whatever image it already had.
		if (sp.getString("auth_provider", "").equals("weibo")) {
			img_3rdIcon.setImageBitmap(ImageUtil.getBitmapById(this,
					R.drawable.icon_sina));
		} else if (sp.getString("auth_provider", "").equals("t.qq")) {
			img_3rdIcon.setImageBitmap(ImageUtil.getBitmapById(this,
					R.drawable.icon_tengxun));
		} else if (sp.getString("auth_provider", "").equals("renren")) {
			img_3rdIcon.setImageBitmap(ImageUtil.getBitmapById(this,
					R.drawable.icon_renren));
		}

	}

	/**
	 * 显示游客状态相关的背景
	 */
	private void showNoUserBg() {
		mUserVGroup.setVisibility(View.GONE);
		mNoUserVGroup.setVisibility(View.VISIBLE);
		// INVISIBLE, not GONE, so the sign-out button keeps its space in the layout while hidden.
		mSignOutBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示要根据登录状态显示 登录 - 注销。
	 */
	private void setUserView() {

		// A non-empty stored password counts as signed in. An empty one shows the guest card.
		if (!Preferences.getUserPassword().equals("")) {
			showUserBg();
		} else {
			showNoUserBg();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only a Back key-down is handled here and reported as consumed. Every other key event
		// goes to the base class.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (mIsOpenScroll) {
				mLazyScrollView.setVisibility(View.GONE);
				// Clearing the guide image background along with hiding the scroll view means
				// nothing is left showing once the guide closes.
				mPageImg.setBackgroundDrawable(null);
				mIsOpenScroll = false;
			} else {
				finish();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Feedback hooks registered in initData. onResetFB does nothing.
	 */
	FeedBackListener listener = new FeedBackListener() {
		@Override
		public void onResetFB(Activity activity,
				Map<String, String> contactMap, Map<String, String> remarkMap) {

		}

		@Override
		public void onSubmitFB(Activity activity) {
			try {
				EditText feedbackName = (EditText) activity
						.findViewById(R.id.feedback_name);
				// The name field is overwritten with the stored user name before it is read. So
				// the "name" remark is always Preferences.getUserName(), whatever the user typed.
				// The server UUID goes in with it.
				feedbackName.setText(Preferences.getUserName());
				Map<String, String> remarkMap = new HashMap<String, String>();
				remarkMap.put("name", feedbackName.getText().toString());
				remarkMap.put("uuid", Preferences.getServerUUID());
				UMFeedbackService.setRemarkMap(remarkMap);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Callback for the result of a remote call.
	 */
	public static interface RequestListener {
		/**
		 * if there is a remote error
		 * 
		 * @param e
		 * 
		 */
		public void onError(WeiboException e);

		/**
		 * if there is an IOException during the remote call.
		 * 
		 * @param e
		 */
		public void onIOException(IOException e);

		/**
		 * success
		 * 
		 * @param response
		 *            the remote return string
		 */
		public void onComplete(String response);
	};

	/**
	 * Only onComplete has a body. It runs for every Weibo sign-out attempt, whatever the response
	 * text is, including the empty string from a failed request.
	 */
	private RequestListener requestlistener = new RequestListener() {
		@Override
		public void onIOException(IOException e) {

		}

		@Override
		public void onError(WeiboException e) {

		}

		@Override
		public void onComplete(String response) {
			// The cookie sync instance is created before CookieManager is used. Then all WebView
			// cookies are removed, so a stored web login session does not last past sign-out.
			// After that, the local sign-out task starts.
			CookieSyncManager.createInstance(getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			new LoginOutAsyncTask(UserSetActivity.this,
					getString(R.string.wait_signout)).execute();
		}
	};
}
