/*
 * Sends JPush's broadcasts to the app and checks what MyPushReceiver does for each push_type:
 * program, award and url pushes open their screens while the app is in front, and while it is
 * hidden they become a notification plus stored JSON that home replays. The screens added to
 * host.notStarted in setUp are checked through the intents in host.startedIntents rather than
 * through the screen on top. The last test checks that all five actions resolve to this receiver
 * alone.
 */
package com.calmevia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.api.JPushInterface;

import com.calmevia.AppTestBase;
import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.ui.LoadingActivity;
import com.calmevia.ui.MainActivity;
import com.calmevia.ui.R;
import com.calmevia.ui.interactive.InteractiveContentDetailActivity;
import com.calmevia.ui.interactive.ProgramInfoActivity;
import com.calmevia.ui.user.PrizePromptActivity;
import com.calmevia.ui.user.PrizeWinningActivity;
import com.calmevia.ui.user.ProgramPromptActivity;
import com.calmevia.util.QGUtils;

/** Push messages as JPush delivers them: the broadcast MyPushReceiver is declared for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPushReceiverTest extends AppTestBase {

	@Before
	public void setUp() {
		host.notStarted.add(ProgramInfoActivity.class);
		host.notStarted.add(PrizeWinningActivity.class);
		host.notStarted.add(InteractiveContentDetailActivity.class);
	}

	private void send(String action, Bundle extras) {
		// The category is the app's package, the same one the manifest lookup in the last test
		// uses.
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtras(extras));
	}

	private void customMessage(String message, String extraJson) {
		Bundle b = new Bundle();
		b.putString(JPushInterface.EXTRA_MESSAGE, message);
		b.putString(JPushInterface.EXTRA_EXTRA, extraJson);
		send(JPushInterface.ACTION_MESSAGE_RECEIVED, b);
	}

	private Intent lastStarted() {
		// Requires at least one recorded launch; otherwise index -1 throws.
		return host.startedIntents.get(host.startedIntents.size() - 1);
	}

	private List<Notification> notifications() {
		// Robolectric's shadow keeps every posted notification, so tests read them without a
		// status bar.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void programPushSyncsAndPromptsOnceAndItsImageOpensTheProgram() {
		launchHome(host, 2000);
		customMessage("周末歌会开始啦", "{\"push_type\":\"program\",\"program_id\":\"1\"}");
		// The push leads to the prompt, which carries the program as a Serializable extra.
		assertTrue(host.runUntil(ProgramPromptActivity.class, 10000));
		assertEquals("1", ((ProgramModel) host.top().getIntent().getSerializableExtra("extra_program")).getProgramId());

		host.top().findViewById(R.id.program_prompt_img).performClick();
		host.run(200);
		Intent info = lastStarted();
		assertEquals(ProgramInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("1", ((ProgramModel) info.getSerializableExtra("extra_program")).getProgramId());
		assertEquals(2, info.getIntExtra("extra_interactive_from", 0));
		// ProgramInfoActivity is in notStarted, so home stays on top.
		assertEquals(MainActivity.class, host.top().getClass());

		// the hourly sync keeps its own source, and a later finished jpush sync opens no old prompt
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm's saved intent must still name "loading" after the
		// push-triggered sync.
		Intent alarm = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("loading", alarm.getStringExtra("cache_update_from"));
		int shown = host.shown.size();
		// The screen count before and after shows this broadcast opens nothing.
		app.sendBroadcast(new Intent("broad_jpush_sync_finished"));
		host.run(500);
		assertEquals(shown, host.shown.size());
	}

	@Test
	public void awardPushStoresThePrizeCodeAndItsPromptForwardsToTheWinningPage() {
		launchHome(host, 2000);
		customMessage("恭喜中奖", "{\"push_type\":\"award\",\"program_id\":\"1\",\"interactivity_id\":\"13\",\"code\":\"AB12\"}");
		assertTrue(host.runUntil(PrizePromptActivity.class, 10000));
		// Stored per program and current user name.
		UserProgramModel row = DbHelper.getAUserProgramByProgramId(app, "1", Preferences.getUserName());
		assertEquals(Constants.USER_INTERACTIVITY_STATUS_AWARD, row.getInteractiveStatus());
		assertEquals("AB12", row.getPrizeCode());

		host.top().findViewById(R.id.btn_prize_prompt).performClick();
		host.run(200);
		Intent winning = lastStarted();
		assertEquals(PrizeWinningActivity.class.getName(), winning.getComponent().getClassName());
		assertEquals("AB12", winning.getStringExtra("extra_code"));
		assertEquals("13", winning.getStringExtra("extra_interactivity_id"));
		assertEquals("1", ((ProgramModel) winning.getSerializableExtra("extra_program")).getProgramId());
	}

	@Test
	public void urlPushOpensTheContentPageForThatUrl() {
		launchHome(host, 2000);
		customMessage("看看这个", "{\"push_type\":\"url\",\"url\":\"http://example.com/news\"}");
		host.run(300);
		Intent detail = lastStarted();
		assertEquals(InteractiveContentDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://example.com/news", detail.getStringExtra("url"));
		assertEquals("http://example.com/news", ((ProgramEntryModel) detail.getSerializableExtra("extra_entity")).getEntryDescriptionUrl());
	}

	@Test
	public void pushWhileHiddenNotifiesIsKeptAndIsReplayedWhenHomeOpens() {
		launchHome(host, 2000);
		host.pressHome();
		String json = "{\"push_type\":\"program\",\"program_id\":\"2\"}";
		customMessage("城市生活更新了", json);
		// Polls up to 100 times at 100 ms, about 10 s, and stops as soon as a notification
		// appears.
		for (int i = 0; i < 100 && notifications().isEmpty(); i++) {
			host.run(100);
		}
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("城市生活更新了", n.tickerText.toString());
		// Tapping the notification starts the app at LoadingActivity, not the program screen.
		assertEquals(LoadingActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The JSON is kept as received until home replays it, after which it is emptied, as
		// checked at the end.
		assertEquals(json, Preferences.getJPushJson());
		assertEquals(MainActivity.class, host.top().getClass());

		// a notification shown by JPush itself refreshes the status views
		Bundle received = new Bundle();
		received.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, received);
		host.run(100);
		boolean statusChanged = false;
		// Robolectric records every broadcast the app sent; one with ACTION_STATUS_CHANGED is
		// enough.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			statusChanged |= QGUtils.ACTION_STATUS_CHANGED.equals(sent.getAction());
		}
		assertTrue(statusChanged);

		// opening it starts the app, whose home screen opens the program itself
		int before = host.startedIntents.size();
		// No extras: the program comes from the stored JSON, not from this broadcast.
		send(JPushInterface.ACTION_NOTIFICATION_OPENED, new Bundle());
		host.run(100);
		// Index before is the first launch after the open.
		assertEquals(LoadingActivity.class.getName(), host.startedIntents.get(before).getComponent().getClassName());
		assertTrue(host.runUntil(MainActivity.class, 30000));
		host.run(500);
		// Home replays the stored program 2 push, and emptying the stored JSON means it runs only
		// once.
		Intent info = lastStarted();
		assertEquals(ProgramInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("2", ((ProgramModel) info.getSerializableExtra("extra_program")).getProgramId());
		assertEquals("", Preferences.getJPushJson());
	}

	@Test
	public void theNotificationOfALaterHiddenPushOpensThatPush() {
		launchHome(host, 2000);
		host.pressHome();
		customMessage("第一条", "{\"push_type\":\"url\",\"url\":\"http://example.com/a\"}");
		customMessage("第二条", "{\"push_type\":\"url\",\"url\":\"http://example.com/b\"}");
		host.run(300);
		// The first listed notification must open the second push's URL, so the later hidden push
		// is the one it opens.
		Intent opened = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals("http://example.com/b", opened.getStringExtra("url"));
	}

	@Test
	public void everyJPushActionReachesTheReceiverAndUnregistrationIsRecognised() {
		String[] actions = { JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.ACTION_UNREGISTER, JPushInterface.ACTION_MESSAGE_RECEIVED,
				JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.ACTION_NOTIFICATION_OPENED };
		for (String action : actions) {
			// Resolved through the package manager with the same category send() adds.
			List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(new Intent(action).addCategory(app.getPackageName()), 0);
			assertEquals(action, 1, receivers.size());
			assertEquals(MyPushReceiver.class.getName(), receivers.get(0).activityInfo.name);
		}
		Bundle b = new Bundle();
		b.putString(JPushInterface.EXTRA_REGISTRATION_ID, "reg-1");
		send(JPushInterface.ACTION_UNREGISTER, b);
		host.run(100);
		boolean recognised = false;
		// Unregistration shows only in a debug log under tag MyReceiver, so the captured logs are
		// searched for its id.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyReceiver")) {
			recognised |= item.type == Log.DEBUG && item.msg.contains("UnRegistration Id : reg-1");
		}
		assertTrue(recognised);
	}
}
