/*
 * Lets the user log in through a Sina, Tencent or Renren account and hands the identity to
 * AutoLoginAsyncTask. The Sina button authorises through the Weibo SDK, and requestlistener parses
 * the user info from the response. The Tencent button's authorisation comes back through
 * onActivityResult with request code 40061; there the token and expiry are saved to the "calmevia"
 * preferences and the user info is fetched on a worker thread. Both the Sina and Tencent paths
 * pass this activity to the login task as its finish listener, so they end in onLoginFinished. The
 * Renren helper is given this activity directly.
 */
package com.calmevia.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelvivio.common.utils.Utils;
import cn.pelvivio.weibo.JsonUtilSina;
import cn.pelvivio.weibo.UserInfoSina;
import cn.pelvivio.weibo.tencent.JsonUtilTencent;
import cn.pelvivio.weibo.tencent.OAuthV2;
import cn.pelvivio.weibo.tencent.OAuthV2AuthorizeWebView;
import cn.pelvivio.weibo.tencent.UserAPI;
import cn.pelvivio.weibo.tencent.UserInfoTencent;

import com.calmevia.asynctask.AutoLoginAsyncTask;
import com.calmevia.asynctask.LoginAsyncTask;
import com.calmevia.constants.Constants;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.SinaAuthDialogListener;
import com.calmevia.util.ToastUtil;
import com.calmevia.widget.WeiboRenrenLogin;
import com.calmevia.widget.WeiboSinaLogin;
import com.calmevia.widget.WeiboTencentLogin;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;

public class LoginActivity extends BaseActivity implements View.OnClickListener,LoginAsyncTask.LoginFinishedListener{
	
