package com.elnera.z1.uc;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elnera.z1.cpp.KPlatformLogin;
import com.elnera.z1.cpp.PlatformType;

import uc.gamesdk.UCGameSdk;

/**
 * The UC platform's side of PlatformManager: sign-in, sign-out, orders, exit and role data go to
 * the UC SDK, and sign-in results go back to the native game through KPlatformLogin.
 */
public class UCManager {
	private static final String TAG = "UCManager";
	private final Context mContext;

	/**
	 * context must be an Activity, because login, pay and exit cast it.
	 */
	public UCManager(Context context) {
		mContext = context;
	}

	public void UCGameLogin() {
		UCGameSdk.defaultSdk().login((Activity) mContext, new UCGameSdk.Listener() {
			@Override
			public void onResult(int code, String data) {
				Log.d(TAG, "login " + code);
				// Only OK reaches the native game. Other codes are just logged, and the game is
				// not told.
				if (code == UCGameSdk.OK) {
					KPlatformLogin.LoginCallbackRunable(PlatformType.PLATFORM_UC,
							UCGameSdk.defaultSdk().getAccountId(), UCGameSdk.defaultSdk().getSid());
				}
			}
		});
	}

	public void UCGameLogOut() {
		// Read before logout is called, so the callback reports the account that was signed in.
		final String account = UCGameSdk.defaultSdk().getAccountId();
		final String sid = UCGameSdk.defaultSdk().getSid();
		UCGameSdk.defaultSdk().logout(new UCGameSdk.Listener() {
			@Override
			public void onResult(int code, String data) {
				Log.d(TAG, "logout " + code + " " + data);
				if (code == UCGameSdk.OK) {
					KPlatformLogin.SDKLoginOutRunable(PlatformType.PLATFORM_UC, account, sid);
				}
			}
		});
	}

	/** Nothing is granted here: the game's server grants an order once the platform reports it paid. */
	public void UCGameOrderBuy(String order, int num, String param) {
		UCGameSdk.defaultSdk().pay((Activity) mContext, order, num, param, new UCGameSdk.Listener() {
			@Override
			public void onResult(int code, String data) {
				// The result is only logged here.
				Log.d(TAG, "pay " + code + " " + data);
			}
		});
	}

	public void UCGameExit() {
		UCGameSdk.defaultSdk().exit((Activity) mContext, new UCGameSdk.Listener() {
			@Override
			public void onResult(int code, String data) {
				Log.d(TAG, "exit " + data);
				// Only a confirmed exit finishes the activity; otherwise the game keeps running.
				if (code == UCGameSdk.OK) {
					((Activity) mContext).finish();
				}
			}
		});
	}

	public void UCGameSubmitExtendData(String roleId, String roleName, int roleLv, int serverId,
			String serverName) {
		// Passed straight to the UC SDK without checks.
		UCGameSdk.defaultSdk().submitRoleData(roleId, roleName, roleLv, serverId, serverName);
	}
}
