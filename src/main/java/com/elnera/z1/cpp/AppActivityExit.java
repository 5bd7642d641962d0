/*
 * Holds the two push registration callbacks as static constants. On registration, the id is sent
 * as a "callback_receiver_action" broadcast through the Cocos2d-x activity's context, which must
 * exist by then, with the id under an extra of the same name. Unregistration is only logged.
 */
package com.elnera.z1.cpp;

import android.content.Intent;
import android.util.Log;

import com.umeng.message.RegisterCallback;
import com.umeng.message.UnregisterCallback;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The push callbacks that AppActivity hands to PushAgent: registration is passed on to
 * AppActivity.CallbackReceiver as the "callback_receiver_action" broadcast.
 */
public class AppActivityExit {
	private static final String TAG = "AppActivityExit";

	public static final RegisterCallback mRegisterCallback = new RegisterCallback() {
		@Override
		public void onRegistered(String registrationId) {
			Intent intent = new Intent("callback_receiver_action");
			intent.putExtra("callback_receiver_action", registrationId);
			Cocos2dxActivity.getContext().sendBroadcast(intent);
		}
	};

	public static final UnregisterCallback mUnregisterCallback = new UnregisterCallback() {
		@Override
		public void onUnregistered(String registrationId) {
			Log.d(TAG, "unregistered " + registrationId);
		}
	};
}
