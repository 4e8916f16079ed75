/*
 * Small screen helpers: a storage check and the filling of the hot-place rows.
 */
package com.miviren.voyager.utils;

import android.os.Environment;
import android.widget.TextView;

import com.miviren.voyager.bean.Hot;

import java.util.List;

public class Utils {

	/** True while external storage is mounted for reading and writing. */
	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Fills the hot-place rows (city, number of people) from the server's list in order; a row with
	 * no entry in a shorter list keeps its text.
	 */
	public static void showHots(List<Hot> hots, TextView[] cities, TextView[] nums) {
		// The loop stops at the shorter of cities and hots. With 3 rows and 2 hots, rows 0 and 1
		// are filled and row 2 is left as it was. nums must be at least as long as the rows that
		// get filled.
		for (int i = 0; i < cities.length && i < hots.size(); i++) {
			cities[i].setText(hots.get(i).hotCity);
			// The count is joined as text, so 12 shows as "12人".
			nums[i].setText(hots.get(i).hottotalNum + "人");
		}
	}
}
