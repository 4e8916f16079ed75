/*
 * Drives LoginActivity and ForgetPasswordActivity under Robolectric and checks the outcome through
 * the next started intent, the shared preferences and direct backend calls. Each test seeds its
 * own user under a fresh e-mail, fills the fields with type and clicks the button. It then waits
 * for the activity to finish or for a toast before asserting anything. The "from" extra decides
 * where a finished login goes: the tests expect 0 to return to the main screen with a new intent
 * and 4 to start nothing. Third-party logins are checked per platform for the stored type code and
 * the backend profile's nickname.
 */
package com.miviren.voyager;

import static com.miviren.voyager.AccountScreens.call;
import static com.miviren.voyager.AccountScreens.next;
import static com.miviren.voyager.AccountScreens.open;
import static com.miviren.voyager.AccountScreens.prefs;
import static com.miviren.voyager.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.ContastUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity: e-mail and third-party logins, where "from" returns, and ForgetPasswordActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		// Runs before every test so each one starts from the backend state TestSupport prepares;
		// the tests still make unique e-mails and don't rely on an empty store.
		TestSupport.backend();
	}

	/**
	 * Reaches the login screen the way a user does, through the main screen's mine tab, so the
	 * extras LoginActivity gets (such as from) are the real ones.
	 */
	private static LoginActivity loginFromMainScreen() {
		OnTheWayMainActivity main = AccountScreens.mainScreen();
		main.findViewById(R.id.main_mine).performClick();
		// open builds the activity from the very intent the click started.
		return open(LoginActivity.class, next(main));
	}

	@Test
	public void emailLoginFromTheMainScreenReturnsThereLoggedIn() throws Exception {
		String email = TestSupport.newEmail();
		int id = TestSupport.newUser(email, "secret1", "登山客");
		LoginActivity login = loginFromMainScreen();
		type(login, R.id.loginEmailET, email);
		type(login, R.id.loginPasswordET, "secret1");
		login.findViewById(R.id.loginLoginBT).performClick();
		// Login completes asynchronously, so the test waits for finishing before reading the next
		// intent or the preferences.
		assertTrue(TestSupport.waitFor(login::isFinishing));
		Intent main = next(login);
		assertEquals(OnTheWayMainActivity.class.getName(), main.getComponent().getClassName());
		// A login entered from the main screen carries from 0 on its return intent; the -1 default
		// makes a missing extra fail.
		assertEquals(0, main.getIntExtra("from", -1));
		// The session lives in shared preferences: the id newUser returned, the password as typed
		// and the nickname.
		assertEquals(id, prefs().getInt(ContastUtil.userManageId, -1));
		assertEquals("secret1", prefs().getString(ContastUtil.userManagePassword, null));
		assertEquals("登山客", prefs().getString(ContastUtil.NICKNAME, null));
		// A successful login also leaves OnthewayApp's version record filled, checked against the
		// backend's value.
		assertEquals(320, OnthewayApp.getVersion().version);
	}

	@Test
	public void refusesAMalformedEmailAndAWrongPassword() throws Exception {
		String email = TestSupport.newEmail();
		TestSupport.newUser(email, "secret1", "登山客");
		// Built directly, so this login has no from extra.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginEmailET, "no-at-sign.example");
		type(login, R.id.loginPasswordET, "secret1");
		login.findViewById(R.id.loginLoginBT).performClick();
		// The malformed address is refused before any request, so this toast is checked with no
		// wait.
		assertEquals(login.getString(R.string.youxiangshurubuhefa), ShadowToast.getTextOfLatestToast());

		type(login, R.id.loginEmailET, email);
		type(login, R.id.loginPasswordET, "secret2");
		login.findViewById(R.id.loginLoginBT).performClick();
		// A wrong password needs the backend's reply, hence the wait for the toast.
		assertTrue(TestSupport.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		// A failed login stores no user id; getting the -1 default shows the key is absent.
		assertEquals(-1, prefs().getInt(ContastUtil.userManageId, -1));
	}

	@Test
	public void loginAskedByAUsersPageGoesBackToIt() throws Exception {
		String email = TestSupport.newEmail();
		TestSupport.newUser(email, "secret1", "登山客");
		Usermanage other = new Usermanage();
		other.id = TestSupport.newUser(TestSupport.newEmail(), "secret1", "别人");
		// Another user's page, opened with that user as the serialized extra; its follow button
		// needs a login first.
		PersonalDataActivity page = Robolectric.buildActivity(PersonalDataActivity.class,
				new Intent().putExtra("user", other)).setup().get();
		page.findViewById(R.id.rlGuanzhu).performClick();
		Intent toLogin = next(page);
		// That page asks for the login with from 4.
		assertEquals(4, toLogin.getIntExtra("from", 0));
		LoginActivity login = open(LoginActivity.class, toLogin);
		type(login, R.id.loginEmailET, email);
		type(login, R.id.loginPasswordET, "secret1");
		login.findViewById(R.id.loginLoginBT).performClick();
		assertTrue(TestSupport.waitFor(login::isFinishing));
		// With from 4 the login finishes without starting anything, so the user is left on the
		// page that asked.
		assertNull(next(login));
		assertTrue(prefs().getInt(ContastUtil.userManageId, -1) > 0);
	}

	@Test
	public void eachThirdPartyPlatformLogsInWithItsProfile() throws Exception {
		// The three arrays are parallel: icon i logs in on a platform stored as LOG_TYPE types[i],
		// whose profile carries nickNames[i].
		int[] icons = { R.id.iv_wechat, R.id.sinaIV, R.id.tecentIV, R.id.qzoneIV };
		int[] types = { 6, 1, 2, 3 };
		String[] nickNames = { "微信驴友", "微博旅人", "腾讯行者", "QQ游客" };
		for (int i = 0; i < icons.length; i++) {
			// A fresh activity each round, since a successful login finishes the one before.
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(icons[i]).performClick();
			assertTrue(TestSupport.waitFor(login::isFinishing));
			assertEquals(OnTheWayMainActivity.class.getName(), next(login).getComponent().getClassName());
			assertEquals(types[i], prefs().getInt(ContastUtil.LOG_TYPE, -1));
			// Third-party accounts have no e-mail; the mailbox key holds the disanfangdenglu
			// string instead.
			assertEquals(login.getString(R.string.disanfangdenglu), prefs().getString(ContastUtil.userManageMailBox, null));
			int id = prefs().getInt(ContastUtil.userManageId, -1);
			// The nickname is read back from the backend by the stored id, so this checks that the
			// account was created from the platform's profile.
			assertEquals(nickNames[i], call("getUserInfo.action", "userId", id).getString("nickName"));
		}
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		String email = TestSupport.newEmail();
		TestSupport.newUser(email, "secret1", "健忘者");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginForgotPassword).performClick();
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, next(login));
		// The prefix gives an address that was never registered.
		type(forget, R.id.forgetEmailET, "nobody" + email);
		forget.findViewById(R.id.forgetSubmitBT).performClick();
		// An unknown address keeps the screen open and shows the gaiyouxiangweizhuce toast.
		assertTrue(TestSupport.waitFor(() -> forget.getString(R.string.gaiyouxiangweizhuce).equals(ShadowToast.getTextOfLatestToast())));

		type(forget, R.id.forgetEmailET, email);
		forget.findViewById(R.id.forgetSubmitBT).performClick();
		assertTrue(TestSupport.waitFor(forget::isFinishing));
		assertEquals(forget.getString(R.string.xinmimayifasongdaoninyouxiang), ShadowToast.getTextOfLatestToast());
		// The old password now fails, with loginError giving 1, so the password was really
		// replaced.
		assertEquals(1, AccountScreens.loginError(email, "secret1"));
	}
}
