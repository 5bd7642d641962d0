// Stand-in for the WeChat SDK: the WeChat app's answer, carried in a Bundle.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	static final String KEY_ERR_CODE = "wx_err_code";

	public interface ErrCode {
		int ERR_OK = 0;
		/**
		 * The WeChat SDK's own value is -2.
		 */
		int ERR_USER_CANCEL = -1;
	}

	public int errCode;

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_ERR_CODE, errCode);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERR_CODE);
	}

	/** Whether the bundle carries an answer. */
	public static boolean isResp(Bundle bundle) {
		return bundle != null && bundle.containsKey(KEY_ERR_CODE);
	}
}
