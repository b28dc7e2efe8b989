/*
 * Pages through six fixed guide images in a ViewPager, inflating one page per position and
 * removing it in destroyItem. The page view itself is the key object, which isViewFromObject
 * compares by identity. Only the last page gets the begin button, and its handler depends on the
 * isFirst flag passed in.
 */
package com.calmevia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.calmevia.ui.MainActivity;
import com.calmevia.ui.R;

/**
 * 引导页的 ViewPager 适配器：每页一张引导图，最后一页有"开始"按钮。
 * 首次运行时按钮进入主界面；否则(从设置里再看引导)只关闭引导页。
 */
public class FirstAdapter extends PagerAdapter {

	private static final int[] GUIDE_IMGS = { R.drawable.main_shake_guide_info_img_1,
			R.drawable.main_shake_guide_info_img_2, R.drawable.main_shake_guide_info_img_3,
			R.drawable.main_shake_guide_info_img_4, R.drawable.main_shake_guide_info_img_5,
			R.drawable.main_shake_guide_info_img_6 };

	private Activity mActivity;
	private boolean mIsFirst;

	public FirstAdapter(Activity activity, boolean isFirst) {
		mActivity = activity;
		mIsFirst = isFirst;
	}

	@Override
	public int getCount() {
		return GUIDE_IMGS.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(mActivity).inflate(R.layout.page_item, container, false);
		((ImageView) page.findViewById(R.id.page_item_bg)).setImageResource(GUIDE_IMGS[position]);
		Button beginBtn = (Button) page.findViewById(R.id.page_item_begin);
		// With six images only position 5 shows the button. The last index comes from the array
		// length, so adding images moves the button to the new last page.
		if (position == GUIDE_IMGS.length - 1) {
			beginBtn.setVisibility(View.VISIBLE);
			beginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mIsFirst) {
						mActivity.startActivity(new Intent(mActivity, MainActivity.class));
					}
					// Runs in both cases, so on first run the guide closes after MainActivity has
					// been started.
					mActivity.finish();
				}
			});
		} else {
			beginBtn.setVisibility(View.GONE);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
