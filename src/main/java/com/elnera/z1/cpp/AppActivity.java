/*
 * Hosts the Cocos2d-x game and connects it to the platform and push services. onCreate builds the
 * PlatformManager, starts the analytics helper and Umeng push, tags push messages with the
 * platform type, and registers a receiver for push callbacks. Back key presses go to
 * PlatformManager.exitGame. Volume keys change the music stream. onDestroy undoes the setup: it
 * notifies the manager, disables push and unregisters the receiver, so every onCreate registration
 * has a matching release.
 */
package com.elnera.z1.cpp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.mobclickcpp.MobClickCppHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	private static String TAG = "AppActivity";
	/**
	 * Static, so each onCreate replaces it; the key handlers dereference it and therefore rely on
	 * onCreate having run first.
	 */
	private static PlatformManager mPMgr;

	public AlertDialog m_AlertDialog;
	private PushAgent mPushAgent;
	private CallbackReceiver callbackReceiver;

	private AudioManager mAudioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPMgr = new PlatformManager(getContext(), AppActivity.class);

		MobClickCppHelper.init(this);
		Context context = getContext();
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(AppActivityExit.mRegisterCallback);

		// The manager has just been built with its default type, PLATFORM_UC (6), so the channel
		// tag here is "AppPlatform6".
		mPushAgent.setMessageChannel("AppPlatform" + mPMgr.getPlatformType());

		callbackReceiver = new CallbackReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter
				.addAction("callback_receiver_action");
		// The receiver instance is kept in a field because onDestroy must unregister this same
		// object.
		registerReceiver(callbackReceiver, mIntentFilter);
	}

	/**
	 * 接收友盟推送信息的回调
	 */
	class CallbackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The payload is read under the same key string that is used as the action name.
			final String extra = intent
					.getStringExtra("callback_receiver_action");
			if (intent.getAction().equals(
					"callback_receiver_action")) {
				// The work is posted to mHandler, so logging and reading the registration id
				// happen on the handler's thread, not inside onReceive.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "CALLBACK_RECEIVER_ACTION_str " + extra);
						String device_token = UmengRegistrar.getRegistrationId(AppActivity.this);
						Log.d(TAG, "device_token " + device_token);
					}
				});
			}
		}
	}

	/**
	 * This initializer runs when the activity is constructed on the main thread, so the Handler
	 * posts to the main looper.
	 */
	private Handler mHandler = new Handler();

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, " onKeyUp " + keyCode + " " + event.getKeyCode() + " " 
			+ event.getRepeatCount());
		// A repeat count of 0 limits this to the first event of a press, so holding Back does not
		// trigger repeated exits.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			mPMgr.exitGame();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// FLAG_SHOW_UI shows the system volume panel. Returning true stops Cocos2dx from also
			// handling the key.
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		} else {
			// Any other key is left to the Cocos2dx base handling.
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is intercepted here, before the key reaches the views, and is consumed for both
		// down and up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) { // once a press: the release is consumed too
				mPMgr.exitGame();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so getIntent returns it. The notification intent uses SINGLE_TOP,
		// so tapping it arrives here instead of creating a new activity.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mPMgr.OnDestroy();
		if (mPushAgent != null) {
			mPushAgent.disable(AppActivityExit.mUnregisterCallback);
		}

		unregisterReceiver(callbackReceiver);
	}
}
