/*
 * Shadows the share SDK's Platform so every share is recorded as "platform name:text" in one
 * static list and then passed on to the real Platform.share. The tests walk the app's screens
 * (mileage card, share screen, binding screen), bind or unbind platforms with showUser(null) or
 * the binding rows, press send and check which platforms received which text. Sending finishes off
 * the test thread, so each test polls: it sleeps, drains the main looper and checks the list or
 * the latest toast, for up to 40 rounds. Tests that count posts clear the static list first,
 * because it outlives a single test.
 */
package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** Sharing a trip (ShaiLiChengShareActivity) after binding a platform in MyAuthActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareJobsTest.SharedPosts.class)
public class ShareJobsTest {

	/** Watches what the app hands to a share platform, then lets the platform share it. */
	@Implements(Platform.class)
	public static class SharedPosts {
		/**
		 * Static so every shadowed Platform instance appends to the same list, whichever platform
		 * class or thread makes the call.
		 */
		static final List<String> posts = new ArrayList<String>();
		/**
		 * The Platform instance this shadow stands in for; it supplies the name in each record and
		 * is the target of the real share call.
		 */
		@RealObject
		Platform real;

		/**
		 * Replaces Platform.share: records first, then forwards, so the assertions see exactly
		 * what the app handed over.
		 */
		@Implementation
		public void share(Platform.ShareParams p) {
			// Falls back to the title when text is null; an edited log text gives records such as
			// "SinaWeibo:" followed by that text.
			posts.add(real.getName() + ":" + (p.text != null ? p.text : p.title));
			// directlyOn runs Platform's own share, bypassing this shadow; calling real.share
			// instead would re-enter this method without end.
			Shadow.directlyOn(real, Platform.class, "share", ClassParameter.from(Platform.ShareParams.class, p));
		}
	}

