/*
 * Shows a prompt for a program without a prize. It stores the extras and program from the
 * launching intent; tapping the image opens ProgramInfoActivity with those extras plus a source
 * marker, then closes, and the close icon just closes. Unlike the prize prompts, intent data is
 * read in onCreate and on each new intent, not on resume.
 */
package com.calmevia.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calmevia.entity.ProgramModel;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.ui.interactive.ProgramInfoActivity;
import com.umeng.analytics.MobclickAgent;

/** 
 * @ClassName: ProgramPromptActivity
 * @Description: 未获奖提示
 */ 
public class ProgramPromptActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mProgramPromptImg;
	private ImageView mProgramPromptCloseImg;
	private Bundle mBundle;
	private ProgramModel mProgram;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_prompt);
		initViews();
		Intent mIntent = getIntent();
		initData(mIntent);
	}
	
	@Override
	protected void onNewIntent(Intent mIntent) {
		super.onNewIntent(mIntent);
		setIntent(mIntent);
		// setIntent above keeps getIntent consistent with the intent whose extras are now stored.
		initData(mIntent);
	}
	
	private void initData(Intent mIntent) {
		if(mIntent != null && mIntent.getExtras() != null){
			mBundle = mIntent.getExtras();
			mProgram = (ProgramModel) mBundle.get("extra_program");
		} else {
			finish();
		}
	}
	
	private void initViews() {
		mProgramPromptImg = (ImageView) findViewById(R.id.program_prompt_img);
		mProgramPromptImg.setOnClickListener(this);
		mProgramPromptCloseImg = (ImageView) findViewById(R.id.program_prompt_close_img);
		mProgramPromptCloseImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.program_prompt_img:
			jumpToProgramAct();

			break;

		case R.id.program_prompt_close_img:
			finish();
			break;
		}
	}
	
	private void jumpToProgramAct() {
		Intent mIntent = new Intent();
		// Marks the forwarded extras with the value 2 under "extra_interactive_from" before they
		// are attached to the new intent.
		mBundle.putInt("extra_interactive_from", 2);
		mIntent.setClass(this, ProgramInfoActivity.class);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
		// Closing the prompt after starting the program screen keeps it off the back stack.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only analytics session tracking happens on resume here, since this screen loads its data
		// in onCreate and onNewIntent.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
