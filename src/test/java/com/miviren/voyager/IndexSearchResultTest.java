/*
 * Checks the destination search started from the main screen's search box. search() types a place,
 * clicks, and builds IndexSearchResult from the intent that click started. Its two pager pages
 * list who plans to go and who has been there. Journeys are posted before search() so the result
 * screen finds them on its first load. The gender panel and the load-more footer are then driven
 * on the loaded lists.
 */
package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The main screen's destination search: IndexSearchResult with its 同去 and 到过 pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
		TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class, TabHostShadows.EmbeddedActivities.class })
public class IndexSearchResultTest {
	private String place;
	private OnTheWayMainActivity main;

	@Before
	public void setUp() {
		TestSupport.backend();
		place = HomeFixtures.newPlace();
		// The home tab gets its own fresh destination, so nothing it loads involves the searched
		// place.
		HomeFixtures.destination(HomeFixtures.newPlace());
		main = HomeFixtures.main();
	}

	private IndexSearchResult search(String to) {
		((EditText) main.findViewById(R.id.index_input)).setText(to);
		main.findViewById(R.id.index_search_but).performClick();
		Intent intent = shadowOf((Activity) main).getNextStartedActivity();
		// The typed text must reach the result screen as its to extra.
		assertEquals(to, intent.getStringExtra("to"));
		return Robolectric.buildActivity(IndexSearchResult.class, intent).setup().get();
	}

	private static View page(FragmentActivity activity, int position) {
		// The same tag scheme the pager adapter gives its fragments, with this screen's container
		// id.
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.index_search_container + ":" + position).getView();
	}

	@Test
	public void pagesListWhoGoesAndWhoWasThereAndTheGenderPanelFiltersTheVisibleOne() throws Exception {
		HomeFixtures.journey(HomeFixtures.user("去男", 1), "上海", place, 1);
		HomeFixtures.journey(HomeFixtures.user("去女", 0), "上海", place, 1);
		// A footprint (timeLine 0) lands on the 到过 page, while the two plans land on the 同去 page.
		HomeFixtures.journey(HomeFixtures.user("过客", 1), "广州", place, 0);
		IndexSearchResult result = search(place);
		final ListView going = (ListView) page(result, 0).findViewById(R.id.index_lv_content);
		final ListView been = (ListView) page(result, 1).findViewById(R.id.index_lv_content);
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(going).size() == 2 && HomeFixtures.names(been).size() == 1));
		assertEquals(Arrays.asList("过客"), HomeFixtures.names(been));

		result.findViewById(R.id.index_tonglu_sousuo).performClick();
		// Choosing 女 leaves only 去女 on the visible 同去 page.
		result.findViewById(R.id.index_gril).performClick();
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(going).equals(Arrays.asList("去女"))));
	}

	@Test
	public void aGenderFilterChosenAfterTheLastPageStillLoadsItsNextPage() throws Exception {
		int man = HomeFixtures.user("多男", 1);
		// Eleven plans by 多男 and one by 一女 make twelve: ten on the first page and two on the
		// second.
		for (int i = 0; i < 11; i++) {
			HomeFixtures.journey(man, "城" + i, place, 1);
		}
		HomeFixtures.journey(HomeFixtures.user("一女", 0), "上海", place, 1);
		IndexSearchResult result = search(place);
		final ListView going = (ListView) page(result, 0).findViewById(R.id.index_lv_content);
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(going).size() == 10));
		loadMore(going);
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(going).size() == 12));

		result.findViewById(R.id.index_tonglu_sousuo).performClick();
		result.findViewById(R.id.index_boy).performClick();
		// The boy filter starts over at a full first page of ten men.
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(going).size() == 10 && !HomeFixtures.names(going).contains("一女")));
		loadMore(going);
		// Load-more after the filter must bring in the eleventh man, so paging restarted with the
		// filter rather than continuing past the last unfiltered page.
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(going).size() == 11));
	}

	// Clicks the first child of the row at the adapter's last position, which is the load-more
	// footer.
	private static void loadMore(ListView list) {
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
	}

	@Test
	public void placeNobodyGoesToOffersTheWayBack() {
		IndexSearchResult result = search(place);
		// The dialog appears only once the empty result arrives, so both its presence and its
		// message are polled.
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "你所搜索的地方暂时没有同行或去过的哦！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button closes the result screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(result::isFinishing));
	}

	@Test
	public void emptySearchIsRefused() {
		// The search box is left untouched, so it is empty.
		main.findViewById(R.id.index_search_but).performClick();
		assertEquals("亲，请输入您的目的地", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((Activity) main).getNextStartedActivity());
	}
}
