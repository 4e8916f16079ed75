/*
 * This test application's afterTest drains background work before Robolectric resets for the next
 * test. Each round waits until the serial AsyncTask executor reaches a marker task, then runs the
 * deliveries queued on the main looper, and it stops once the looper is idle.
 */
package com.miviren.voyager;

import android.os.AsyncTask;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * OnthewayApp as the tests run it (robolectric.properties names it). After each test it lets the
 * AsyncTasks that test started finish and deliver, one chain after another (the home tab's loads
 * start each other): left running, they would deliver in the next test, whose reset window manager
 * no longer holds their dialogs.
 */
public class TestOnthewayApp extends OnthewayApp implements TestLifecycleApplication {
	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		// Twenty rounds bound the chains in which a delivery starts another task; each round
		// drains one link.
		for (int round = 0; round < 20; round++) {
			CountDownLatch queued = new CountDownLatch(1);
			// The marker runs only after every task queued ahead of it on the serial executor has
			// finished.
			AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
			try {
				// The timeout result is not checked, so a task busy for more than 30 s just lets
				// the round go on to idling.
				queued.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			// With the executor drained and the looper idle, nothing is left to deliver.
			if (ShadowLooper.shadowMainLooper().isIdle()) {
				return;
			}
			ShadowLooper.idleMainLooper();
		}
	}
}
