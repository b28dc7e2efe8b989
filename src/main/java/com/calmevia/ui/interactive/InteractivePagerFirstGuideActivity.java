/*
 * Shows a one-time guide over the program list. Opening it clears the first-visit preference, so
 * InteractivePagerActivity does not start it again. A tap on the layout, or any touch that reaches
 * the activity, closes it.
 */
package com.calmevia.ui.interactive;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmevia.database.Preferences;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.umeng.analytics.MobclickAgent;

public class InteractivePagerFirstGuideActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mFirstGuideLay; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_pager_first_guide);
		initViews();
		initData();
	}

	private void initViews() {
		mFirstGuideLay = (RelativeLayout) findViewById(R.id.interactive_pager_first_guide_lay);
		mFirstGuideLay.setOnClickListener(this);
	}
	
	private void initData() {
		// Cleared as soon as the guide opens, not when it is dismissed.
		Preferences.putIsFirstInteractivePager(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.interactive_pager_first_guide_lay:
			setOnFirstGuideLayListener();
			break;

		default:
			break;
		}
	}
	
	private void setOnFirstGuideLayListener() {
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no view consumes finishes the guide, the same as tapping the layout.
		setOnFirstGuideLayListener();
		return super.onTouchEvent(event);
	}
}
