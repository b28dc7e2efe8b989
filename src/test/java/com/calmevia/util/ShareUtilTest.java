package com.calmevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pelvivio.weibo.ShareActivity;

import com.calmevia.AppTestBase;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;

/** The share dialog: a picked channel opens the share screen for it (request 4005), offline a toast. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest extends AppTestBase {

	private Activity caller;

	@Before
	public void setUp() {
		caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	/** Taps a channel in the share dialog that is showing; returns the dialog. */
	public static AlertDialog pick(int position) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.share_listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void aPickedChannelOpensItsShareScreenWithTheCallersTexts() {
		AccessTokenKeeper.keepAccessToken(caller, new Oauth2AccessToken(Weibo.stubAccessToken, Weibo.stubExpiresIn));
		// as the prize page calls it: poster, program name, prize name
		ShareUtil.showShareDialog(caller, "http://127.0.0.1/prize.png", "节目甲", "奖品乙", "share_status_get_code");
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.share_listview);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("新浪微博", list.getAdapter().getItem(0));
		assertEquals("微信好友", list.getAdapter().getItem(3));

		assertFalse(pick(0).isShowing());
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(4005, started.requestCode);
		Intent intent = started.intent;
		assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("weibo", intent.getStringExtra(ShareActivity.EXTRA_ACCESS_STYLE));
		assertEquals("我在#看电视摇一摇#参加了节目甲的互动，赢得了奖品：奖品乙 @看电视摇一摇",
				intent.getStringExtra(ShareActivity.EXTRA_WEIBO_CONTENT));
		assertEquals("http://127.0.0.1/prize.png", intent.getStringExtra(ShareActivity.EXTRA_PIC_URI));
		assertEquals(Weibo.stubAccessToken, intent.getStringExtra(ShareActivity.EXTRA_ACCESS_TOKEN));
	}

	@Test
	public void offlineNothingOpensAndTheNetworkToastShows() {
		ConnectivityManager cm = (ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ShareUtil.showShareDialog(caller, "http://127.0.0.1/poster.png", "活动--节目", "http://127.0.0.1/d.html",
				"share_status_take_code");
		pick(1);
		assertNull(shadowOf(caller).getNextStartedActivityForResult());
		assertEquals(caller.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}
}
