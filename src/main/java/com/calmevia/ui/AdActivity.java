/*
 * Splash screen that fades the ad image in over 3 seconds and then replaces itself with
 * MainActivity.
 */
package com.calmevia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class AdActivity extends Activity implements Animation.AnimationListener{
	
	private ImageView loadingImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad);
		initViews();
		initData();
	}
	
	private void initViews() {
		loadingImg = (ImageView) findViewById(R.id.ad);
	}
	
	private void initData(){
		// The image starts at 10% opacity and ends at full, so it is faintly visible from the
		// first frame.
		AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
	    anim.setDuration(3000);//设置动画显示时间  
	    // setAnimation only attaches the animation, and it starts when the view is next drawn.
	    // That is why the listener can still be added on the following line.
	    loadingImg.setAnimation(anim);  
	    anim.setAnimationListener(this);
	}
	
	private void jumpToMainActivity(){
        Intent it = new Intent(AdActivity.this, MainActivity.class);
        startActivity(it);
        // Finishing here keeps this screen out of the back stack, so Back from MainActivity does
        // not show the ad again.
        finish();
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		jumpToMainActivity();
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}

}
