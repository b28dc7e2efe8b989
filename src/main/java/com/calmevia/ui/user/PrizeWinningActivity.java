/*
 * Drives the prize claim flow through three panels of one layout: the winning summary (page 0), a
 * name and phone form (page 1), and a confirmation with sharing (page 2). mCurPage records the
 * visible panel, and changeView is the only place that sets it. The title back button and the
 * hardware back key step back one page, or finish on page 0. On each resume and new intent it
 * rebuilds the HTTP client, sets the first button's label and reloads program and prize data.
 * Submitting the form validates it and sends name, sex and phone through UpdateUserInfoAsyncTask;
 * on success it stores the values and shows page 2.
 */
package com.calmevia.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelvivio.common.utils.Utils;

import com.calmevia.app.App;
import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.PrizeModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;
import com.calmevia.error.HttpError;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.ImageUtil;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.ShareUtil;
import com.calmevia.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONException;

/** 
 * @ClassName: PrizeWinningActivity
 * @Description: 领奖页面
 */ 
public class PrizeWinningActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mTitleLeftBtn;
	//获奖页面
	private RelativeLayout mPrizeWinningLay;
	private ImageView mPrizeProgramImg;
	private TextView mPrizeProgramTxt;
	private TextView mPrizeCodeTxt;
	//奖品输入地址Btn。
	private Button mPrizeInputBtn;
	//输入个人信息界面
	private RelativeLayout mPrizeInputLay;
	private EditText mUserNameEt;
	private EditText  mUserTelEt;
	private Button mSureAtTwoBtn;
	private ProgressBar mInputSubmitProgress;
	//已领用页面
	private RelativeLayout mPrizeCheckLay;
	private TextView mUserNameCheckTxt;
	private TextView mUserTelCheckTxt;
	private Button mSureAtThreeBtn;
	private Button mPrizeShareBtn;
	private ProgramModel mProgram;
	private PrizeModel mPrizeModel;
	private String mUserName;
	private String mUserTel;
	/**
	 * Index of the visible panel, 0 to 2, kept in step with the layouts by changeView.
	 */
	private int mCurPage;
	private String mPrizeCode = "";
	private String mInteractivityId = "";
	private String mProgramLocalPostUrl = "";
	private String mProgramName = "";
	/**
	 * Read from preferences when page 1 opens and sent unchanged along with the name and phone.
	 */
	private String mUserSex = "";
	/**
	 * Recreated with the device UUID on each initData, so the submit task uses the client from the
	 * latest resume or new intent.
	 */
	private HttpApiCatchMiV mHttp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prize_winning);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Intent mIntent = getIntent();
		initData(mIntent);
		ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.prize_lay), mContext);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initData(intent);
	}
	
	private void initViews() {
		mTitleLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mTitleLeftBtn.setOnClickListener(this);
		mPrizeWinningLay = (RelativeLayout) findViewById(R.id.prize_winning_lay);
		mPrizeProgramImg = (ImageView) findViewById(R.id.prize_winning_img);
		mPrizeProgramTxt = (TextView) findViewById(R.id.prize_winning_proname_txt);
		mPrizeCodeTxt = (TextView) findViewById(R.id.prize_winning_code);
		mPrizeInputBtn = (Button) findViewById(R.id.prize_winning_input_img);
		mPrizeInputBtn.setOnClickListener(this);
		mPrizeInputLay = (RelativeLayout) findViewById(R.id.prize_winning_input_lay);
		mUserNameEt = (EditText) findViewById(R.id.prize_winning_name_et);
		mUserTelEt = (EditText) findViewById(R.id.prize_winning_tel_et);
		mSureAtTwoBtn = (Button) findViewById(R.id.prize_winning_input_sure_btn);
		mSureAtTwoBtn.setOnClickListener(this);
		mInputSubmitProgress = (ProgressBar) findViewById(R.id.prize_input_progress);
		mInputSubmitProgress.setVisibility(View.GONE);
		mPrizeCheckLay = (RelativeLayout) findViewById(R.id.prize_winning_input_check_lay);
		mUserNameCheckTxt= (TextView) findViewById(R.id.prize_win_check_name_txt);
		mUserTelCheckTxt = (TextView) findViewById(R.id.prize_win_check_tel_txt);
		mSureAtThreeBtn = (Button) findViewById(R.id.prize_winning_input_check_btn);
		mSureAtThreeBtn.setOnClickListener(this);
		mPrizeShareBtn = (Button) findViewById(R.id.prize_winning_input_check_share_btn);
		mPrizeShareBtn.setOnClickListener(this);
		// Starts on the summary panel, so the form and confirmation stay hidden until reached.
		changeView(0);
	}
	
	private void initData(Intent mIntent) {
		mHttp = new HttpApiCatchMiV(mContext,new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString());
		// The label depends first on login state, then on the stored awards flag. onPostExecute
		// sets that flag after a successful submit, so later visits show the update wording.
		setInputBtnTxt();
		initPrizeData(mIntent);
		initPrizeWinData();
	}
	
	private void initPrizeData(Intent mIntent) {
		if(mIntent != null && mIntent.getExtras() != null) {
			Bundle mBundle = mIntent.getExtras();
			// Reads the program, the prize code and an interactivity id from the extras under
			// these three keys.
			mProgram = (ProgramModel) mBundle.get("extra_program");
			mPrizeCode = mBundle.getString("extra_code");
			mInteractivityId = mBundle.getString("extra_interactivity_id");
		} else {
			finish();
		}
	}
	
	private void initPrizeWinData() {
		// Takes poster path and name from the program, then loads that program's prize from the
		// local database. The prize, not the program, supplies the image and name shown.
		mProgramLocalPostUrl = mProgram.getProgramLocalPoster();
		mProgramName = mProgram.getProgramName();
		mPrizeModel = DbHelper.getAPrizeByProgramId(mContext, mProgram.getProgramId());
		Bitmap mProgramBmp = ImageUtil.getPic(mContext, mPrizeModel.getPrizePoster());
		if(mProgramBmp != null) {
			mPrizeProgramImg.setImageBitmap(mProgramBmp);
		}
		mPrizeProgramTxt.setText(mPrizeModel.getPrizeName());
		mPrizeCodeTxt.setText(mPrizeCode);
	}
	
	private void setInputBtnTxt() {
		if(!App.getInstance().isLogin()) {
			mPrizeInputBtn.setText(getString(R.string.prize_winning_login));
		} else {
			if(!Preferences.getIsLookedAwards()) {
				mPrizeInputBtn.setText(getString(R.string.prize_winning_input_toast_txt));
			} else {
				mPrizeInputBtn.setText(getString(R.string.prize_winning_update_input_toast_txt));
			}
		}
	}
	
	/**
	 * Only 0, 1 and 2 are handled, and any other value leaves mCurPage and the panels unchanged.
	 * Example: changeView(1) sets mCurPage to 1 and shows only the input form.
	 */
	private void changeView(int type) {
		switch (type) {
		case 0:
			mCurPage = 0;
			setCurrentView(View.VISIBLE,View.INVISIBLE,View.INVISIBLE);
			break;
		case 1:
			mCurPage = 1;
			setCurrentView(View.INVISIBLE,View.VISIBLE,View.INVISIBLE);
			break;
		case 2:
			mCurPage = 2;
			setCurrentView(View.INVISIBLE,View.INVISIBLE,View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Hidden panels use INVISIBLE rather than GONE, so they still take up their space in the
	 * layout.
	 */
	private void setCurrentView(int winningVisibility, int inputVisibility, int checkVisibility) {
		mPrizeWinningLay.setVisibility(winningVisibility);
		mPrizeInputLay.setVisibility(inputVisibility);
		mPrizeCheckLay.setVisibility(checkVisibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prize_winning_input_img:
			setWinningInputListener();
			break;
		case R.id.prize_winning_input_sure_btn:
			setSureAtTwoListener();
			break;
		case R.id.prize_winning_input_check_btn:
			finish();
			break;
		case R.id.left_btn:
			setOnFinishListener();
			break;
		case R.id.prize_winning_input_check_share_btn:
			setPrizeShareListener();
			break;
		}
	}
	
	private void setPrizeShareListener() {
		// Shares the prize poster together with the program and prize names, passing the status
		// key "share_status_get_code".
		ShareUtil.showShareDialog(this, mPrizeModel.getPrizePoster(), mProgram.getProgramName(), mPrizeModel.getPrizeName(), "share_status_get_code");
	}
	
	private void setOnFinishListener() {
		// Back navigation is page-relative: from the confirmation (2) it returns to the form (1),
		// from the form to the summary (0), and only the summary closes the activity.
		switch (mCurPage) {
		case 0:
			finish();
			break;
		case 1:
			changeView(0);
			break;
		case 2:
			changeView(1);
			break;
		}
	}
	
	private void setWinningInputListener() {
		// When not logged in it opens LoginActivity and stays on page 0; setInputBtnTxt refreshes
		// the label when this screen resumes.
		if(!App.getInstance().isLogin()) {
			Intent mIntent = new Intent(this, LoginActivity.class);
			startActivity(mIntent);
		} else {
			changeView(1);
			// Prefills right after switching, so the form shows the stored name and phone when
			// they exist.
			initUserInfoAtTwo();
		}
	}
	
	private void setSureAtTwoListener() {
		mUserName = mUserNameEt.getText().toString();
		mUserTel = mUserTelEt.getText().toString();
		// The typed text is copied into mUserName and mUserTel before validation, so the task and
		// the confirmation panel use exactly what was entered.
		if(checkUserInputAtTwo(mUserName, mUserTel)){
			new UpdateUserInfoAsyncTask().execute();
		}
	}
	
	/**
	 * Checks run in order: name present, phone present, then phone accepted by
	 * QGUtils.isCellphone. The first failing check shows its own toast and returns false. Example:
	 * a non-empty name with an empty phone gives the phone-missing toast, not the format toast.
	 */
	private boolean checkUserInputAtTwo(String userName, String userTel) {
		if(userName != null && !"".equalsIgnoreCase(userName)) {
			if(userTel != null && !"".equalsIgnoreCase(userTel)) {
				if(!QGUtils.isCellphone(userTel)) {
					ToastUtil.showToast(mContext, getString(R.string.toast_tel_correct_input_please));
				} else {
					return true;
				}
			} else {
				ToastUtil.showToast(mContext,getString(R.string.toast_tel_input_please));
			}
		} else {
			ToastUtil.showToast(mContext, getString(R.string.toast_name_input_please));
		}
		return false;
	}
	
	private void initUserInfoAtTwo() {
		if(App.getInstance().isLogin()) {
			// Null values are skipped, so the form keeps its current text for a missing name or
			// phone.
			mUserName = Preferences.getRealName();
			mUserTel = Preferences.getUserMobile();
			mUserSex = Preferences.getUserSex();
			if(mUserName != null ) {
				mUserNameEt.setText(mUserName);
				QGUtils.setSpannableSelection(mUserNameEt);
			}
			if(mUserTel != null) {
				mUserTelEt.setText(mUserTel);
				QGUtils.setSpannableSelection(mUserTelEt);
			}
		}
	}
	
	private void initUserInfoAtThree() {
		mUserNameCheckTxt.setText(mUserName);
		mUserTelCheckTxt.setText(mUserTel);
	}

	/**
	 * Runs the profile update off the UI thread. onPreExecute shows the inline progress bar, and
	 * onPostExecute hides it and decides from the returned string whether to advance to page 2.
	 */
	private final class UpdateUserInfoAsyncTask extends AsyncTask<Void, Void, String> {
		private String mJsonResult;
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			try {
				mInputSubmitProgress.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(Void... params) {
			// With no network the task returns the network error message instead of a server
			// response. After one of the listed exceptions, HttpError.ToastReason is called and
			// mJsonResult keeps its earlier value, which is null for a new task.
			if (Utils.isNetWorkExist(mContext)) {
				try {
					mJsonResult = mHttp.modify(mUserName, mUserSex,mUserTel);
				} catch (ClassParseException e) {
					HttpError.ToastReason(mContext, e);
				} catch (ClasssException e) {
					HttpError.ToastReason(mContext, e);
				} catch (IOException e) {
					HttpError.ToastReason(mContext, e);
				} catch (JSONException e) {
					HttpError.ToastReason(mContext, e);
				}
				return mJsonResult;
			} else {
				return getString(R.string.network_error_again);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			mInputSubmitProgress.setVisibility(View.GONE);
			try {
				// JsonUtil.result judges success from the response string. On success the
				// in-memory user, if present, and the stored preferences get the submitted name
				// and phone before the confirmation panel shows.
				if(JsonUtil.result(result)) {
					ToastUtil.showToast(mContext, R.string.prize_winning_success_toast_txt);
					if(JsonUtil.result(result)) {
						if(App.getInstance().getmUser() != null) {
							App.getInstance().getmUser().setMobile(mUserTel);
							App.getInstance().getmUser().setRealname(mUserName);
						}
						Preferences.putRealName(mUserName);
						Preferences.putUserMobile(mUserTel);
					}
					changeView(2);
					initUserInfoAtThree();
					// This flag makes setInputBtnTxt show the update label on later visits.
					Preferences.putIsLookedAwards(true);
				} else {
					ToastUtil.showToast(mContext, R.string.network_error_again);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void updateUserInteractiveStatus() {
		UserProgramModel mUserProgramModel = DbHelper.getAUserProgram(mContext, mInteractivityId, Preferences.getUserName());
		mUserProgramModel.setInteractiveStatus(Constants.USER_INTERACTIVITY_STATUS_DELIVER);
		DbHelper.updateAUserInteractiveStatus(mContext, mUserProgramModel);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same page-relative route as the title back button, and the
		// method returns false for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setOnFinishListener();
		}
		return false;
	}

}
