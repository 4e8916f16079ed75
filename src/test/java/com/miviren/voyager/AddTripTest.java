/*
 * Covers the trip form in add mode: photos chosen through the photo selection screen and returned
 * as a result, address fields with suggestions, a date picked in a DatePickerDialog, and the
 * checks run before saving. The helper field reads private members by reflection to wait for
 * dateString and to check startAddress. Renaming either field in AddTripActivity therefore breaks
 * these tests. A saved trip leads on to ShaiLiChengActivity_new, whose intent carries userId and
 * mileageNum as strings.
 */
package com.miviren.voyager;

import static com.miviren.voyager.RecordSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.miviren.voyager.photoselection.PhotoSelectionActivity_;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * AddTripActivity in add mode (no present screen starts it so; it is started as the code names it,
 * with no extras): photos from the picker, suggestions, distance confirmation, the checks.
 */
@RunWith(RobolectricTestRunner.class)
public class AddTripTest {

	/**
	 * Writes a 40x30 PNG of one solid colour into the public Pictures directory so the picker
	 * lists it. mkdirs comes first because the directory may not exist yet.
	 */
	private static void writePhoto(String name, int color) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Reads a field declared on the object's own class; getDeclaredField does not search
	 * superclasses. A lookup failure becomes an AssertionError so callers need no throws clause.
	 */
	private static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Types an address and waits for the suggestions the geocode cache or Google gave. */
	private static void type(TextView field, String text) {
		field.setText(text);
		// The cast fails at once if the view is not an AutoCompleteTextView; otherwise the test
		// waits until an adapter of suggestions is set.
		await(() -> ((android.widget.AutoCompleteTextView) field).getAdapter() != null);
	}

	@Test
	public void addsAPastTripWithPickedPhotos() throws Exception {
		int me = loggedInUser("tripper");
		writePhoto("a.png", Color.RED);
		writePhoto("b.png", Color.BLUE);
		AddTripActivity trip = start(AddTripActivity.class, new Intent(app(), AddTripActivity.class));
		// Logged in, the login banner is hidden; guardsTheFormAndItsShareSwitches checks the
		// opposite case.
		assertEquals(View.GONE, trip.findViewById(R.id.llalertlogin).getVisibility());

		GridView photos = (GridView) trip.findViewById(R.id.addtrip_gv_photo);
		photos.getAdapter().getView(0, null, photos).performClick();
		// Item 0 of the dialog that cell 0 opens starts the picker for result with request code 10
		// and a limit of 9 in mMaxSe.
		shadowOf(dialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(trip).getNextStartedActivityForResult();
		assertEquals(10, pick.requestCode);
		assertEquals(9, pick.intent.getIntExtra("mMaxSe", 0));
		PhotoSelectionActivity_ picker = Robolectric.buildActivity(PhotoSelectionActivity_.class, pick.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gvPhotos);
		// Exactly the two images written above are listed, which assumes Pictures holds no others.
		assertEquals(2, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.photoCheck).performClick();
		}
		picker.findViewById(R.id.txSelect).performClick();
		shadowOf(trip).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// Three cells for two picked photos, so the grid keeps one cell besides the photos.
		assertEquals(3, photos.getAdapter().getCount());

		type((TextView) trip.findViewById(R.id.keyWord), "北京");
		type((TextView) trip.findViewById(R.id.keyWord1), "成都");
		((TextView) trip.findViewById(R.id.etContent)).setText("春天的成都");
		trip.findViewById(R.id.ivShareClick).performClick();
		// The test waits for the private dateString to be set before it opens the date picker.
		await(() -> field(trip, "dateString") != null);
		trip.findViewById(R.id.tvDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is the fifth month and is stored below as "05".
		date.updateDate(2015, 4, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		trip.findViewById(R.id.btnOk).performClick();
		// This confirmation's negative button saves the trip, after which the form finishes.
		awaitDialog("您曾经从").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(trip::isFinishing);

		Intent shai = next(trip);
		assertEquals(ShaiLiChengActivity_new.class.getName(), shai.getComponent().getClassName());
		assertEquals(String.valueOf(me), shai.getStringExtra("userId"));
		assertTrue(Double.parseDouble(shai.getStringExtra("mileageNum")) > 1000000);
		JSONObject list = call("findUserMileageList.action", "userId", me, "startIndex", 0, "length", 10, "lastTerminalId", 0);
		JSONObject row = list.getJSONArray("list").getJSONObject(0).getJSONArray("data").getJSONObject(0);
		// The list row's mileageId is used as journeyId; length 18 asks for up to 18 logs, and
		// only the first is read.
		JSONObject stored = call("findByMileageOrPlanId.action", "journeyId", row.getInt("mileageId"), "lastTerminalId", 0, "length", 18);
		assertEquals("2015-05-01", stored.getString("startDate"));
		JSONObject log = stored.getJSONArray("logs").getJSONObject(0);
		assertEquals("春天的成都", log.getString("logContent"));
		// Both picked photos reach the server as image URLs on the trip's first log.
		assertEquals(2, log.getJSONArray("imageUrls").length());

		ShaiLiChengActivity_new card = start(ShaiLiChengActivity_new.class, shai);
		assertTrue(((TextView) card.findViewById(R.id.shaiMileage)).getText().toString().contains("km"));
	}

	@Test
	public void guardsTheFormAndItsShareSwitches() throws Exception {
		// No user is logged in here, so the login banner shows and the checks below run logged
		// out.
		AddTripActivity trip = start(AddTripActivity.class, new Intent(app(), AddTripActivity.class));
		assertEquals(View.VISIBLE, trip.findViewById(R.id.llalertlogin).getVisibility());
		trip.findViewById(R.id.btnLogin).performClick();
		Intent login = next(trip);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// LoginActivity is started with from set to 1.
		assertEquals(1, login.getIntExtra("from", 0));

		trip.findViewById(R.id.btnOk).performClick();
		// Saving without a date stops at this toast before any other check.
		assertEquals("你还没选择行程时间", ShadowToast.getTextOfLatestToast());

		trip.findViewById(R.id.ivSinaShare).performClick();
		// With no Sina Weibo account bound, the switch asks first; the negative button leads to
		// MyAuthActivity.
		awaitDialog("您没有绑定新浪微博账号").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent auth = next(trip);
		assertEquals(MyAuthActivity.class.getName(), auth.getComponent().getClassName());
	}

	@Test
	public void fillsTheStartFromTheCurrentLocation() throws Exception {
		loggedInUser("locator");
		// The position the home tab's location listener stores (the location stand-in's fix).
		OnthewayApp.lat = "39.9042";
		OnthewayApp.lon = "116.4074";
		AddTripActivity trip = start(AddTripActivity.class, new Intent(app(), AddTripActivity.class));
		TextView from = (TextView) trip.findViewById(R.id.keyWord);
		trip.findViewById(R.id.ivStartDing).performClick();
		// The address arrives some time after the click, so the test polls until keyWord has text.
		await(() -> from.getText().length() > 0);
		assertTrue(from.getText().toString().startsWith("北京"));
		((TextView) trip.findViewById(R.id.keyWord1)).setText("上海");
		trip.findViewById(R.id.ivEndDing).performClick();
		// Once the start has used the location, the end's location button is refused with this
		// toast and startAddress stays set.
		assertEquals("出发地已经使用了定位！", ShadowToast.getTextOfLatestToast());
		assertNotNull(field(trip, "startAddress"));
	}
}
