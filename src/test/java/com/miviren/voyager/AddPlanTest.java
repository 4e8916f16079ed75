/*
 * Exercises the plan form, which the record tab starts for result, and the screens that follow a
 * saved plan: the booking hub and the route screenshot the tab starts once the result returns.
 * openForm saves the start intent in request, so a test can later hand the plan's result back to
 * the same menu through receiveResult. Only the intent from the most recent openForm call is kept
 * in that field. Stored values are read back from the server by the journeyId that the
 * finished-screen intent carries.
 */
package com.miviren.voyager;

import static com.miviren.voyager.RecordSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.miviren.voyager.bean.Same;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** AddPlanActivity from the record tab: add a plan, the refused empty start, edit a plan. */
@RunWith(RobolectricTestRunner.class)
public class AddPlanTest {

	/**
	 * Holds the intent of the most recent openForm call; receiveResult needs it to match the
	 * menu's pending request.
	 */
	private Intent request;

	/** Opens the form from 添加计划 and picks the region "中国" in the dialog the form opens with. */
	private AddPlanActivity openForm(CenterMenuActivity menu) {
		menu.findViewById(R.id.rlTianJiaJiHua).performClick();
		IntentForResult req = shadowOf(menu).getNextStartedActivityForResult();
		// Request code 123 is what the record tab later matches when it turns the result into the
		// screenshot share.
		assertEquals(123, req.requestCode);
		request = req.intent;
		AddPlanActivity plan = start(AddPlanActivity.class, req.intent);
		shadowOf(dialog()).clickOnItem(1);
		final GridView tags = (GridView) plan.findViewById(R.id.gvAddfoot);
		// The adapter starts with its own tags (蹭吃 first), which the server's list replaces.
		await(() -> !"蹭吃".equals(((Same) tags.getAdapter().getItem(0)).getName()));
		return plan;
	}

