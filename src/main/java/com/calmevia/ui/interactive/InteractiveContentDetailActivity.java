/*
 * Shows one program entry in a WebView, with a bottom bar for comments, likes and sharing. The
 * entry arrives as the extra_entity extra through onCreate or onNewIntent, and one flag picks the
 * mode. When entries are clickable, the entry's description URL loads with a progress dialog and
 * touches toggle the bar. Otherwise a local HTML template is filled with the poster, description
 * and links, scripts are turned off and the bar is hidden. Like and comment actions use a
 * UMSocialService keyed by the entry title, and mDisposeBottomLayHandler handles both their
 * messages and the bar's show and hide.
 */
package com.calmevia.ui.interactive;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevia.animation.UpDownRotateAnimaition;
import com.calmevia.asynctask.AsyncImageLoader;
import com.calmevia.constants.Constants;
import com.calmevia.database.Preferences;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.ImageUtil;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.ShareUtil;
import com.calmevia.util.ToastUtil;
import com.calmevia.util.UMengSocialUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveContentDetailActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	
	/**
	 * Id of the managed loading dialog: onCreateDialog builds it, onPageStarted shows it and
	 * onPageFinished dismisses it.
	 */
	private static final int PROGRESS_ID = 1;
	private WebView mWebView;
	public static final String ENCODING = "UTF-8";
	private static final String LOG_TAG = InteractiveContentDetailActivity.class.getSimpleName();
	private String mEntryDescriptionUrl = "";
	private TextView mInteractiveContentDetailZanTotalTxt;
	private LinearLayout mInteractiveContentDetailBottomLay;
	private RelativeLayout minteractiveContentDetailCommentLay, minteractiveContentDetailZanLay;
	private ImageView mInteractiveContentDetailZanImg;
	/**
	 * Message codes for mDisposeBottomLayHandler; its switch also lists UMengSocialUtil's codes,
	 * and Java requires distinct case labels, so these values must differ from those.
	 */
	public static final int DISAPPEAR_BOTTOM_LAY = 4;
	public static final int SHOW_BOTTOM_LAY = 5;
	private ImageView mInteractiveContentDetailShareImg;
	private ImageView mLeftBtn;
	private LIKESTATUS mLikeStatus;
	private ProgramEntryModel mEntityModel;
	private AsyncImageLoader mAsynImageLoader;
	/**
	 * Raw screen Y of the last touch-down and of the latest touch-up, compared in
	 * checkSetBottomLayGone.
	 */
	private int mLastY, mCurrentY;
	/**
	 * Bar state as toggled by touches; checkSetEntryViewClickAble resets it to true just before
	 * showing the bar.
	 */
	private boolean isShowingBottomLay = true;
	private String mProgramCampaignTitle = "";
	/**
	 * Set from the enry_click_unable extra; when true the page is rendered locally with scripts
	 * and the bottom bar off.
	 */
	private boolean mIsEntryClickUnable;
	private String mEntryTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_content_detail);
		initViews();
		Intent mIntent = getIntent();
		initData(mIntent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so later getIntent calls see the new entry; the full data setup
		// then runs again for it.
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
		mInteractiveContentDetailBottomLay = (LinearLayout) findViewById(R.id.interactive_content_detail_bottom_lay);
		mInteractiveContentDetailBottomLay.setOnClickListener(this);
		minteractiveContentDetailCommentLay = (RelativeLayout) findViewById(R.id.interactive_content_detail_comment_lay);
		minteractiveContentDetailCommentLay.setOnClickListener(this);
		minteractiveContentDetailZanLay = (RelativeLayout) findViewById(R.id.interactive_content_detail_zan_lay);
		minteractiveContentDetailZanLay.setOnClickListener(this);
		mInteractiveContentDetailZanImg = (ImageView) findViewById(R.id.interactive_content_detail_zan_img);
		mInteractiveContentDetailZanTotalTxt = (TextView) findViewById(R.id.interactive_content_detail_zan_total_txt);
		mInteractiveContentDetailShareImg = (ImageView) findViewById(R.id.interactive_content_detail_share_img);
		mInteractiveContentDetailShareImg.setOnClickListener(this);
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mLeftBtn.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setOnTouchListener(this);
		// Scripts start on; checkSetEntryViewClickAble may turn them off once the entry's flag is
		// known.
		setWebViewSetting(true);
	}
	
	private void setWebViewSetting(boolean isJavaScriptEnabled) {
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setDefaultTextEncodingName("utf-8");
		mWebSettings.setJavaScriptEnabled(isJavaScriptEnabled);
	}

	/**
	 * The read-only mode drops the touch listener, disables scripts and hides the bar outright.
	 * The clickable mode restores both and shows the bar, and setting isShowingBottomLay to true
	 * means the next touch-down hides it again.
	 */
	private void checkSetEntryViewClickAble() {
		if (mIsEntryClickUnable) {
			mWebView.setOnTouchListener(null);
			setWebViewSetting(false);
			mInteractiveContentDetailBottomLay.setVisibility(View.GONE);
		} else {
			mWebView.setOnTouchListener(this);
			setWebViewSetting(true);
			isShowingBottomLay = true;
			showInteractiveContentDetailBottomLay();
		}
	}
	
	/**
	 * Comment visibility is set first, then a fresh image loader that getHtmlFromJson needs, then
	 * the entry, and last the social service, whose descriptor needs mEntryTitle from the entry.
	 */
	private void initData(Intent mIntent) {
		checkSetInteractiveContentDetailBottomLay();
		mAsynImageLoader = new AsyncImageLoader(mContext);
		initInteractiveData(mIntent);
		initUMSocialService();
	}

	private void initInteractiveData(Intent mIntent) {
		// Without an extra_entity extra nothing is changed, so the fields and the page keep the
		// previous entry's values.
		if (null != mIntent && mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("extra_entity")) {
			mEntityModel = (ProgramEntryModel) mIntent.getExtras().get(
					"extra_entity");
			mEntryTitle = mEntityModel.getEntryName();
			mProgramCampaignTitle = mIntent.getExtras().getString("extra_program_campaign_title");
			mEntryDescriptionUrl = mEntityModel.getEntryDescriptionUrl();
			((TextView)findViewById(R.id.title_center_label)).setText(mEntityModel.getEntryName());
			// A missing key reads as false, which selects the clickable mode.
			mIsEntryClickUnable = mIntent.getExtras().getBoolean("enry_click_unable");
			// The flag must be set before this call, since loadWebViewContent branches on it;
			// checkSetEntryViewClickAble then adjusts the listeners and the bar to match.
			loadWebViewContent();
			checkSetEntryViewClickAble();
		}
	}

	private void loadWebViewContent() {
		if(!mIsEntryClickUnable){
			// The client is installed only in the clickable mode, so the progress dialog and
			// in-view link handling apply only to the remote page.
			setWebViewClientLoad();
			mWebView.loadUrl(mEntryDescriptionUrl);
		}else{
			// A null base URL with the filled template as data; getCustomize supplies the body
			// style for this device.
			mWebView.loadDataWithBaseURL(null, getCustomize(getHtmlFromJson()), "text/html", "utf-8", null);
		}
	}

	private void setWebViewClientLoad() {
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link loads inside this same WebView, and returning true keeps the system
				// from handling the URL itself.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Every page start, including followed links, shows the dialog that onPageFinished
				// dismisses.
				showDialog(PROGRESS_ID);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissDialog(PROGRESS_ID);
			}
		
		});
	}
	
	/**
	 * Fills the interactive_detail.html asset by replacing #src, the size placeholders, #desc and
	 * #links; #body_css is left for getCustomize.
	 */
	private String getHtmlFromJson(){
		// A cached poster is referenced by its local file. When none is cached, a download starts
		// with no callback and the remote poster address is used directly instead.
		String imagePath = "file://"+Constants.SDPATH+ImageUtil.md52(mEntityModel.getEntryPoster());
		if(!ImageUtil.isPicExistsNew(mContext,mEntityModel.getEntryPoster())){
			mAsynImageLoader.loadImage(mEntityModel.getEntryPoster(), null);
			imagePath = mEntityModel.getEntryPoster();
		}
		float web_width = 0.96f;
		int web_img_width = 570;
		int web_img_height = 410;
		// Keeps the 570x410 poster ratio at 96% width: 0.96*410/570 is about 0.6905, written as
		// roughly 69.05% for both height placeholders, while the widths come out as 96%.
		float web_height = 1.0f*web_width*web_img_height/web_img_width;
		String html = getFromAssets("interactive_detail.html");
		html = html.replace("#src", TextUtils.htmlEncode(imagePath));
		html = html.replace("#table_width", web_width*100 + "%");
		html = html.replace("#table_height",web_height*100+"%");
		html = html.replace("#width", web_width*100 + "%");
		html = html.replaceAll("#height", web_height*100+"%");
		// Encoding runs before newlines become <br>, so the added tags stay markup while the
		// entry's own text cannot add tags.
		html = html.replace("#desc", TextUtils.htmlEncode(mEntityModel.getEntryDesc()).replaceAll("\n", "<br>"));
		String links = getLinks();
		html = html.replace("#links", links);
		return html;
	}
	
	/**
	 * Reads the whole asset as UTF-8 into a buffer sized by available(). On any exception it logs
	 * and returns the empty string, which leaves the placeholders nothing to replace.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try (InputStream in = getResources().getAssets().open(fileName)) {
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private String getCustomize(String html){
		// One specific device model gets explicit body margins through #body_css; for every other
		// model the placeholder is simply removed.
		if(Build.MODEL.equals("GT-I9100")){
			html = html.replace("#body_css", " style=\"margin-left:15px;margin-right:15px;margin-top:10px;\" ");
		}else{
			html = html.replace("#body_css", "");
		}
		return html;
	}
	
	/**
	 * Turns the entry's extension JSON, an array of objects with url and title, into links: an
	 * entry with url u and title t gives <a href='u'>t</a><br><br>. Null or empty JSON gives the
	 * empty string, and optString gives empty text for missing keys. A parse error is logged, and
	 * any links built before it are kept.
	 */
	private String getLinks(){
		String result = "";
		String json = mEntityModel.getEntryExtentionJson();
		if(null != json && !"".equals(json)){
			try {
				JSONArray jsons = new JSONArray(json);
				if(null != jsons){
					for(int i = 0;i<jsons.length();i++){
						JSONObject obj = jsons.getJSONObject(i);
						result += "<a href='"+TextUtils.htmlEncode(obj.optString("url"))+"'>"+TextUtils.htmlEncode(obj.optString("title"))+"</a><br><br>";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The comment entry shows only when Preferences allows comments, and this check runs again for
	 * every new intent.
	 */
	private void checkSetInteractiveContentDetailBottomLay() {
		if (Preferences.getIsCanComment()) {
			minteractiveContentDetailCommentLay.setVisibility(View.VISIBLE);
		} else {
			minteractiveContentDetailCommentLay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.interactive_content_detail_comment_lay:
			// Each click builds a fresh social service and helper; the helper gets
			// mDisposeBottomLayHandler, whose switch handles the UMENG_ZAN_COMPLETE and
			// UMENG_OPEN_COMMENT codes.
			new UMengSocialUtil(mContext, mDisposeBottomLayHandler,
					initUMSocialService()).openUmengComment();
			break;
		case R.id.interactive_content_detail_zan_lay:
			new UMengSocialUtil(mContext, mDisposeBottomLayHandler,
					initUMSocialService()).setZanListener();
			break;
		case R.id.interactive_content_detail_share_img:
			setShareListener();
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The descriptor is the entry title followed by the package name, so it differs for each entry
	 * title. If the entity has not been loaded yet, initEntity loads it and onComplete updates the
	 * like count and icon; otherwise they update at once. The controller is returned either way,
	 * possibly before loading finishes.
	 */
	protected UMSocialService initUMSocialService() {
		String descriptor = mEntryTitle + "com.calmevia.ui";
		final UMSocialService controller = UMServiceFactory.getUMSocialService(descriptor, RequestType.SOCIAL);	
		SocializeEntity entity = controller.getEntity();
		if (!entity.initialized) {
			controller.initEntity(mContext, new SocializeListeners.SocializeClientListener() {
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onComplete(int status, SocializeEntity loadedEntity) {
					setZanTotalAndStatusImg(loadedEntity);
				}
			});		
		} else {
			setZanTotalAndStatusImg(entity);
		}	
		return controller;
	}

	private void setZanTotalAndStatusImg(SocializeEntity entity) {
		mInteractiveContentDetailZanTotalTxt.setText(entity.getLikeCount()+"");
		setZanImg(entity);
	}
	
	private void setShareListener(){
		String mEntryName;
		String mShareType;
		// Outside a campaign the share uses the plain entry name and the entry share type. Inside
		// one, the text becomes campaign--entry, so campaign A with entry B gives A--B, and the
		// interactive share type is used.
		if("".equals(mProgramCampaignTitle) || null == mProgramCampaignTitle){
			mEntryName = mEntityModel.getEntryName();	
			mShareType = "share_status_entry_link";
		}else{
			mEntryName = mProgramCampaignTitle +"--"+ mEntityModel.getEntryName();
			mShareType = "share_status_interactive__entry_link";
		}
		ShareUtil.showShareDialog(this, mEntityModel.getEntryPosterThumb(), mEntryName, mEntryDescriptionUrl, mShareType);
	}
	
	private void getZanStatus(SocializeEntity entity) {
		mLikeStatus= entity.getLikeStatus();
	}
	
	private void setZanImg(SocializeEntity entity) {
		getZanStatus(entity);
		// A null status leaves the icon unchanged; only LIKE shows the filled icon.
		if (null != mLikeStatus) {
			if (mLikeStatus.equals(LIKESTATUS.LIKE)) {
				mInteractiveContentDetailZanImg.setImageResource(R.drawable.interactive_content_detail_nice_img_on);
			} else {
				mInteractiveContentDetailZanImg.setImageResource(R.drawable.interactive_content_detail_nice_img);
			}
		}
	}
	
	/**
	 * Toggles the bar: a showing bar is hidden and a hidden one shown. The flag is updated either
	 * way, and the visible change is posted through the handler.
	 */
	public void showBottomLay(){
		if(isShowingBottomLay){
			isShowingBottomLay = false;
			mDisposeBottomLayHandler.sendEmptyMessage(DISAPPEAR_BOTTOM_LAY);
		}else{
			mDisposeBottomLayHandler.sendEmptyMessage(SHOW_BOTTOM_LAY);
			isShowingBottomLay = true;
		}
	}
	
	public class JavascriptInterface {
        public void showBottomLay(){
        	if(isShowingBottomLay){
    			isShowingBottomLay = false;
    			mDisposeBottomLayHandler.sendEmptyMessage(DISAPPEAR_BOTTOM_LAY);
    		}else{
    			mDisposeBottomLayHandler.sendEmptyMessage(SHOW_BOTTOM_LAY);
    			isShowingBottomLay = true;
    		}
        }
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Each touch-down toggles the bar and records the starting Y. With no break, control
		// continues into the ACTION_UP code, so on a down event mCurrentY equals mLastY and the
		// distance check does nothing.
		case MotionEvent.ACTION_DOWN:{
			showBottomLay();
			mLastY = (int)event.getRawY();
		}	
		case MotionEvent.ACTION_UP:
			mCurrentY = (int)event.getRawY();
			checkSetBottomLayGone();
			break; 
		}
		// Returning false leaves the event unconsumed, so the WebView still handles scrolling and
		// links.
		return false;
	}
	
	private void checkSetBottomLayGone() {
		// A vertical move of more than 10 pixels hides the bar: down at 300 and up at 315 differ
		// by 15. A move of 10 or less keeps whatever the touch-down toggle left.
		if (Math.abs(mCurrentY - mLastY) > 10) {
			isShowingBottomLay = false;
			mDisposeBottomLayHandler.sendEmptyMessage(DISAPPEAR_BOTTOM_LAY);
		}
	}

	/**
	 * Created during field setup, so it is bound to the activity's main looper; bar animations and
	 * service refreshes from every sender run there.
	 */
	private final Handler mDisposeBottomLayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DISAPPEAR_BOTTOM_LAY:
				disAppearInteractiveContentDetailBottomLay();
				break;
			case SHOW_BOTTOM_LAY:
				showInteractiveContentDetailBottomLay();
				break;
			case UMengSocialUtil.UMENG_ZAN_COMPLETE:
				// refresh the social entity and like state
				initUMSocialService();
				break;
			case UMengSocialUtil.UMENG_OPEN_COMMENT:
				// open the comment page
				UMSocialService mController = initUMSocialService();
				mController.openComment(mContext, false);
				break;
			default:
				break;
			}
		}
	};

	private void disAppearInteractiveContentDetailBottomLay() {
		// Skips a bar that is already gone, so repeated hide messages do not replay the animation.
		if (mInteractiveContentDetailBottomLay.getVisibility() != View.GONE) {
			Animation mAnimationDownDisAppear = UpDownRotateAnimaition.getDisappearingDownAnimation(mContext);
			mInteractiveContentDetailBottomLay.startAnimation(mAnimationDownDisAppear);
			mInteractiveContentDetailBottomLay.setVisibility(View.GONE);
		}
	}

	private void showInteractiveContentDetailBottomLay() {
		// The same guard for showing: a bar that is already visible is left alone.
		if (mInteractiveContentDetailBottomLay.getVisibility() != View.VISIBLE) {
			Animation mAnimationUpShow = UpDownRotateAnimaition.getDisplayUpToOriginalAnimation(mContext);
			mInteractiveContentDetailBottomLay.startAnimation(mAnimationUpShow);
			mInteractiveContentDetailBottomLay.setVisibility(View.VISIBLE);
		}
	}

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only request code 4005 with RESULT_OK shows the sent toast; any other result is ignored.
		case 4005:
			if (resultCode == RESULT_OK) {
				ToastUtil.showToast(mContext, R.string.send_sucess);
			}
			break;

		default:
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {     
		if(keyCode == KeyEvent.KEYCODE_BACK){     
			// Back first steps through the WebView's history and finishes only when none is left;
			// returning false after finish leaves the key unconsumed.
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
		switch (id) {
		// Built by ProgressDialog.show with the loading text and no title, then returned to the
		// dialog manager behind showDialog and dismissDialog.
		case PROGRESS_ID:
			CharSequence loading = mContext.getString(R.string.loading);
			ProgressDialog dialog = ProgressDialog.show(mContext, null, loading);
			return dialog;
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

}
