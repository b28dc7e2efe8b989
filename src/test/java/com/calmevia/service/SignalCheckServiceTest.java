package com.calmevia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.pelvivio.signal.SignalCheck;
import server.BackendServer;

import com.calmevia.AppHost;
import com.calmevia.FreshProcess;
import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.ProgramModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.receiver.SignalReceiver;
import com.calmevia.ui.MainActivity;
import com.calmevia.ui.R;
import com.calmevia.util.DeviceUuidFactory;

/** The signal service: a TV signal picked up while the app is on the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignalCheckServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private File content;
	private BackendServer backend;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		content = File.createTempFile("content", ".json");
		Files.copy(new File(BackendServer.DEFAULT_CONTENT).toPath(), content.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		backend = new BackendServer(content);
		backend.start();
		Constants.API_BASE_URL = backend.baseUrl();
		Constants.access_token = "";
		host = new AppHost(new File("/tmp/screens-i5/signal"));
		host.launch();
		assertTrue(host.runUntil(MainActivity.class, 30000));
		host.run(2000);
	}

	@After
	public void tearDown() {
		backend.stop();
		content.delete();
	}

	private List<UserProgramModel> rows() {
		return DbHelper.getUserProgramsByUserName(app, Preferences.getUserName());
	}

	@Test
	public void aKnownProgrammeIsRecordedRegisteredAndAnnounced() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// the backend knows this phone since an earlier registration
		String json = new HttpApiCatchMiV(app, new DeviceUuidFactory(app).getDeviceUuid().toString()).registerProgram("1");
		int registered = new JSONObject(json).getJSONObject("data").getInt("timestamp");
		Thread.sleep(1100);

		SignalCheck.setSignal(1001, 1);
		host.run(2000);

		assertEquals(1, rows().size());
		assertEquals("1", rows().get(0).getProgramId());
		assertEquals(registered, rows().get(0).getDectedTime());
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
		for (int i = 0; i < 100 && SignalCheckService.mLastSignalId != -1; i++) {
			host.run(500);
		}
		host.run(1500);
		assertEquals(-1, SignalCheckService.mLastSignalId);
		assertEquals(-1, SignalReceiver.kukidId);
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.main_phone_shake_stop_img).getVisibility());
		assertEquals(1, rows().size());
	}

	/** Adds a programme (and its prize) to the backend's content after the app synced. */
	private void addProgramme(String id, String tagCode, String title, String prizeId) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode root = (ObjectNode) mapper.readTree(content);
		ObjectNode programme = (ObjectNode) mapper.readTree(root.get("programs").get(0).toString());
		programme.put("id", Integer.parseInt(id));
		programme.put("tag_code", tagCode);
		programme.put("tag_type", "HARD");
		programme.put("title", title);
		programme.put("prize_id", Integer.parseInt(prizeId));
		((ArrayNode) root.get("programs")).add(programme);
		ObjectNode prize = (ObjectNode) mapper.readTree(root.get("prizes").get(0).toString());
		prize.put("id", Integer.parseInt(prizeId));
		prize.put("title", title + "大奖");
		((ArrayNode) root.get("prizes")).add(prize);
		mapper.writeValue(content, root);
	}

	@Test
	public void anUnknownTagFoundInTheSummaryFeedLeadsToItsProgramme() throws Exception {
		addProgramme("4", "4004", "夜间新闻", "9");

		SignalCheck.setSignal(4004, 1);
		host.run(3000);

		ProgramModel pm = DbHelper.getAProgram(app, "4");
		assertEquals("夜间新闻", pm.getProgramName());
		assertEquals("夜间新闻大奖", DbHelper.getAPrize(app, "9").getPrizeName());
		assertEquals(1, rows().size());
		assertEquals("4", rows().get(0).getProgramId());
		assertEquals("", rows().get(0).getTagCode());
		assertEquals("夜间新闻", DbHelper.getUserPrograms(app, Preferences.getUserName()).get(0).getProgramName());
		assertEquals("夜间新闻", ShadowToast.getTextOfLatestToast());
		assertEquals(4004, SignalReceiver.kukidId);
	}

	@Test
	public void anUnknownTagMissingFromTheFeedIsDroppedAndMarkedInvalid() {
		SignalCheck.setSignal(5005, 2);
		host.run(3000);

		assertTrue(rows().isEmpty());
		assertEquals(-1, SignalReceiver.kukidId);
		// marked invalid: the same signal is not looked up or recorded again
		host.run(3000);
		assertTrue(rows().isEmpty());
		assertFalse(ShadowToast.shownToastCount() > 0);
	}
}