	@Test
	public void addsAPlanThenOffersBookingAndTheRouteShare() throws Exception {
		loggedInUser("planner");
		CenterMenuActivity menu = recordTab();
		AddPlanActivity plan = openForm(menu);
		((TextView) plan.findViewById(R.id.keyWord)).setText("北京");
		((TextView) plan.findViewById(R.id.keyWord1)).setText("天津");
		plan.findViewById(R.id.tvJiaoTongGongJu).performClick();
		// Item 2 of the transport dialog is chosen; the stored travelForm is also 2, so for this
		// list the index and the stored value coincide.
		shadowOf(dialog()).clickOnItem(2);
		GridView tags = (GridView) plan.findViewById(R.id.gvAddfoot);
		tags.getAdapter().getView(0, null, tags).performClick();
		((TextView) plan.findViewById(R.id.etBeizhuET)).setText("周末看展");
		plan.findViewById(R.id.ivaddPlan).performClick();
		// The confirmation mentions "预计行程"; its negative button saves, as on the footprint form.
		awaitDialog("预计行程").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(plan::isFinishing);

		// After saving, the plan's next started screen is the booking hub, and its intent carries
		// journeyId and routedistance.
		Intent finished = next(plan);
		assertEquals(AddTripFinishedActivity.class.getName(), finished.getComponent().getClassName());
		int journeyId = finished.getIntExtra("journeyId", 0);
		// The bound of 100000 fits the hub's 110 km route only if the distance is in metres: 110
		// km is 110000, which is above 100000.
		assertTrue(finished.getIntExtra("routedistance", 0) > 100000);
		JSONObject stored = call("findByMileageOrPlanId.action", "journeyId", journeyId, "lastTerminalId", 0, "length", 1);
		assertEquals("北京", stored.getString("startAddress"));
		assertEquals("天津", stored.getString("endAddress"));
		// A plan is stored with timeLine 1, while a footprint in AddFootTest is stored with 0.
		assertEquals(1, stored.getInt("timeLine"));
		assertEquals(2, stored.getInt("travelForm"));
		assertEquals("周末看展", stored.getString("journeyComment"));
		assertEquals(1, stored.getJSONArray("tags").length());

		// The record tab turns the result (request 123) into the route screenshot share.
		shadowOf(menu).receiveResult(request, shadowOf(plan).getResultCode(), shadowOf(plan).getResultIntent());
		// Only after the result is delivered does the menu start the screenshot screen, and its
		// endarray holds two numbers.
		Intent share = next(menu);
		assertEquals(MapScreenShotActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(2, share.getDoubleArrayExtra("endarray").length);

		// The booking hub: a 110 km route offers no flight; hotel links and fellow travellers open.
		AddTripFinishedActivity hub = start(AddTripFinishedActivity.class, finished);
		// The train entry stays visible while the flight entry is hidden for this short route.
		assertEquals(View.GONE, hub.findViewById(R.id.feijiLL).getVisibility());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.huocheLL).getVisibility());
		hub.findViewById(R.id.jiudianLL).performClick();
		final Intent[] hotel = new Intent[1];
		// The hotel screen starts some time after the click, so the test polls next until it
		// yields an intent. The one-element array carries the value out of the lambda, which
		// cannot assign a local variable.
		await(() -> (hotel[0] = next(hub)) != null);
		assertEquals(HotelActivity.class.getName(), hotel[0].getComponent().getClassName());
		// Three links are handed to HotelActivity in the urls extra.
		assertEquals(3, hotel[0].getStringArrayExtra("urls").length);
		hub.findViewById(R.id.peopleLL).performClick();
		Intent people = next(hub);
		assertEquals(PartyerListActivity.class.getName(), people.getComponent().getClassName());
		// The fellow-traveller list gets the same journeyId the plan was saved under.
		assertEquals(journeyId, people.getIntExtra("journeyId", 0));
	}

	@Test
	public void refusesAnEmptyStart() throws Exception {
		loggedInUser("nostart");
		AddPlanActivity plan = openForm(recordTab());
		((TextView) plan.findViewById(R.id.keyWord1)).setText("上海");
		plan.findViewById(R.id.ivaddPlan).performClick();
		assertEquals(plan.getString(R.string.chufadibudeweikong), ShadowToast.getTextOfLatestToast());
		// The refusal leaves the form open, so the user can fill the start without losing other
		// input.
		assertTrue(!plan.isFinishing());
	}

	@Test
	public void addsARouteTheMapDoesNotKnowAfterAsking() throws Exception {
		loggedInUser("dreamer");
		CenterMenuActivity menu = recordTab();
		AddPlanActivity plan = openForm(menu);
		((TextView) plan.findViewById(R.id.keyWord)).setText("北京");
		((TextView) plan.findViewById(R.id.keyWord1)).setText("无名小岛");
		plan.findViewById(R.id.ivaddPlan).performClick();
		// A destination the map cannot find raises this dialog; choosing its negative button saves
		// the plan anyway.
		awaitDialog("未能够在地图范围内找到").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(plan::isFinishing);
		Intent finished = next(plan);
		JSONObject stored = call("findByMileageOrPlanId.action", "journeyId", finished.getIntExtra("journeyId", 0), "lastTerminalId", 0, "length", 1);
		assertEquals("无名小岛", stored.getString("endAddress"));
		// request is the intent from this test's own openForm call, so the result goes back to the
		// same menu.
		shadowOf(menu).receiveResult(request, shadowOf(plan).getResultCode(), shadowOf(plan).getResultIntent());
		MapScreenShotActivity share = start(MapScreenShotActivity.class, next(menu));
		// The shared route for an unknown place is expected to leave the map bare.
		assertTrue(bare((com.amap.api.maps.MapView) share.findViewById(R.id.map)));

		// The booking hub's sightseeing tickets for a place the map does not know: the ticket links open.
		AddTripFinishedActivity hub = start(AddTripFinishedActivity.class, finished);
		hub.findViewById(R.id.jindianmenpiao).performClick();
		final Intent[] tickets = new Intent[1];
		// The ticket screen also starts after a delay, so the same one-element-array poll is used.
		await(() -> (tickets[0] = next(hub)) != null);
		assertTrue(tickets[0].getStringArrayExtra("urls")[0].contains("/ticket/"));
	}

	@Test
	public void addsAStartWithASpaceAfterAsking() throws Exception {
		loggedInUser("spacer");
		AddPlanActivity plan = openForm(recordTab());
		((TextView) plan.findViewById(R.id.keyWord)).setText("北京 东城");
		((TextView) plan.findViewById(R.id.keyWord1)).setText("天津");
		plan.findViewById(R.id.ivaddPlan).performClick();
		// A start containing a space raises a dialog that quotes the text; the negative button
		// saves it, and the space is stored unchanged.
		awaitDialog("北京 东城").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(plan::isFinishing);
		JSONObject stored = call("findByMileageOrPlanId.action", "journeyId", next(plan).getIntExtra("journeyId", 0), "lastTerminalId", 0, "length", 1);
		assertEquals("北京 东城", stored.getString("startAddress"));
	}

	@Test
	public void todayIsSentEvenAfterTheWeekdayDialogIsClosedUnconfirmed() throws Exception {
		loggedInUser("today");
		AddPlanActivity plan = openForm(recordTab());
		((TextView) plan.findViewById(R.id.keyWord)).setText("北京");
		((TextView) plan.findViewById(R.id.keyWord1)).setText("天津");
		plan.findViewById(R.id.rlJiHuaTime).performClick();
		// Item 0 of the time dialog opens a DatePickerDialog; confirming it without changes keeps
		// its initial date.
		shadowOf(dialog()).clickOnItem(0);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any posted work before the label is read.
		ShadowLooper.idleMainLooper();
		// The expected text uses the same yyyy-MM-dd pattern and Locale.CHINA, so both sides
		// format the current date identically.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		assertEquals(today, ((TextView) plan.findViewById(R.id.tvJiHuaTime)).getText().toString());
		plan.findViewById(R.id.rlJiHuaTime).performClick();
		// Item 1 of the time dialog is chosen, then the dialog is cancelled unconfirmed; the
		// startDate asserted below shows the earlier date is still sent.
		shadowOf(dialog()).clickOnItem(1);
		dialog().cancel();
		plan.findViewById(R.id.ivaddPlan).performClick();
		awaitDialog("预计行程").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(plan::isFinishing);
		JSONObject stored = call("findByMileageOrPlanId.action", "journeyId", next(plan).getIntExtra("journeyId", 0), "lastTerminalId", 0, "length", 1);
		assertEquals(today, stored.getString("startDate"));
	}

	@Test
	public void locatingWithADescriptionWithoutTheMarkKeepsTheForm() throws Exception {
		loggedInUser("locator");
		AddPlanActivity plan = openForm(recordTab());
		// The static locationDesc is saved and restored in finally, because a changed value would
		// leak into later tests in the same JVM.
		String before = OnthewayApp.locationDesc;
		// The description the home tab stores from the location stand-in's fix (no "靠").
		OnthewayApp.locationDesc = "北京市 东城区 东长安街";
		try {
			plan.findViewById(R.id.ivGo).performClick();
		} finally {
			OnthewayApp.locationDesc = before;
		}
		// A description without "靠" must leave the form open rather than finish it.
		assertTrue(!plan.isFinishing());
	}
}
