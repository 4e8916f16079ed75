/*
 * Drives PersonalDataActivity under Robolectric against the test backend. setUp creates two users,
 * records a follow between them so the second appears in the first's fans list, and logs in as the
 * first. ownPage reaches the page the way the main screen does. fansPage goes on from there
 * through the fans list to the fan's page. The tests check the header counts, where each row and
 * button leads, and that follow, report and blacklist actions reach the server.
 */
package com.miviren.voyager;

import static com.miviren.voyager.AccountScreens.call;
import static com.miviren.voyager.AccountScreens.next;
import static com.miviren.voyager.AccountScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miviren.voyager.bean.Usermanage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

/** PersonalDataActivity: the own page from the main screen, and another user's page from the fans list. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {
	/**
	 * Server ids of the page owner and of the fan. Each test gets fresh ones, because setUp runs
	 * before every test.
	 */
	private int me, other;

	@Before
	public void setUp() throws Exception {
		TestSupport.backend();
		// Kept because the login at the end of setUp needs it; the fan never logs in.
		String email = TestSupport.newEmail();
		me = TestSupport.newUser(email, "secret1", "主页主人");
		other = TestSupport.newUser(TestSupport.newEmail(), "secret1", "粉丝甲");
		// The fan list and the "1" fans count in the first test both depend on this relation
		// existing before any screen opens.
		call("addAttention.action", "userId1", me, "userId0", other);
		// Logging in last makes the owner the current user, so the main screen's 我的 opens the
		// owner's page.
		TestSupport.login(email, "secret1");
	}

	private static String text(PersonalDataActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The main screen's 我的, as the logged-in user. */
	private PersonalDataActivity ownPage() {
		OnTheWayMainActivity main = AccountScreens.mainScreen();
		main.findViewById(R.id.main_mine).performClick();
		Intent intent = next(main);
		// The main screen hands the logged-in user over as a serializable "user" extra; its id
		// must be the owner's.
		assertEquals(me, ((Usermanage) intent.getSerializableExtra("user")).id);
		PersonalDataActivity page = open(PersonalDataActivity.class, intent);
		// The header is filled asynchronously. Waiting for the name means callers get a page whose
		// server data has arrived.
		assertTrue(TestSupport.waitFor(() -> text(page, R.id.tvName).equals("主页主人")));
		return page;
	}

	/** My fans list → the first fan's page, its relation to me loaded. */
	private PersonalDataActivity fansPage() {
		PersonalDataActivity mine = ownPage();
		mine.findViewById(R.id.llFans).performClick();
		FansActivity fans = open(FansActivity.class, next(mine));
		ListView rows = (ListView) fans.findViewById(R.id.lvFans);
		// The adapter is expected to hold two rows before position 0 is clicked; clicking earlier
		// would hit an empty list.
		assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2));
		rows.performItemClick(null, 0, 0);
		PersonalDataActivity page = open(PersonalDataActivity.class, next(fans));
		// The fan follows the owner but not the other way round, so the button must show the "add
		// follow" label once the relation has loaded.
		assertTrue(TestSupport.waitFor(() -> text(page, R.id.tvName).equals("粉丝甲")
				&& text(page, R.id.tvGuanZhu).equals(page.getString(R.string.jiaguanzhu))));
		return page;
	}

	/**
	 * toast is a string resource id; the menu's result is judged only by the text of the latest
	 * toast.
	 */
	private static void menuItem(PersonalDataActivity page, int item, int toast) {
		page.findViewById(R.id.ivJuBao).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		assertTrue(TestSupport.waitFor(() -> page.getString(toast).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void ownPageShowsHeaderAndFootprintsAndOpensItsLists() throws Exception {
		JSONObject journey = new JSONObject().put("startAddress", "北京").put("endAddress", "上海").put("setOffDate", "2024-05-01")
				.put("route", new JSONObject().put("routedistance", 1200000));
		// The journeyId from the response is what the like below is attached to.
		int trip = call("addMileageV2.action", "userId", me, "journey", journey).getJSONObject("journey").getInt("journeyId");
		call("addLikeForLog.action", "userId", other, "logId", backend.LogsOnServer.log(trip, "外滩"));
		// A departure date far in the future makes this a plan rather than a trip. Only the trip's
		// 1200000 adds to the total mileage (1200000 / 1000 = "1200 km"), yet both count as
		// footprints ("2").
		JSONObject plan = new JSONObject().put("startAddress", "上海").put("endAddress", "三亚").put("setOffDate", "2099-05-01")
				.put("route", new JSONObject().put("routedistance", 2000000));
		call("addPlanV2.action", "userId", me, "journey", plan);
		PersonalDataActivity page = ownPage();
		assertEquals("1", text(page, R.id.fans));
		assertEquals("2", text(page, R.id.tvFootNum));
		assertEquals("1", text(page, R.id.tvZan));
		assertEquals("1200 km", text(page, R.id.tvZongLiCheng));
		ListView list = (ListView) page.findViewById(R.id.lvList);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 4));
		// The plan comes first, with its distance; on one's own page both rows open as one's own.
		assertEquals("2000km", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvTotalJuLi)).getText().toString());
		// Row positions match adapter positions: row 1 is the plan and row 2 the trip. Both are
		// flagged isMy on one's own page.
		list.performItemClick(null, 1, 1);
		Intent planRow = next(page);
		assertEquals(PlanInfoActivity.class.getName(), planRow.getComponent().getClassName());
		assertTrue(planRow.getBooleanExtra("isMy", false));
		list.performItemClick(null, 2, 2);
		Intent tripRow = next(page);
		assertEquals(LogInfoActivity.class.getName(), tripRow.getComponent().getClassName());
		assertTrue(tripRow.getBooleanExtra("isMy", false));

		// On one's own page the follow button only shows a toast and starts nothing.
		page.findViewById(R.id.rlGuanzhu).performClick();
		assertEquals(page.getString(R.string.bunengjiaguanzhu), ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.llGuanZhu).performClick();
		Intent follows = next(page);
		assertEquals(FansActivity.class.getName(), follows.getComponent().getClassName());
		// The follows list reuses FansActivity; the "userid" extra names whose list to load.
		assertEquals(me, follows.getIntExtra("userid", 0));
		page.findViewById(R.id.llMessage).performClick();
		assertEquals(MyMessageBoardActivity.class.getName(), next(page).getComponent().getClassName());
		page.findViewById(R.id.llfoot2).performClick();
		Intent foot = next(page);
		assertEquals(MyFootActivity.class.getName(), foot.getComponent().getClassName());
		assertTrue(foot.getBooleanExtra("isMy", false));
	}

	@Test
	public void followAndUnfollowAFan() throws Exception {
		PersonalDataActivity page = fansPage();
		page.findViewById(R.id.rlGuanzhu).performClick();
		assertTrue(TestSupport.waitFor(() -> text(page, R.id.tvGuanZhu).equals(page.getString(R.string.yiguanzhu))));
		// The tap is also checked on the server, not only on the label; the value read back
		// changes again after the second tap.
		assertEquals(2, call("judgeRelationship.action", "userId1", other, "userId0", me).getInt("relationShip"));
		page.findViewById(R.id.rlGuanzhu).performClick();
		assertTrue(TestSupport.waitFor(() -> text(page, R.id.tvGuanZhu).equals(page.getString(R.string.jiaguanzhu))));
		assertEquals(1, call("judgeRelationship.action", "userId1", other, "userId0", me).getInt("relationShip"));
	}

	@Test
	public void letterEnlargedAvatarReportAndBlacklist() throws Exception {
		PersonalDataActivity page = fansPage();
		// The letter screen is addressed by the fan's id and nickname extras.
		page.findViewById(R.id.rlSiXing).performClick();
		Intent letter = next(page);
		assertEquals(PrivateLetterDetailActivity.class.getName(), letter.getComponent().getClassName());
		assertEquals(other, letter.getIntExtra("id", 0));
		assertEquals("粉丝甲", letter.getStringExtra("nickName"));

		page.findViewById(R.id.ivHeadImg).performClick();
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(((PhotoView) content.getChildAt(0)).getDrawable() != null);
		// Dismissed so that the menu dialog opened next is the latest dialog menuItem reads.
		ShadowDialog.getLatestDialog().dismiss();

		menuItem(page, 0, R.string.jubaochenggongwomenhuijinkuai);
		// Reporting the same user a second time gives a different toast from the first report.
		menuItem(page, 0, R.string.niyichenggongjubaogaiyonghu);
		menuItem(page, 1, R.string.caozuochenggongyijiaruheimingdan);
		// The blacklist is read back from the server; the fan must be its first entry.
		assertEquals(other, call("GetBlacklist.action", "userId", me, "startIndex", 0, "length", 18)
				.getJSONArray("user").getJSONObject(0).getInt("userId"));
	}
}
