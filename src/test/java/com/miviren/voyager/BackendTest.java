package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.miviren.voyager.utils.GoogleMapUtil;
import com.miviren.voyager.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The backend replacement, reached through the app's own HttpUtils and GoogleMapUtil. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

	@Before
	public void setUp() {
		TestSupport.backend();
	}

	private static int loginError(String email, String password) throws Exception {
		JSONObject json = new JSONObject();
		json.put("account", email);
		json.put("userPassword", password);
		json.put("accountType", 0);
		json.put("clientType", "android");
		return new JSONObject(HttpUtils.getResult(RuntimeEnvironment.getApplication(), "getLoginInfo.action", json)).getInt("error");
	}

	@Test
	public void aRegisteredUserLogsInWithItsPasswordOnly() throws Exception {
		String email = TestSupport.newEmail();
		TestSupport.newUser(email, "secret1", "小明");
		assertEquals(0, loginError(email, "secret1"));
		assertEquals(1, loginError(email, "wrong"));
	}

	@Test
	public void geocodingFindsAShippedPlaceAndFailsCleanlyOnAnUnknownOne() {
		double[] beijing = GoogleMapUtil.jingweidu("北京");
		assertNotNull(beijing);
		assertEquals(39.9, beijing[0], 0.5);
		assertEquals(116.4, beijing[1], 0.5);
		assertNull(GoogleMapUtil.jingweidu("Nowhereville"));
	}
}
