/*
 * Builds the login form and turns each of its three buttons into a login through
 * DoNetRequest.login. Account login sends the typed password, and visitor login sends null so that
 * the server-made password is kept. WeChat login first sends an authorisation request, and
 * WXEntryActivity later calls wxDoLogin with the code. All paths share the static game activity
 * and callback, which setValues must set before a button is pressed.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnera.open.wxapi.WeChatConstants;
import com.elnera.sdk.net.HttpUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** The login form: account and password, visitor, and WeChat login. */
public class LoginDialogDefaultFrament extends Fragment {
	/** The game activity that asked for the login, and its callback. */
	private static Activity sGame;
	/**
	 * Static, so that wxDoLogin can reach them without an instance.
	 */
	private static ElneraSDKInterface sListener;

	public void setValues(Activity activity, ElneraSDKInterface listener) {
		sGame = activity;
		sListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();
		View view = inflater.inflate(MResource.getIdByName(context, "layout", "login_dialog_default_fragment"),
				container, false);
		final EditText account = (EditText) view.findViewById(MResource.getIdByName(context, "id", "defaultAccount"));
		final EditText password = (EditText) view.findViewById(MResource.getIdByName(context, "id", "defaultPassword"));
		view.findViewById(MResource.getIdByName(context, "id", "defaultLogin")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String pwd = password.getText().toString();
						login(HttpUtil.elneRa_Login(sGame, account.getText().toString(), pwd), pwd,
								DoNetRequest.OWN_ACCOUNT);
					}
				});
		view.findViewById(MResource.getIdByName(context, "id", "defaultVisitor")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null password marks the visitor case in DoNetRequest.loggedIn.
						login(HttpUtil.elneRa_VisitorLogin(sGame), null, DoNetRequest.OWN_ACCOUNT);
					}
				});
		view.findViewById(MResource.getIdByName(context, "id", "defaultWXLogin")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new WeChatConstants(context);
						SendAuth.Req req = new SendAuth.Req();
						req.scope = WeChatConstants.SCOPE;
						req.state = WeChatConstants.STATE;
						WXAPIFactory.createWXAPI(context, WeChatConstants.APP_ID, false).sendReq(req);
					}
				});
		return view;
	}

	/** Logs in with the code that WeChat's authorisation gave (WXEntryActivity). */
	public static void wxDoLogin(String code) {
		// "" rather than null, so the answer is not treated as a visitor's; thirdType "002" makes
		// thirdLogin true.
		login(HttpUtil.elneRa_WXLogin(sGame, code), "", DoNetRequest.WECHAT_ACCOUNT);
	}

	private static void login(String url, String password, String thirdType) {
		// Shown here and dismissed by DoNetRequest.login on each of its outcomes.
		LoginDialogDefault.cusProcessDialogLogin.show();
		DoNetRequest.login(sGame, url, password, thirdType, LoginDialogDefault.cusProcessDialogLogin, sListener);
	}
}
