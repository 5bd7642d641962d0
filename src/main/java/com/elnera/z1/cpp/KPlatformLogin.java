/*
 * Sends login and logout results from Java to native game code. Each Runable wrapper queues a call
 * to its native method on the Cocos2d-x GL thread through queueEvent, so the native side always
 * runs on the rendering thread, whatever thread the caller uses.
 */
package com.elnera.z1.cpp;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class KPlatformLogin {
	
	private static String TAG = "KPlatformLogin";
	public static native void LoginCallback(int nPlatType, String pUserName, String pSessionId);
	public static native void SDKLoginOut(int nPlatType, String pUserName, String pSessionId);

	/**
	 * The final parameters are captured by the Runnable. The native call runs later, after this
	 * method has returned.
	 */
	public static void LoginCallbackRunable(final int nPlatType, final String pUserName, final String pSessionId) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "LoginCallback");
				LoginCallback(nPlatType, pUserName, pSessionId);
			}
		});
	}

	public static void SDKLoginOutRunable(final int nPlatType, final String pUserName, final String pSessionId) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "SDKLoginOut");
				SDKLoginOut(nPlatType, pUserName, pSessionId);
			}
		});
	}
}
