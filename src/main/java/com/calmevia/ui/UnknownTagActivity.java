/*
 * Notice screen for an unknown tag. It shows the app name as its title and closes from either the
 * title-bar back button or the acknowledge button. On each resume it hands its root view to
 * ShakeManager.initShakePhoneView.
 */
package com.calmevia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.util.ShakeManager;
import com.umeng.analytics.MobclickAgent;

public class UnknownTagActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView mTitleTxt;
	private ImageView mTitleLeftBtn;
	private Button mKnowButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unknown_tag_dlg);
		initViews();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on each resume rather than in onCreate, so the shake view is set up again whenever
		// the screen comes back.
		ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.unknown_tag),mContext);
	}
	
	private void initViews(){
		mTitleTxt = (TextView)findViewById(R.id.title_center_label);
		mTitleTxt.setText(R.string.app_name);
		mTitleLeftBtn = (ImageView)findViewById(R.id.left_btn);
		mTitleLeftBtn.setOnClickListener(this);
		mKnowButton = (Button)findViewById(R.id.btn_iknow);
		mKnowButton.setOnClickListener(this);
	}
	
	private void initData(){
		
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button falls through to the acknowledge case, so both just finish.
		case R.id.left_btn:
		case R.id.btn_iknow:
			finish();
			break;
		default:
			break;
		}
	}
}
