/*
 * Tests start AppActivity under Robolectric, make the PlatformManager calls the native game makes,
 * and read what comes back from three places. The first is the "nativegame.received" system
 * property, which holds the message sent to the native side. The second is ShadowLog entries under
 * fixed tags, and the third is the state of the UC SDK and push classes. Each test gets a newly
 * set-up activity and a cleared property, and tearDown destroys the activity unless the test
 * already did.
 */
package com.elnera.z1.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import static com.elnera.TestLoop.await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import uc.gamesdk.UCGameSdk;

/** The game program's jobs, driven as the native game drives them: PlatformManager's Android_* calls. */
@RunWith(RobolectricTestRunner.class)
public class GameProgramTest {
	private ActivityController<AppActivity> controller;
	private AppActivity activity;
	private PlatformManager platform;

	@Before
	public void launch() {
		// Cleared first so a message left from an earlier test cannot satisfy nativeReceived.
		System.clearProperty("nativegame.received");
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		platform = (PlatformManager) PlatformManager.getInstance();
	}

	@After
	public void tearDown() {
		// teardownUnregistersPushAndReceiver destroys the activity itself, and destroying it twice
		// is avoided.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	static String nativeReceived() throws Exception {
		// Messages to the native side arrive asynchronously, so this polls until the property is
		// set.
		await(() -> System.getProperty("nativegame.received") != null);
		return System.getProperty("nativegame.received");
	}

	/**
	 * True if any log entry under the tag contains the text as a substring.
	 */
	static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) return true;
		}
		return false;
	}

	@Test
	public void startRegistersPushOnTheUcChannel() {
		assertFalse(activity.isFinishing());
		assertNotNull(platform);
		assertEquals(PlatformType.PLATFORM_UC, platform.getPlatformType());
		assertEquals("AppPlatform6", PushAgent.getInstance(activity).getMessageChannel());
		assertTrue(logged("MobClickCppHelper", "analytics init"));
		assertFalse(UmengRegistrar.getRegistrationId(activity).isEmpty());
	}

	@Test
	public void pushRegistrationReachesTheGameAsTheDeviceToken() {
		String id = UmengRegistrar.getRegistrationId(activity);
		// The registration id shows up first as the receiver's broadcast text, then as the device
		// token.
		assertTrue(logged("AppActivity", "CALLBACK_RECEIVER_ACTION_str " + id));
		assertTrue(logged("AppActivity", "device_token " + id));
	}

	@Test
	public void ucLoginReachesTheNativeGame() throws Exception {
		platform.Android_Login();
		UCGameSdk sdk = UCGameSdk.defaultSdk();
		// The message carries the channel number 6, then the SDK's account id and session id,
		// separated by spaces.
		assertEquals("LoginCallback 6 " + sdk.getAccountId() + " " + sdk.getSid(), nativeReceived());
	}

	@Test
	public void ucLogoutReachesTheNativeGame() throws Exception {
		platform.Android_Login();
		String login = nativeReceived();
		// Cleared between login and logout, so the wait below sees the logout message rather than
		// the login one.
		System.clearProperty("nativegame.received");
		platform.Android_LoginOut();
		// The logout message carries the same fields as the login message under a different first
		// word, and the SDK's session id is then null.
		assertEquals(login.replace("LoginCallback", "SDKLoginOut"), nativeReceived());
		assertNull(UCGameSdk.defaultSdk().getSid());
	}

	@Test
	public void unpaidOrderIsReportedAndGrantsNothing() throws Exception {
		platform.Android_Login();
		nativeReceived();
		System.clearProperty("nativegame.received");
		platform.Android_OrderBuy("order-7", 60, "gem");
		assertTrue(logged("UCManager", "pay " + UCGameSdk.UNPAID + " order order-7 not paid"));
		// The absence of a message can't be awaited, so a short sleep gives a late message time to
		// arrive before the check.
		Thread.sleep(100);
		assertNull(System.getProperty("nativegame.received"));
	}

	@Test
	public void roleDataGoesToTheSdk() {
		platform.Android_submitExtendData("r1", "Hero", 12, 3, "S3");
		assertEquals("r1,Hero,12,3,S3", UCGameSdk.defaultSdk().getRoleData());
	}

	@Test
	public void backKeyExitsThroughTheSdkOnceAPress() {
		// A full press, down then up, must exit once: one "exit" log entry, not one per event.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
		assertEquals(1, ShadowLog.getLogsForTag("UCManager").stream()
				.filter(item -> item.msg.startsWith("exit")).count());
	}

	@Test
	public void heldBackKeyRepeatDoesNotExit() {
		// The last constructor argument is the repeat count; 1 marks a held key, whose key-up must
		// not exit.
		KeyEvent repeat = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 1);
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, repeat);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void volumeKeysChangeMusicVolume() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5 leaves room both above and below. The volume is read back in case the
		// stream clamps it: 5 goes up to 6, then back down to 5.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void localNotificationIsShownThenCancelled() {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		platform.addLocalNotificationAndroid(0, "Energy is full", 60);
		// The notification is posted through the main looper, so it is idled before the manager is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(manager).getNotification(1000);
		assertEquals("Energy is full", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Z1", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		platform.cancelAllLocalNotificationsAndroid();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(manager).getNotification(1000));
	}

	@Test
	public void aliasIsAddedToPush() throws Exception {
		platform.Android_addAlias("player42", PlatformType.PLATFORM_UC);
		// The alias is added asynchronously and is looked up under type "6".
		await(() -> "player42".equals(PushAgent.getInstance(activity).getAlias("6")));
	}

	@Test
	public void teardownUnregistersPushAndReceiver() {
		controller.pause().stop().destroy();
		// Idling lets the unregistration that teardown posts run before the log and the receiver
		// list are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("AppActivityExit", "unregistered"));
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
	}
}
