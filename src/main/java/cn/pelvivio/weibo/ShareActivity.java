/*
 * Lets the user edit a text post and send it, with or without a picture, to the channel named by
 * the EXTRA_ACCESS_STYLE extra: "weibo", "t.qq", "renren" or "weixin". initData copies the intent
 * into the fields and views when the screen is created and again on each new intent. The Send
 * button starts SendAsyncTask, which reads those fields and the current view state on a background
 * thread and branches by channel. Results come back through requestlistener for "weibo" (called
 * from upload), through statusListener or photolistener for "renren", and from the inline JSON
 * check for "t.qq". A picture goes along only while mPiclayout is VISIBLE, as getPicPath decides.
 */
package cn.pelvivio.weibo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelvivio.weibo.renren.AbstractRequestListener;
import cn.pelvivio.weibo.renren.AsyncRenren;
import cn.pelvivio.weibo.renren.FeedPublishResponseBean;
import cn.pelvivio.weibo.renren.PhotoUploadRequestParam;
import cn.pelvivio.weibo.renren.PhotoUploadResponseBean;
import cn.pelvivio.weibo.renren.Renren;
import cn.pelvivio.weibo.renren.RenrenError;
import cn.pelvivio.weibo.renren.StatusSetRequestParam;
import cn.pelvivio.weibo.renren.StatusSetResponseBean;
import cn.pelvivio.weibo.tencent.OAuthV2;
import cn.pelvivio.weibo.tencent.TAPI;

