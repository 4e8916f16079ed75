/*
 * Checks the footprint screen end to end for a logged-in user with two trips seeded straight
 * through the backend. Reached from the mileage card, the screen must put the routes on the map
 * and show a two-row list. Deleting a trip from its detail screen must shrink the list and remove
 * the trip on the backend. The RecordSupport helpers start activities, poll with await and find
 * dialogs, and addFootprint returns the newest trip's id.
 */
package com.miviren.voyager;

import static com.miviren.voyager.RecordSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** MyFootActivity hosting FootFragment: routes on the map, the year-grouped list, a row's detail, its deletion. */
@RunWith(RobolectricTestRunner.class)
public class MyFootTest {

	/**
	 * Posts one journey with a 100000 route distance through addMileageV2, then returns the
	 * mileageId of the first entry in the first group of the user's list. The test relies on that
	 * being the newest trip.
	 */
	private static int addFootprint(int me, String from, String to, double[] a, double[] b, String date) throws Exception {
		JSONObject route = new JSONObject().put("routestartAddress", from).put("routedestination", to)
				.put("routedistance", 100000).put("routestartCoord", new JSONObject().put("lat", a[0]).put("lng", a[1]))
				.put("routedestCoord", new JSONObject().put("lat", b[0]).put("lng", b[1]));
		JSONObject journey = new JSONObject().put("startAddress", from).put("endAddress", to).put("journeyRegion", 1)
				.put("journeyComment", "").put("journeyTag", new org.json.JSONArray()).put("route", route).put("setOffDate", date);
		call("addMileageV2.action", "userId", me, "timeLine", 0, "journey", journey);
		JSONObject list = call("findUserMileageList.action", "userId", me, "startIndex", 0, "length", 10, "lastTerminalId", 0);
		return list.getJSONArray("list").getJSONObject(0).getJSONArray("data").getJSONObject(0).getInt("mileageId");
	}

	@Test
	public void showsOnesRoutesAndDeletesOneFromItsDetail() throws Exception {
		int me = loggedInUser("footer");
		addFootprint(me, "北京", "上海", new double[] { 39.9, 116.4 }, new double[] { 31.2, 121.5 }, "2014-03-08");
		// Dated later and added last, so this is the trip whose id comes back, and the one deleted
		// below.
		int second = addFootprint(me, "杭州", "成都", new double[] { 30.3, 120.2 }, new double[] { 30.6, 104.1 }, "2015-06-01");

		// After a trip is added, the mileage card opens the user's footprints.
		Intent toCard = new Intent(app(), ShaiLiChengActivity_new.class);
		toCard.putExtra("userId", me + "");
		// The card's extras are strings; the mileage text matches the two 100000 distances added
		// above.
		toCard.putExtra("mileageNum", "200000.0");
		toCard.putExtra("photoUrl", "");
		ShaiLiChengActivity_new card = start(ShaiLiChengActivity_new.class, toCard);
		card.findViewById(R.id.shaiFootBT).performClick();
		// shaiFootBT starts MyFootActivity, and the test builds it from that same intent.
		MyFootActivity foot = start(MyFootActivity.class, next(card));

		MapView map = (MapView) foot.findViewById(R.id.map);
		// The routes come onto the map, which opens on Beijing, the start of one of them.
		await(() -> drawnAt(map, 39.9, 116.4));
		foot.findViewById(R.id.ivShare).performClick();
		await(() -> "截屏成功".equals(ShadowToast.getTextOfLatestToast()));
		// ivmapOpen1 switches from the map to the year-grouped list.
		foot.findViewById(R.id.ivmapOpen1).performClick();
		ListView list = (ListView) foot.findViewById(R.id.lvList);
		final ListAdapter rows = list.getAdapter();
		// The adapter also counts a footer row, so it is subtracted; the two trips fall in
		// different years and give two rows.
		await(() -> rows.getCount() - list.getFooterViewsCount() == 2);
		// The 100000 distance is displayed as 100km.
		assertEquals("100km", ((TextView) rows.getView(0, null, list).findViewById(R.id.tvTotalJuLi)).getText().toString());

		// The newest trip comes first; its detail deletes it, and the row goes.
		list.performItemClick(rows.getView(0, null, list), 0, 0);
		// The detail is started for a result, which is how the deletion reaches the list.
		IntentForResult open = shadowOf(foot).getNextStartedActivityForResult();
		assertEquals(LogInfoActivity.class.getName(), open.intent.getComponent().getClassName());
		// The detail is opened as the owner's own trip.
		assertTrue(open.intent.getBooleanExtra("isMy", false));
		LogInfoActivity log = start(LogInfoActivity.class, open.intent);
		log.findViewById(R.id.ivEditFoot).performClick();
		ListView menu = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lvPopList);
		// Position 2 of the popup menu is the delete entry, which asks for confirmation in the
		// quedingshanchuzuji dialog.
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		awaitDialog(log.getString(R.string.quedingshanchuzuji)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(log::isFinishing);
		// Activities built separately in Robolectric don't pass results on their own, so the
		// detail's result is handed to the list's activity by hand; the row count then drops.
		shadowOf(foot).receiveResult(open.intent, shadowOf(log).getResultCode(), shadowOf(log).getResultIntent());
		await(() -> rows.getCount() - list.getFooterViewsCount() == 1);
		// On the backend, a lookup of the deleted id now reports a non-zero error.
		assertTrue(call("findByMileageOrPlanId.action", "journeyId", second, "lastTerminalId", 0, "length", 1).getInt("error") != 0);
	}
}
