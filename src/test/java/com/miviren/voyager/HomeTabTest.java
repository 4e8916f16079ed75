/*
 * Drives the home tab end to end. Fixtures post users and journeys, set a typed destination and
 * open the main screen. Each test then waits for the pages' lists to load and checks their rows,
 * headers, gender panel, location updates and the screens they start. Started activities are read
 * from the main activity's shadow and, where needed, built by hand from that intent.
 * TestSupport.waitFor polls each condition while the background loads finish.
 */
package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The home tab (WayActivity in the main screen): its two pages of TongLuFragment1/2 and what they lead to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
		TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class, TabHostShadows.EmbeddedActivities.class })
public class HomeTabTest {
	// A fresh destination per test, so journeys posted by other tests never reach these lists.
	private String place;

	@Before
	public void setUp() throws Exception {
		TestSupport.backend();
		// OnthewayApp keeps the last location fix in static fields that outlive a test; clearing
		// them makes each test start without a fix.
		OnthewayApp.city = null;
		OnthewayApp.lat = null;
		OnthewayApp.lon = null;
		place = HomeFixtures.newPlace();
	}

	@Test
	public void homeTabListsTheJourneysToTheDestination() throws Exception {
		HomeFixtures.journey(HomeFixtures.user("阿男", 1), "上海", place, 1);
		HomeFixtures.journey(HomeFixtures.user("阿女", 0), "广州", place, 0);
		HomeFixtures.destination(place);
		OnTheWayMainActivity main = HomeFixtures.main();
		final ListView list = (ListView) HomeFixtures.page(main, 0).findViewById(R.id.index_lv_content);
		// Waits for both rows before comparing their order, since the list fills in after a
		// background load.
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(list).size() == 2));
		// The footprint posted second comes first.
		assertEquals(Arrays.asList("阿女", "阿男"), HomeFixtures.names(list));
		assertEquals("到过" + place, ((TextView) main.findViewById(R.id.index_daoguo)).getText().toString());
		assertEquals("同去" + place, ((TextView) main.findViewById(R.id.index_tongqu)).getText().toString());
		// The home tab's own location request at start gives both pages the city.
		assertEquals("北京市", ((TextView) HomeFixtures.page(main, 1).findViewById(R.id.tvFujin)).getText().toString());
		assertEquals("39.9042", OnthewayApp.lat);

		// Positions 0 and 1 are header rows, and position 1 holds the banner. So position 2 is the
		// first journey row, 阿女, and position 3 below is 阿男.
		list.performItemClick(null, 2, 0);
		Intent row = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(FootInfoActivity.class.getName(), row.getComponent().getClassName());
		assertEquals("阿女", row.getStringExtra("title"));
		// The avatar inside the row opens the person's data rather than the journey.
		list.getAdapter().getView(3, null, list).findViewById(R.id.index_iv_touxiang).performClick();
		Intent avatar = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(PersonalDataActivity.class.getName(), avatar.getComponent().getClassName());
		assertEquals("阿男", avatar.getStringExtra("title"));
	}

	@Test
	public void loadMoreAddsThePageAndPullRefreshStartsAgain() throws Exception {
		int user = HomeFixtures.user("阿多", 1);
		// Twelve plans against a page of ten leave two for the second page.
		for (int i = 0; i < 12; i++) {
			HomeFixtures.journey(user, "城" + i, place, 1);
		}
		HomeFixtures.destination(place);
		OnTheWayMainActivity main = HomeFixtures.main();
		final ListView list = (ListView) HomeFixtures.page(main, 0).findViewById(R.id.index_lv_content);
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(list).size() == 10));

		// The last adapter position is the load-more footer, and its first child takes the click.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.getChildAt(0).performClick();
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(list).size() == 12));

		// A drag from y 10 to y 400 pulls the list down to refresh, which reloads from the first
		// page and drops back to ten rows.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(list).size() == 10));
		// Advances the looper clock one second so that delayed work posted by the refresh has run
		// before the footer is fetched again from the adapter.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.getChildAt(0).performClick();
		// The second load-more must again add the last two rows, which shows the refresh reset
		// paging to the first page.
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(list).size() == 12));
	}

	@Test
	public void relocateTellsBothPagesTheCity() throws Exception {
		HomeFixtures.journey(HomeFixtures.user("阿定", 1), "上海", place, 1);
		HomeFixtures.destination(place);
		// The device has no fix at start (no settings for the location stand-in), one when asked again.
		System.setProperty("standins.file", "target/no-such-settings.properties");
		OnTheWayMainActivity main;
		try {
			main = HomeFixtures.main();
		} finally {
			// Cleared in finally, so the missing settings file affects only this start, even if
			// main() throws.
			System.clearProperty("standins.file");
		}
		final ListView list = (ListView) HomeFixtures.page(main, 0).findViewById(R.id.index_lv_content);
		final TextView other = (TextView) HomeFixtures.page(main, 1).findViewById(R.id.tvFujin);
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(list).size() == 1));
		// Page 1 shows the failure text while page 0 has already loaded its row.
		assertEquals("定位失败,点击重新定位！", other.getText().toString());

		// Tapping page 0's location line asks for a fix again, and the result must reach page 1 as
		// well.
		HomeFixtures.page(main, 0).findViewById(R.id.tvFujin).performClick();
		assertTrue(TestSupport.waitFor(() -> "北京市".equals(other.getText().toString())));
		assertEquals("39.9042", OnthewayApp.lat);
		assertEquals("116.4074", OnthewayApp.lon);
		// The condition is never true, so this runs the full wait and its result is dropped. The
		// list is then checked only after any reload the relocation started has had its time.
		TestSupport.waitFor(() -> false);
		// The relocation must neither duplicate nor drop the row.
		assertEquals(Arrays.asList("阿定"), HomeFixtures.names(list));
	}

	@Test
	public void leavingAndReturningToTheHomeTabKeepsOneLocationReceiverPerPage() throws Exception {
		HomeFixtures.destination(place);
		WayActivity way = HomeFixtures.way(HomeFixtures.main());
		Intent location = new Intent(ContastUtil.ACTION);
		// Counts the receivers of the location broadcast before the tab is paused and resumed.
		int before = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(location).size();
		// A second receiver of a page would start a second reload on each location broadcast.
		Instrumentation instrumentation = new Instrumentation();
		// Two rounds, so the count must stay equal after repeated returns, not only after one.
		for (int i = 0; i < 2; i++) {
			instrumentation.callActivityOnPause(way);
			instrumentation.callActivityOnResume(way);
			// Lets anything the resume posted run before the next round.
			ShadowLooper.idleMainLooper();
		}
		assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(location).size());
	}

	@Test
	public void searchBoxOpensTheDestinationSearch() throws Exception {
		HomeFixtures.journey(HomeFixtures.user("阿搜", 0), "上海", place, 1);
		HomeFixtures.destination(place);
		OnTheWayMainActivity main = HomeFixtures.main();
		View page = HomeFixtures.page(main, 0);
		page.findViewById(R.id.search).performClick();
		// With the box empty, the search is refused with a toast and nothing starts.
		assertEquals("亲，请输入您的目的地", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((Activity) main).getNextStartedActivity());

		((EditText) page.findViewById(R.id.etSearch)).setText(place);
		page.findViewById(R.id.search).performClick();
		Intent search = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(6, search.getIntExtra("from", 0));
		// SearchFormFirst is built from the very intent the click started, so its from and
		// destination extras decide what it lists.
		SearchFormFirst form = Robolectric.buildActivity(SearchFormFirst.class, search).setup().get();
		final ListView list = (ListView) form.findViewById(R.id.lvSearchResult);
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(list, R.id.tvName).equals(Arrays.asList("阿搜"))));
		assertEquals("行程→" + place, ((TextView) form.findViewById(R.id.tvLuCheng)).getText().toString());
	}

	@Test
	public void planToShortcutOpensThePlanList() throws Exception {
		HomeFixtures.journey(HomeFixtures.user("阿计", 1), "上海", place, 1);
		HomeFixtures.destination(place);
		OnTheWayMainActivity main = HomeFixtures.main();
		final View page = HomeFixtures.page(main, 0);
		// The shortcut's count fills in only after the plan list loads, hence the wait.
		assertTrue(TestSupport.waitFor(() -> "1人".equals(((TextView) page.findViewById(R.id.tvPlanUserNum)).getText().toString())));
		assertEquals(place, ((TextView) page.findViewById(R.id.tvPlanAddress)).getText().toString());

		page.findViewById(R.id.llPlanTo).performClick();
		Intent plan = shadowOf((Activity) main).getNextStartedActivity();
		// The shortcut starts the same form as the search box, but with from 0 instead of 6, and
		// the form then lists plans.
		assertEquals(0, plan.getIntExtra("from", -1));
		SearchFormFirst form = Robolectric.buildActivity(SearchFormFirst.class, plan).setup().get();
		final ListView list = (ListView) form.findViewById(R.id.lvSearchResult);
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(list, R.id.tvName).contains("阿计")));
		assertEquals("计划去  " + place, ((TextView) form.findViewById(R.id.tvLuCheng)).getText().toString());
	}

	@Test
	public void bannerOpensWhatItShows() throws Exception {
		HomeFixtures.destination(place);
		OnTheWayMainActivity main = HomeFixtures.main();
		ListView list = (ListView) HomeFixtures.page(main, 0).findViewById(R.id.index_lv_content);
		// The banner is the first child of header row 1, and it gets pages only after the banner
		// data arrives.
		final ViewPager banner = (ViewPager) ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0);
		assertTrue(TestSupport.waitFor(() -> banner.getChildCount() > 0));
		// Asks the backend for the same banner list the page shows, so the expected screen follows
		// the first entry's type: type 1 opens FootInfoActivity, and any other type opens
		// DarenActivity.
		int type = new JSONObject(HttpUtils.getResult(main, "findAllabsHome.action", new JSONObject()))
				.getJSONArray("list").getJSONObject(0).getInt("type");
		banner.getChildAt(0).performClick();
		assertEquals((type == 1 ? FootInfoActivity.class : DarenActivity.class).getName(),
				shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void genderPanelFiltersTheVisiblePage() throws Exception {
		HomeFixtures.journey(HomeFixtures.user("阿男", 1), "上海", place, 1);
		HomeFixtures.journey(HomeFixtures.user("阿女", 0), "广州", place, 1);
		HomeFixtures.destination(place);
		OnTheWayMainActivity main = HomeFixtures.main();
		final ListView first = (ListView) HomeFixtures.page(main, 0).findViewById(R.id.index_lv_content);
		final ListView second = (ListView) HomeFixtures.page(main, 1).findViewById(R.id.index_lv_content);
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(first).size() == 2 && HomeFixtures.names(second).size() == 2));

		// index_tonglu_sousuo opens the gender panel, and the choice applies to the page shown at
		// that moment.
		main.findViewById(R.id.index_tonglu_sousuo).performClick();
		main.findViewById(R.id.index_boy).performClick();
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(first).equals(Arrays.asList("阿男"))));

		// Switching to the 同去 page colours its title with the value checked next.
		main.findViewById(R.id.index_tongqu).performClick();
		assertEquals(0xff1889e4, ((TextView) main.findViewById(R.id.index_tongqu)).getCurrentTextColor());
		main.findViewById(R.id.index_tonglu_sousuo).performClick();
		main.findViewById(R.id.index_gril).performClick();
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(second).equals(Arrays.asList("阿女"))));
		// Page 0 keeps its boy filter after page 1 is filtered.
		assertEquals(Arrays.asList("阿男"), HomeFixtures.names(first));
	}
}
