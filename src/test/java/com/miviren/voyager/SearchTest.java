/*
 * Covers the advanced partner search. Each test types a fresh place into the home search box,
 * opens SearchFormFirst, follows its first row to SearchActivity and searches from there. The
 * results build SearchResultActivity, which holds separate lists for route partners and web users,
 * and each kind opens its own detail screen. setUp makes the place new for every test, so only
 * journeys written in that test match it.
 */
package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The partner search: from the home search box to SearchFormFirst, its 高级搜索 (SearchActivity), the results and the pages they open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
		TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class, TabHostShadows.EmbeddedActivities.class })
public class SearchTest {
	private String place;

	@Before
	public void setUp() {
		TestSupport.backend();
		// Cleared so a city from an earlier test cannot carry over;
		// locateFillsTheDestinationOrSaysItFailed relies on the home tab setting it again.
		OnthewayApp.city = null;
		place = HomeFixtures.newPlace();
	}

	/** Home search box → SearchFormFirst (from 6) → its 高级搜索 header → SearchActivity. */
	private Activity advancedSearch() {
		// Makes the place the home tab's destination before the main screen is built.
		HomeFixtures.destination(place);
		OnTheWayMainActivity main = HomeFixtures.main();
		View page = HomeFixtures.page(main, 0);
		((EditText) page.findViewById(R.id.etSearch)).setText(place);
		page.findViewById(R.id.search).performClick();
		SearchFormFirst form = Robolectric.buildActivity(SearchFormFirst.class, shadowOf((Activity) main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) form.findViewById(R.id.lvSearchResult);
		// Row 0 of the results is the advanced-search header. Its view is built through the
		// adapter and clicked directly.
		list.getAdapter().getView(0, null, list).performClick();
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
	}

	@Test
	public void partnersByRouteOpenTheirJourney() throws Exception {
		HomeFixtures.journey(HomeFixtures.user("同行女", 0), "上海", place, 1);
		HomeFixtures.journey(HomeFixtures.user("同行男", 1), "上海", place, 1);
		Activity search = advancedSearch();
		((EditText) search.findViewById(R.id.etStart)).setText("上海");
		((EditText) search.findViewById(R.id.etEnd)).setText(place);
		// nanRB becomes sex 1 in the results intent, which is why only the sex-1 partner comes
		// back below.
		search.findViewById(R.id.nanRB).performClick();
		search.findViewById(R.id.btnSearch).performClick();
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(1, results.getIntExtra("sex", -1));

		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
		final ListView list = (ListView) result.findViewById(R.id.lvSearchResult);
		// The list must hold exactly one name, so the sex-0 partner on the same route is filtered
		// out.
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(list, R.id.tvName).equals(Arrays.asList("同行男"))));
		// The partner tab's label carries the number of partners found, here 1.
		assertEquals("行者(1)", ((TextView) result.findViewById(R.id.xingZheTongLuRB)).getText().toString());
		list.performItemClick(null, 0, 0);
		assertEquals(PlanSearchInfoActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void webUsersOpenTheirArticle() {
		Activity search = advancedSearch();
		((EditText) search.findViewById(R.id.etStart)).setText("北京");
		((EditText) search.findViewById(R.id.etEnd)).setText("三亚");
		search.findViewById(R.id.btnSearch).performClick();
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		// Switches the result screen to its web-user list, which is a separate ListView.
		result.findViewById(R.id.yuntongluFansRB).performClick();
		final ListView list = (ListView) result.findViewById(R.id.lvSearchNetResult);
		assertTrue(TestSupport.waitFor(() -> HomeFixtures.names(list, R.id.tvName).equals(Arrays.asList("背包客阿林"))));

		list.performItemClick(null, 0, 0);
		Intent article = shadowOf(result).getNextStartedActivity();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, article).setup().get();
		assertEquals("三亚五日自由行，寻找潜水同伴", ((TextView) browser.findViewById(R.id.browserTitle)).getText().toString());
		// The article opens in BrowserActivity, which must load exactly the URL passed as str_url.
		assertEquals(article.getStringExtra("str_url"),
				shadowOf((WebView) browser.findViewById(R.id.browserWebView)).getLastLoadedUrl());
	}

	@Test
	public void searchWithoutAnyPlaceIsRefused() {
		Activity search = advancedSearch();
		// Both place fields are still empty, so the search is refused with a toast and starts
		// nothing.
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals("至少输入一条地址信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void locateFillsTheDestinationOrSaysItFailed() {
		// The home tab located the device (北京市) when it started.
		Activity search = advancedSearch();
		search.findViewById(R.id.ivStartDing).performClick();
		// The start field's locate button fills the field from OnthewayApp.city, which the home
		// tab set.
		assertEquals("北京", ((EditText) search.findViewById(R.id.etStart)).getText().toString());
		OnthewayApp.city = null;
		// With no city known, the end field's locate button reports failure and leaves its field
		// empty.
		search.findViewById(R.id.ivEndDing).performClick();
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) search.findViewById(R.id.etEnd)).getText().toString());
	}
}
