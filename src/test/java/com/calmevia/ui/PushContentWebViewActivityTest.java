/*
 * Checks PushContentWebViewActivity, which loads the URL from its url extra into a WebView. The
 * first test follows a link through the WebViewClient, then walks back through the WebView's
 * history with the back key; once the history is used up, back finishes the activity. The second
 * test sends new intents to a running activity and checks that only http and https URLs reach the
 * WebView.
 */
package com.calmevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.calmevia.AppTestBase;

/** The pushed web page: opened with its "url" extra (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushContentWebViewActivityTest extends AppTestBase {

	private Intent withUrl(String url) {
		return intent(PushContentWebViewActivity.class).putExtra("url", url);
	}

	private static boolean back(PushContentWebViewActivity a) {
		// Calls onKeyDown directly with a back key-down event; the returned boolean tells whether
		// the activity handled it.
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void opensTheUrlFollowsLinksInsideAndBackWalksTheirHistory() {
		PushContentWebViewActivity a = Robolectric.buildActivity(PushContentWebViewActivity.class, withUrl("http://example.com/a")).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://example.com/a", shadow.getLastLoadedUrl());
		// The shadow WebView keeps no history of its own, so entries are pushed to give back
		// navigation somewhere to go.
		shadow.pushEntryToHistory("http://example.com/a"); // the history a real WebView keeps
		// Makes later loads run the client's page-started and page-finished callbacks, which show
		// and dismiss the progress dialog.
		shadow.performSuccessfulPageLoadClientCallbacks(); // later pages start and finish loading

		// true means the activity handles the link itself by loading it in the same WebView.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/b"));
		// Runs the main-looper work posted by that load before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		shadow.pushEntryToHistory("https://example.com/b");
		assertEquals("https://example.com/b", shadow.getLastLoadedUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog came and went
		host.describe(a);

		// With two history entries, back returns to the first page instead of finishing.
		assertTrue(back(a));
		assertEquals("http://example.com/a", web.getOriginalUrl());
		assertFalse(a.isFinishing());
		// The second back finds no history left, so it finishes the activity.
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aNewIntentLoadsItsUrlAndOnlyHttpOrHttpsIsLoaded() {
		ActivityController<PushContentWebViewActivity> c = Robolectric.buildActivity(PushContentWebViewActivity.class, withUrl("file:///data/data/secret")).setup();
		ShadowWebView shadow = shadowOf((WebView) c.get().findViewById(R.id.webview));
		// A file URL is not loaded when the activity is created.
		assertNull(shadow.getLastLoadedUrl());
		c.newIntent(withUrl("http://example.com/c"));
		assertEquals("http://example.com/c", shadow.getLastLoadedUrl());
		// A javascript URL leaves the last loaded URL unchanged.
		c.newIntent(withUrl("javascript:alert(1)"));
		assertEquals("http://example.com/c", shadow.getLastLoadedUrl());
	}
}
