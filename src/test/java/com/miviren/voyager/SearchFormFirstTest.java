/*
 * Exercises SearchFormFirst through the real home and square tabs against the test backend. Each
 * test writes a dream destination into preferences, builds the main screen and waits for the home
 * page's summary. It then taps a shortcut and builds SearchFormFirst from the intent that tap
 * started. Result lists are read by name through HomeFixtures.names. Their contents come from
 * background loads, so every check of them polls with TestSupport.waitFor.
 */
package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miviren.refreshlistview.view.RefreshListView;
import com.miviren.voyager.bean.Usermanage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** SearchFormFirst as the home tab's shortcuts (and the square tab's 附近的人) open it: plan-to partners, web users, the sex filter, nearby people, hot cities. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
		TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class, TabHostShadows.EmbeddedActivities.class })
public class SearchFormFirstTest {
	// Set by home() and read by open() and the tests. Every test calls home() before anything
	// else.
	private OnTheWayMainActivity main;
	private View page;

	@Before
	public void setUp() {
		TestSupport.backend();
		// Cleared so that a city from an earlier test cannot carry over into this one.
		OnthewayApp.city = null;
	}

	/** The home tab on a dream destination (StartTripActivity's selecttag), once its summary has come. */
	private void home(int selecttag) {
		// Written with commit, which is synchronous, so the values are stored before the main
		// screen below is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isFirstOpen", false).putInt("selecttag", selecttag).commit();
		main = HomeFixtures.main();
		page = HomeFixtures.page(main, 0);
		// A non-empty tvNo1adress marks the summary as loaded. hotCityLeadsToWhoHasBeenThere later
		// reads the same text as its city.
		assertTrue(TestSupport.waitFor(() -> ((TextView) page.findViewById(R.id.tvNo1adress)).length() > 0));
	}

	private SearchFormFirst open(int shortcut) {
		page.findViewById(shortcut).performClick();
		// The cast to Activity picks the activity shadow, whose queue holds the intent the
		// shortcut started.
		Intent intent = shadowOf((Activity) main).getNextStartedActivity();
		return Robolectric.buildActivity(SearchFormFirst.class, intent).setup().get();
	}

