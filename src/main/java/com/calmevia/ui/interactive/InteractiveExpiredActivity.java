/*
 * Shows an expired interactive item: its title and one button whose label depends on whether the
 * item has options in the local database. Data is read from the intent extras on create and again
 * on each new intent, and a missing interactive extra gives a toast and finishes the screen. The
 * button opens the vote result screen when options exist and the vote screen otherwise, forwarding
 * the received extras with the read-only flag set.
 */
package com.calmevia.ui.interactive;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.database.DbHelper;
import com.calmevia.entity.InteractiveModel;
import com.calmevia.entity.InteractiveOptionModel;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 互动过期界面显示
 * */
public class InteractiveExpiredActivity extends BaseActivity implements View.OnClickListener {

	private TextView mInteractiveContentTitleTxt;
	private Button mInteractiveResultContentBtn;
	private ImageView mLeftBtn;
	/**
	 * Options from the database; null or empty selects the detail label and the vote screen, more
	 * than zero selects the result label and the result screen.
	 */
	private ArrayList<InteractiveOptionModel> options;
	private InteractiveModel mInteractiveModel;
	/**
	 * The received extras, kept so the same data can be forwarded when the button is clicked.
	 */
	private Bundle mBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_expired);
		initViews();
		Intent mIntent = getIntent();
		initData(mIntent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initData(intent);
	}


	private void initViews() {
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mLeftBtn.setOnClickListener(this);
		mInteractiveContentTitleTxt = (TextView) findViewById(R.id.interactive_expired_title);
		mInteractiveResultContentBtn = (Button) findViewById(R.id.btn_interactive_content_result);
		mInteractiveResultContentBtn.setOnClickListener(this);

	}

	private void initData(Intent mIntent) {
		initInteractiveData(mIntent);
		// The view step runs even after a failed load; its null check on the model stops it when
		// nothing was read.
		initExpiredViewData();
	}

	private void initInteractiveData(Intent mIntent) {
		if (mIntent != null && mIntent.getExtras() != null && mIntent.getExtras().containsKey("extra_interactive")) {
			mBundle = mIntent.getExtras();
			mInteractiveModel = (InteractiveModel) mIntent.getExtras().get("extra_interactive");
			options = DbHelper.getOptionsByInteractiveId(mContext,mInteractiveModel.getInteractiveId());
		}else {
			ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.toast_wrong_data));
			finish();
		}
	}

	private void initExpiredViewData() {
		if (mInteractiveModel == null) {
			return;
		}
		mInteractiveContentTitleTxt.setText(mInteractiveModel.getInteractiveName());
		if(options !=null && options.size()>0){
			mInteractiveResultContentBtn.setText(mContext.getResources().getString(R.string.interactive_show_vote_result_txt));
		}else{
			mInteractiveResultContentBtn.setText(mContext.getResources().getString(R.string.interactive_show_detail_txt));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_interactive_content_result:
			jumpToInteractiveVoteOrResultAct();
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}
	/**
	 * 以只读方式打开：有选项时进入投票结果界面，否则进入投票界面
	 * */
	private void jumpToInteractiveVoteOrResultAct() {
		Intent mIntent = new Intent();
		// The flag is written into the stored bundle itself, so it stays set for later clicks; the
		// result screen reads it to hide its confirm button.
		mBundle.putBoolean("extra_interactive_close_btn", true);
		mIntent.putExtras(mBundle);
		// Uses the same test as the button label, so the label always matches the screen that
		// opens.
		if(options !=null && options.size()>0){
			mIntent.setClass(this, InteractiveContentVoteResultActivity.class);
		}else{
			mIntent.setClass(this, InteractiveContentVoteActivity.class);
		}
		startActivity(mIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.interactive_expired), mContext);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
