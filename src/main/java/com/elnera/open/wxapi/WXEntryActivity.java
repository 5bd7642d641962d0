/*
 * Receives results that the WeChat SDK delivers to this app's callback activity, and turns a
 * successful authorization into an SDK login. onCreate loads the WeChat settings, builds the API
 * object with the loaded app id and hands the launching intent to it, which dispatches to onReq or
 * onResp. onResp ends the activity in every branch, after passing on the code or showing a cancel
 * toast.
 */
package com.elnera.open.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elnera.sdk.LoginDialogDefaultFrament;

/**
 * 类描述：微信登录回调<br>
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built only to fill the static WeChatConstants fields; createWXAPI on the next line reads
        // APP_ID from them.
        new WeChatConstants(this);
        api = WXAPIFactory.createWXAPI(this, WeChatConstants.APP_ID, false);
        api.handleIntent(getIntent(), this);
    }


    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onResp");
        Bundle bundle = new Bundle();
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                // Copies the response into a Bundle and rebuilds it as SendAuth.Resp so its
                // authorization code can be passed on.
                resp.toBundle(bundle);
                SendAuth.Resp authResp=new SendAuth.Resp(bundle);
                LoginDialogDefaultFrament.wxDoLogin(authResp.code);
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "授权取消", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                finish();
                break;
        }

    }
}
