// Stand-in for the Cocos2d-x engine's activity: it keeps the context the game code asks for and
// loads the native game (here the stand-in built from stubs/native/cocos2dcpp.c). No renderer.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		System.loadLibrary("cocos2dcpp");
	}
}
