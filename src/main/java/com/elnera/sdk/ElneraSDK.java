package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.PropertiesUtil;

import java.io.IOException;
import java.util.Properties;

/** The SDK's settings and session, set up by the game before LoginDialogDefault.doLogin. */
public class ElneraSDK {
	private static final String TAG = "ElneraSDK";
	/** Orientation of the SDK's screens: 1 portrait, 2 landscape. */
	public static int sStatus;
	public static String uAdvert;
	public static String iGameId;
	private static String sAppKey;

	/** Reads the SDK's settings from assets/elnera_sdk.properties. */
	public static void init(Context context) {
		// A missing file gives empty properties: the ids stay null, the orientation is 0 and the
		// server is null. url() then throws NullPointerException.
		Properties settings = PropertiesUtil.getProperties(context, "elnera_sdk.properties");
		iGameId = settings.getProperty("gameId");
		sAppKey = settings.getProperty("appKey");
		uAdvert = settings.getProperty("advert");
		// Absent gives 0, which leaves each screen's orientation to the system. A value that is
		// not a number throws NumberFormatException.
		sStatus = Integer.parseInt(settings.getProperty("screenOrientation", "0"));
		HttpUtil.setServer(settings.getProperty("server"));
	}

	/** The advert channel kept by the login init. */
	public static String getAdvertInfo(Context context) {
		// Read from the "initPlantform" preferences, not the properties. It is "" until the login
		// init has kept them.
		return context.getSharedPreferences("initPlantform", Context.MODE_PRIVATE).getString("advert", "");
	}

	/** The game id kept by the login init. */
	public static String getGameId(Context context) {
		return context.getSharedPreferences("initPlantform", Context.MODE_PRIVATE).getString("gameId", "");
	}

	public static String getAppKey() {
		return sAppKey;
	}

	/** Reports an advert event, such as "Activation", to the account server. */
	public static void adverManager(Context context, final String event) {
		// Fire and forget: any HTTP status is only logged, and nothing is retried.
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_Advert(context, event), new RequestListener() {
			@Override
			public void onComplete(int status, String response) {
				ZqDebug.debug(TAG, event + " reported: " + status);
			}

			@Override
			public void onIOException(IOException e) {
				ZqDebug.debug(TAG, event + " not reported: " + e);
			}

			@Override
			public void onError(ZQException e) {
				ZqDebug.debug(TAG, event + " not reported: " + e);
			}
		});
	}

	/** Ends the session, so the next doLogin opens the login dialog, and tells the game. */
	public static void loginOut(Activity activity, ElneraSDKInterface listener) {
		// "" rather than null: the user centre still reads the name while it closes.
		Users.setLogin_userName("");
		Users.setPhone("");
		Users.setEmail("");
		new AccessTokenKeeper(activity).cleanAccessToken();
		LoginDialogDefault.thirdType = null;
		// Only the state flag turns false; the kept name and password stay.
		activity.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE).edit()
				.putBoolean("state", false).commit();
		// Told last, after the session is already empty.
		listener.loginOut();
	}
}
