/*
 * Sends login requests to the account server and, on a 200 answer, keeps the session and the login
 * for later use. Callers pass a URL from HttpUtil, and the answer arrives on HttpUtil's request
 * thread, so each outcome moves to the UI thread, where the progress dialog is dismissed. On a
 * 200, loggedIn fills Users and writes four preference files before it closes the login dialog and
 * calls loginSuccess.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/** Login requests to the account server and what a successful login keeps. */
public class DoNetRequest {
	/** LoginDialogDefault.thirdType of the SDK's own accounts. */
	static final String OWN_ACCOUNT = "001";
	/**
	 * thirdType of WeChat logins; any value other than OWN_ACCOUNT writes autoLoginInfo's
	 * thirdLogin as true.
	 */
	static final String WECHAT_ACCOUNT = "002";

	/** Logs the kept account in while the auto-login dialog shows. */
	public static void autoLogin(Context context, Activity activity, String name, String password,
			Dialog dialog, ElneraSDKInterface listener) {
		// context builds the URL from the gameId and advert kept in preferences, while activity
		// receives the callbacks.
		login(activity, HttpUtil.elneRa_Login(context, name, password), password, OWN_ACCOUNT, dialog,
				listener);
	}

	/**
	 * Sends a login request; dialog shows until the answer. password is null for a visitor, whose
	 * account and password the server makes.
	 */
	static void login(final Activity activity, String url, final String password,
			final String thirdType, final Dialog dialog, final ElneraSDKInterface listener) {
		HttpUtil.elneRa_DoGet(url, new RequestListener() {
			@Override
			public void onComplete(final int status, final String response) {
				// The listener runs on HttpUtil's request thread, so the dialog and toasts are
				// handled on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// Any other status, including other 2xx codes, is a failure: the server's
						// "msg" is shown, or the fixed fallback text when the body is not JSON.
						if (status == 200) {
							loggedIn(activity, response, password, thirdType, listener);
						} else {
							Toast.makeText(activity, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
						}
					}
				});
			}

			@Override
			public void onIOException(IOException e) {
				// A body that could not be read is shown as the same network failure.
				onError(new ZQException(e));
			}

			@Override
			public void onError(ZQException e) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(activity, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	private static void loggedIn(Activity activity, String response, String password,
			String thirdType, ElneraSDKInterface listener) {
		try {
			JSONObject user = new JSONObject(response);
			String name = user.getString("name");
			// Visitor case: the password comes from the answer and is also kept, encrypted, under
			// visitorLogin.
			if (password == null) {
				password = user.getString("password");
				activity.getSharedPreferences("visitorLogin", Context.MODE_PRIVATE).edit()
						.putString("name", name)
						.putString("password", ZQSDK_3DesKey.DES3_encrypt(password)).commit();
			}
			Users.setLogin_userName(name);
			Users.setPhone(user.optString("phone"));
			Users.setEmail(user.optString("email"));
			new AccessTokenKeeper(activity).keepAccessToken(user.getString("token"));
			LoginDialogDefault.thirdType = thirdType;
			// Encrypted once and reused for all three files; the empty password that WeChat logins
			// pass is kept as "".
			String keptPassword = ZQSDK_3DesKey.DES3_encrypt(password);
			activity.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE).edit()
					.putBoolean("state", true)
					.putBoolean("thirdLogin", !OWN_ACCOUNT.equals(thirdType))
					.putString("name", name)
					.putString("password", keptPassword).commit();
			activity.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit()
					.putString(name, keptPassword).commit();
			// clear() runs before the puts, so lastLoginInfo holds only this login's two keys.
			activity.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE).edit().clear()
					.putString("name", name)
					.putString("password", keptPassword).commit();
		} catch (JSONException e) {
			// A missing "name" or "token", or a missing "password" for a visitor, lands here: the
			// dialog stays open and the game is not told.
			Toast.makeText(activity, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
			return;
		}
		// Reached only when every key parsed; the listener gets the token that AccessTokenKeeper
		// just kept.
		LoginDialogDefault.closeLoginDialog();
		listener.loginSuccess(Users.getLogin_userName(), Users.getLogin_tocken());
	}
}
