/*
 * Drives ShareActivity the way the app opens it: ShareUtil's dialog and ShareUtilTest.pick start
 * it from a BaseActivity, and Robolectric builds the screen from the intent the caller started.
 * Channels are picked by index: 0 for Sina, 1 for Tencent, 2 for Renren. Sends are checked through
 * the posts that Utility, TAPI and AsyncRenren record, and through the toast, finishing state and
 * result code. Helpers cache a fresh poster, type text and press Send, and wait for background
 * results by polling the main looper.
 */
package cn.pelvivio.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.pelvivio.weibo.renren.AsyncRenren;
import cn.pelvivio.weibo.renren.Renren;
import cn.pelvivio.weibo.tencent.OAuthV2;
import cn.pelvivio.weibo.tencent.TAPI;

import com.calmevia.AppTestBase;
import com.calmevia.constants.Constants;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.ui.interactive.InteractiveShakeAGameActivity;
import com.calmevia.util.AccessTokenKeeper;
import com.calmevia.util.ImageUtil;
import com.calmevia.util.ShareUtil;
import com.calmevia.util.ShareUtilTest;
import com.calmevia.util.Utility;
import com.calmevia.widget.Share;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboParameters;

/** The share screen for each channel, opened as the content page's share dialog opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends AppTestBase {

	/**
	 * Every share starts from this activity, and its queue of started activities yields each
	 * ShareActivity intent.
	 */
	private Activity caller;

	@Before
	public void setUp() {
		// This is set before any image is saved, so code that checks the external storage state
		// finds it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	/** A poster that is in the image cache already. */
	private String cachedPoster() {
		// nanoTime makes each URL new, so no file cached by an earlier test answers for it.
		String url = "http://127.0.0.1/poster-" + System.nanoTime() + ".png";
		ImageUtil.saveBitmap(url, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), caller, null);
		return url;
	}

	private ShareActivity open(int channel, String poster) {
		ShareUtil.showShareDialog(caller, poster, "第一集", "http://127.0.0.1/entry.html", "share_status_entry_link");
		// pick chooses the channel by index in the share dialog, which starts ShareActivity for a
		// result from caller.
		ShareUtilTest.pick(channel);
		// Builds the screen from that intent through its full lifecycle, so onCreate reads the
		// extras Share put there.
		return Robolectric.buildActivity(ShareActivity.class,
				shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
	}

	private static void send(ShareActivity share, String text) {
		((EditText) share.findViewById(R.id.etEdit)).setText(text);
		share.findViewById(R.id.btn_Send).performClick();
	}

	private static void await(BooleanSupplier done) {
		// Up to 250 rounds of 20 ms, about five seconds. Each round lets other threads run and
		// then runs what they posted to the main looper; the final assert fails the test if done
		// never turns true.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static <T> T last(List<T> posts) {
		// Throws when nothing was posted, which also fails the test.
		return posts.get(posts.size() - 1);
	}

	@Test
	public void sinaPostsTextAndPictureOnlyWithAValidToken() {
		String poster = cachedPoster();
		ShareActivity share = open(0, poster);
		// Share built this from the link status: content prefix, program name, details label,
		// entry URL and the Sina suffix.
		assertEquals("推荐给大家：第一集详情：http://127.0.0.1/entry.html @看电视摇一摇",
				((EditText) share.findViewById(R.id.etEdit)).getText().toString());
		// Counted first, so the test can show that the send without login adds no post.
		int before = Utility.getPosts().size();
		send(share, "没登录也想发");
		await(() -> share.getString(R.string.please_login).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(share.isFinishing());
		assertEquals(before, Utility.getPosts().size());

		// Keeps a token built from Weibo's fields, so the next sends are made with it.
		AccessTokenKeeper.keepAccessToken(caller, new Oauth2AccessToken(Weibo.stubAccessToken, Weibo.stubExpiresIn));
		send(share, ""); // refused by Sina
		// The toast carries the API's message after the failure prefix, and the screen stays open
		// for another try.
		await(() -> "分享失败:content is null!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(share.isFinishing());
		send(share, "新浪：带图分享");
		await(share::isFinishing);
		WeiboParameters post = last(Utility.getPosts());
		assertEquals("新浪：带图分享", post.getValue("status"));
		// The picture is sent as its cache file: the SDPATH directory plus the md52 name of the
		// URL.
		assertEquals(Constants.SDPATH + ImageUtil.md52(poster), post.getValue("pic"));
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
	}

	@Test
	public void tencentPostsThroughAddPic() {
		String poster = cachedPoster();
		ShareActivity share = open(1, poster);
		send(share, "腾讯：带图分享");
		await(share::isFinishing);
		TAPI.Post post = last(TAPI.getPosts());
		assertEquals("腾讯：带图分享", post.content);
		assertEquals(Constants.SDPATH + ImageUtil.md52(poster), post.picPath);
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
	}

	@Test
	public void aTencentPostTheApiRefusesIsNotReportedAsSent() {
		ShareActivity share = open(1, cachedPoster());
		String token = OAuthV2.stubAccessToken;
		OAuthV2.stubAccessToken = "expired"; // the session given to the screen is no longer valid
		// finally restores the static token, so later tests keep a valid session.
		try {
			send(share, "腾讯：会话失效");
			await(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
			// Unlike Renren below, a refused Tencent post leaves the screen open.
			assertFalse(share.isFinishing());
		} finally {
			OAuthV2.stubAccessToken = token;
		}
	}

	@Test
	public void aNewIntentWithAnUncachedPictureDoesNotPostTheOldOne() {
		ShareActivity share = open(1, cachedPoster());
		// A second share reaches the screen that is already open, through onNewIntent, with a
		// picture that is not cached.
		ShareUtil.showShareDialog(caller, "http://127.0.0.1/not-cached.png", "第二集", "http://127.0.0.1/entry.html", "share_status_entry_link");
		ShareUtilTest.pick(1);
		share.onNewIntent(shadowOf(caller).getNextStartedActivityForResult().intent);
		send(share, "腾讯：新的一集");
		await(share::isFinishing);
		// An empty picPath shows that the first poster was dropped, not reused.
		assertEquals("", last(TAPI.getPosts()).picPath);
	}

	@Test
	public void renrenPublishesAPhotoOrAfterThePictureIsRemovedAStatus() {
		ShareActivity share = open(2, cachedPoster());
		send(share, "人人：带图分享");
		await(share::isFinishing);
		AsyncRenren.Post post = last(AsyncRenren.getPosts());
		assertEquals("人人：带图分享", post.text);
		assertTrue(post.photo.exists());
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

		ShareActivity again = open(2, cachedPoster());
		// Tapping the picture opens a dialog; its positive button removes the picture, and idle
		// runs the work the click posted.
		again.findViewById(R.id.flPic).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		send(again, "人人：只有文字");
		await(again::isFinishing);
		post = last(AsyncRenren.getPosts());
		assertEquals("人人：只有文字", post.text);
		assertNull(post.photo);
	}

	@Test
	public void renrenErrorsAreToastedAndTheScreenCloses() {
		ShareActivity share = open(2, cachedPoster());
		String token = Renren.stubAccessToken;
		Renren.stubAccessToken = "expired"; // the session given to the screen is no longer valid
		try {
			int before = AsyncRenren.getPosts().size();
			send(share, "人人：会话失效");
			// Renren failures toast 发送失败, post nothing, and close the screen with RESULT_CANCELED.
			await(share::isFinishing);
			assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
			assertEquals(before, AsyncRenren.getPosts().size());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(share).getResultCode());
		} finally {
			Renren.stubAccessToken = token;
		}
	}

	@Test
	public void theGamesWeChatShareSaysWeChatIsNotSupported() {
		// Share reads the static score for the game text, so it is set before the Share is made.
		InteractiveShakeAGameActivity.score = "88";
		new Share(caller, "game", "", "", "weixin", "share_status_game"); // as the game's shareToWX
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("我在#看电视摇一摇#的摇一摇游戏中得了88分，快来挑战吧！",
				((EditText) share.findViewById(R.id.etEdit)).getText().toString());
		// Share cached the game picture under the key game before starting the screen.
		assertTrue(ImageUtil.isPicExists(share, "game"));
		share.findViewById(R.id.btn_Send).performClick();
		// The screen stays open when the timeline cannot be posted to.
		await(() -> "不支持发送到朋友圈".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(share.isFinishing());
	}

	@Test
	public void theCounterTurnsRedPast140AndBackWhenShortened() {
		ShareActivity share = open(0, cachedPoster());
		EditText edit = (EditText) share.findViewById(R.id.etEdit);
		TextView counter = (TextView) share.findViewById(R.id.tv_text_limit);
		// 150 copies of one character: 140 minus 150 shows -10, in red, and Send is disabled.
		edit.setText(new String(new char[150]).replace('\0', '字'));
		assertEquals("-10", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		assertFalse(share.findViewById(R.id.btn_Send).isEnabled());

		edit.setText("短一点");
		// Three characters leave 137; the counter is no longer red and Send is enabled again.
		assertEquals("137", counter.getText().toString());
		assertFalse(counter.getCurrentTextColor() == Color.RED);
		assertTrue(share.findViewById(R.id.btn_Send).isEnabled());
	}
}
