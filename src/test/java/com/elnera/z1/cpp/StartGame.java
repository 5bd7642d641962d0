package com.elnera.z1.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Start: launches AppActivity as the host would and lets the native game's stand-in sign in,
 * printing the app's log. Not part of the test run: `mvn -q test -Dtest=StartGame`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		// Sends the app's log to the console, so a manual run can be followed.
		ShadowLog.stream = System.out;
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((PlatformManager) PlatformManager.getInstance()).Android_Login();
		// Login finishes asynchronously. The pause lets it complete before the test, and with it
		// the app, ends.
		Thread.sleep(500);
		System.out.println("AppActivity running: " + !activity.isFinishing());
	}
}
