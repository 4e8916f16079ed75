/*
 * Drives the footprint form opened from the record tab through Robolectric and checks what it
 * saves and what the route screenshot screen does next. Each test logs in a fresh user and opens
 * the form with openForm. It fills or leaves out the start and destination, presses add, and
 * answers the dialog that follows. It then reads the saved entry back with backend calls on
 * findUserMileageList.action and findByMileageOrPlanId.action. The tests also cover the
 * destination button under different location replies and leaving the screenshot screen before its
 * delayed capture.
 */
package com.miviren.voyager;

import static com.miviren.voyager.RecordSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.maps.MapView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** AddFootActivity from the record tab (记录足迹) and the route screenshot it leads to. */
@RunWith(RobolectricTestRunner.class)
public class AddFootTest {

	private AddFootActivity openForm() {
		CenterMenuActivity menu = recordTab();
		menu.findViewById(R.id.rlJiLuZuJi).performClick();
		// The form is started from the intent the menu click produced, so the test exercises the
		// same navigation a tap on the record tab does.
		AddFootActivity foot = start(AddFootActivity.class, next(menu));
		// Picks the second item of the dialog the form shows as it opens; the form is only usable
		// once that choice is made.
		shadowOf(dialog()).clickOnItem(1);
		final GridView tags = (GridView) foot.findViewById(R.id.gvAddfoot);
		// The tag grid fills in the background; the first test calls getView(0) on its adapter, so
		// the form is returned only once at least one tag exists.
		await(() -> tags.getAdapter().getCount() > 0);
		return foot;
	}

