/*
 * Checks the square tab: that each of its six cells starts the right screen with the right extras,
 * and that the reminder dots on cells and on the main screen's tab follow broadcasts and taps.
 * openSquare builds the launcher, the main screen and the tab activity with the main screen as its
 * parent, and keeps the main screen in a field for the tab dot. tap and dot work by cell index on
 * the grid, and next reads the last started activity from the application's shadow.
 */
package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The square tab of the main screen: its six cells and the reminder dots. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {
	/**
	 * Set by openSquare; the tab dot lives on the main screen, not on the square.
	 */
	private OnTheWayMainActivity main;

	/**
	 * From the launcher to the main screen, then its square tab. Under Robolectric the main
	 * screen's LocalActivityManager cannot launch its tab activities (ActivityThread has no system
	 * context there), so the tab's activity is built here with the intent the tab carries and the
	 * main screen as its parent, as the TabHost would do.
	 */
	private SquareActivity openSquare() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("isFirstOpen", false).commit();
		Activity launcher = Robolectric.buildActivity(OnthewayActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		main = Robolectric.buildActivity(OnTheWayMainActivity.class, next).setup().get();
		ActivityController<SquareActivity> tab = Robolectric.buildActivity(SquareActivity.class,
				new Intent(main, SquareActivity.class).putExtras(next));
		// The parent is set before setup so the tab's onCreate already sees the main screen.
		shadowOf(tab.get()).setParent(main);
		return tab.setup().get();
	}

	private GridView grid(SquareActivity square) {
		GridView grid = (GridView) square.findViewById(R.id.lvSquare);
		// Runs work the tab posted during setup so the grid's cells exist.
		ShadowLooper.idleMainLooper();
		return grid;
	}

	private void tap(GridView grid, int position) {
		// The position doubles as child index; the id is unused.
		grid.performItemClick(grid.getChildAt(position), position, 0);
		ShadowLooper.idleMainLooper();
	}

	private boolean dot(GridView grid, int position) {
		// A cell counts as lit when its ivTiShi view is visible.
		return grid.getChildAt(position).findViewById(R.id.ivTiShi).getVisibility() == View.VISIBLE;
	}

	private Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void eachCellOpensItsScreen() {
		OnthewayApp.city = "杭州";
		OnthewayApp.lat = "30.25";
		OnthewayApp.lon = "120.16";
		GridView grid = grid(openSquare());
		assertEquals(6, grid.getChildCount());
		// Discards any start left over from setup so that each read below belongs to the tap just
		// before it.
		next();
		tap(grid, 0);
		Intent daren = next();
		assertEquals(DarenActivity.class.getName(), daren.getComponent().getClassName());
		assertEquals("达人推荐", daren.getStringExtra("title"));
		tap(grid, 1);
		assertEquals(MessageboardActivity.class.getName(), next().getComponent().getClassName());
		tap(grid, 2);
		assertEquals(RecommendActivity.class.getName(), next().getComponent().getClassName());
		tap(grid, 3);
		assertEquals(DynamicActivity.class.getName(), next().getComponent().getClassName());
		tap(grid, 4);
		Intent booking = next();
		assertEquals(BrowserActivity.class.getName(), booking.getComponent().getClassName());
		// The booking URL ends with the city and coordinates set on OnthewayApp at the top of the
		// test.
		assertTrue(booking.getStringExtra("str_url").endsWith("&city=杭州&nowlat=30.25&nowlng=120.16"));
		tap(grid, 5);
		Intent near = next();
		assertEquals(SearchFormFirst.class.getName(), near.getComponent().getClassName());
		// The nearby cell opens the search form with from 2 and the current city.
		assertEquals(2, near.getIntExtra("from", 0));
		assertEquals("杭州", near.getStringExtra("city"));
	}

	@Test
	public void theSquareBroadcastLightsCellsAndTheTabDotGoesWhenNoneIsLeft() {
		SquareActivity square = openSquare();
		GridView grid = grid(square);
		// The first open of a day lights the recommendation cell; the tab dot follows shortly.
		ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
		View tabDot = main.findViewById(R.id.ivGuangChangTishi);
		assertEquals(View.VISIBLE, tabDot.getVisibility());
		assertTrue(dot(grid, 2));
		// A new board message (contentType 1) reaches the square as PrivateLetterService sends it.
		Intent board = new Intent("com.miviren.action.guangchang");
		board.putExtra("contentType", 1);
		// Goes through the receiver the square has registered, as PrivateLetterService's
		// broadcasts do.
		square.sendBroadcast(board);
		ShadowLooper.idleMainLooper();
		assertTrue(dot(grid, 1));
		// contentType 1 lights only the board cell, not the dynamics cell.
		assertTrue(!dot(grid, 3));

		tap(grid, 1);
		assertTrue(!dot(grid, 1));
		// The tab dot stays while any cell is still lit.
		assertEquals(View.VISIBLE, tabDot.getVisibility());
		tap(grid, 2);
		assertTrue(!dot(grid, 2));
		// Tapping the last lit cell clears the tab dot too.
		assertEquals(View.GONE, tabDot.getVisibility());
	}
}
