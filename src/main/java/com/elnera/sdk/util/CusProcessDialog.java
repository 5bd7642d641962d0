package com.elnera.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/** A progress dialog with a message. */
public class CusProcessDialog extends ProgressDialog {
	public CusProcessDialog(Context context, String message, boolean cancelable) {
		super(context);
		setMessage(message);
		setCancelable(cancelable);
	}
}
