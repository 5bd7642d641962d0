package com.elnera.debug;

import android.util.Log;

/** The SDK's debug log. */
public class ZqDebug {
	public static void debug(String tag, String msg) {
		// String.valueOf logs a null msg as "null" instead of passing null to Log.d.
		Log.d(tag, String.valueOf(msg));
	}
}
