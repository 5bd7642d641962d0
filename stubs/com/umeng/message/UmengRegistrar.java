// Stand-in for the push SDK's registrar: reads the registration id that PushAgent.enable kept.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengRegistrar {
	static final String KEY_ID = "registration_id";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
	}

	/** The device's registration id, or "" before the device is registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_ID, "");
	}
}
