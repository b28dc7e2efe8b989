/*
 * Checks the guide screen's page indicator. The ViewPager's page count must equal the indicator
 * group's child count, and after each page change exactly the selected dot is lit. dots reads each
 * dot's bitmap and turns the group into a string of 1s and 0s for compact comparison.
 */
package com.calmevia.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.calmevia.AppTestBase;

/** The guide: one dot per page, the selected page's dot lit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstActivityTest extends AppTestBase {

	/**
	 * ARGB colour of the sampled pixel on a lit dot; any other colour counts as unlit.
	 */
	private static final int LIT = 0xFFFF7043; // guide_on.png

	/** Which dots are lit, e.g. "100000". */
	private static String dots(ViewGroup group) {
		StringBuilder lit = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			ImageView dot = (ImageView) group.getChildAt(i);
			// Samples the pixel at (6, 6). This depends on the class's NATIVE graphics mode, so
			// decoded bitmaps hold real pixels.
			int color = ((BitmapDrawable) dot.getDrawable()).getBitmap().getPixel(6, 6);
			lit.append(color == LIT ? '1' : '0');
		}
		return lit.toString();
	}

	@Test
	public void oneDotPerPageAndTheSelectedOneLit() {
		FirstActivity guide = Robolectric.buildActivity(FirstActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		ViewGroup group = (ViewGroup) guide.findViewById(R.id.roundviewGroup);
		assertEquals(pager.getAdapter().getCount(), group.getChildCount());
		// Six dots with the first lit means six pages, opening on page 0.
		assertEquals("100000", dots(group));
		pager.setCurrentItem(3);
		assertEquals("000100", dots(group));
		pager.setCurrentItem(5);
		assertEquals("000001", dots(group));
	}
}
