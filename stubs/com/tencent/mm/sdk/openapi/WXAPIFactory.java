// Stand-in for the WeChat SDK. The WeChat app is not here: sent requests are kept in
// sentRequests (answered true), and its answers arrive as intents that start WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** Requests handed to the WeChat app, newest last. */
	public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent.getExtras();
				if (!BaseResp.isResp(extras)) {
					return false;
				}
				// Always SendAuth.Resp here; the WeChat SDK picks by command type.
				handler.onResp(new SendAuth.Resp(extras));
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				synchronized (sentRequests) {
					sentRequests.add(req);
				}
				return true;
			}
		};
	}
}
