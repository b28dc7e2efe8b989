/*
 * Shows the closing screen of an interactive program, with the program title, the prize the user
 * won (if any) and a button that leads on to a vote or result screen. onCreate and onNewIntent
 * both pass their Intent to initData. initData reads a user-program record and an interactive
 * record from the extras and looks up the program, its prize and the interactive's options through
 * DbHelper. Those lookups fill the fields that the click handlers later read. interactiveType is
 * set while the options are loaded, and it decides which screen the follow-up button opens. The
 * activity also turns share SDK responses and a returned activity result into toasts.
 */
package com.calmevia.ui.interactive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevia.database.DbHelper;
import com.calmevia.entity.InteractiveModel;
import com.calmevia.entity.InteractiveOptionModel;
import com.calmevia.entity.PrizeModel;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.ImageLoader;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.ShareUtil;
import com.calmevia.util.ToastUtil;
import com.calmevia.widget.ImgLoadView;
import com.calmevia.widget.Share;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class InteractiveContentThirdActivity extends BaseActivity implements
		OnClickListener, IWXAPIEventHandler {
	private static final String LOG_TAG = "InteractiveContentActivity";
	private ProgressBar mSubmitProgressView;
	private ImgLoadView mPrizeImg;
	private RelativeLayout mPrizeImgLay;
	private Button mShareBtn;
	private Button mShowDetailBtn;
	private Button mSureBtn;
	private InteractiveModel mInteractiveModel;
	/**
	 * Replaced by the "extra_user_program" extra; both DbHelper lookups are keyed by its program
	 * id.
	 */
	private UserProgramModel mUserProgramModel = new UserProgramModel();
	private ImageView mLeftBtn;
	private TextView mProgramTitleTxt;
	/**
	 * Replaced by DbHelper.getAPrizeByProgramId; the prize-detail click and the prize panel both
	 * read it.
	 */
	private PrizeModel mPrizeModel = new PrizeModel();
	private Share mShare;
	private ImageLoader mImageLoader;
	/**
	 * Holds "plain" or "survey", set from the option count in initInteractiveData. It keeps its
	 * last value when an Intent carries no "extra_interactive" extra.
	 */
	private String interactiveType = "plain";
	private TextView mPrizeCodeTxt;
	private TextView mPrizeNameTxt;
	private LinearLayout mPrizeInfoLay;
	/**
	 * Supplies the title and every share-dialog argument, and is forwarded to the vote or result
	 * screen.
	 */
	private ProgramModel mProgramModel = new ProgramModel();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_content_third);
		initViews();
		Intent mIntent = getIntent();
		initData(mIntent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return this Intent rather than the one that first started
		// the activity.
		setIntent(intent);
		initData(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so the analytics session spans each time
		// the screen is visible.
		MobclickAgent.onResume(this);
		// 摇一摇
		ShakeManager.getInstance().initShakePhoneView(
				findViewById(R.id.interactive_content_third), mContext);
	}

	private void initViews() {
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mLeftBtn.setOnClickListener(this);
		mProgramTitleTxt = (TextView) findViewById(R.id.title_center_label);
		mSureBtn = (Button) findViewById(R.id.btn_interactive_content_sure);
		mSureBtn.setOnClickListener(this);
		mPrizeCodeTxt = (TextView) findViewById(R.id.interactive_prize_code);
		mPrizeNameTxt = (TextView) findViewById(R.id.interactive_prize_desc);
		mPrizeImg = (ImgLoadView) findViewById(R.id.interactive_prize_img);
		mShowDetailBtn = (Button) findViewById(R.id.interactive_content_show_vote_result);
		mShowDetailBtn.setOnClickListener(this);
		mShareBtn = (Button) findViewById(R.id.interactive_content_share);
		mShareBtn.setOnClickListener(this);
		// Pads the existing label with one full-width space on each side, which widens the button.
		mShareBtn.setText("　"+mShareBtn.getText()+"　");
		mPrizeImgLay = (RelativeLayout) findViewById(R.id.interactive_prize_img_lay);
		mPrizeImgLay.setOnClickListener(this);
		mPrizeInfoLay = (LinearLayout) findViewById(R.id.prize_info_ly);
		mImageLoader = new ImageLoader(mContext.getApplicationContext());
	}

	private void initData(Intent mIntent) {
		initInteractiveData(mIntent);
	}

	/**
	 * set content if has prize set it ,if not hide
	 *
	 */
	private void initInteractiveData(Intent mIntent) {
		// When the user-program extra is missing, only a toast is shown; the title, the prize
		// panel and the earlier models stay as they were.
		if (null != mIntent && null != mIntent.getExtras()
				&& mIntent.getExtras().containsKey("extra_user_program")) {
			mUserProgramModel = (UserProgramModel) mIntent.getExtras().get(
					"extra_user_program");
			mProgramModel = DbHelper.getAProgram(mContext,
					mUserProgramModel.getProgramId());
			setTitleTxt();
			mPrizeModel = DbHelper.getAPrizeByProgramId(mContext,
					mUserProgramModel.getProgramId());
			// The prize panel appears only when the prize id is neither "0" nor empty and the user
			// holds a non-empty prize code. For example, prize id "0" shows the no-prize layout
			// even if a code exists.
			if (!"0".equals(mPrizeModel.getPrizeId())
					&& !"".equals(mPrizeModel.getPrizeId())
					&& !"".equals(mUserProgramModel.getPrizeCode())) {
				mPrizeInfoLay.setVisibility(View.VISIBLE);
				findViewById(R.id.no_prize_info_ly)
						.setVisibility(View.GONE);
				// Prepends the localized label to the raw code, so the text reads label then code.
				mPrizeCodeTxt.setText(new StringBuilder(getString(R.string.interactive_prize_code_txt))
						.append(mUserProgramModel.getPrizeCode()).toString());
				mPrizeNameTxt.setText(new StringBuilder(getString(R.string.interactive_prize_name_txt))
						.append(mPrizeModel.getPrizeName()).toString());
				mImageLoader.displayImage(mPrizeModel.getPrizePoster(),
						mPrizeImg, false, true);
			} else {
				mPrizeInfoLay.setVisibility(View.GONE);
				findViewById(R.id.no_prize_info_ly)
						.setVisibility(View.VISIBLE);
			}
		} else {
			ToastUtil.showToast(mContext,
					getString(R.string.toast_wrong_data));
		}

		// Runs on its own whether or not the user-program block above succeeded, so the button
		// label can update without prize data.
		if (null != mIntent && null != mIntent.getExtras()
				&& mIntent.getExtras().containsKey("extra_interactive")) {
			mInteractiveModel = (InteractiveModel) mIntent.getExtras().get(
					"extra_interactive");
			ArrayList<InteractiveOptionModel> options = DbHelper
					.getOptionsByInteractiveId(mContext,
							mInteractiveModel.getInteractiveId());
			// A non-empty option list marks a survey with the vote result label; with no options the
			// type is plain and the button reads show detail.
			if (null != options && options.size() > 0) {
				interactiveType = "survey";
				mShowDetailBtn.setText(getString(R.string.interactive_show_vote_result_txt));
			} else {// no option
				interactiveType = "plain";
				mShowDetailBtn
						.setText(getString(R.string.interactive_show_detail_txt));
			}
		}
	}

	/**
	 * Reads mProgramModel, so it must run after the program lookup in initInteractiveData.
	 */
	private void setTitleTxt() {
		mProgramTitleTxt.setText(getTitleTxt(mContext, mProgramModel));
	}

	/**
	 * Static so it needs no instance; returns the app name when the program is null or its name is
	 * the empty string, and the program name otherwise.
	 */
	public static String getTitleTxt(Context mContext, ProgramModel mProgram) {
		return ((null == mProgram || "".equals(mProgram.getProgramName())) ? mContext
				.getResources().getString(R.string.app_name) : mProgram
				.getProgramName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.interactive_prize_img_lay:
			jumpToInteractiveContentDetail();
			break;
		case R.id.interactive_content_show_vote_result:
			jumpToInteractiveVoteOrResultAct();
			break;
		case R.id.interactive_content_share:
			// The share title joins the campaign title and the program name with "--", e.g.
			// "Spring" and "Gala" give "Spring--Gala"; the poster and the description URL come
			// from the same program.
			ShareUtil.showShareDialog(
					this,
					mProgramModel.getProgramPoster(),
					new StringBuilder().append(
							mProgramModel.getProgramCampaignTitle()).append(
							"--").append(mProgramModel.getProgramName())
							.toString(),
					mProgramModel.getProgramDescHtmlUrl(),
					"share_status_take_code");
			break;
		case R.id.btn_interactive_content_sure:
			// The confirm button and the left title button both just close this screen.
			finish();
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * open the vote screen for plain interactives, the result screen for surveys
	 * 
	 */
	private void jumpToInteractiveVoteOrResultAct() {
		Intent it = new Intent();
		if ("plain".equals(interactiveType)) {
			it.setClass(mContext, InteractiveContentVoteActivity.class);
		} else {
			it.setClass(mContext, InteractiveContentVoteResultActivity.class);
		}
		// The receiver gets the interactive, the program and a flag asking it to show a close
		// button.
		it.putExtras(setinteractiveVoteOrResultBundle());
		startActivity(it);
	}

	private Bundle setinteractiveVoteOrResultBundle() {
		Bundle bl = new Bundle();
		bl.putSerializable("extra_interactive", mInteractiveModel);
		bl.putBoolean("extra_interactive_close_btn", true);
		bl.putSerializable("extra_program", mProgramModel);
		return bl;
	}

	private void jumpToInteractiveContentDetail() {
		Intent mIntent = new Intent(mContext,
				InteractiveContentDetailActivity.class);
		// The prize is repackaged as a ProgramEntryModel so the detail screen can show it through
		// its entry fields; "enry_click_unable" is passed as true alongside it.
		mIntent.putExtra("extra_entity", setProgramEntryModelBundle(mPrizeModel));
		mIntent.putExtra("enry_click_unable", true);
		this.startActivity(mIntent);
	}

	/**
	 * Copies only the description, name, poster and extension JSON; every other entry field keeps
	 * the new model's defaults.
	 */
	private ProgramEntryModel setProgramEntryModelBundle(PrizeModel mPrizeModel) {
		ProgramEntryModel mProgramEntryModel = new ProgramEntryModel();
		mProgramEntryModel.setEntryDesc(mPrizeModel.getPrizeDesc());
		mProgramEntryModel.setEntryName(mPrizeModel.getPrizeName());
		mProgramEntryModel.setEntryPoster(mPrizeModel.getPrizePoster());
		mProgramEntryModel.setEntryExtentionJson(mPrizeModel
				.getPrizeExtentionJson());
		return mProgramEntryModel;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only request code 4005 with RESULT_OK produces the success toast; any other code or
		// result is ignored.
		case 4005:
			if (resultCode == RESULT_OK) {
				ToastUtil.showToast(mContext, R.string.send_sucess);
			}
			break;
		default:
			break;
		}
	}

	// wx begin
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Maps the SDK error code to a string resource. A user cancel counts as a failed send, and
		// any code not listed here falls back to the unknown-error message.
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.send_sucess;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.send_failed;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		// makeText is given the resource id, so the text is looked up at display time.
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	// wx end
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly; the method returns false for every key, including
		// back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
