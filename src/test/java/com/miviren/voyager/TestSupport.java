package com.miviren.voyager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.miviren.voyager.utils.HttpUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the backend replacement, new users, a login through LoginActivity, and
 * waiting for the app's background work.
 */
public final class TestSupport {
	private static final AtomicInteger seq = new AtomicInteger();

	private TestSupport() {
	}

	/**
	 * Starts the backend replacement once per JVM and forgets the preferences HttpUtils cached from
	 * an earlier test's application (it keeps them in a static field, as one app process would).
	 */
	public static void backend() {
		backend.BackendServer.ensureStarted();
		try {
			Field sp = HttpUtils.class.getDeclaredField("sp");
			sp.setAccessible(true);
			sp.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the chat server (prosody, stubs/prosody/start.sh) unless it is already up. */
	public static void chat() throws Exception {
		if (new ProcessBuilder("bash", "stubs/prosody/start.sh").inheritIO().start().waitFor() != 0) {
			throw new AssertionError("prosody did not start");
		}
	}

	/** Idles the main looper while background threads work, until the condition holds (at most 15 s). */
	public static boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/**
	 * Until closed, requests for the action come back empty (HTTP 200, no body), as the app sees
	 * a failed request.
	 */
	public static AutoCloseable emptyReplies(String action) throws IOException {
		return replies(action, "");
	}

	/** Until closed, requests for the action get this body (HTTP 200) instead of the backend's answer. */
	public static AutoCloseable replies(String action, String body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 8);
		server.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			byte[] bytes = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		ProxySelector before = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return uri.getPath().endsWith("/" + action + ".action")
						? Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress())) : before.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		return () -> {
			ProxySelector.setDefault(before);
			server.stop(0);
		};
	}

	/** Until closed, requests for the action set off only after the delay, as on a slow network. */
	public static AutoCloseable slowRequests(String action, long millis) {
		ProxySelector before = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (uri.getPath().endsWith("/" + action + ".action")) {
					try {
						Thread.sleep(millis);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				return before.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				before.connectFailed(uri, address, e);
			}
		});
		return () -> ProxySelector.setDefault(before);
	}

	/** An e-mail address no other test uses. */
	public static String newEmail() {
		return "u" + System.nanoTime() + "_" + seq.incrementAndGet() + "@test.example";
	}

	/** Registers a user on the backend with the request AddAvatarActivity sends (saveRegist); returns its id. */
	public static int newUser(String email, String password, String nickName) throws Exception {
		JSONObject json = new JSONObject();
		json.put("account", email);
		json.put("userPassword", password);
		json.put("nickName", nickName);
		json.put("sex", 1);
		json.put("birthday", "1990-01-01");
		json.put("registerType", 0);
		JSONObject answer = new JSONObject(HttpUtils.getResult(RuntimeEnvironment.getApplication(), "saveRegist.action", json));
		return answer.getInt("userId");
	}

	/** Logs in through LoginActivity as a person does; returns the screen the login opens. */
	public static Intent login(String email, String password) {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.loginEmailET)).setText(email);
		((EditText) login.findViewById(R.id.loginPasswordET)).setText(password);
		login.findViewById(R.id.loginLoginBT).performClick();
		waitFor(login::isFinishing);
		return shadowOf(login).getNextStartedActivity();
	}
}