	@Test
	public void sharesTheEditedTextToTwoPlatformsAfterBindingOne() throws Exception {
		// Cleared here because the list is static and earlier tests may have left records in it.
		SharedPosts.posts.clear();
		// Tencent Weibo was bound earlier (a sign-in with it binds it).
		new TencentWeibo(RuntimeEnvironment.getApplication()).showUser(null);
		// Drains the callbacks of the sign-in so Tencent Weibo counts as bound before the share
		// screen reads its bindings.
		ShadowLooper.idleMainLooper();
		// AddTripActivity opens the mileage card after a past trip is added.
		Intent card = new Intent(RuntimeEnvironment.getApplication(), ShaiLiChengActivity_new.class)
				.putExtra("userId", "7").putExtra("mileageNum", "1200000").putExtra("photoUrl", (String) null);
		// The card gets the user id, mileage and a null photo through its intent, as
		// AddTripActivity passes them.
		ShaiLiChengActivity_new cardScreen = Robolectric.buildActivity(ShaiLiChengActivity_new.class, card).setup().visible().get();
		cardScreen.findViewById(R.id.shaiShareBT).performClick();
		// The share button's intent is what the share screen is then built from, so it gets the
		// card's extras.
		Intent shareIntent = shadowOf(cardScreen).getNextStartedActivity();
		// The controller is kept so the screen can later be paused and resumed as if the user had
		// come back to it.
		ActivityController<ShaiLiChengShareActivity> shareScreen = Robolectric.buildActivity(ShaiLiChengShareActivity.class, shareIntent).setup();
		ShaiLiChengShareActivity share = shareScreen.get();

		// Sina Weibo is not bound: the screen offers binding instead of selecting it.
		share.findViewById(R.id.ivSinaShare).performClick();
		// The dialog opened by tapping the unbound Sina Weibo icon.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您没有绑定新浪微博账号", shadowOf(ask).getMessage().toString());
		// The negative button is the one that leads to binding, as the started MyAuthActivity
		// below shows.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Only an activity started on this screen counts, so this proves the dialog itself led to
		// MyAuthActivity.
		Intent auth = shadowOf(share).getNextStartedActivity();
		assertEquals(MyAuthActivity.class.getName(), auth.getComponent().getClassName());

		MyAuthActivity authScreen = Robolectric.buildActivity(MyAuthActivity.class, auth).setup().get();
		LinearLayout rows = (LinearLayout) authScreen.findViewById(R.id.authList);
		// Row 0 of the binding list is the one whose tap makes SinaWeibo valid, as the assertion
		// below confirms.
		rows.getChildAt(0).findViewById(R.id.authBT).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(authScreen.getString(R.string.yibangding),
				((TextView) rows.getChildAt(0).findViewById(R.id.authState)).getText().toString());
		// Checks the binding through the SDK itself, not only the label the row shows.
		assertTrue(new SinaWeibo(share).isValid());

		// Back on the share screen every bound platform is selected.
		shareScreen.pause().resume();
		((EditText) share.findViewById(R.id.etLogContent)).setText("我走过了一千二百公里");
		// 微信朋友圈 needs no binding: it shares through the WeChat client the device has.
		share.findViewById(R.id.ivWixing).performClick();
		// Send; the shares run asynchronously, hence the polling below.
		share.findViewById(R.id.ivaddFoot).performClick();
		// At most 40 rounds of 50 ms (about 2 s), stopping early once three records exist.
		for (int i = 0; i < 40 && SharedPosts.posts.size() < 3; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// The list is the failure message, so a failed run shows what was actually shared.
		assertTrue(SharedPosts.posts.toString(), SharedPosts.posts.contains("SinaWeibo:我走过了一千二百公里"));
		assertTrue(SharedPosts.posts.toString(), SharedPosts.posts.contains("TencentWeibo:我走过了一千二百公里"));
		assertTrue(SharedPosts.posts.toString(), SharedPosts.posts.contains("WechatMoments:我走过了一千二百公里"));
		// Exactly three: the two bound weibos plus WeChat Moments, with no platform shared twice.
		assertEquals(3, SharedPosts.posts.size());
	}

	@Test
	public void unbindingInMyAuthLeavesNothingToShare() throws Exception {
		// Binds Sina Weibo first so that tapping row 0 unbinds it and no platform is left bound.
		new SinaWeibo(RuntimeEnvironment.getApplication()).showUser(null);
		ShadowLooper.idleMainLooper();
		MyAuthActivity authScreen = Robolectric.buildActivity(MyAuthActivity.class).setup().get();
		LinearLayout rows = (LinearLayout) authScreen.findViewById(R.id.authList);
		rows.getChildAt(0).findViewById(R.id.authBT).performClick();
		// The row's state label must now show the unbound string.
		assertEquals(authScreen.getString(R.string.weibangding),
				((TextView) rows.getChildAt(0).findViewById(R.id.authState)).getText().toString());

		// A real picture: a missing one leaves the host's decoder holding a file that, once collected under the
		// StrictMode death policy PrivateLetterService sets, ends the test JVM.
		String[] post = { "去看海", null, "0", "去看海", "去看海", SquareSupport.photo(Color.GREEN) };
		ShaiLiChengShareActivity share = Robolectric.buildActivity(ShaiLiChengShareActivity.class,
				new Intent().putExtra("socialShare", post)).setup().get();
		share.findViewById(R.id.ivaddFoot).performClick();
		// Waits while the latest toast is still the in-progress one, at most 40 rounds of 50 ms.
		for (int i = 0; i < 40 && "正在分享...".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// With no platform bound, sending ends in the no-account toast instead of any share.
		assertEquals("您没有登录任何分享帐号~~~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPlatformTurnedOffStaysOffAfterBindingAnother() throws Exception {
		SharedPosts.posts.clear();
		new TencentWeibo(RuntimeEnvironment.getApplication()).showUser(null);
		ShadowLooper.idleMainLooper();
		String[] post = { "去看海", null, "0", "去看海", "去看海", SquareSupport.photo(Color.BLUE) };
		ActivityController<ShaiLiChengShareActivity> shareScreen = Robolectric.buildActivity(ShaiLiChengShareActivity.class,
				new Intent().putExtra("socialShare", post)).setup();
		ShaiLiChengShareActivity share = shareScreen.get();
		// Tencent Weibo comes selected; the user turns it off, then binds Sina Weibo and comes back.
		share.findViewById(R.id.ivTengweibo).performClick();
		// Paused before binding so that the resume below re-reads the bindings, as returning from
		// another screen would.
		shareScreen.pause();
		new SinaWeibo(RuntimeEnvironment.getApplication()).showUser(null);
		ShadowLooper.idleMainLooper();
		// Resume brings in newly bound Sina Weibo while keeping the user's choice to turn Tencent
		// Weibo off.
		shareScreen.resume();
		share.findViewById(R.id.ivaddFoot).performClick();
		// Waits for the first share to arrive.
		for (int i = 0; i < 40 && SharedPosts.posts.isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// An extra wait lets a late second share, such as Tencent Weibo, arrive; without it a
		// wrongly selected platform could slip past the assertion.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		// Only Sina Weibo: Tencent Weibo, turned off before the pause, stayed off.
		assertEquals("[SinaWeibo:去看海]", SharedPosts.posts.toString());
	}
}
