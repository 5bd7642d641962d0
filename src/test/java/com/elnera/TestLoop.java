package com.elnera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits for work done on other threads (HTTP, GL, AsyncTask), running the main looper meanwhile. */
public class TestLoop {
	public static void await(Callable<Boolean> condition) throws Exception {
		// A 5 s deadline, with the condition checked every 10 ms. A condition that is already true
		// returns at once.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			// Runs posted UI work, such as runOnUiThread calls from request threads, which would
			// otherwise never run in the test.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
