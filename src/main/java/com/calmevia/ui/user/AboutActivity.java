/*
 * Shows the About screen: a titled header whose left button closes it, and the app version name
 * read through QGUtils.
 */
package com.calmevia.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ShakeManager;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView mTitleTxt;
	private ImageView mTitleLeftBtn;
	private TextView mVersionTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initViews();
		initData();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session and the shake view are set up on every resume. onPause closes the
        // analytics session.
        MobclickAgent.onResume(this);
        ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.about), mContext);
    }
	
	private void initViews(){
		mTitleTxt = (TextView) findViewById(R.id.title_center_label);
		mTitleTxt.setText(R.string.about);
		mTitleLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mTitleLeftBtn.setOnClickListener(this);
		mVersionTxt = (TextView) findViewById(R.id.about_version_name);
	}
	
	private void initData(){  
		// Any exception from the version lookup is ignored, which leaves the text as the layout
		// set it.
		try {
			mVersionTxt.setText(this.getVersionName());
		} catch (Exception e) {
			
		}
	}
	
	
	private String getVersionName() {
		return QGUtils.getVerName(mContext);
	}


   
    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {			
			case R.id.left_btn:
				finish();
				break;
		}
	}

}
