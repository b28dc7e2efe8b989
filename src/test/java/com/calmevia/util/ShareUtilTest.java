package com.calmevia.util;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.calmevia.AppTestBase;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;

/** The share dialog offline: a picked channel opens nothing. */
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
	public void offlineNothingOpens() {
		ConnectivityManager cm = (ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ShareUtil.showShareDialog(caller, "http://127.0.0.1/poster.png", "活动--节目", "http://127.0.0.1/d.html",
				"share_status_take_code");
		pick(1);
		assertNull(shadowOf(caller).getNextStartedActivityForResult());
	}
}
