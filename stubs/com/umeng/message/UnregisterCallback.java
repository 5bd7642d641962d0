// Stand-in for the push SDK: told when the device stops receiving pushes.
package com.umeng.message;

public interface UnregisterCallback {
	void onUnregistered(String registrationId);
}
