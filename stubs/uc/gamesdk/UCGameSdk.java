// Stand-in for the UC platform SDK (sign-in and billing), with only the calls UCManager makes.
// Sign-in makes an account on first use and a fresh session id each time; sign-out ends the
// session; pay always answers UNPAID (no billing here); exit always answers "confirm"; role data
// is kept as it was given.
package uc.gamesdk;

import android.app.Activity;

import java.util.Random;
import java.util.UUID;

public class UCGameSdk {
	public static final int OK = 0;
	public static final int FAILED = -1;
	public static final int UNPAID = -2;

	/** Told the outcome of a call: OK, FAILED or UNPAID, with a message or the answer. */
	public interface Listener {
		void onResult(int code, String data);
	}

	private static final UCGameSdk sInstance = new UCGameSdk();
	private String mAccountId;
	private String mSid;
	private String mRoleData;

	public static UCGameSdk defaultSdk() {
		return sInstance;
	}

	public synchronized void login(Activity activity, Listener listener) {
		if (mAccountId == null) {
			mAccountId = "uc" + (100000000 + new Random().nextInt(900000000));
		}
		mSid = UUID.randomUUID().toString();
		listener.onResult(OK, mSid);
	}

	public synchronized void logout(Listener listener) {
		if (mSid == null) {
			listener.onResult(FAILED, "not logged in");
			return;
		}
		mSid = null;
		listener.onResult(OK, "logged out");
	}

	public synchronized void pay(Activity activity, String orderId, int amount, String callbackInfo,
			Listener listener) {
		if (mSid == null) {
			listener.onResult(FAILED, "not logged in");
			return;
		}
		listener.onResult(UNPAID, "order " + orderId + " not paid");
	}

	public void exit(Activity activity, Listener listener) {
		listener.onResult(OK, "confirm");
	}

	public synchronized void submitRoleData(String roleId, String roleName, int roleLevel, int zoneId,
			String zoneName) {
		mRoleData = roleId + "," + roleName + "," + roleLevel + "," + zoneId + "," + zoneName;
	}

	public synchronized String getAccountId() {
		return mAccountId;
	}

	public synchronized String getSid() {
		return mSid;
	}

	/** The role data last submitted, as "roleId,roleName,roleLevel,zoneId,zoneName". */
	public synchronized String getRoleData() {
		return mRoleData;
	}
}
