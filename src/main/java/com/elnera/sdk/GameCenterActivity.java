/*
 * Shows an account server page, chosen by pageType, in a WebView, and returns to the game through
 * the back control after telling the listener. startMe stores the listener and page type in static
 * fields before it starts the activity, and onCreate reads them, so the activity must be started
 * through startMe.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnera.sdk.net.HttpUtil;

/** The game centre: a page from the account server, and a way back to the game. */
public class GameCenterActivity extends Activity {
	private static ElneraSDKInterface listener;
	private static int pageType;

	/** pageType picks the account server's page; the user centre's "more" passes (null, 6). */
	public static void startMe(Context context, String title, int type, ElneraSDKInterface callBack) {
		listener = callBack;
		pageType = type;
		context.startActivity(new Intent(context, GameCenterActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// sStatus 1 or 2 fixes the orientation; any other value, such as init's default 0, leaves
		// it to the system.
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(MResource.getIdByName(this, "layout", "gamecenter_activity"));

		WebView webView = (WebView) findViewById(MResource.getIdByName(this, "id", "gamewebview"));
		// A WebViewClient keeps followed links inside this WebView instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(HttpUtil.elneRa_GameCenter(pageType));

		findViewById(MResource.getIdByName(this, "id", "gamecenterback")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.backToGame();
						finish();
					}
				});
	}
}
