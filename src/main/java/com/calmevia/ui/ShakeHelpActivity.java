/*
 * Help screen for shaking. On create it inflates the help layout, sets the help title and wires
 * the title-bar back button to finish. On each resume it prepares the scroll view's shake guide
 * page and passes the help root view and context to ShakeManager.initShakePhoneView.
 */
package com.calmevia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.util.ShakeManager;
import com.calmevia.widget.LazyScrollView;
import com.umeng.analytics.MobclickAgent;

public class ShakeHelpActivity extends BaseActivity implements View.OnClickListener{

	private LazyScrollView mLazyScrollView;
	private ImageView leftImgBtn;
	private TextView mTitleTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_shake_help);
		initViews();
	}
	
	private void initViews(){
		mLazyScrollView = (LazyScrollView) findViewById(R.id.page_sv);
		leftImgBtn = (ImageView) findViewById(R.id.left_btn);
		leftImgBtn.setOnClickListener(this);
		mTitleTxt = (TextView)findViewById(R.id.title_center_label);
		mTitleTxt.setText(R.string.help_title);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Both calls run on every resume, not only on create, so they repeat each time the screen
		// returns to the front.
		setMainShakeGuideInfoPage();
		ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.shake_help),mContext);
	}

    private void setMainShakeGuideInfoPage() {
		mLazyScrollView.getMainShakeScrollView();
	}

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	public void onClick(View v) {
		// Only the title-bar back button acts; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