	@Test
	public void planToListsPartnersThenWebUsersAndTheSexFilterKeepsBoth() throws Exception {
		// nanoTime modulo 100000 gives each run fresh nicknames, so the membership checks below
		// cannot match users written by other runs.
		String girl = "三亚女" + System.nanoTime() % 100000, boy = "三亚男" + System.nanoTime() % 100000;
		// The first partner is written with sex 0 and the second with sex 1, both on the same
		// route the plan-to shortcut searches.
		HomeFixtures.journey(HomeFixtures.user(girl, 0), "上海", "三亚", 1);
		HomeFixtures.journey(HomeFixtures.user(boy, 1), "上海", "三亚", 1);
		home(1);
		SearchFormFirst form = open(R.id.llPlanTo);
		assertEquals(View.VISIBLE, form.findViewById(R.id.ivGuide).getVisibility());
		form.findViewById(R.id.ivGuide).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.ivGuide).getVisibility());
		final ListView list = (ListView) form.findViewById(R.id.lvSearchResult);
		// Polling until the web-user entry appears means both partners and web users have loaded.
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(list, R.id.tvName).contains("背包客阿林")));
		List<String> all = HomeFixtures.names(list, R.id.tvName);
		assertTrue(all.contains(girl) && all.contains(boy));
		// Partners and web users share one list, with partners first: the sex-1 partner's index is
		// below the web user's.
		assertTrue(all.indexOf(boy) < all.indexOf("背包客阿林"));

		form.findViewById(R.id.select).performClick();
		// The filter sits in a popup window, reached through the application shadow's latest popup
		// rather than the activity's views.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gril).performClick();
		// Choosing gril drops the sex-1 partner but keeps the web users. The next assertion shows
		// that the sex-0 partner stays too.
		assertTrue(TestSupport.waitFor(() -> !HomeFixtures.names(list, R.id.tvName).contains(boy)
				&& HomeFixtures.names(list, R.id.tvName).contains("背包客阿林")));
		assertTrue(HomeFixtures.names(list, R.id.tvName).contains(girl));
	}

	@Test
	public void myPlansPopupSwitchesThePlan() throws Exception {
		String email = TestSupport.newEmail(), place = HomeFixtures.newPlace();
		int me = TestSupport.newUser(email, "secret1", "我自己");
		HomeFixtures.journey(me, "上海", "三亚", 1);
		HomeFixtures.journey(me, "上海", place, 1);
		HomeFixtures.journey(HomeFixtures.user("岛上客", 1), "广州", place, 1);
		TestSupport.login(email, "secret1");
		home(1);
		SearchFormFirst form = open(R.id.llPlanTo);
		final View pop = form.findViewById(R.id.llPop);
		// The user's plans load in the background, so the tap is repeated inside the poll until a
		// popup window exists.
		assertTrue(TestSupport.waitFor(() -> pop.performClick() && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
		final ListView plans = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lvWay);
		// Two entries are expected, one for each journey the logged-in user planned.
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(plans, R.id.tvName).size() == 2));
		// indexOf finds the row of the fresh place, so the click does not depend on the order of
		// the list.
		plans.performItemClick(null, HomeFixtures.names(plans, R.id.tvName).indexOf(place), 0);
		assertEquals("计划去  " + place, ((TextView) form.findViewById(R.id.tvLuCheng)).getText().toString());
		final ListView list = (ListView) form.findViewById(R.id.lvSearchResult);
		// The other traveller, bound for the same place, appears only once the picked plan drives
		// the search.
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(list, R.id.tvName).contains("岛上客")));
	}

	@Test
	public void nearbyPeopleFromTheSquareTabLetTheScreenGo() {
		home(2);
		((RadioButton) ((RadioGroup) main.findViewById(R.id.main_tabs)).getChildAt(1)).setChecked(true);
		GridView grid = (GridView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lvSquare);
		// Grid item 5 is the nearby-people entry, and its intent carries from=2.
		grid.performItemClick(null, 5, 0);
		Intent intent = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("from", -1));
		SearchFormFirst form = Robolectric.buildActivity(SearchFormFirst.class, intent).setup().get();
		assertEquals("附近的人", ((TextView) form.findViewById(R.id.tvLuCheng)).getText().toString());
		// Passes once no ProgressDialog with the loading message is still showing, which means the
		// screen took its dialog down.
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
				&& d instanceof ProgressDialog && "数据加载中...".equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage())))));
	}

	@Test
	public void hotCityLeadsToWhoHasBeenThere() throws Exception {
		home(2);
		// The hot city is whatever the home summary shows first, so the visitor's journey is
		// written for that same city.
		String city = ((TextView) page.findViewById(R.id.tvNo1adress)).getText().toString();
		String visitor = "去过" + System.nanoTime() % 100000;
		HomeFixtures.journey(HomeFixtures.user(visitor, 1), "上海", city, 0);
		SearchFormFirst form = open(R.id.llTop1);
		ListView list = (ListView) form.findViewById(R.id.lvSearchResult);
		// Row 0 is a header view, built here through the adapter. Clicking its parent layout opens
		// a second SearchFormFirst listing who has been there.
		TextView header = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvAboutMore);
		assertEquals("看看谁去过" + city, header.getText().toString());
		((View) header.getParent()).performClick();

		SearchFormFirst been = Robolectric.buildActivity(SearchFormFirst.class, shadowOf(form).getNextStartedActivity()).setup().get();
		final ListView beenList = (ListView) been.findViewById(R.id.lvSearchResult);
		// Polls until the visitor written just above shows up in the been-there list.
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(beenList, R.id.tvName).contains(visitor)));
		assertEquals("曾去过 " + city, ((TextView) been.findViewById(R.id.tvLuCheng)).getText().toString());
		// The total-count text must not read as zero once someone is listed.
		assertFalse("总人数:0".equals(((TextView) been.findViewById(R.id.tvAboutMore)).getText().toString()));
		// Below the header row, the last row too opens who has been there.
		List<String> names = HomeFixtures.names(beenList, R.id.tvName);
		// Position 0 is the header, so each name sits one position lower than its index. With
		// three names at positions 1 to 3, position names.size() = 3 is the last person,
		// names.get(2).
		beenList.performItemClick(null, names.size(), 0);
		Intent last = shadowOf(been).getNextStartedActivity();
		assertEquals(FootInfoActivity.class.getName(), last.getComponent().getClassName());
		assertEquals(names.get(names.size() - 1), ((Usermanage) last.getSerializableExtra("user")).nickName);
	}

	@Test
	public void aCancelledSexFilterLoadsNoPageAgain() throws Exception {
		HomeFixtures.journey(HomeFixtures.user("三亚客" + System.nanoTime() % 100000, 0), "上海", "三亚", 1);
		home(1);
		SearchFormFirst form = open(R.id.llPlanTo);
		final ListView list = (ListView) form.findViewById(R.id.lvSearchResult);
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(list, R.id.tvName).contains("背包客阿林")));
		List<String> shown = HomeFixtures.names(list, R.id.tvName);
		form.findViewById(R.id.select).performClick();
		// Cancelling the filter must not start a new search.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cancle).performClick();
		// Scrolled to the end, the list asks for more: partners and web users are all shown already.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		((RefreshListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Runs the main looper for about a second (20 rounds of 50 ms), so any page the scroll
		// asked for would have arrived.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// The same names in the same order show that no further page was added and nothing was
		// reloaded.
		assertEquals(shown, HomeFixtures.names(list, R.id.tvName));
	}
}
