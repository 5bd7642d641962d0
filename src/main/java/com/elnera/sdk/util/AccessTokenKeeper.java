package com.elnera.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnera.sdk.entity.Users;

/** Keeps the init state (in preferences, so init runs once) and the session's token (in Users). */
public class AccessTokenKeeper {
	private final SharedPreferences mPrefs;

	public AccessTokenKeeper(Context context) {
		mPrefs = context.getSharedPreferences("elnera_init", Context.MODE_PRIVATE);
	}

	public boolean getInitState() {
		return mPrefs.getBoolean("state", false);
	}

	public void keepInitData(String data) {
		// state and data are written in one commit, so state is true only when data is kept.
		mPrefs.edit().putBoolean("state", true).putString("data", data).commit();
	}

	/**
	 * The token lives only in Users, not in preferences, so it ends with the process.
	 */
	public void keepAccessToken(String token) {
		Users.setLogin_tocken(token);
	}

	public void cleanAccessToken() {
		Users.setLogin_tocken(null);
	}
}