	private ImageView mLeftView;
	private TextView mTitleView;
	private ImageView mSinaLoginView;
	private ImageView mTencentLoginView;
	private ImageView mRenrenLoginView;
	/**
	 * Records where the login was opened from. The value "coll" makes onLoginFinished open
	 * UserProgramListActivity. It is empty by default.
	 */
	private String mLoginFrom = "";
	private Weibo mWeibo;
	private WeiboSinaLogin mWeiboLogin;
	private SsoHandler mSsoHandler;
	private WeiboTencentLogin mWeibotencentLogin;
	private SharedPreferences mSp;
	private WeiboRenrenLogin mWeiborenrenLogin;
	private ProgressDialog mPd;
	  public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";//Access Token
	  public static final String EXTRA_TOKEN_SECRET = "com.weibo.android.token.secret";//Token Secret
	  public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";//新浪微博要同步的内容
	  public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";//新浪微博要同步的图片
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin);	
		
		initViews();
		initData();
		// Builds the Weibo client from the app key, a redirect address and a comma-separated
		// permission scope. It is created in onCreate, before any button can be tapped.
		mWeibo = Weibo.getInstance(Constants.SINA_APP_KEY, "http://www.app-redirect.example",
				"email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,"
						+ "statuses_to_me_read,follow_app_official_microblog");
		
		
		
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.userlogin), mContext);

    }
	
	private void initData(){
		mSp = getSharedPreferences("calmevia", MODE_PRIVATE);   
		Bundle bundle = getIntent().getExtras();
		if(bundle != null ){
			// A non-empty login_from extra replaces the default.
			if(!bundle.getString("login_from").equals("")){
				mLoginFrom = bundle.getString("login_from");
			}
		}
		
	}
	
	private void initViews(){
		mLeftView = (ImageView) findViewById(R.id.left_btn);
		mTitleView = (TextView) findViewById(R.id.title_center_label);
		mTitleView.setText(getString(R.string.login_title));
		
		mLeftView.setOnClickListener(this);
		mSinaLoginView = (ImageView) findViewById(R.id.btn_sinalogin);
		mSinaLoginView.setOnClickListener(this);
		mTencentLoginView = (ImageView)findViewById(R.id.btn_tencentlogin);
		mTencentLoginView.setOnClickListener(this);
		mRenrenLoginView = (ImageView)findViewById(R.id.btn_renrenlogin);
		mRenrenLoginView.setOnClickListener(this);	
	}
	
	public void onClick(View view) {
		switch (view.getId()) {			
			case R.id.left_btn:
				finish();
				break;
			
			case R.id.btn_sinalogin:
				// Sina login runs without a network check. The dialog listener wraps
				// requestlistener.
				mWeibo.anthorize(this, new SinaAuthDialogListener(this, requestlistener));
				break;	
			case R.id.btn_tencentlogin:
				if(checkNetwork()){
					// The Tencent helper is created on the first tap and reused after that. Its
					// authorisation result arrives in onActivityResult.
					if(mWeibotencentLogin == null){
						mWeibotencentLogin = new WeiboTencentLogin(this);
						mWeibotencentLogin.Oauth((Activity)mContext);
					}else{
						mWeibotencentLogin.Oauth((Activity)mContext);
					}
					 
				}	
				
				break;
			case R.id.btn_renrenlogin:
				if(checkNetwork()){
					// Renren works the same way, with this activity also passed as its listener.
					if(mWeiborenrenLogin == null){
						mWeiborenrenLogin = new WeiboRenrenLogin(this);
						mWeiborenrenLogin.Oauth((Activity)mContext,this);
					}else{
						mWeiborenrenLogin.Oauth((Activity)mContext,this);
					}
				}
				break;
		}
	}
	
	/**
	 * An alternative Sina path through single sign-on, reporting to the same requestlistener.
	 */
	private void setSinaLoginListener() {
		mSsoHandler = new SsoHandler(this, mWeibo);
		mSsoHandler.authorize(new SinaAuthDialogListener(this, requestlistener), null);
	}

	private SinaAuthDialogListener.RequestListener requestlistener = new SinaAuthDialogListener.RequestListener() {

		@Override
		public void onStart(Activity ctx) {
			try {
				// Cancelable, so a stalled authorisation can be dismissed. onError and onComplete
				// close it.
				mPd = ProgressDialog.show(mContext, null, "正在授权");
				mPd.setCancelable(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onIOException(IOException e) {


		}

		@Override
		public void onError(WeiboException e) {
			if (mPd != null) {
				mPd.dismiss();
			}
			ToastUtil.showToast(mContext, "对不起，您不能授权登录，请尝试增加测试用户。");
    		
		}

		@Override
		public void onComplete(Activity ctx, String response) {
			// Null or empty responses are ignored. The token is read from "calmevia" preferences,
			// with expiry as a long defaulting to 0. This runs on the listener's worker thread, so
			// the login task is created and run on the UI thread.
			if (mPd != null) {
				mPd.dismiss();
			}
			if (response != null && !response.equals("")) {
				try {
					final UserInfoSina userInfoSina = JsonUtilSina.UserInfoSina(response);
					final SharedPreferences sp = mContext.getSharedPreferences("calmevia", MODE_PRIVATE);
					
					runOnUiThread(new Runnable() {
						public void run() {
					// Passes, in order: the Sina user id as text, the source "weibo", the name,
					// the screen name, the stored token, the expiry as text and the profile image
					// URL, with this activity as the finish listener.
					AutoLoginAsyncTask autoLoginAsyncTask = new AutoLoginAsyncTask(LoginActivity.this, "正在授权...",
							new StringBuilder(String.valueOf(userInfoSina.getId())).toString(), "weibo",userInfoSina
							.getName(), userInfoSina.getScreen_name(), sp
							 .getString("oauth_token", ""), new StringBuilder(String.valueOf(sp
							.getLong("expiretime", 0))).toString(),userInfoSina.getProfile_image_url(),LoginActivity.this);
					autoLoginAsyncTask.execute();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// A RESULT_OK on request 4006 closes the login screen.
			case 4006:
				 if (resultCode == Activity.RESULT_OK) {
					 finish();
		          }
		        break;
		    case 40061:            
		          if (resultCode == OAuthV2AuthorizeWebView.RESULT_CODE) {           
		        	  try{
							mPd = ProgressDialog.show(mContext, null, "正在授权...");
							mPd.setCancelable(true);
						  }catch(Exception e){
							e.printStackTrace(); 
						  }
		        	   // The web view returns the serialized OAuthV2 under the "oauth" key.
		        	   Bundle extras = data.getExtras();				
		        	   final OAuthV2 oAuth = (OAuthV2) extras.getSerializable("oauth");	
		        	   // Only status 0 (authorised) stores the token and runs the user lookup below.
		        	   if(oAuth.getStatus() == 0) {
		        		   Toast.makeText(getApplicationContext(), getString(R.string.login_success), Toast.LENGTH_SHORT).show();
						   // Tencent's token and expiry go to the "calmevia" file, where the user
						   // lookup below reads them, with expiry stored as a long.
						   final SharedPreferences sp_tencent = getSharedPreferences("calmevia", MODE_PRIVATE);
						   SharedPreferences.Editor mEditor_tencent = sp_tencent.edit();
						   mEditor_tencent.putString("oauth_token", oAuth.getAccessToken());
						   // getExpiresIn must hold a decimal number, because it is parsed as a
						   // long.
						   mEditor_tencent.putLong("expiretime", Long.parseLong(oAuth.getExpiresIn()));	
						   // commit writes synchronously, so the worker thread started below reads
						   // the new token.
						   mEditor_tencent.commit();
	    
					       // User info is fetched on a plain worker thread; any exception is
					       // printed and the login stops. The login task is created and run on the
					       // UI thread.
					       new Thread(){ 
						        public void run() { 
						        	UserAPI userAPI = new UserAPI("2.a");
						        	try {
										String response = userAPI.info(oAuth, "json");		
										if (response != null){	
											final UserInfoTencent userInfoTencent = JsonUtilTencent.UserInfoTencent(response);
											if (userInfoTencent != null){										
												mSp = getSharedPreferences("calmevia", MODE_PRIVATE);
												runOnUiThread(new Runnable() {
													public void run() {
												// The source is "t.qq". The avatar value is the head
												// value with "/100" appended.
												AutoLoginAsyncTask autoLoginAsyncTask = new AutoLoginAsyncTask((Activity)mContext ,getString(R.string.login_is_authing),
														userInfoTencent.getOpenid(), "t.qq",userInfoTencent
														.getName(),userInfoTencent.getNick(), mSp
														.getString("oauth_token", ""), new StringBuilder(String.valueOf(mSp.getLong("expiretime", 0))).toString(),new StringBuilder(String.valueOf(userInfoTencent.getHead())).append("/100").toString(),LoginActivity.this);
												autoLoginAsyncTask.execute();
													}
												});
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										// Runs whether or not the lookup succeeds, closing the
										// connection and the progress dialog.
										userAPI.shutdownConnection();
										if (mPd != null) {
											mPd.dismiss();
										}
									}
						        }  
						      }.start();
		        	   } else if (mPd != null) {
		        		   mPd.dismiss();
		        	   }
		        	  }
		        break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Called by the login task when it finishes. A "coll" origin opens the user program list
	 * first, and the screen closes either way.
	 */
	public void onLoginFinished() {
		if(mLoginFrom.equals("coll")){
			Intent intent = new Intent();
			intent.setClass(mContext, UserProgramListActivity.class);
			startActivity(intent);	
		}
		finish();	
	}
	
	/**
	 * Shows a long toast when no network exists. The Tencent and Renren logins start only when
	 * this returns true.
	 */
	private boolean checkNetwork() {
		boolean result = Utils.isNetWorkExist(mContext);
		if (!result) {
			Toast.makeText(mContext, getString(R.string.network_error_again), Toast.LENGTH_LONG).show();
		}
		return result;
	}
}
