/*
 * Builds, without showing it, a title-less dialog with the given message that the user cannot
 * cancel, so whoever shows it must dismiss it, as DoNetRequest.login does.
 */
package com.elnera.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.elnera.sdk.MResource;

/** The dialog shown while a kept account logs in by itself. */
public class AutoLoginDialog {
	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(MResource.getIdByName(context, "layout", "auto_login_dialog"));
		((TextView) dialog.findViewById(MResource.getIdByName(context, "id", "autoLoginTip"))).setText(msg);
		dialog.setCancelable(false);
		return dialog;
	}
}
