/*
 * Exercises the signal service from the home screen. SignalCheck.setSignal injects a detected tag,
 * the host clock is advanced, and the test checks the database rows, the toast, the sound player,
 * SignalReceiver.kukidId and the home views. Known tags are recorded at once. Unknown tags go
 * through a summary lookup on the backend, which adds the programme, marks the tag invalid when it
 * is missing, or keeps it when the response is cut off. Static fields on SignalCheckService and
 * SignalReceiver carry state between calls, and every test starts from the launch in setUp.
 */
package com.calmevia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.pelvivio.signal.SignalCheck;

import com.calmevia.AppTestBase;
import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.ProgramModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.receiver.SignalReceiver;
import com.calmevia.ui.R;

/** The signal service: a TV signal picked up while the app is on the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignalCheckServiceTest extends AppTestBase {

	@Before
	public void setUp() {
		// 2000 ms lets the launch sync finish, so the known programmes are in the database before
		// any signal arrives.
		launchHome(host, 2000);
	}

	private List<UserProgramModel> rows() {
		// These are the rows recorded for the current user; every test counts them to see whether
		// a detection was stored.
		return DbHelper.getUserProgramsByUserName(app, Preferences.getUserName());
	}

	@Test
	public void aKnownProgrammeIsRecordedRegisteredAndAnnounced() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every created player reports a 60 s media length, so the shake sound is still playing
		// when it is checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Each player's shadow is collected so the assert can see which raw resource played and in
		// what state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// the backend knows this phone since an earlier registration
		String json = thisPhone().registerProgram("1");
		// The recorded row must carry this backend timestamp, not the local detection time.
		int registered = new JSONObject(json).getJSONObject("data").getInt("timestamp");
		// Sleeping over a second makes a locally taken stamp differ from registered.
		Thread.sleep(1100);

		// The assertions below show that tag 1001 belongs to programme 1 in the synced content.
		SignalCheck.setSignal(1001, 1);
		host.run(2000);

		assertEquals(1, rows().size());
		assertEquals("1", rows().get(0).getProgramId());
		assertEquals(registered, rows().get(0).getDetectedTime());
		assertEquals("周末歌会", ShadowToast.getTextOfLatestToast());
		assertTrue(players.size() == 1 && players.get(0).getSourceResId() == R.raw.shake
				&& players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// SignalReceiver got the signal and the phone on the home screen shakes
		assertEquals(1001, SignalReceiver.kukidId);
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.main_round_img).getVisibility());
		assertEquals(View.GONE, host.top().findViewById(R.id.main_phone_shake_stop_img).getVisibility());

		// lost: the last signal is kept for the monitor duration, then dropped
		Preferences.putMonitorDuration(3000);
		SignalCheck.setSignal(-1, 0);
		host.run(1000);
		assertEquals(1001, SignalCheckService.mLastSignalId);
		assertEquals(1001, SignalReceiver.kukidId);
		// Polls in 500 ms steps up to 100 times, which is at most 50 s of clock, until the service
		// clears the last signal.
		for (int i = 0; i < 100 && SignalCheckService.mLastSignalId != -1; i++) {
			host.run(500);
		}
		// The extra time lets the receiver and the home views follow after the service has cleared
		// its id.
		host.run(1500);
		assertEquals(-1, SignalCheckService.mLastSignalId);
		assertEquals(-1, SignalReceiver.kukidId);
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.main_phone_shake_stop_img).getVisibility());
		// Losing the signal does not delete the recorded row.
		assertEquals(1, rows().size());
	}

	/** Adds a programme (and its prize) to the backend's content after the app synced. */
	private void addProgramme(String id, String tagCode, String title, String prizeId) throws Exception {
		// The tag fields set below are what lets the summary lookup resolve tag 4004 to this
		// programme.
		ObjectNode programme = addProgram(Integer.parseInt(id), title);
		programme.put("tag_code", tagCode);
		programme.put("tag_type", "HARD");
		programme.put("prize_id", Integer.parseInt(prizeId));
		// Copies the first prize through a JSON round-trip, so changing the copy leaves the
		// original entry as it was.
		ObjectNode prize = (ObjectNode) new ObjectMapper().readTree(content.get("prizes").get(0).toString());
		prize.put("id", Integer.parseInt(prizeId));
		prize.put("title", title + "大奖");
		((ArrayNode) content.get("prizes")).add(prize);
		saveContent();
	}

	@Test
	public void anUnknownTagFoundInTheSummaryFeedLeadsToItsProgramme() throws Exception {
		// The programme is added after the launch sync, so the app can only learn of it through
		// the summary lookup.
		addProgramme("4", "4004", "夜间新闻", "9");

		SignalCheck.setSignal(4004, 1);
		host.run(3000);

		ProgramModel pm = DbHelper.getAProgram(app, "4");
		assertEquals("夜间新闻", pm.getProgramName());
		assertEquals("夜间新闻大奖", DbHelper.getAPrize(app, "9").getPrizeName());
		assertEquals(1, rows().size());
		assertEquals("4", rows().get(0).getProgramId());
		// A row that came from the summary lookup is stored with an empty tag code.
		assertEquals("", rows().get(0).getTagCode());
		assertEquals("夜间新闻", DbHelper.getUserPrograms(app, Preferences.getUserName()).get(0).getProgramName());
		assertEquals("夜间新闻", ShadowToast.getTextOfLatestToast());
		assertEquals(4004, SignalReceiver.kukidId);
	}

	@Test
	public void anUnknownTagMissingFromTheFeedIsDroppedAndMarkedInvalid() {
		// Tag 5005 is in no content, so the summary lookup finds nothing.
		SignalCheck.setSignal(5005, 2);
		host.run(3000);

		assertTrue(rows().isEmpty());
		assertEquals(-1, SignalReceiver.kukidId);
		// marked invalid: the same signal is not looked up or recorded again
		host.run(3000);
		assertTrue(rows().isEmpty());
		// No toast was shown at all, so neither period announced anything.
		assertFalse(ShadowToast.shownToastCount() > 0);
	}

	@Test
	public void anUnknownTagIsKeptForALaterCheckWhenTheSummaryIsCutOff() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the base URL.
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", ex -> {
			// The JSON body ends mid-object, so parsing the summary fails.
			byte[] body = "{\"timestamp\":1,\"programs\":[{\"program_id\":".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		cut.start();
		// From here on, every API call goes to this server instead of the test backend.
		Constants.API_BASE_URL = "http://127.0.0.1:" + cut.getAddress().getPort() + "/";
		try {
			SignalCheck.setSignal(5005, 2);
			host.run(3000);
		} finally {
			// The server is stopped in finally so the port is released even if the run throws.
			cut.stop(0);
		}
		// neither dropped nor marked invalid
		assertEquals(1, rows().size());
		// The receiver still holds 5005, unlike the missing-tag case, where it was reset to -1.
		assertEquals(5005, SignalReceiver.kukidId);
	}
}