import com.calmevia.asynctask.AsyncImageLoader;
import com.calmevia.constants.Constants;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.AccessTokenKeeper;
import com.calmevia.util.ImageUtil;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.ToastUtil;
import com.calmevia.util.Utility;
import com.calmevia.weibo.weixin.WeixinShareUtil;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener,
		IWeiboHandler.Response {
	/**
	 * Result callback for upload, which only ever calls onComplete or onError on it.
	 */
	public interface RequestListener {

		public void onComplete(String response);

		public void onIOException(IOException e);

		public void onError(WeiboException e);
	}

	// 微博字数限制
	public static final int WEIBO_MAX_LENGTH = 140;

	/**
	 * Read into mAccessToken only when the channel is "weibo"; the weibo send path itself takes
	 * its token from AccessTokenKeeper.
	 */
	public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";

	/**
	 * Holds the channel string; initData calls equals on it, so every launching intent must carry
	 * this extra.
	 */
	public static final String EXTRA_ACCESS_STYLE = "com.weibo.android.style";

	public static final String EXTRA_TOKEN_SECRET = "com.weibo.android.token.secret";

	public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";

	public static final String EXTRA_WEIBO_LOCATION = "com.weibo.android.location";

	public static final String EXTRA_WEIBO_TYPE = "com.weibo.android.type";

	public static final String EXTRA_WEIBO_OBJECT = "com.weibo.android.object";

	/**
	 * Remote picture URL; its md52 name locates the cached copy under Constants.SDPATH.
	 */
	public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";

	private String mAccessToken = "";

	private String mTokenSecret = "";

	private ImageView mBackView;

	private Button mSend;

	private EditText mEdit;

	private TextView mTextNum;

	private RelativeLayout mPiclayout;

	private ImageView mPictureView;

	/**
	 * Local file of the cached picture, or "" when it is not cached; getPicPath hides it once the
	 * picture area is no longer visible.
	 */
	private String mPicPath = "";

	/**
	 * Taken from the "expiretime" extra, which defaults to 0 when absent.
	 */
	private long mExpireTime;

	private TextView txt_title;

	private Renren renren;

	private OAuthV2 oAuthV2;

	private String mPicURL = "";

	private String mContent = "";

	private String mShareChannel = "";

	/** 进度框 */
	public ProgressDialog pd;

	/**
	 * Replaced with a new builder on every Weibo error before a dialog is shown from it.
	 */
	private AlertDialog.Builder builder = null;

	/** 编辑框内容的监听器 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Shows how many characters remain and enables Send only within the limit: 150 characters
		// gives 140 - 150 = -10 in red with Send disabled, while 140 gives 0 in black with Send
		// enabled.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 获得用户输入到编辑框的字符串
			Editable mText = mEdit.getText();
			// 得到之后获得实际长度
			int len = mText.toString().length();

			// 超出字数限制时字数标红并禁止发送
			if (len <= WEIBO_MAX_LENGTH) {
				len = WEIBO_MAX_LENGTH - len;
				mTextNum.setTextColor(Color.BLACK);
				if (!mSend.isEnabled()) {
					mSend.setEnabled(true);
				}
			} else {
				len = WEIBO_MAX_LENGTH - len;
				mTextNum.setTextColor(Color.RED);
				if (mSend.isEnabled()) {
					mSend.setEnabled(false);
				}
			}
			mTextNum.setText(String.valueOf(len));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_mblog_view);
		initViews();

		Intent mIntent = getIntent();
		// Runs after initViews because initData writes into the views found there.
		initData(mIntent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls in SendAsyncTask (the "oauth"
		// and "Renren" extras) read the new intent, not the first one.
		setIntent(intent);
		initData(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ShakeManager.getInstance().initShakePhoneView(
				findViewById(R.id.share_mblog_view), mContext);
	}

	private void initViews() {

		// 返回上一页
		mBackView = (ImageView) findViewById(R.id.left_btn);
		mBackView.setOnClickListener(this);
		// 发送按钮
		mSend = (Button) findViewById(R.id.btn_Send);
		mSend.setOnClickListener(this);

		// 清空编辑框
		LinearLayout total = (LinearLayout) findViewById(R.id.ll_text_limit_unit);
		// Tapping the remaining-count area asks whether to clear the edit box.
		total.setOnClickListener(this);
		// 剩余字数
		mTextNum = (TextView) findViewById(R.id.tv_text_limit);

		// 图片预览
		mPictureView = (ImageView) findViewById(R.id.ivImage);
		mPictureView.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.title_center_label);

		mEdit = (EditText) findViewById(R.id.etEdit);
		// 在编辑框上加监听器
		mEdit.addTextChangedListener(textWatcher);

		mPiclayout = (RelativeLayout) findViewById(R.id.flPic);
		// Tapping the picture area asks whether to drop the picture from the post.
		mPiclayout.setOnClickListener(this);
	}

	private void initData(Intent in) {

		// Either extra may be null when absent; TextUtils.isEmpty below treats a null URL as no
		// picture.
		mPicURL = in.getStringExtra(EXTRA_PIC_URI);
		mContent = in.getStringExtra(EXTRA_WEIBO_CONTENT);

		mShareChannel = in.getStringExtra(EXTRA_ACCESS_STYLE);
		mExpireTime = in.getLongExtra("expiretime", 0);

		// The token extras are read only for "weibo"; for other channels the fields keep their
		// earlier values.
		if (mShareChannel.equals("weibo")) {
			mTokenSecret = in.getStringExtra(EXTRA_TOKEN_SECRET);
			mAccessToken = in.getStringExtra(EXTRA_ACCESS_TOKEN);
		}

		// 设置标题名字
		if (mShareChannel.equals("weibo")) {
			txt_title.setText(getResources().getString(
					R.string.share_dialog_title_sina));
		} else if (mShareChannel.equals("t.qq")) {

			txt_title.setText(getResources().getString(
					R.string.share_dialog_title_tencent));
		} else if (mShareChannel.equals("renren")) {
			txt_title.setText(getResources().getString(
					R.string.share_dialog_title_renren));
		} else if (mShareChannel.equals("weixin")) {
			txt_title.setText(getResources().getString(
					R.string.share_dialog_title_weixin));
		}
		// Setting the text fires textWatcher, so the counter and the Send state match the new
		// content.
		mEdit.setText(mContent);
		if (TextUtils.isEmpty(mPicURL)) {
			// INVISIBLE also makes getPicPath return "", so nothing is attached.
			mPiclayout.setVisibility(View.INVISIBLE);
		} else {
			mPiclayout.setVisibility(View.VISIBLE);
			AsyncImageLoader mImageLoader = new AsyncImageLoader(mContext);
			// The preview loads asynchronously and may still be empty when the user sends.
			mImageLoader.loadImage(mPictureView, mPicURL);

			// mPicPath is the cache directory plus the md52 name of the URL when the picture is
			// already cached, and "" otherwise (never the previous intent's picture).
			if (ImageUtil.isPicExists(this, mPicURL)) {
				mPicPath = Constants.SDPATH + ImageUtil.md52(mPicURL);
			} else {
				mPicPath = "";
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.left_btn) {
			finish();
		} else if (viewId == R.id.btn_Send) {
			// A fresh task is built per click because an AsyncTask instance can be executed only
			// once.
			SendAsyncTask sendAsyncTask = new SendAsyncTask();
			sendAsyncTask.execute();
		} else if (viewId == R.id.ll_text_limit_unit) {
			Dialog dialog = new AlertDialog.Builder(this)// 创建提示对话框
					.setTitle(R.string.attention)// 设置标题
					.setMessage(R.string.delete_all)// 设置文字
					.setPositiveButton(R.string.sure,// 设置确定按钮的标题和点击事件
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mEdit.setText("");// 使EidtText中的内容为空
								}
							}).setNegativeButton(R.string.cancel,// 设置取消按钮的标题
									null).create();
			dialog.show();
		} else if (viewId == R.id.flPic) {
			Dialog dialog1 = new AlertDialog.Builder(this)// 创建提示对话框
					.setTitle(R.string.attention)// 设置标题
					.setMessage(R.string.del_pic)// 设置文字
					.setPositiveButton(R.string.sure,// 设置确定按钮的标题和点击事件
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// GONE makes getPicPath return "", so the next send leaves the
									// picture out; only a new intent through initData shows it
									// again.
									mPiclayout.setVisibility(View.GONE);
								}
							}).setNegativeButton(R.string.cancel,// 设置取消按钮的标题
									null).create();
			dialog1.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Shows a progress dialog, sends on a background thread, and returns "weixin" only when that
	 * channel cannot send; every other path returns null.
	 */
	public final class SendAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			try {
				// Not cancelable, so the user waits for the send; any failure to show it is
				// swallowed.
				pd = ProgressDialog.show(ShareActivity.this, null, "正在发送...");
				pd.setCancelable(false);
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				if (mShareChannel.equals("weibo")) {
					Weibo weibo = Weibo
							.getInstance(
									Constants.SINA_APP_KEY,
									"http://www.share-app.example",
									"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
					// Sends only with a saved, valid session; otherwise it shows a please-login
					// toast and nothing is posted.
					if (AccessTokenKeeper.readAccessToken(mContext) != null
							&& AccessTokenKeeper.readAccessToken(mContext)
									.isSessionValid()) {
						// Sends the text as edited now, not the content that came with the intent.
						mContent = mEdit.getText().toString();
						// With a picture shown, it posts to upload.json; without one, to
						// update.json.
						if (!getPicPath().equals("")) {
							upload(weibo, Constants.SINA_APP_KEY, mPicPath,
									mContent, "", "",
									"https://api.weibo.com/2/statuses/upload.json");
						} else {
							upload(weibo, Constants.SINA_APP_KEY, "", mContent, "",
									"", "https://api.weibo.com/2/statuses/update.json");
						}
					} else {
						ToastUtil.showToast(mContext, R.string.please_login);
					}

				} else if (mShareChannel.equals("t.qq")) {
					// The Tencent credentials arrive serialized in the "oauth" extra of the
					// current intent.
					oAuthV2 = (OAuthV2) getIntent().getExtras().getSerializable(
							"oauth");
					// 腾讯微博

					mContent = mEdit.getText().toString();
					TAPI tAPI = new TAPI("2.a");
					// getPicPath yields "" when no picture is shown, so the same call covers both
					// text-only and picture posts.
					String rlt = tAPI.addPic(oAuthV2, "json", mContent, "127.0.0.1",
							getPicPath());
					// Only ret 0 is a sent post; otherwise a failure toast shows and the screen
					// stays open.
					if (new JSONObject(rlt).optInt("ret", -1) != 0) {
						ToastUtil.showToast(mContext, R.string.send_failed);
					} else {
						setResult(RESULT_OK);
						finish();
					}
				} else if (mShareChannel.equals("renren")) {
					// 上传图片到人人
					PhotoUploadRequestParam photo = new PhotoUploadRequestParam();
					photo.setCaption(mEdit.getText().toString());
					// The cached file is renamed with a .png suffix and attached under that name;
					// this happens before the branch below, whether or not a picture is sent.
					String fileName = ImageUtil.md52(mPicURL);

					ImageUtil.changePicName(fileName, fileName + ".png");
					File file = new File(Constants.SDPATH, fileName + ".png");
					photo.setFile(file);
					try {
						renren = getIntent().getParcelableExtra("Renren");
						AsyncRenren aRenren = new AsyncRenren(renren);
						// Without a picture it publishes the text as a status through
						// statusListener; otherwise it uploads the photo with the text as caption
						// through photolistener, and those listeners close the screen.
						if ("".equals(getPicPath())) {
							StatusSetRequestParam status = new StatusSetRequestParam(
									mEdit.getText().toString());
							aRenren.publishStatus(status, statusListener, true);
						} else {
							aRenren.publishPhoto(photo, photolistener);
						}
					} catch (Throwable t) {
						ToastUtil.showToast(mContext, "发送失败");
					}
				} else if (mShareChannel.equals("weixin")) {
					WeixinShareUtil msgApi = new WeixinShareUtil(
							ShareActivity.this);
					// Returning "weixin" lets onPostExecute show the unsupported toast on the UI
					// thread.
					if (!msgApi.isSupportSend()) {
						return "weixin";
					}

					String fileName = ImageUtil.md52(mPicURL);
					File file = new File(Constants.SDPATH, fileName);
					FileInputStream in = new FileInputStream(file);
					BitmapFactory.decodeStream(in);
					in.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WeiboException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after every channel; the empty catch also covers a pd that was never created
			// because showing it failed.
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the unsupported-weixin path returns a value, so other results need nothing
			// here.
			if (result != null && result.equals("weixin")) {
				ToastUtil.showToast(mContext, "不支持发送到朋友圈");

				try {
					pd.dismiss();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Only VISIBLE counts as showing a picture; both INVISIBLE and GONE return "".
	 */
	private String getPicPath() {
		if (mPiclayout.getVisibility() == View.VISIBLE) {
			return mPicPath;
		} else {
			return "";
		}

	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = mEdit.getText().toString();
		return textObject;
	}

	/**
	 * Needs mPictureView to hold a loaded BitmapDrawable; the cast fails for any other drawable.
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		BitmapDrawable bitmapDrawable = (BitmapDrawable) mPictureView
				.getDrawable();
		imageObject.setImageObject(bitmapDrawable.getBitmap());
		return imageObject;
	}

	/**
	 * Builds the POST form: lon and lat go in only when non-empty, and "pic" carries mPicPath only
	 * while a picture is shown. A success calls requestlistener.onComplete. A WeiboException is
	 * caught here and passed to requestlistener.onError, so callers never see it, and the method
	 * always returns "".
	 */
	private String upload(Weibo weibo, String source, String file,
			String status, String lon, String lat, String url)
			throws WeiboException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);

		bundle.add("status", status);
		// The token comes from AccessTokenKeeper, not from the intent extras.
		bundle.add("access_token", AccessTokenKeeper.readToken(mContext));

		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		if (!getPicPath().equals("")) {
			bundle.add("pic", mPicPath);
		}

		try {
			String rlt = Utility.openUrl(mContext, url, "POST", bundle,
					AccessTokenKeeper.readAccessToken(mContext));
			requestlistener.onComplete(rlt);
		} catch (WeiboException e) {
			e.printStackTrace();
			requestlistener.onError(e);
		}
		return "";
	}

	/**
	 * Handles the result of upload: success closes with RESULT_OK; an error dismisses progress and
	 * then reports on the UI thread.
	 */
	private RequestListener requestlistener = new RequestListener() {

		@Override
		public void onIOException(IOException e) {

		}

		@Override
		public void onError(final WeiboException e) {
			if (pd != null) {
				pd.dismiss();
			}
			builder = new AlertDialog.Builder(mContext);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the exact message "repeat content!" gets a dialog whose OK closes the
					// screen; any other error shows a send_failed toast with the message, and the
					// screen stays open for another try.
					if (e.getMessage().equals("repeat content!")) {
						StringBuffer sb = new StringBuffer();
						String error = "分享提示";
						sb.append(error);
						sb.append("\n");
						sb.append("分享失败!微博内容重复 \n请修改后再发。");
						sb.append("\n");
						builder.setMessage(sb);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										finish();
									}
								});
						builder.show();
					} else {
						String error = e.getMessage();
						Toast.makeText(
								ShareActivity.this,
								String.format(
										getString(R.string.send_failed) + ":%s",
										error), Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		@Override
		public void onComplete(String response) {
			setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * Renren status callbacks: success closes with RESULT_OK, Renren errors go to
	 * handleRenrenError, and an internal fault closes the screen without setting a result.
	 */
	AbstractRequestListener<StatusSetResponseBean> statusListener = new AbstractRequestListener<StatusSetResponseBean>() {

		@Override
		public void onComplete(StatusSetResponseBean bean) {
			// 处理返回结果
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			});

		}

		@Override
		public void onRenrenError(RenrenError renrenError) {
			handleRenrenError(renrenError);
		}

		@Override
		public void onFault(Throwable fault) {
			// 处理内部错误
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	};

	/**
	 * Handles photo upload results the same way statusListener handles status results.
	 */
	AbstractRequestListener<PhotoUploadResponseBean> photolistener = new AbstractRequestListener<PhotoUploadResponseBean>() {

		@Override
		public void onComplete(final PhotoUploadResponseBean bean) {
			// 处理返回结果
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			});

		}

		@Override
		public void onRenrenError(RenrenError renrenError) {
			handleRenrenError(renrenError);
		}

		@Override
		public void onFault(Throwable fault) {
			// 处理内部错误
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	};

	/**
	 * Handles feed-publish results the same way statusListener handles status results.
	 */
	AbstractRequestListener<FeedPublishResponseBean> feedlistener = new AbstractRequestListener<FeedPublishResponseBean>() {

		@Override
		public void onComplete(FeedPublishResponseBean bean) {
			// 处理返回结果
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			});

		}

		@Override
		public void onRenrenError(RenrenError renrenError) {
			handleRenrenError(renrenError);
		}

		@Override
		public void onFault(Throwable fault) {
			// 处理内部错误
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	};

	/**
	 * Shows a cancelled message for code -6, a too-frequent message for code 7 and a general
	 * failure message otherwise, then closes the screen in every case.
	 */
	private void handleRenrenError(RenrenError renrenError) {
		final int errorCode = renrenError.getErrorCode();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (errorCode == -6) {
					ToastUtil.showToast(mContext, "发送被取消");
				} else if (errorCode == 7) {
					ToastUtil.showToast(mContext, "发送失败，系统检查状态更新过于频繁");
				} else {
					ToastUtil.showToast(mContext, "发送失败");
				}
				ShareActivity.this.finish();
			}
		});
	}

	/**
	 * Same handling as requestlistener, except that onIOException also dismisses the progress
	 * dialog.
	 */
	private class SinaRequestListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onIOException(IOException e) {
			if (pd != null) {
				pd.dismiss();
			}
		}

		@Override
		public void onError(final WeiboException e) {
			if (pd != null) {
				pd.dismiss();
			}
			builder = new AlertDialog.Builder(mContext);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (e.getMessage().equals("repeat content!")) {
						StringBuffer sb = new StringBuffer();
						String error = "分享提示";
						sb.append(error);
						sb.append("\n");
						sb.append("分享失败!微博内容重复 \n请修改后再发。");
						sb.append("\n");
						builder.setMessage(sb);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										finish();
									}
								});
						builder.show();
					} else {
						String error = e.getMessage();
						Toast.makeText(
								ShareActivity.this,
								String.format(
										getString(R.string.send_failed) + ":%s",
										error), Toast.LENGTH_LONG).show();
					}
				}
			});
		}

	}

	/**
	 * Code 1 shows a cancelled toast and code 2 shows errMsg with a failure note; every code,
	 * failures included, then sets RESULT_OK and closes the screen.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case 1:
			Toast.makeText(this, "用户取消！！", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, baseResp.errMsg + ":失败！！",
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		setResult(RESULT_OK);
		finish();
	}
}
