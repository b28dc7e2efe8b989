/*
 * Guide pager that reads the stored first-run flag, clears it at once, and builds FirstAdapter
 * with the value it had before clearing. One dot image is created per adapter page and added to
 * the dot row, with the first one lit. Each page selection then relights the dots so only the
 * current page's dot is bright. Analytics sessions are paired with resume and pause.
 */
package com.calmevia.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmevia.adapter.FirstAdapter;
import com.calmevia.database.Preferences;
import com.calmevia.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

//引导页
public class FirstActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	
	private ViewGroup mViewGroup;
	private ViewPager mViewPager;
	private FirstAdapter mFirstAdapter;
	private ImageView mImageView;//小圆点
	private ImageView[] mImageViews;
	
	private boolean mIsFirst;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first);
		initViews();
		initData();
	}
	
	private void initViews(){
		mViewGroup = (ViewGroup) findViewById(R.id.roundviewGroup);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(this);
	}
	
	private void initData() {
		// The flag is read before it is cleared, so the adapter sees this launch's value while
		// every later read returns false. MainActivity checks the same flag for its own guide.
		mIsFirst = Preferences.getIsFirst();
		Preferences.putIsFirst(false);
		mFirstAdapter = new FirstAdapter(this,mIsFirst);
		// The number of dots is fixed here from the adapter's page count, one dot per page.
		int mImageViewNum = mFirstAdapter.getCount();
		//存放小圆点的数组
		mImageViews = new ImageView[mImageViewNum];
		for(int i=0;i<mImageViewNum;i++){
			//生成小圆点对象
			mImageView = new ImageView(this);
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Adds 5 px on the right of each dot to space them apart.
			mImageView.setPadding(0, 0, 5, 0);
			mImageViews[i] = mImageView;
			if(i==0){
				//默认选中第一张图片
				mImageViews[i].setImageBitmap(ImageUtil.getBitmapById(this, R.drawable.guide_on));
			}else{
				mImageViews[i].setImageBitmap(ImageUtil.getBitmapById(this, R.drawable.guide));
			}
			mViewGroup.addView(mImageView);
		}
		mViewPager.setAdapter(mFirstAdapter);
		mViewPager.setCurrentItem(0);//设置第一个页面为显示页面
		// Leaves a 5 px gap between neighbouring pages while swiping.
		mViewPager.setPageMargin(5);//设置页面之间的间距
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Leaves only the selected dot lit. The dot array is sized once in initData, so this relies on the
		// adapter count not changing afterwards.
		for(int i=0;i<mImageViews.length;i++){
			//选中的页面对应的小圆点图片设为亮色
			mImageViews[position].setImageBitmap(ImageUtil.getBitmapById(this, R.drawable.guide_on));
			// Dims every dot except the selected one. With 3 pages and position 2, dots 0 and 1
			// are dimmed and dot 2 stays lit.
			if(position!=i){
				mImageViews[i].setImageBitmap(ImageUtil.getBitmapById(this,R.drawable.guide));
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume, paired with the pause call in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
