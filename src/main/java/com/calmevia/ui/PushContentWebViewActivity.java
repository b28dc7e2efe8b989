/*
 * Shows a web page whose address comes from the intent's url extra. onNewIntent loads the new
 * address into the same screen. Only http and https addresses are loaded, and anything else leaves
 * the current page as it is. JavaScript is on and file access off, links open inside the same
 * WebView, and a managed progress dialog is shown on page start and dismissed on page finish. Back
 * steps through the WebView history before closing.
 */
package com.calmevia.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmevia.util.ShakeManager;
import com.umeng.analytics.MobclickAgent;

public class PushContentWebViewActivity extends BaseActivity implements View.OnClickListener{
	public static final String ENCODING = "UTF-8";
	private static final String LOG_TAG = "PushContentWebViewActivity";
	
	/**
	 * Id for the managed progress dialog. showDialog and dismissDialog use it, and onCreateDialog
	 * maps it to a ProgressDialog.
	 */
	private static final int PROGRESS_ID = 1;
	
	private LinearLayout mBottomLay;
	
	private ImageView mLeftBtn;
	
	private WebView mWebView;
	
	/**
	 * Stays empty until a valid address arrives, and keeps the previous address when a later
	 * intent has none.
	 */
	private String mPushUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_content_detail);
		initViews();
		initData(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return the newest one, not the
		// intent that first created the activity.
		setIntent(intent);
		initData(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.interactive_content_detail),mContext);
	}
	
	private void initViews() {
		mBottomLay = (LinearLayout) findViewById(R.id.interactive_content_detail_bottom_lay);
		// The detail layout's bottom bar is hidden, because this screen only shows the web page.
		mBottomLay.setVisibility(View.GONE);
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mLeftBtn.setOnClickListener(this);
		
		mWebView = (WebView) findViewById(R.id.webview);
		setWebViewSetting(true);
	}
	
	private void setWebViewSetting(boolean isJavaScriptEnabled) {
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setDefaultTextEncodingName("utf-8");
		mWebSettings.setJavaScriptEnabled(isJavaScriptEnabled);//启用JS
		mWebSettings.setAllowFileAccess(false);
	}
	
	private void initData(Intent mIntent){
		initInteractiveData(mIntent);
	}
	
	private void initInteractiveData(Intent mIntent){
		// An intent with no extras at all is ignored before any extra is read.
		if(mIntent == null ||mIntent.getExtras()==null){
			return;
		}
		String url = mIntent.getStringExtra("url");
		if(!URLUtil.isNetworkUrl(url)){
			return;
		}
		mPushUrl = url;
		loadWebViewContent();
	}
	
	private void loadWebViewContent(){
		//设置WebViewCLient，load网页
		setWebViewClientLoad();
		mWebView.loadUrl(mPushUrl);
	}
	
	private void setWebViewClientLoad(){
		// A new client is set before every load, replacing the one from the previous intent.
		mWebView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true; 
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				//show progress dialog
				showDialog(PROGRESS_ID);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//dismiss progress dialog
				dismissDialog(PROGRESS_ID);
			}
			
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	//Back key: go back in the web history if possible, otherwise close the page.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes one step back in the web history when possible. On the first page it finishes
		// the activity but still returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}else{
				finish();
			}
	    }
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
			case PROGRESS_ID:
				// ProgressDialog.show both builds and displays the dialog, and the activity's
				// managed-dialog handling keeps it for later calls.
				return ProgressDialog.show(mContext, null, mContext.getString(R.string.loading));
			default:
				return super.onCreateDialog(id);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The top-left button closes the page no matter how much history the WebView has.
			case R.id.left_btn:
				finish();
				break;
			default:
				break;
		}
	}
}
