/*
 * Walks registration end to end against the test backend: main screen, login, the register form,
 * then AddAvatarActivity. It checks what the app stores locally and what the server holds. The
 * register form finishes only after its background check finds the e-mail free, and it passes the
 * e-mail on as the account extra. The avatar screen's completion sends everything and returns to
 * the main screen. The second test shows that unequal passwords are caught before any request,
 * while a taken e-mail is reported later and leaves the form open.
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

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.miviren.voyager.utils.ContastUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** RegisterActivity (e-mail, password twice, the free e-mail check) → AddAvatarActivity → saveRegist. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		TestSupport.backend();
	}

	@Test
	public void registrationFromTheMainScreenEndsThereLoggedIn() throws Exception {
		String email = TestSupport.newEmail();
		OnTheWayMainActivity main = AccountScreens.mainScreen();
		main.findViewById(R.id.main_mine).performClick();
		LoginActivity login = open(LoginActivity.class, next(main));
		login.findViewById(R.id.loginRegBT).performClick();
		RegisterActivity register = open(RegisterActivity.class, next(login));
		type(register, R.id.registerEmailET, email);
		type(register, R.id.registerPasswordET, "abc123");
		type(register, R.id.registerRePasswordET, "abc123");
		register.findViewById(R.id.registerBT).performClick();
		// Finishing is the sign that the e-mail check came back free and the avatar screen was
		// started.
		assertTrue(TestSupport.waitFor(register::isFinishing));
		Intent toAvatar = next(register);
		assertEquals(email, toAvatar.getStringExtra("account"));

		AddAvatarActivity avatar = open(AddAvatarActivity.class, toAvatar);
		type(avatar, R.id.etNickName, "山行者");
		avatar.findViewById(R.id.rbNv).performClick();
		avatar.findViewById(R.id.tvBirthDay).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May, and the server later returns
		// 1992-05-09.
		date.updateDate(1992, 4, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		AccountScreens.takePhoto(avatar);
		avatar.findViewById(R.id.registerAddAvatarCompleteBT).performClick();
		assertTrue(TestSupport.waitFor(avatar::isFinishing));
		open(OnTheWayMainActivity.class, next(avatar));

		// The completed registration also logs the user in, so the new id and the plain password
		// can be read back from shared preferences.
		int id = prefs().getInt(ContastUtil.userManageId, -1);
		assertEquals("abc123", prefs().getString(ContastUtil.userManagePassword, null));
		JSONObject user = call("getUserInfo.action", "userId", id);
		assertEquals("山行者", user.getString("nickName"));
		// Sex 0 matches the rbNv radio button clicked above.
		assertEquals(0, user.getInt("sex"));
		assertEquals("1992-05-09", user.getString("birthday"));
		assertTrue(user.getString("photoUrl").startsWith("http"));
		// The same credentials are tried against login once more and must report no error code.
		assertEquals(0, AccountScreens.loginError(email, "abc123"));
	}

	@Test
	public void refusesATakenEmailAndUnequalPasswords() throws Exception {
		String email = TestSupport.newEmail();
		TestSupport.newUser(email, "secret1", "先来者");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.registerEmailET, email);
		type(register, R.id.registerPasswordET, "abc123");
		type(register, R.id.registerRePasswordET, "abc124");
		register.findViewById(R.id.registerBT).performClick();
		// Unequal passwords are refused synchronously: the toast is asserted right after the click
		// with no wait.
		assertEquals(register.getString(R.string.liangcimimashurubuyizhi), ShadowToast.getTextOfLatestToast());

		type(register, R.id.registerRePasswordET, "abc123");
		register.findViewById(R.id.registerBT).performClick();
		// Once the passwords match, the refusal arrives only after the click returns, so the test
		// polls for the toast.
		assertTrue(TestSupport.waitFor(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(register.isFinishing());
		// A refused registration neither closes the form nor starts the avatar screen.
		assertNull(shadowOf(register).getNextStartedActivity());
	}
}
