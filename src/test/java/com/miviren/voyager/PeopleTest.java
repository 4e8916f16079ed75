/*
 * Exercises the social screens reached from the square, from one's own page and from a follow
 * push. Users are logged in and switched through SquareSupport, and data is seeded straight
 * through HttpUtils calls to the backend. Many tests aim at timing: they slow down or empty one
 * endpoint with TestSupport's closeable switches and click again before a reply lands. They then
 * idle the main looper so late replies are applied, and assert that no rows are doubled, skipped,
 * or carried over from an earlier query or tab. Rows are found by a predicate over adapter items
 * with waitForRow and find, and a negative position means no match.
 */
package com.miviren.voyager;

import static com.miviren.voyager.SquareSupport.find;
import static com.miviren.voyager.SquareSupport.fromSquare;
import static com.miviren.voyager.SquareSupport.login;
import static com.miviren.voyager.SquareSupport.next;
import static com.miviren.voyager.SquareSupport.row;
import static com.miviren.voyager.SquareSupport.start;
import static com.miviren.voyager.SquareSupport.texts;
import static com.miviren.voyager.SquareSupport.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.bean.Zan;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.view.MyListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Follows, fans, visitors, the friends' feed, likes on my logs, experts and the people search. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	@Test
	public void aFollowFromTheRecommendationsShowsInTheFansList() throws Exception {
		// Each login switches the current user, so fan is the one doing the following.
		int star = login("旅行家");
		int fan = login("追随者");
		// Square entry 2 opens the recommendations.
		ListView list = (ListView) fromSquare(2, RecommendActivity.class).findViewById(R.id.lvRecommend);
		int at = waitForRow(list, Usermanage.class, u -> u.id == star);
		View follow = row(list, at).findViewById(R.id.rlGuanzhu);
		TextView label = (TextView) follow.findViewById(R.id.tvGuanZhu);
		// The clicks toggle followed, unfollowed and followed, leaving the follow in place; each
		// one waits for the label to flip before the next.
		follow.performClick();
		assertTrue(TestSupport.waitFor(() -> "已关注".equals(label.getText().toString())));
		follow.performClick();
		assertTrue(TestSupport.waitFor(() -> "加关注".equals(label.getText().toString())));
		follow.performClick();
		assertTrue(TestSupport.waitFor(() -> "已关注".equals(label.getText().toString())));

		// Clicking the star's row opens that user's profile.
		list.performItemClick(null, at, 0);
		PersonalDataActivity profile = start(next(), PersonalDataActivity.class);
		TestSupport.waitFor(() -> profile.findViewById(R.id.llFans) != null);
		profile.findViewById(R.id.llFans).performClick();
		Intent fansIntent = next();
		// The fans extra selects the fans list rather than the follows.
		assertTrue(fansIntent.getBooleanExtra("fans", false));
		// Leaving and coming back while the first page loads must not load it twice.
		ActivityController<FansActivity> fans = Robolectric.buildActivity(FansActivity.class, fansIntent).setup();
		fans.pause().resume();
		ListView fansList = (ListView) fans.get().findViewById(R.id.lvFans);
		assertTrue(waitForRow(fansList, Usermanage.class, u -> u.id == fan) >= 0);
		// One fan plus the adapter's footer row gives 2; a first page loaded twice would give 3.
		assertEquals(1, fansList.getAdapter().getCount() - 1);
	}

	@Test
	public void aRecycledRecommendationRowFollowsItsOwnUser() throws Exception {
		login("推荐甲");
		login("推荐乙");
		int me = login("看推荐的");
		ListView list = (ListView) fromSquare(2, RecommendActivity.class).findViewById(R.id.lvRecommend);
		// More than two positions, so items 0 and 1 are both users besides the footer.
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() > 2));
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(0, null, list);
		TextView label = (TextView) row.findViewById(R.id.tvGuanZhu);
		row.findViewById(R.id.rlGuanzhu).performClick();
		assertTrue(TestSupport.waitFor(() -> "已关注".equals(label.getText().toString())));
		// The row's view is recycled for the next user, who is not followed yet.
		adapter.getView(1, row, list).findViewById(R.id.rlGuanzhu).performClick();
		// Searched for in the raw myAttention JSON; the trailing comma keeps an id such as 12 from
		// matching 123.
		String second = "\"userId\":" + ((Usermanage) adapter.getItem(1)).id + ",";
		JSONObject mine = new JSONObject().put("userId", me).put("startIndex", 0).put("length", 18);
		// The recycled label must read 已关注 for item 1, and the backend must list item 1 among this
		// user's follows.
		assertTrue(TestSupport.waitFor(() -> "已关注".equals(label.getText().toString())
				&& HttpUtils.getResult(RuntimeEnvironment.getApplication(), "myAttention.action", mine).contains(second)));
	}

	/** One's own page (the main screen's 我的), then the list one of its counts opens. */
	private static <T extends Activity> T fromOwnPage(int count, Class<T> screen) {
		// With a user logged in, main_mine opens that user's PersonalDataActivity; count is the
		// view id of one of its counters.
		AccountScreens.mainScreen().findViewById(R.id.main_mine).performClick();
		start(next(), PersonalDataActivity.class).findViewById(count).performClick();
		return start(next(), screen);
	}

	@Test
	public void theAuthorSeesWhoOpenedTheirMessageAmongTheVisitors() throws Exception {
		int author = login("主人");
		// nanoTime makes the text unique, so waitForRow matches only this run's message.
		String text = "欢迎来访 " + System.nanoTime();
		SquareSupport.post(text);
		login("访客");
		ListView board = (ListView) fromSquare(1, MessageboardActivity.class).findViewById(R.id.lvMessageBoard);
		board.performItemClick(null, waitForRow(board, TripLog.class, t -> text.equals(t.logContent)), 0);
		start(next(), MessageboardInfoActivity.class);
		// Runs the main-thread work left from opening the detail before the user is switched.
		ShadowLooper.idleMainLooper();
		// Given an id, login switches back to an existing user.
		login(author);
		ListView visitors = (ListView) fromOwnPage(R.id.tvBrowsedNum, VisitorsActivity.class).findViewById(R.id.lvVisitors);
		assertTrue(waitForRow(visitors, Usermanage.class, u -> "访客".equals(u.nickName)) >= 0);
	}

	@Test
	public void theFeedShowsAFollowedUsersLogAndALikeShowsOnTheirLikes() throws Exception {
		int writer = login("写日志的");
		String text = "长城脚下 " + System.nanoTime();
		SquareSupport.log(text);
		login("朋友");
		// The current user follows the writer, so the log reaches the friends feed of 朋友.
		SquareSupport.follow(writer);
		ListView feed = (ListView) fromSquare(3, DynamicActivity.class).findViewById(R.id.lvDynamic);
		int at = waitForRow(feed, TripLog.class, t -> text.equals(t.logContent));
		assertTrue(at >= 0);
		View like = row(feed, at).findViewById(R.id.rlGuanzhu);
		// In a feed row rlGuanzhu is the like button, and tvZanShu inside it shows the like count.
		like.performClick();
		TextView count = (TextView) like.findViewById(R.id.tvZanShu);
		assertTrue(TestSupport.waitFor(() -> "1".equals(count.getText().toString())));

		login(writer);
		ListView zans = (ListView) fromOwnPage(R.id.tvZan, ZanActivity.class).findViewById(R.id.lvZans);
		// The writer must see one like entry whose only liker is 朋友.
		assertTrue(waitForRow(zans, Zan.class, z -> z.userList.size() == 1 && "朋友".equals(z.userList.get(0).nickName)) >= 0);
	}

	@Test
	public void aPullWhileTheFeedStillLoadsShowsEachLogOnce() throws Exception {
		int writer = login("写日志的");
		String text = "黄山云海 " + System.nanoTime();
		SquareSupport.log(text);
		login("朋友");
		SquareSupport.follow(writer);
		MyListView feed = (MyListView) fromSquare(3, DynamicActivity.class).findViewById(R.id.lvDynamic);
		// Keeps the item object shown first, so a reloaded copy can be told apart by identity.
		Object before = feed.getAdapter().getItem(waitForRow(feed, TripLog.class, t -> text.equals(t.logContent)));
		// A second pull before the first one's reply has come.
		feed.onRefresh();
		feed.onRefresh();
		// A different TripLog with the same text means a reply has refilled the list.
		assertTrue(TestSupport.waitFor(() -> find(feed, TripLog.class, t -> t != before && text.equals(t.logContent)) >= 0));
		// About a second of real time, idling the looper every 50 ms, so the other pull's late
		// reply is applied before counting.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		int shown = 0;
		for (int i = 0; i < feed.getAdapter().getCount(); i++) {
			Object item = feed.getAdapter().getItem(i);
			shown += item instanceof TripLog && text.equals(((TripLog) item).logContent) ? 1 : 0;
		}
		// The two pulls must not both add the log.
		assertEquals(1, shown);
	}

	@Test
	public void anEmptyFeedLeadsToTheRecommendations() throws Exception {
		login("新人");
		DynamicActivity feed = fromSquare(3, DynamicActivity.class);
		ListView list = (ListView) feed.findViewById(R.id.lvDynamic);
		// The footer is the adapter's last position; with nobody followed, its loadmore text
		// becomes the prompt.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		TextView prompt = (TextView) footer.findViewById(R.id.loadmore);
		assertTrue(TestSupport.waitFor(() -> "亲,这里是好友动态哦,快去添加关注吧!".equals(prompt.getText().toString())));
		prompt.performClick();
		// Clicking the prompt leads to the recommendations.
		assertEquals(RecommendActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void theExpertsLoadMoreAndFilterBySex() throws Exception {
		TestSupport.backend();
		JSONObject json = new JSONObject();
		json.put("account", TestSupport.newEmail());
		json.put("userPassword", "secret1");
		json.put("nickName", "女达人" + System.nanoTime());
		// Registered with sex 0, the value the gril filter below keeps.
		json.put("sex", 0);
		json.put("registerType", 0);
		String her = json.getString("nickName");
		// The reply is parsed for userId, so a failed registration throws here.
		new JSONObject(HttpUtils.getResult(RuntimeEnvironment.getApplication(), "saveRegist.action", json)).getInt("userId");
		login("男达人");
		DarenActivity experts = fromSquare(0, DarenActivity.class);
		GridView grid = (GridView) experts.findViewById(R.id.daren_list);
		assertEquals("达人推荐", ((TextView) experts.findViewById(R.id.title)).getText().toString());
		// Clicks load more up to 20 times until her name shows, each time waiting for the count to
		// grow; the bound ends the loop if she never appears.
		for (int i = 0; i < 20 && !texts(grid).contains(her); i++) {
			int before = grid.getAdapter().getCount();
			experts.findViewById(R.id.loading_more).performClick();
			TestSupport.waitFor(() -> grid.getAdapter().getCount() > before);
		}
		assertTrue(texts(grid).contains(her));
		assertTrue(texts(grid).contains("男达人"));

		experts.findViewById(R.id.select).performClick();
		PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// gril reloads the grid with women only.
		popup.getContentView().findViewById(R.id.gril).performClick();
		assertTrue(TestSupport.waitFor(() -> texts(grid).contains(her)));
		assertFalse(texts(grid).contains("男达人"));
	}

	@Test
	public void theExpertsSkipNoPageAfterAFailedLoadMoreAndMixNoFilters() throws Exception {
		login("达人甲");
		// One request object is reused: put replaces length, first with 50 to check the pool, then
		// with 42 to fetch the first two pages.
		JSONObject first42 = new JSONObject().put("startIndex", 0).put("length", 42).put("sex", 2);
		// Adds users until the sex-2 recommendations fill 50, so more than two pages of 21 exist.
		while (new JSONObject(HttpUtils.getResult(RuntimeEnvironment.getApplication(), "findRecommendV3.action", first42.put("length", 50)))
				.getJSONArray("user").length() < 50) {
			TestSupport.newUser(TestSupport.newEmail(), "secret1", "达人" + System.nanoTime());
		}
		int twentySecond = new JSONObject(HttpUtils.getResult(RuntimeEnvironment.getApplication(), "findRecommendV3.action", first42.put("length", 42)))
				.getJSONArray("user").getJSONObject(21).getInt("userId");
		DarenActivity experts = fromSquare(0, DarenActivity.class);
		GridView grid = (GridView) experts.findViewById(R.id.daren_list);
		// The first page holds 21 users.
		assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() == 21));
		// While findRecommendV3 replies come back empty, load more fails; the failure must not
		// move the page on.
		try (AutoCloseable down = TestSupport.emptyReplies("findRecommendV3")) {
			experts.findViewById(R.id.loading_more).performClick();
			assertTrue(TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		}
		experts.findViewById(R.id.loading_more).performClick();
		// 21 plus 21 is 42, so page two arrived; its first row, position 21, must be twentySecond,
		// which it would not be had the failed try skipped a page.
		assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() == 42));
		grid.performItemClick(null, 21, 0);
		assertEquals(twentySecond, ((Usermanage) next().getSerializableExtra("user")).id);

		// Size of the first women's page, asked for directly.
		JSONObject women = new JSONObject().put("startIndex", 0).put("length", 21).put("sex", 0);
		int count = new JSONObject(HttpUtils.getResult(RuntimeEnvironment.getApplication(), "findRecommendV3.action", women)).getJSONArray("user").length();
		// With replies delayed 500 ms, a load more is still pending when the filter changes, and
		// its late rows must not be mixed in.
		try (AutoCloseable slow = TestSupport.slowRequests("findRecommendV3", 500)) {
			experts.findViewById(R.id.loading_more).performClick();
			experts.findViewById(R.id.select).performClick();
			PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			popup.getContentView().findViewById(R.id.gril).performClick();
			assertTrue(TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		}
		// Only the women's first page remains.
		assertEquals(count, grid.getAdapter().getCount());
	}

	@Test
	public void aPeopleSearchThatFailsLeavesTheShownRowsOpenable() throws Exception {
		String name = "搜我" + System.nanoTime();
		int me = login(name);
		SearchPeopleActivity search = Robolectric.buildActivity(SearchPeopleActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.name);
		box.setText(name);
		search.findViewById(R.id.search).performClick();
		ListView list = (ListView) search.findViewById(R.id.partyerList);
		// The first search succeeds and shows this user.
		assertTrue(TestSupport.waitFor(() -> texts(list).contains(name)));
		// Empty userSearch replies make the second search fail and put the retry text in the
		// footer.
		try (AutoCloseable down = TestSupport.emptyReplies("userSearch")) {
			box.setText("旅行");
			search.findViewById(R.id.search).performClick();
			TextView footer = (TextView) search.findViewById(R.id.loadmore);
			assertTrue(TestSupport.waitFor(() -> search.getString(R.string.jiazaishibeidianjichongxinjiazai).equals(footer.getText().toString())));
		}
		// After the failure, the rows already shown still open the right profile.
		list.performItemClick(null, 1, 0);
		assertEquals(me, ((Usermanage) next().getSerializableExtra("user")).id);
	}

	@Test
	public void aNewPeopleSearchGetsNoRowsOfTheLastOne() throws Exception {
		String name = "新词" + System.nanoTime();
		login(name);
		String old = "旧词" + System.nanoTime();
		// Nineteen matches plus the footer give the 20 positions awaited below.
		for (int i = 0; i < 19; i++) {
			TestSupport.newUser(TestSupport.newEmail(), "secret1", old + "-" + i);
		}
		SearchPeopleActivity search = Robolectric.buildActivity(SearchPeopleActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.name);
		box.setText(old);
		search.findViewById(R.id.search).performClick();
		ListView list = (ListView) search.findViewById(R.id.partyerList);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 20));
		// With replies delayed 500 ms, load more for the old term is still pending when the new
		// search is sent, and its late rows must not land in the new list.
		try (AutoCloseable slow = TestSupport.slowRequests("userSearch", 500)) {
			((View) search.findViewById(R.id.loadmore).getParent()).performClick();
			box.setText(name);
			search.findViewById(R.id.search).performClick();
			assertTrue(TestSupport.waitFor(() -> texts(list).contains(name)));
			// Applies any late reply before the final check.
			ShadowLooper.idleMainLooper();
		}
		assertFalse(texts(list).contains(old));
	}

	@Test
	public void switchingToMyFollowsBeforeMyFansArriveShowsNoFanThere() throws Exception {
		int star = login("明星乙");
		login("粉丝乙");
		SquareSupport.follow(star);
		login(star);
		Intent push = new Intent(RuntimeEnvironment.getApplication(), AttentionActivity.class);
		// findMyFans replies take a second, so the switch to follows happens before the fans
		// arrive.
		try (AutoCloseable slow = TestSupport.slowRequests("findMyFans", 1000)) {
			AttentionActivity attention = Robolectric.buildActivity(AttentionActivity.class, push).setup().get();
			((RadioButton) attention.findViewById(R.id.attentions)).performClick();
			ListView list = (ListView) attention.findViewById(R.id.attentionLV);
			// The fans tab label takes its count from the late reply.
			assertTrue(TestSupport.waitFor(() -> "粉丝 (1)".equals(((RadioButton) attention.findViewById(R.id.fans)).getText().toString())));
			ShadowLooper.idleMainLooper();
			// star follows nobody, so any row here would be a fan that arrived late.
			assertTrue(find(list, Usermanage.class, u -> true) < 0);
		}
	}

	@Test
	public void thePeopleSearchFindsANameAndRefusesABlankOne() throws Exception {
		String name = "搜我" + System.nanoTime();
		login(name);
		// Nothing in the app starts SearchPeopleActivity.
		SearchPeopleActivity search = Robolectric.buildActivity(SearchPeopleActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.name);
		box.setText("  ");
		search.findViewById(R.id.search).performClick();
		assertEquals("内容不得为空", ShadowToast.getTextOfLatestToast());
		box.setText(name);
		search.findViewById(R.id.search).performClick();
		ListView list = (ListView) search.findViewById(R.id.partyerList);
		assertTrue(TestSupport.waitFor(() -> texts(list).contains(name)));
	}

	@Test
	public void theFollowPushOpensMyFansWithTheirCount() throws Exception {
		int star = login("明星");
		int fan = login("粉丝甲");
		SquareSupport.follow(star);
		login(star);
		// PushMessageReceiver's follow notification opens AttentionActivity this way.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), AttentionActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Unlike the plain intent in the previous test, this one carries the flag, and the screen
		// opens on the fans tab.
		AttentionActivity attention = Robolectric.buildActivity(AttentionActivity.class, push).setup().get();
		RadioButton fans = (RadioButton) attention.findViewById(R.id.fans);
		assertTrue(fans.isChecked());
		ListView list = (ListView) attention.findViewById(R.id.attentionLV);
		assertTrue(waitForRow(list, Usermanage.class, u -> u.id == fan) >= 0);
		// The tab label shows the fan count in parentheses.
		assertEquals("粉丝 (1)", fans.getText().toString());
		((RadioButton) attention.findViewById(R.id.attentions)).performClick();
		ShadowLooper.idleMainLooper();
		// star follows nobody: the follows tab must show no rows and a count of 0.
		assertTrue(TestSupport.waitFor(() -> find(list, Usermanage.class, u -> true) < 0
				&& "关注 (0)".equals(((RadioButton) attention.findViewById(R.id.attentions)).getText().toString())));
	}
}
