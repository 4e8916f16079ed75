/*
 * Stores the display's pixel size in the static width and height fields. It then picks the next
 * screen from the isFirstOpen preference, which counts as true when unset, and finishes so that
 * Back does not return to it.
 */
package com.miviren.voyager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

/**
 * The launcher: keeps the screen size, then sends a first run to StartTripActivity (which clears
 * "isFirstOpen") and every later run to the main screen.
 */
public class OnthewayActivity extends Activity {
	public static int width;
	public static int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		boolean isFirstOpen = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isFirstOpen", true);
		startActivity(new Intent(this, isFirstOpen ? StartTripActivity.class : OnTheWayMainActivity.class));
		finish();
	}
}
