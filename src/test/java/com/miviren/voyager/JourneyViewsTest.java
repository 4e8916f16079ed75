/*
 * Exercises the detail screens against the test backend. addJourney posts a plan or footprint
 * through RecordSupport.call. Each test then opens a screen with the extras its callers pass,
 * clicks through its buttons, and checks both the started intents and the backend's state. Users
 * are made with loggedInUser in the order each test needs, with the viewer created last.
 */
package com.miviren.voyager;

import static com.miviren.voyager.RecordSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.miviren.voyager.bean.FootPrint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The detail screens: one's own plan (PlanInfoActivity), fellow travellers and another user's plan or journey. */
@RunWith(RobolectricTestRunner.class)
public class JourneyViewsTest {

	private static int addJourney(int user, int timeLine, String from, String to, String comment) throws Exception {
		// The route's coordinates and distance are the same for every journey; only the addresses,
		// comment and kind vary.
		JSONObject route = new JSONObject().put("routestartAddress", from).put("routedestination", to).put("routedistance", 1067000)
				.put("routestartCoord", new JSONObject().put("lat", 39.9).put("lng", 116.4))
				.put("routedestCoord", new JSONObject().put("lat", 31.2).put("lng", 121.5));
		JSONObject journey = new JSONObject().put("startAddress", from).put("endAddress", to).put("journeyRegion", 1)
				.put("journeyComment", comment).put("route", route).put("travelForm", new JSONArray().put(2))
				.put(timeLine == 1 ? "planTag" : "journeyTag", new JSONArray().put(1));
		if (timeLine == 0) {
			journey.put("setOffDate", "2015-04-01");
			// The add answer does not give the id. When its error is 0, the newest entry of the
			// user's mileage list (startIndex 0, length 1) is read instead, and 0 is returned when
			// the add failed.
			return call("addMileageV2.action", "userId", user, "timeLine", 0, "journey", journey).getInt("error") == 0
					? call("findUserMileageList.action", "userId", user, "startIndex", 0, "length", 1, "lastTerminalId", 0)
							.getJSONArray("list").getJSONObject(0).getJSONArray("data").getJSONObject(0).getInt("mileageId") : 0;
		}
		// A plan gets its id straight from the answer's journey object.
		return call("addPlanV2.action", "userId", user, "timeLine", 1, "journey", journey).getJSONObject("journey").getInt("journeyId");
	}

