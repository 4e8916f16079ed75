/*
 * Drives the app's screens under Robolectric for several tests. Each step opens the activity the
 * previous one started, checks that it is the expected class, fills fields by id and clicks, so a
 * wrong navigation fails at once. Other helpers play the camera and crop screens the avatar screen
 * asks for, and post actions straight to the backend replacement through HttpUtils.
 */
package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;

import com.miviren.voyager.utils.HttpUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Steps through the account screens shared by the account, profile and settings tests and the
 * start command: the main screen from the launcher, a registration through the screens, and a
 * call to the backend replacement.
 */
final class AccountScreens {

	private AccountScreens() {
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The activity the intent names, created and resumed as the system would. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails when the previous screen started some other activity. setup() then takes the
		// activity through create, start and resume.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent next(Activity from) {
		// Takes the next started intent off Robolectric's list, so each intent is returned only
		// once and calls must follow the order in which screens start. Returns null when none is
		// left.
		return shadowOf(from).getNextStartedActivity();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The main screen as the launcher opens it after the first run. */
	static OnTheWayMainActivity mainScreen() {
		// Written before the launcher is built, and open then checks that the launcher started
		// OnTheWayMainActivity.
		prefs().edit().putBoolean("isFirstOpen", false).commit();
		Activity launcher = Robolectric.buildActivity(OnthewayActivity.class).setup().get();
		return open(OnTheWayMainActivity.class, next(launcher));
	}

	/**
	 * Registers from the main screen: 我的 (logged out) → login → 注册 → e-mail and password → nickname
	 * and a photo from the camera, cropped; returns the intent of the main screen it opens, logged in.
	 */
	static Intent register(OnTheWayMainActivity main, String email, String password, String nickName)
			throws Exception {
		main.findViewById(R.id.main_mine).performClick();
		LoginActivity login = open(LoginActivity.class, next(main));
		login.findViewById(R.id.loginRegBT).performClick();
		RegisterActivity register = open(RegisterActivity.class, next(login));
		type(register, R.id.registerEmailET, email);
		type(register, R.id.registerPasswordET, password);
		type(register, R.id.registerRePasswordET, password);
		register.findViewById(R.id.registerBT).performClick();
		// The next intent is read only once the register screen is finishing.
		TestSupport.waitFor(register::isFinishing);
		AddAvatarActivity avatar = open(AddAvatarActivity.class, next(register));
		type(avatar, R.id.etNickName, nickName);
		takePhoto(avatar);
		avatar.findViewById(R.id.registerAddAvatarCompleteBT).performClick();
		TestSupport.waitFor(avatar::isFinishing);
		return next(avatar);
	}

	/** Plays the camera and the crop screen for AddAvatarActivity's 拍照. */
	static void takePhoto(AddAvatarActivity avatar) throws Exception {
		avatar.findViewById(R.id.registerAddAvatarLocalPhotoRL).performClick();
		Intent camera = shadowOf(avatar).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Plays the camera: a 320 x 240 JPEG is written to the file named in EXTRA_OUTPUT, and the
		// answer is RESULT_OK with no data.
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(40, 140, 200));
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(avatar).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(avatar).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap taken = BitmapFactory.decodeFile(crop.getData().getPath());
		// Plays the cropper: the centre square from x = (320 - 240) / 2 = 40, scaled to the app's
		// outputX x outputY. Both must be above 0, because createScaledBitmap refuses a size of 0.
		Bitmap cropped = Bitmap.createScaledBitmap(Bitmap.createBitmap(taken, 40, 0, 240, 240),
				crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
		shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** One action of the backend replacement, sent as the app sends it; key, value pairs. */
	static JSONObject call(String action, Object... kv) throws Exception {
		JSONObject json = new JSONObject();
		// kv alternates key and value. Keys must be Strings, and an odd count throws when the last
		// value is read.
		for (int i = 0; i < kv.length; i += 2) {
			json.put((String) kv[i], kv[i + 1]);
		}
		return new JSONObject(HttpUtils.getResult(RuntimeEnvironment.getApplication(), action, json));
	}

	static int loginError(String email, String password) throws Exception {
		// getInt throws when the reply has no "error" field.
		return call("getLoginInfo.action", "account", email, "userPassword", password, "accountType", 0).getInt("error");
	}
}