	@Test
	public void addsAFootprintAndSharesItsRouteScreenshot() throws Exception {
		int me = loggedInUser("walker");
		AddFootActivity foot = openForm();
		((TextView) foot.findViewById(R.id.etStart)).setText("北京");
		((TextView) foot.findViewById(R.id.etEnd)).setText("杭州");
		foot.findViewById(R.id.rlStartTime).performClick();
		// Answers the start-time dialog with its second item, so a start time is set before
		// saving.
		shadowOf(dialog()).clickOnItem(1);
		GridView tags = (GridView) foot.findViewById(R.id.gvAddfoot);
		tags.getAdapter().getView(0, null, tags).performClick();
		((TextView) foot.findViewById(R.id.etFootBeizhuET)).setText("西湖边走走");
		foot.findViewById(R.id.ivaddFoot).performClick();
		// The negative button of the 总行程 dialog still completes the save, and the form then
		// finishes.
		awaitDialog("总行程").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(foot::isFinishing);
		assertEquals(foot.getString(R.string.tianjiachenggong), ShadowToast.getTextOfLatestToast());

		JSONObject list = call("findUserMileageList.action", "userId", me, "startIndex", 0, "length", 10, "lastTerminalId", 0);
		// The newest footprint is the first data row of the first group, because the user was
		// created for this test and has only this entry.
		JSONObject row = list.getJSONArray("list").getJSONObject(0).getJSONArray("data").getJSONObject(0);
		assertTrue(row.getString("travelContent").contains("杭州"));
		JSONObject stored = call("findByMileageOrPlanId.action", "journeyId", row.getInt("mileageId"), "lastTerminalId", 0, "length", 1);
		// The detail is fetched by the mileageId of that row, with length 1, so the comment and
		// tags belong to the entry just saved.
		assertEquals(0, stored.getInt("timeLine"));
		assertEquals("西湖边走走", stored.getString("journeyComment"));
		assertEquals(1, stored.getJSONArray("tags").length());

		// The screenshot screen frames both ends (Hangzhou lies south of Beijing) and saves a PNG.
		MapScreenShotActivity shot = start(MapScreenShotActivity.class, next(foot));
		await(() -> "截屏成功".equals(ShadowToast.getTextOfLatestToast()));
		MapView map = (MapView) shot.findViewById(R.id.map);
		// The start and end coordinates travel in the intent as double arrays, with index 0 and 1
		// passed to drawnAt as the two coordinates.
		double[] start = shot.getIntent().getDoubleArrayExtra("startarray"), end = shot.getIntent().getDoubleArrayExtra("endarray");
		assertTrue(drawnAt(map, start[0], start[1]) && drawnAt(map, end[0], end[1]));
		// Only files named test_*.png in external storage count; a zero-length file would mean the
		// capture wrote nothing.
		File[] pngs = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("test_") && n.endsWith(".png"));
		assertTrue(pngs.length > 0 && pngs[0].length() > 0);
	}

	@Test
	public void refusesAnEmptyDestinationThenTakesItFromTheLocation() throws Exception {
		loggedInUser("lost");
		final AddFootActivity foot = openForm();
		((TextView) foot.findViewById(R.id.etStart)).setText("杭州");
		// The empty destination is refused synchronously on the click, so the toast can be read
		// with no waiting.
		foot.findViewById(R.id.ivaddFoot).performClick();
		assertEquals(foot.getString(R.string.mudidibudeweikong), ShadowToast.getTextOfLatestToast());
		final TextView end = (TextView) foot.findViewById(R.id.etEnd);
		// The click sits inside the wait, so it repeats until the location fix arrives and fills
		// etEnd; a single early click could find no location yet.
		await(() -> {
			foot.findViewById(R.id.ivTo).performClick();
			return end.getText().length() > 0;
		});
		assertTrue(end.getText().toString().startsWith("北京"));
	}

	@Test
	public void aFixWithoutADescriptionLeavesTheDestinationAsItWas() throws Exception {
		loggedInUser("nodesc");
		// The device reports a position but no description.
		File settings = new File("target/no-desc-settings.properties");
		// The settings file carries only a latitude and longitude, with no description line.
		java.nio.file.Files.write(settings.toPath(), "amap.location.latitude=39.9042\namap.location.longitude=116.4074\n".getBytes("UTF-8"));
		// The property is set only while the form opens and is cleared in finally, so a failing
		// openForm cannot leak it into later tests.
		System.setProperty("standins.file", settings.getPath());
		AddFootActivity foot;
		try {
			foot = openForm();
		} finally {
			System.clearProperty("standins.file");
		}
		foot.findViewById(R.id.ivTo).performClick();
		// With no description, the destination keeps its earlier value, the empty string.
		assertEquals("", ((TextView) foot.findViewById(R.id.etEnd)).getText().toString());
	}

	@Test
	public void addsAPlaceTheMapDoesNotKnowAfterAsking() throws Exception {
		int me = loggedInUser("explorer");
		AddFootActivity foot = openForm();
		((TextView) foot.findViewById(R.id.etStart)).setText("北京");
		((TextView) foot.findViewById(R.id.etEnd)).setText("无名小岛");
		foot.findViewById(R.id.ivaddFoot).performClick();
		// A destination the map cannot place brings up a dialog whose negative button still saves
		// the entry.
		awaitDialog("未能够在地图范围内找到").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(foot::isFinishing);
		JSONObject list = call("findUserMileageList.action", "userId", me, "startIndex", 0, "length", 10, "lastTerminalId", 0);
		JSONObject row = list.getJSONArray("list").getJSONObject(0).getJSONArray("data").getJSONObject(0);
		assertTrue(row.getString("travelContent").contains("无名小岛"));
		MapScreenShotActivity shot = start(MapScreenShotActivity.class, next(foot));
		// With no coordinates for the destination, the screenshot screen is expected to show a map
		// with nothing drawn on it.
		assertTrue(bare((MapView) shot.findViewById(R.id.map)));
	}

	@Test
	public void leavingTheRouteBeforeItsScreenshotTakesNone() throws Exception {
		loggedInUser("hasty");
		AddFootActivity foot = openForm();
		((TextView) foot.findViewById(R.id.etStart)).setText("北京");
		((TextView) foot.findViewById(R.id.etEnd)).setText("杭州");
		foot.findViewById(R.id.ivaddFoot).performClick();
		awaitDialog("总行程").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(foot::isFinishing);
		// The map loads, and the screen is left before the screenshot a second later.
		ActivityController<MapScreenShotActivity> shot = Robolectric.buildActivity(MapScreenShotActivity.class, next(foot)).setup();
		ShadowLooper.idleMainLooper();
		// The screen is torn down before the one-second capture delay has passed.
		shot.pause().stop().destroy();
		// Clearing the recorded toasts makes the count below see only what happens after the
		// screen is gone.
		ShadowToast.reset();
		// Running two seconds of main-looper time covers the pending capture; no toast means it
		// did not run against the destroyed screen.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