	/**
	 * Picks an entry of the latest popup menu: in the test below, 0 opens editing and 1 deletion.
	 */
	private static void openMenuItem(int position) {
		ListView menu = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lvPopList);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	@Test
	public void ownPlanIsShownEditedAndDeleted() throws Exception {
		int me = loggedInUser("owner");
		int id = addJourney(me, 1, "北京", "上海", "看展");
		// A plan row of the footprint list (FootFragment) opens it so.
		FootPrint row = new FootPrint();
		row.id = id;
		row.type = 1;
		Intent open = new Intent(app(), PlanInfoActivity.class).putExtra("footprint", row).putExtra("position", 0).putExtra("isMy", true);
		PlanInfoActivity plan = start(PlanInfoActivity.class, open);
		TextView end = (TextView) plan.findViewById(R.id.tvEnd);
		await(() -> "上海".equals(end.getText().toString()));
		// A plan posted without setOffDate shows 不确定 as its time.
		assertEquals("不确定", ((TextView) plan.findViewById(R.id.tvTime)).getText().toString());
		assertEquals("看展", ((TextView) plan.findViewById(R.id.tvPrintInfo)).getText().toString());
		plan.findViewById(R.id.ivYuDing).performClick();
		// The booking link carries the plan's id.
		assertTrue(next(plan).getStringExtra("str_url").contains("yuding?&journeyId=" + id));
		plan.findViewById(R.id.ivPartner).performClick();
		assertEquals("上海", next(plan).getStringExtra("to"));
		plan.findViewById(R.id.ivPicture).performClick();
		assertEquals(id, shadowOf(plan).getNextStartedActivityForResult().intent.getIntExtra("journeyId", 0));

		plan.findViewById(R.id.ivEditPlan).performClick();
		openMenuItem(0);
		// AddTripActivity is built from the intent that menu entry 0 started.
		AddTripActivity edit = start(AddTripActivity.class, next(plan));
		((TextView) edit.findViewById(R.id.etContent)).setText("看展,再吃小笼包");
		edit.findViewById(R.id.btnOk).performClick();
		await(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = call("findByMileageOrPlanId.action", "journeyId", id, "lastTerminalId", 0, "length", 1);
		assertEquals("看展,再吃小笼包", stored.getString("journeyComment"));
		assertEquals("1", stored.getString("startDate"));

		// After saving, the edit screen starts PlanInfoActivity again, and that intent opens the
		// updated plan.
		plan = start(PlanInfoActivity.class, next(edit));
		// plan is reassigned above, so the lambdas need this effectively final copy.
		PlanInfoActivity shown = plan;
		await(() -> "上海".equals(((TextView) shown.findViewById(R.id.tvEnd)).getText().toString()));
		plan.findViewById(R.id.ivEditPlan).performClick();
		openMenuItem(1);
		// Menu entry 1 asks for confirmation with the ninquedingyaoshanchugaijihua text before
		// deleting.
		awaitDialog(plan.getString(R.string.ninquedingyaoshanchugaijihua)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(shown::isFinishing);
		assertEquals(201, shadowOf(plan).getResultCode());
		// Once the plan is deleted, looking it up answers with a nonzero error.
		assertTrue(call("findByMileageOrPlanId.action", "journeyId", id, "lastTerminalId", 0, "length", 1).getInt("error") != 0);
	}

	private static int relation(int from, int to) throws Exception {
		// Note the argument order: the viewer goes in as userId0 and the viewed user as userId1.
		return call("judgeRelationship.action", "userId1", to, "userId0", from).getInt("relationShip");
	}

	@Test
	public void fellowTravellersOpenTheirPlansAndArticles() throws Exception {
		int other = loggedInUser("fellow");
		addJourney(other, 1, "北京", "三亚", "潜水");
		int me = loggedInUser("seeker");
		// The same route as the fellow's plan; its id reaches the list as journeyId.
		int mine = addJourney(me, 1, "北京", "三亚", "");
		// The booking hub after adding a plan opens the fellow travellers so.
		Intent open = new Intent(app(), PartyerListActivity.class).putExtra("from", "北京").putExtra("to", "三亚").putExtra("journeyId", mine);
		PartyerListActivity partners = start(PartyerListActivity.class, open);
		ListView list = (ListView) partners.findViewById(R.id.partyerList);
		// Rows are counted only once the adapter holds more than its footers.
		await(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		PlanSearchInfoActivity plan = start(PlanSearchInfoActivity.class, next(partners));
		TextView end = (TextView) plan.findViewById(R.id.tvEnd);
		await(() -> "三亚".equals(end.getText().toString()));
		TextView follow = (TextView) plan.findViewById(R.id.tvGuanZhu);
		plan.findViewById(R.id.rlGuanzhu).performClick();
		// The label turns to yiguanzhu and the backend reports relationship 3. The second tap
		// reverts the label and drops the value below 2.
		await(() -> plan.getString(R.string.yiguanzhu).equals(follow.getText().toString()));
		assertEquals(3, relation(me, other));
		plan.findViewById(R.id.rlGuanzhu).performClick();
		await(() -> plan.getString(R.string.jiaguanzhu).equals(follow.getText().toString()));
		assertTrue(relation(me, other) < 2);
		plan.findViewById(R.id.rlSiXing).performClick();
		Intent letter = next(plan);
		assertEquals(PrivateLetterDetailActivity.class.getName(), letter.getComponent().getClassName());
		// The letter is addressed to the fellow's user id.
		assertEquals(other, letter.getIntExtra("id", 0));

		// The second radio button switches to the web article list.
		partners.findViewById(R.id.yuntongluFansRB).performClick();
		ListView web = (ListView) partners.findViewById(R.id.partyerNetWorkList);
		await(() -> web.getAdapter() != null && web.getAdapter().getCount() > web.getFooterViewsCount());
		web.performItemClick(web.getAdapter().getView(0, null, web), 0, 0);
		Intent article = next(partners);
		assertEquals(BrowserActivity.class.getName(), article.getComponent().getClassName());
		assertTrue(article.getStringExtra("str_url").startsWith("http://"));
	}

	@Test
	public void anotherUsersJourneyIsFollowedAndVisited() throws Exception {
		int other = loggedInUser("host");
		int journey = addJourney(other, 0, "北京", "上海", "外滩");
		int me = loggedInUser("guest");
		// A fellow traveller's row with logs (PartyerListActivity) opens the journey so.
		com.miviren.voyager.bean.Usermanage user = new com.miviren.voyager.bean.Usermanage();
		user.id = other;
		user.journeyId = journey;
		FootInfoActivity foot = start(FootInfoActivity.class, new Intent(app(), FootInfoActivity.class).putExtra("user", user));
		TextView name = (TextView) foot.findViewById(R.id.tvName);
		await(() -> "host".equals(name.getText().toString()));
		// The visit must raise the owner's totalBrowsedNum to 1. The try turns call's checked
		// exception into an AssertionError, so a failed lookup fails the test.
		await(() -> {
			try {
				return call("getUserInfo.action", "userId", other).getInt("totalBrowsedNum") == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		TextView follow = (TextView) foot.findViewById(R.id.tvGuanZhu);
		foot.findViewById(R.id.rlGuanzhu).performClick();
		await(() -> foot.getString(R.string.yiguanzhu).equals(follow.getText().toString()));
		assertEquals(3, relation(me, other));
		foot.findViewById(R.id.llFootHead).performClick();
		// The header opens the owner's personal data.
		assertEquals(PersonalDataActivity.class.getName(), next(foot).getComponent().getClassName());
	}
}
