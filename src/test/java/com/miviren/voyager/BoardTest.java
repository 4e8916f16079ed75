/*
 * Exercises the message board end to end through Robolectric against the backend, with one user or
 * several switched in by login. Messages are posted through SquareSupport.post or the send screen,
 * each with a System.nanoTime suffix so row lookups by text match only that test's message. They
 * are found on the board list with waitForRow and then opened with open. The helpers send and
 * comments type a comment and wait until it shows in the detail's comment list. Other tests
 * install per-action proxy selectors from TestSupport to slow or replace the foundAllMessage reply
 * while the list is loading or the screen is closing.
 */
package com.miviren.voyager;

import static com.miviren.voyager.SquareSupport.find;
import static com.miviren.voyager.SquareSupport.fromSquare;
import static com.miviren.voyager.SquareSupport.login;
import static com.miviren.voyager.SquareSupport.next;
import static com.miviren.voyager.SquareSupport.start;
import static com.miviren.voyager.SquareSupport.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.photoselection.PhotoSelectionActivity_;
import com.miviren.voyager.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The message board: posting, the list, one message (likes, comments, delete), one's own board. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	private static ListView board(Activity screen) {
		return (ListView) screen.findViewById(R.id.lvMessageBoard);
	}

	/** Opens the board from the square and the message with this text from its row. */
	private static MessageboardInfoActivity open(String text) {
		ListView list = board(fromSquare(1, MessageboardActivity.class));
		// Waits until a row's TripLog carries this exact text and returns its adapter position,
		// which is then clicked as the item.
		int at = waitForRow(list, TripLog.class, t -> text.equals(t.logContent));
		list.performItemClick(null, at, 0);
		MessageboardInfoActivity info = start(next(), MessageboardInfoActivity.class);
		// An empty like count means the detail has not loaded yet, so a non-empty one is taken as
		// the sign the message arrived.
		TestSupport.waitFor(() -> ((TextView) info.findViewById(R.id.tvZanShu)).getText().length() > 0);
		return info;
	}

	private static void send(MessageboardInfoActivity info, String comment) {
		EditText box = (EditText) info.findViewById(R.id.et_sendmessage);
		box.requestFocus();
		// Focusing the view alone does not change what the activity reports; the shadow call makes
		// getCurrentFocus() return the box, as after a tap on a device.
		shadowOf(info).setCurrentFocus(box);
		box.setText(comment);
		info.findViewById(R.id.btn_send).performClick();
	}

	private static int comments(MessageboardInfoActivity info, String text) {
		ListView list = (ListView) info.findViewById(R.id.lvComment);
		// Matching is by suffix, so any text placed before the comment body in logContent is
		// ignored; the index is looked up again once the row exists.
		TestSupport.waitFor(() -> find(list, TripLog.class, t -> t.logContent.endsWith(text)) >= 0);
		return find(list, TripLog.class, t -> t.logContent.endsWith(text));
	}

	@Test
	public void aMessageWithAPhotoIsPostedAndShowsOnTheBoard() throws Exception {
		login("留言者");
		MessageboardActivity board = fromSquare(1, MessageboardActivity.class);
		board.findViewById(R.id.ivEdit).performClick();
		SendMessageActivity send = start(next(), SendMessageActivity.class);
		String text = "西湖的早晨 " + System.nanoTime();
		((EditText) send.findViewById(R.id.et_sendmessage1)).setText(text);
		send.findViewById(R.id.tupian1).performClick();
		Intent picker = next();
		assertEquals(PhotoSelectionActivity_.class.getName(), picker.getComponent().getClassName());
		// The picker is asked to allow up to six photos, passed as the mMaxSe extra.
		assertEquals(6, picker.getIntExtra("mMaxSe", 0));
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(SquareSupport.photo(Color.RED));
		// The result is delivered as if the picker returned, with the chosen paths under
		// Selection; the picker itself never runs.
		shadowOf(send).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("Selection", picked));
		send.findViewById(R.id.ivaddMessage).performClick();
		assertTrue(TestSupport.waitFor(send::isFinishing));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		ListView list = board(fromSquare(1, MessageboardActivity.class));
		// getItem at the found position gives the TripLog the board built from the server's
		// answer, so its user and photos are checked as stored.
		TripLog posted = (TripLog) list.getAdapter().getItem(waitForRow(list, TripLog.class, t -> text.equals(t.logContent)));
		assertEquals("留言者", posted.user.nickName);
		assertEquals(1, posted.photos.size());
	}

	@Test
	public void aMessageWithoutTextIsRefused() throws Exception {
		login("留言者");
		MessageboardActivity board = fromSquare(1, MessageboardActivity.class);
		board.findViewById(R.id.ivEdit).performClick();
		SendMessageActivity send = start(next(), SendMessageActivity.class);
		send.findViewById(R.id.tupian1).performClick();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(SquareSupport.photo(Color.RED));
		shadowOf(send).receiveResult(next(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("Selection", picked));
		((EditText) send.findViewById(R.id.et_sendmessage1)).setText("   ");
		send.findViewById(R.id.ivaddMessage).performClick();
		// The refusal toast may be posted to the main looper, so it is run before the toast is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("请填写留言信息后再提交...", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
	}

	@Test
	public void loggedOutTheEditButtonLeadsToLogin() {
		// No login precedes this test, so the edit button sends the user to LoginActivity instead
		// of the send screen.
		MessageboardActivity board = fromSquare(1, MessageboardActivity.class);
		board.findViewById(R.id.ivEdit).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("您还未登录，不能发布信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherUserLikesAndCommentsAndTheAuthorSeesTheReply() throws Exception {
		int author = login("作者");
		String text = "找同路的伙伴 " + System.nanoTime();
		SquareSupport.post(text);
		// The author's message is now opened as a different user, so the like and comment come
		// from someone else.
		login("读者");
		MessageboardInfoActivity info = open(text);
		info.findViewById(R.id.llGuanzhuLog).performClick();
		TextView likes = (TextView) info.findViewById(R.id.tvZanShu);
		// The like count is refreshed in the background, so the test waits for it to read 1.
		assertTrue(TestSupport.waitFor(() -> "1".equals(likes.getText().toString())));
		assertEquals("读者", ((TextView) info.findViewById(R.id.tvZan)).getText().toString());
		send(info, "我也去");
		// The first comment on a fresh message sits at row 0 of the comment list.
		assertEquals(0, comments(info, "我也去"));
		assertEquals("1", ((TextView) info.findViewById(R.id.tvCommentNum)).getText().toString());

		// The author's own board (from the profile) holds the message; its replies tab, the comment.
		login(author);
		MessageboardInfoActivity mine = open(text);
		assertTrue(comments(mine, "我也去") >= 0);
		assertEquals("读者", ((TextView) mine.findViewById(R.id.tvZan)).getText().toString());
		mine.findViewById(R.id.ivPhoto).performClick();
		PersonalDataActivity profile = start(next(), PersonalDataActivity.class);
		TestSupport.waitFor(() -> profile.findViewById(R.id.llMessage) != null);
		profile.findViewById(R.id.llMessage).performClick();
		Intent boardIntent = next();
		// The profile opens the board with isFromPersonal set, which MyMessageBoardActivity
		// receives unchanged.
		assertTrue(boardIntent.getBooleanExtra("isFromPersonal", false));
		MyMessageBoardActivity own = start(boardIntent, MyMessageBoardActivity.class);
		ListView ownList = board(own);
		assertTrue(waitForRow(ownList, TripLog.class, t -> text.equals(t.logContent)) >= 0);
		// Switching to the replies tab fills lvListX in the background, hence the wait below.
		own.findViewById(R.id.tvHuifu).performClick();
		ShadowLooper.idleMainLooper();
		ListView replies = (ListView) own.findViewById(R.id.lvListX);
		// A row must match both the reply text and the message text, so a reply to some other
		// message cannot satisfy it.
		assertTrue(waitForRow(replies, TripLog.class, t -> t.reply != null && "我也去".equals(t.reply.commentContent)
				&& text.equals(t.logContent)) >= 0);
	}

	@Test
	public void anEmptyCommentIsRefusedAndAReplyTargetStaysWithItsMessage() throws Exception {
		login("作者");
		String first = "第一条 " + System.nanoTime(), second = "第二条 " + System.nanoTime();
		SquareSupport.post(first);
		SquareSupport.post(second);
		MessageboardInfoActivity info = open(first);
		// A blank comment is refused before any request; the idle runs the posted toast.
		send(info, "  ");
		ShadowLooper.idleMainLooper();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		send(info, "先说一句");
		ListView list = (ListView) info.findViewById(R.id.lvComment);
		int row = comments(info, "先说一句");
		// Choosing a comment to reply to, then leaving for another message.
		list.getAdapter().getView(row, null, list).findViewById(R.id.llMessageTime).performClick();
		assertEquals("回复作者:", ((EditText) info.findViewById(R.id.et_sendmessage)).getHint().toString());
		// The first detail is closed before the second opens, so any reply target left over would
		// have to come from shared state.
		info.finish();
		MessageboardInfoActivity other = open(second);
		send(other, "新话题");
		assertEquals(0, comments(other, "新话题"));
		// An exact match (comments() matches only a suffix) shows the new comment was not sent as
		// a reply, which would add text before it.
		assertEquals("新话题", ((TripLog) ((ListView) other.findViewById(R.id.lvComment)).getAdapter().getItem(0)).logContent);
	}

	@Test
	public void theAuthorDeletesTheirMessage() throws Exception {
		login("作者");
		String text = "要删掉的 " + System.nanoTime();
		SquareSupport.post(text);
		MessageboardInfoActivity info = open(text);
		info.findViewById(R.id.ivJuBao).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The second item of the menu behind ivJuBao deletes the author's own message and closes
		// the detail.
		shadowOf(menu).clickOnItem(1);
		assertTrue(TestSupport.waitFor(info::isFinishing));
		ListView list = board(fromSquare(1, MessageboardActivity.class));
		// The list has one row before its messages and one after them, so more than two rows means
		// at least one message has loaded.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
		assertEquals(-1, find(list, TripLog.class, t -> text.equals(t.logContent)));
	}

	@Test
	public void theFooterUnderAFirstCommentIsIgnored() throws Exception {
		login("作者");
		String text = "还没人评论 " + System.nanoTime();
		SquareSupport.post(text);
		MessageboardInfoActivity info = open(text);
		ListView list = (ListView) info.findViewById(R.id.lvComment);
		// The last adapter position is the footer; its loadmore text reports the comment state.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertTrue(TestSupport.waitFor(() -> "暂无评论".equals(((TextView) footer.findViewById(R.id.loadmore)).getText().toString())));
		send(info, "沙发");
		assertEquals(0, comments(info, "沙发"));
		// The footer stays under the new comment; a tap on it is not a comment.
		list.performItemClick(footer, 1, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getCount());
	}

	@Test
	public void aRefusedLikeIsUndoneOnTheBoardAndOneAlreadyMadeIsKept() throws Exception {
		int me = login("读者");
		String text = "点赞试试 " + System.nanoTime();
		SquareSupport.post(text);
		ListView list = board(fromSquare(1, MessageboardActivity.class));
		int at = waitForRow(list, TripLog.class, t -> text.equals(t.logContent));
		TripLog message = (TripLog) list.getAdapter().getItem(at);
		// A user id the server does not know: the like is refused (error 3).
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(ContastUtil.userManageId, 999999).commit();
		SquareSupport.row(list, at).findViewById(R.id.llGuanzhuLog).performClick();
		assertTrue(TestSupport.waitFor(() -> "亲,您必须登录才能进行此操作！".equals(ShadowToast.getTextOfLatestToast())));
		// After the refusal the row's optimistic like is rolled back: type and likeNum are both 0
		// again.
		assertEquals(0, message.type);
		assertEquals(0, message.likeNum);
		// Liked meanwhile elsewhere: the server says so (error 2) and the row stays liked.
		login(me);
		// The like is made directly on the backend, so the row still shows unliked when the button
		// is pressed.
		AccountScreens.call("addLikeMessage.action", "messageId", message.id, "userId", me);
		SquareSupport.row(list, at).findViewById(R.id.llGuanzhuLog).performClick();
		assertTrue(TestSupport.waitFor(() -> "亲,您已经赞过了！".equals(ShadowToast.getTextOfLatestToast())));
		// The already-liked answer leaves the row marked liked, with type 1.
		assertEquals(1, message.type);
	}

	@Test
	public void aRefreshDuringAPageLoadShowsTheFirstPageAlone() throws Exception {
		login("留言者");
		// Eleven posts are one more than the ten-row page used below, so a second page exists to
		// load.
		for (int i = 0; i < 11; i++) {
			SquareSupport.post("第" + i + "条 " + System.nanoTime());
		}
		MyListView list = (MyListView) board(fromSquare(1, MessageboardActivity.class));
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 11);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// Each foundAllMessage request waits 1000 ms before it goes out, which keeps the page load
		// pending while the refresh starts.
		try (AutoCloseable slow = TestSupport.slowRequests("foundAllMessage", 1000)) {
			footer.performClick();
			// The refresh begins while the footer's next-page load is still waiting.
			list.onRefresh();
			assertTrue(TestSupport.waitFor(() -> footer.findViewById(R.id.progress).getVisibility() == View.GONE));
		}
		JSONArray first = AccountScreens.call("foundAllMessage.action", "lastTerminalId", 0, "length", 10).getJSONArray("list");
		// Only the first page may remain: with 10 messages that is 12 rows, the message rows plus
		// the rows before and after them.
		assertEquals(first.length() + 2, list.getAdapter().getCount());
		for (int i = 0; i < first.length(); i++) {
			// Rows start at position 1 because position 0 is the row before the messages; order
			// must match the server's first page.
			assertEquals(first.getJSONObject(i).getJSONObject("messageBoard").getInt("messageBoardId"),
					((TripLog) list.getAdapter().getItem(i + 1)).id);
		}
	}

	@Test
	public void leavingAnEmptyBoardBeforeItsAnswerIsNoCrash() throws Exception {
		GridView grid = (GridView) SquareSupport.openSquare().findViewById(R.id.lvSquare);
		// Choosing the second square tile queues the board's intent, which next() hands to
		// buildActivity below.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		// The slow selector wraps the one replies installs, so requests are delayed and then
		// answered with an empty list; try-with-resources closes them in reverse order, restoring
		// each selector in turn.
		try (AutoCloseable empty = TestSupport.replies("foundAllMessage", "{\"error\":0,\"list\":[]}");
				AutoCloseable slow = TestSupport.slowRequests("foundAllMessage", 500)) {
			ActivityController<MessageboardActivity> board = Robolectric.buildActivity(MessageboardActivity.class, next()).setup();
			ShadowLooper.idleMainLooper();
			ListView list = board(board.get());
			TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.loadmore);
			// The board is destroyed while the empty answer is still delayed.
			board.pause().stop().destroy();
			// The late empty answer still sets the footer text without throwing, which is all the
			// test requires.
			assertTrue(TestSupport.waitFor(() -> "亲,赶快去提交留言吧！".equals(more.getText().toString())));
		}
	}
}
