/*
 * Shows a prize-won prompt that keeps the launching intent's extras. Tapping the image or the
 * button forwards those same extras to PrizeWinningActivity and closes the prompt, while the close
 * icon just closes it.
 */
package com.calmevia.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.umeng.analytics.MobclickAgent;

/** 
 * @ClassName: PrizePromptActivity
 * @Description: 获奖提示
 */ 
public class PrizePromptActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mPrizePromptImg;
	private ImageView mPrizePromptCloseImg;
	private Button mPrizePromptBtn;
	/**
	 * Holds the extras of the latest intent and stays null until initData sees an intent with
	 * extras.
	 */
	private Bundle mBundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prize_prompt);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Intent mIntent = getIntent();
		initData(mIntent);
	}
	
	@Override
	protected void onNewIntent(Intent mIntent) {
		super.onNewIntent(mIntent);
	    // setIntent keeps getIntent in onResume consistent with the newest intent.
	    setIntent(mIntent);
		initData(mIntent);
	}
	
	private void initViews() {
		mPrizePromptImg = (ImageView) findViewById(R.id.prize_prompt_img);
		mPrizePromptImg.setOnClickListener(this);
		mPrizePromptCloseImg = (ImageView) findViewById(R.id.prize_prompt_close_img);
		mPrizePromptCloseImg.setOnClickListener(this);
		mPrizePromptBtn = (Button) findViewById(R.id.btn_prize_prompt);
		mPrizePromptBtn.setOnClickListener(this);
	}
	
	private void initData(Intent mIntent) {
		if(mIntent != null && mIntent.getExtras() != null){
			mBundle = mIntent.getExtras();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The button and the image both lead to the claim screen.
		case R.id.btn_prize_prompt:
		case R.id.prize_prompt_img:
			jumpToPrizeWinningAct();
			break;
		case R.id.prize_prompt_close_img:
			finish();
			break;
		}
	}
	
	private void jumpToPrizeWinningAct() {
		// With no stored extras the tap does nothing, so the claim screen is never opened without
		// data.
		if(mBundle != null) {
			Intent mIntent = new Intent();
			mIntent.setClass(this, PrizeWinningActivity.class);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
			// Finishing right after the start keeps the prompt off the back stack.
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
