// Stand-in for the push SDK: told the registration id once the device is registered.
package com.umeng.message;

public interface RegisterCallback {
	void onRegistered(String registrationId);
}
