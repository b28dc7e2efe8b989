/*
 * Drives the app's periodic cache sync end to end. setUp shortens the backend's sync interval, a
 * first launch stores that interval, and a second launch schedules a repeating alarm with it. The
 * test then edits the backend's content and waits for the alarm-driven sync to bring the rename,
 * removals and new poster into the database. A second test seeds a last known GPS fix and checks
 * that the backend receives it after the launch sync. Both tests use the content, backend, host
 * and app fields from AppTestBase and wait with bounded runUntil polls.
 */
package com.calmevia.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.calmevia.AppHost;
import com.calmevia.AppTestBase;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.util.ImageUtil;

/** CacheUpdateService on its alarm, and the LocationService that follows a sync. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheSyncTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		((ObjectNode) content.get("settings")).put("update_in_android", 2); // sync every 2 s
		// This must be saved before any launch, because the first sync reads the interval from the
		// backend.
		saveContent();
	}

	/** Launches to the home screen and waits for the launch's sync to end (the loading screen closes). */
	private static void launchAndSync(AppHost host) {
		launchHome(host, 0);
		// The first shown activity finishing marks the end of the sync. The 20000 ms bound makes a
		// stalled sync fail the assert instead of hanging.
		assertTrue(host.runUntil(() -> host.shown.get(0).isFinishing(), 20000));
	}

	private static void remove(JsonNode list, String id) {
		// Entries are removed through the iterator so the list is never changed during a for-each.
		// An entry without an id reads as empty text, so it never matches a non-empty id.
		for (Iterator<JsonNode> it = list.iterator(); it.hasNext();) {
			if (it.next().path("id").asText().equals(id)) {
				it.remove();
			}
		}
	}

	@Test
	public void theAlarmSyncsTheChangedFeed() throws Exception {
		launchAndSync(host); // first launch: full feed, and the backend's 2 s interval
		assertTrue(host.runUntil(() -> Preferences.getUpdateInterval() == 2000L, 20000));
		// A fresh host is needed because the stored interval is only applied when a later launch
		// schedules the sync.
		AppHost next = newHost();
		launchAndSync(next); // the next start schedules the sync with that interval
		long before = Preferences.getCacheTimeStamp();
		assertEquals("周末歌会", DbHelper.getAProgram(app, "1").getProgramName());

		// meanwhile on the backend: programme 1 renamed, programme 3 and its prize 2 gone,
		// programme 2 promoted with a new poster
		ArrayNode programs = (ArrayNode) content.get("programs");
		((ObjectNode) programs.get(0)).put("title", "周末歌会 总决赛");
		ObjectNode p2 = (ObjectNode) programs.get(1);
		p2.put("promote", true);
		p2.put("poster", "/images/program-2-poster-new-480x320.png");
		// Removing programme 3 and prize 2 checks that deletions reach the database, not only
		// updates.
		remove(programs, "3");
		remove(content.get("prizes"), "2");
		saveContent();

		// the repeating alarm comes due while the app runs
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm must repeat at the stored 2000 ms, or the wait below could only pass on a
		// relaunch.
		assertEquals(2000L, shadowOf(am).peekNextScheduledAlarm().getIntervalMs());
		String poster = backend.baseUrl() + "images/program-2-poster-new-480x320.png";
		// The wait needs both a newer cache timestamp and the new poster file. The asserts below
		// therefore run only after the sync and its image prefetch have both finished.
		assertTrue(next.runUntil(() -> Preferences.getCacheTimeStamp() > before && ImageUtil.isPicExistsNew(app, poster), 20000));
		assertEquals("周末歌会 总决赛", DbHelper.getAProgram(app, "1").getProgramName());
		// This checks "not id 3", so it passes whether the lookup yields an empty model or one
		// without that id.
		assertFalse("3".equals(DbHelper.getAProgram(app, "3").getProgramId()));
		assertFalse("2".equals(DbHelper.getAPrize(app, "2").getPrizeId()));
		assertEquals("1", DbHelper.getAPrize(app, "1").getPrizeId());
		assertEquals(poster, DbHelper.getAProgram(app, "2").getProgramPoster()); // and prefetched (above)
	}

	@Test
	public void theLastKnownLocationIsSentAfterASync() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Robolectric's LocationManager returns this fix as the GPS provider's last known
		// location.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		launchAndSync(host);
		assertTrue(host.runUntil(() -> backend.lastLocation() != null, 20000));
		// A 1e-9 tolerance requires the fix to reach the backend without rounding.
		assertArrayEquals(new double[] { 31.2304, 121.4737 }, backend.lastLocation(), 1e-9);
	}
}
