// Stand-in for the WeChat SDK: the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	/** Turns the answer the WeChat app put into the intent into a response for the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Hands the request to the WeChat app. */
	boolean sendReq(BaseReq req);
}
