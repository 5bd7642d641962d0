// Stand-in for the analytics SDK's Cocos2d-x helper: it only notes that analytics was started.
package com.umeng.mobclickcpp;

import android.content.Context;
import android.util.Log;

public class MobClickCppHelper {
	public static void init(Context context) {
		Log.d("MobClickCppHelper", "analytics init");
	}
}
