package com.calmevia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calmevia.AppTestBase;
import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.User;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.service.SignalCheckService;
import com.calmevia.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The backend calls as the app makes them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest extends AppTestBase {

	/** A phone that has fetched its token, as LoadingAsyncTask does first. */
	private HttpApiCatchMiV phone(String deviceId) throws Exception {
		HttpApiCatchMiV http = new HttpApiCatchMiV(app, deviceId);
		assertTrue(JsonUtil.result(http.getToken()));
		assertEquals(Constants.access_token, Preferences.getJimiAccessToken());
		return http;
	}

	@Test
	public void authLoginThenLoginGiveTheSameUser() throws Exception {
		HttpApiCatchMiV http = phone("phone-a");
		User made = JsonUtil.User(http.authLogin("20130601", "weibo", "xiaoming", "小明 +1"));
		assertEquals("小明 +1", made.getName());

		assertFalse(JsonUtil.result(http.login(made.getUserName(), "wrong")));
		String answer = http.login(made.getUserName(), made.getPassword());
		assertTrue(JsonUtil.result(answer));
		User user = JsonUtil.User(answer);
		assertEquals(made.getUserName(), user.getUserName());
		assertEquals("小明 +1", user.getName());
		assertEquals("weibo", user.getType());

		User changed = JsonUtil.User(http.modify("王小明", "m", "13800000000"));
		assertEquals("王小明", changed.getRealname());
		assertEquals("13800000000", changed.getMobile());
		assertEquals("m", changed.getSex());

		assertTrue(JsonUtil.result(http.loginout()));
		assertFalse(JsonUtil.result(http.modify("王小明", "f", "")));
	}

	@Test
	public void submitsFromTwoPhonesAreSummed() throws Exception {
		for (String device : new String[] { "phone-a", "phone-b" }) {
			HttpApiCatchMiV http = phone(device);
			assertTrue(JsonUtil.result(http.registerProgram("1")));
			JSONObject data = new JSONObject(http.surverySubmit("1", "11", "112", "1"))
					.getJSONObject("data");
			assertEquals("1", data.getJSONObject("prize_code").getString("prize_id"));
			assertFalse(data.getJSONObject("prize_code").getString("code").isEmpty());
			// programme 2 has no prize
			data = new JSONObject(http.surverySubmit("2", "21", "211", "0")).getJSONObject("data");
			assertFalse(data.has("prize_code"));
		}
		JSONArray sums = new JSONObject(phone("phone-c").getVoteResult("11"))
				.getJSONObject("data").getJSONArray("interactivity_options_result");
		assertEquals(3, sums.length());
		for (int i = 0; i < sums.length(); i++) {
			JSONObject sum = sums.getJSONObject(i);
			assertEquals(sum.getString("option_id").equals("112") ? 2 : 0, sum.getInt("sum"));
		}
	}

	@Test
	public void registerProgramTimestampIsStored() throws Exception {
		HttpApiCatchMiV http = phone("phone-a");
		UserProgramModel row = new UserProgramModel();
		row.setUserId(Preferences.getUserName());
		row.setProgramId("1");
		DbHelper.insertAUserProgram(app, row);

		new SignalCheckService.RegisterProgramRunnable(app, "1").run();

		int timestamp = JsonUtil.getDetectTimestamp(http.registerProgram("1"));
		assertTrue(timestamp > 0);
		assertEquals(timestamp, DbHelper.getAUserProgramByProgramId(app, "1",
				Preferences.getUserName()).getDectedTime());
	}
}
