package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The square tab of the main screen: its six cells and the reminder dots. */
@Config(shadows = { TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
		TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class, TabHostShadows.EmbeddedActivities.class })
@RunWith(RobolectricTestRunner.class)
public class SquareTest {
	private OnTheWayMainActivity main;

	private SquareActivity openSquare() {
		SquareActivity square = SquareSupport.openSquare();
		main = SquareSupport.main;
		return square;
	}

	private GridView grid(SquareActivity square) {
		GridView grid = (GridView) square.findViewById(R.id.lvSquare);
		ShadowLooper.idleMainLooper();
		return grid;
	}

	private void tap(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, 0);
		ShadowLooper.idleMainLooper();
	}

	private boolean dot(GridView grid, int position) {
		return grid.getChildAt(position).findViewById(R.id.ivTiShi).getVisibility() == View.VISIBLE;
	}

	private Intent next() {
		return SquareSupport.next();
	}

	@Test
	public void eachCellOpensItsScreen() {
		OnthewayApp.city = "杭州";
		OnthewayApp.lat = "30.25";
		OnthewayApp.lon = "120.16";
		GridView grid = grid(openSquare());
		assertEquals(6, grid.getChildCount());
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
		assertTrue(booking.getStringExtra("str_url").endsWith("&city=杭州&nowlat=30.25&nowlng=120.16"));
		tap(grid, 5);
		Intent near = next();
		assertEquals(SearchFormFirst.class.getName(), near.getComponent().getClassName());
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
		square.sendBroadcast(board);
		ShadowLooper.idleMainLooper();
		assertTrue(dot(grid, 1));
		assertTrue(!dot(grid, 3));

		tap(grid, 1);
		assertTrue(!dot(grid, 1));
		assertEquals(View.VISIBLE, tabDot.getVisibility());
		tap(grid, 2);
		assertTrue(!dot(grid, 2));
		assertEquals(View.GONE, tabDot.getVisibility());
	}
}
