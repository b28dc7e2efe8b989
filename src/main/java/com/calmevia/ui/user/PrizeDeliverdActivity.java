/*
 * Shows a read-only summary of a prize that has already been handed out. It reads a program and a
 * prize code from the launching intent's extras, looks up that program's prize in the local
 * database, and fills the title, poster, name and code views. The layout is shared with the claim
 * screen, so initViews forces the winning panel visible and hides the address-entry button. Data
 * is reloaded on every resume and on each new intent, so the views follow the latest intent.
 */
package com.calmevia.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevia.database.DbHelper;
import com.calmevia.entity.PrizeModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.ImageUtil;
import com.calmevia.util.ShakeManager;
import com.umeng.analytics.MobclickAgent;

/** 
 * @ClassName: PrizeDeliverdActivity
 * @Description: 领奖页面简单详情(已领用)
 */ 
public class PrizeDeliverdActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mTitleLeftBtn;
	//已领用页面
	private RelativeLayout mPrizeDeliveredLay;
	private TextView mPrizeDeliveredTitleTxt;
	private ImageView mPrizeImg;
	private TextView mPrizeNameTxt;
	private TextView mPrizeCodeTxt;
	//奖品输入地址Btn。
	private Button mPrizeInputBtn;
	private PrizeModel mPrizeModel;
	private ProgramModel mProgram;
	private String mPrizeCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same prize_winning layout is used by the claim screen; only the views touched in
		// initViews are changed here.
		setContentView(R.layout.prize_winning);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Binding in onResume rather than onCreate means that returning from another screen
		// refreshes the shown prize.
		Intent mIntent = getIntent();
		initData(mIntent);
		ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.prize_lay), mContext);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the next onResume, which reads getIntent, see this intent instead of the
		// first one.
		setIntent(intent);
		initData(intent);
	}
	
	private void initViews() {
		mPrizeDeliveredLay = (RelativeLayout) findViewById(R.id.prize_winning_lay);
		mPrizeDeliveredLay.setVisibility(View.VISIBLE);
		mTitleLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mTitleLeftBtn.setOnClickListener(this);
		mPrizeDeliveredTitleTxt = (TextView) findViewById(R.id.prize_winning_toast);
		mPrizeImg = (ImageView) findViewById(R.id.prize_winning_img);
		mPrizeNameTxt = (TextView) findViewById(R.id.prize_winning_proname_txt);
		mPrizeCodeTxt = (TextView) findViewById(R.id.prize_winning_code);
		mPrizeInputBtn = (Button) findViewById(R.id.prize_winning_input_img);
		// Hidden because a delivered prize takes no further address input.
		mPrizeInputBtn.setVisibility(View.GONE);
	}
	
	private void initData(Intent mIntent) {
		initPrizeData(mIntent);
		initCurrentViewData();
	}
	
	private void initPrizeData(Intent mIntent) {
		if(mIntent != null && mIntent.getExtras() != null) {
			Bundle mBundle = mIntent.getExtras();
			// Expects a ProgramModel under "extra_program" and the code string under "extra_code".
			// The prize itself comes from the database, keyed by the program id, not from the
			// intent.
			mProgram = (ProgramModel) mBundle.get("extra_program");
			mPrizeCode = mBundle.getString("extra_code");
			mPrizeModel = DbHelper.getAPrizeByProgramId(mContext, mProgram.getProgramId());
		} else {
			finish();
		}
	}
	
	private void initCurrentViewData() {
		mPrizeDeliveredTitleTxt.setText(mContext.getResources().getString(R.string.prize_deliverd_toast_txt));
		// The poster is only applied when a bitmap comes back, so a missing image leaves the
		// layout's default.
		Bitmap mProgramBmp = ImageUtil.getPic(mContext, mPrizeModel.getPrizePoster());
		if(mProgramBmp != null) {
			mPrizeImg.setImageBitmap(mProgramBmp);
		}
		mPrizeNameTxt.setText(mPrizeModel.getPrizeName());
		mPrizeCodeTxt.setText(mPrizeCode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}

}
