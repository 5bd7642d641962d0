package com.elnera.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/** A progress dialog with a message. */
public class CusProcessDialog extends ProgressDialog {
	public CusProcessDialog(Context context, String message, boolean cancelable) {
		super(context);
		setMessage(message);
		setCancelable(cancelable);
	}

	/** Closes on the activity's UI thread and says that the request got no answer. */
	public void dismissOnFailure(final Activity activity) {
		// Posted to the UI thread, so it can be called from a request's thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismiss();
				// The same message DoNetRequest shows when the server cannot be reached.
				Toast.makeText(activity, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
			}
		});
	}
}
