/*
 * Hosts the SDK login screen as a fragment activity and runs the path that leads to it. doLogin is
 * the entry point: it stores the calling activity and callback in static fields and reads saved
 * credentials from shared preferences. It then either runs network initialization, starts an
 * auto-login request, or launches this activity. onCreate inflates the layout and adds the first
 * fragment into fragment_root. showFragment later swaps fragments through the static
 * FragmentManager captured in onCreate, so it needs onCreate to have run first.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.AutoLoginDialog;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.MyParcelable;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoginDialogDefault extends FragmentActivity {

	/**
	 * Calling activity, set by doLogin; used to start this activity and to post UI work from
	 * network callbacks, so doLogin must run before loginInitNetwork.
	 */
	public static Activity fromWhere;
	private static SharedPreferences spInitPlantform;
	static Handler mUiThreadHandler; // 主UI线程handler
	static CusProcessDialog cusProcessDialogLogin;

	static CusProcessDialog cusProcessDialogNetwork;

	public static ElneraSDKInterface mCallback;
	private static SharedPreferences spAutoLogin;
	private static SharedPreferences splastLoginInfo;
	private FragmentTransaction ft;
	private static FragmentManager fm;
	private static Context context;
	private static AccessTokenKeeper atk;
	private static Dialog autoLoginDialog;
	/**
	 * Starts true and is overwritten in doLogin from the "state" preference, which also defaults
	 * to true.
	 */
	private static boolean autoLoginState = true;
	private static String mUserName;
	private static String mPassword;
	private static String threeDesmPassword;
	private static boolean thirdLogin;
	public static String thirdType = null;

	private static SharedPreferences sp;

	@Override
	protected void onSaveInstanceState(android.os.Bundle outState) {
		// Wraps the callback in a one-item MyParcelable list under the key "game", so onCreate can
		// put mCallback back when the activity is recreated.
		MyParcelable game = new MyParcelable();
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(mCallback);
		game.setList(list);

		outState.putParcelable("game", game);

		super.onSaveInstanceState(outState);
	};

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A value of 1 forces portrait and 2 forces landscape; any other value leaves the
		// orientation unchanged.
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		if (savedInstanceState != null) {
			MyParcelable game = savedInstanceState.getParcelable("game");
			if (game != null) {
				ArrayList<Object> list = game.getList();
				// Scans the whole restored list; if several items implement ElneraSDKInterface,
				// the last one wins.
				for (int i = 0; i < list.size(); i++) {
					Object item = list.get(i);
					if (item instanceof ElneraSDKInterface) {
						LoginDialogDefault.mCallback = (ElneraSDKInterface) item;
					}
				}
			}
		}

		LayoutInflater mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(MResource.getIdByName(this, "layout",
				"login_dialog_default"), null);

		this.setContentView(view);

		// Kept in a static field so showFragment can resolve ids and closeLoginDialog can finish
		// this instance.
		context = this;
		fm = getSupportFragmentManager();

		LoginDialogDefaultFrament defaultFragment = new LoginDialogDefaultFrament();
		// Passes the statics set by doLogin, or the callback restored above, to the first
		// fragment.
		defaultFragment.setValues(fromWhere, mCallback);
		ft = fm.beginTransaction();
		ft.add(
				MResource.getIdByName(this, "id", "fragment_root"),
				defaultFragment, "defaultFragment");
		ft.commit();

	}

	/**
	 * 监听Back键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key press so the user cannot leave the login screen with it; other
		// keys still go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch unhandled by this activity.
		return false;
	}

	/**
	 * Hides every added fragment, then adds newInstance under showTag if no fragment has that tag,
	 * or shows the existing one. For example, with "register" not yet added, all fragments are
	 * hidden and newInstance is added. When the tagged fragment already exists, newInstance is
	 * ignored. If it is already visible, the method returns before commit, so the queued hides
	 * never apply.
	 */
	public static void showFragment(String showTag, Fragment newInstance) {
		/** 管理Fragment */
		android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
		List<Fragment> fragments = fm.getFragments();

		Fragment showFragment = fm.findFragmentByTag(showTag);

		for (int i = 0; i < fragments.size(); i++) {

			Fragment hideFragment = fragments.get(i);

			if (hideFragment != null && hideFragment.isAdded()) {

				ft.hide(hideFragment);

			}

		}

		if (showFragment == null) {
			// 若没有添加过此Fragment，添加一个Fragment
			ft.add(MResource.getIdByName(context, "id", "fragment_root"),
					newInstance, showTag);

		} else {

			if (showFragment.isVisible()) {
				return;
			}

			ft.show(showFragment);
		}

		ft.commit();
	}

	/**
	 * 执行登陆
	 * 
	 * @param context
	 */
	public static void doLogin(Context context, Boolean ifIgnoreAtoLogin,
			ElneraSDKInterface listener) {

		// The context must be an Activity, or this cast throws.
		fromWhere = (Activity) context;
		mCallback = listener;
		atk = new AccessTokenKeeper(context);
		cusProcessDialogLogin = new CusProcessDialog(context, "登录中...", false);
		cusProcessDialogNetwork = new CusProcessDialog(context, "登陆初始化...",
				false);
		autoLoginDialog = AutoLoginDialog.createLoadingDialog(context, "自动登录中...");
		sp = context.getSharedPreferences("passwordFile",
				Context.MODE_PRIVATE);

		spAutoLogin = context.getSharedPreferences("autoLoginInfo",
				Context.MODE_PRIVATE);
		autoLoginState = spAutoLogin.getBoolean("state", true);
		thirdLogin = spAutoLogin.getBoolean("thirdLogin", false);
		mUserName = spAutoLogin.getString("name", "");
		// Looks up the encrypted password in "passwordFile" under the user name, falling back to
		// the "password" entry in autoLoginInfo, then 3DES-decrypts it.
		threeDesmPassword = sp.getString(mUserName, spAutoLogin.getString("password", ""));
		mPassword = ZQSDK_3DesKey.DES3_Decrypt(threeDesmPassword);

		// Until initialization has succeeded, the network init path runs instead; on success it
		// opens this activity, and auto-login is skipped on that call.
		if (!atk.getInitState()) {
			/** 执行联网初始化 */
			loginInitNetwork(context);

		} else {

			// Auto-login needs three things: the last login was not third-party, the state flag is
			// on, and the caller did not ask to ignore it. For example, with thirdLogin false,
			// state true, ignore false and name "abc", the dialog shows and the request starts. An
			// empty name opens the login screen instead.
			if ((!thirdLogin) && autoLoginState && !ifIgnoreAtoLogin) {
				if (mUserName != null && !mUserName.equals("")) {
					autoLoginDialog.show();

					TextView currentAccount = (TextView) autoLoginDialog
							.findViewById(MResource.getIdByName(context, "id",
									"currentAccount"));

					TextView accountType = (TextView) autoLoginDialog
							.findViewById(MResource.getIdByName(context, "id",
									"accountType"));
					accountType.setText("当前账号：");
					currentAccount.setText(mUserName);

					LinearLayout switchAccount = (LinearLayout) autoLoginDialog
							.findViewById(MResource.getIdByName(context, "id",
									"switchAccount"));
					switchAccount.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Records the switch request in autoLoginInfo before opening the full
							// login screen and dismissing the auto-login dialog.
							SharedPreferences.Editor edit = spAutoLogin.edit();
							edit.putBoolean("switch", true);
							edit.commit();
							Intent intent = new Intent(fromWhere,
									LoginDialogDefault.class);
							fromWhere.startActivity(intent);
							autoLoginDialog.dismiss();

						}
					});

					DoNetRequest.autoLogin(context, fromWhere, mUserName,
							mPassword, autoLoginDialog, mCallback);
				} else {
					Intent intent = new Intent(fromWhere,
							LoginDialogDefault.class);
					fromWhere.startActivity(intent);
				}

			} else {
				Intent intent = new Intent(fromWhere, LoginDialogDefault.class);
				fromWhere.startActivity(intent);
			}

		}

	}

	/**
	 * 登录初始化
	 * 
	 * @param context
	 */
	public static void loginInitNetwork(final Context context) {

		// The dialog is shown through runOnUiThread so this method may be called from any thread.
		fromWhere.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				cusProcessDialogNetwork.show();
			}
		});

		spInitPlantform = context.getSharedPreferences("initPlantform",
				Context.MODE_PRIVATE);

		Editor edit = spInitPlantform.edit();
		// Each value is committed on its own, writing the advert and game id to initPlantform
		// before the request is sent.
		edit.putString("advert", ElneraSDK.uAdvert).commit();
		edit.putString("gameId", ElneraSDK.iGameId).commit();

		String reqinit = HttpUtil.elneRa_InitNetwork("1.0", "0",
				ElneraSDK.getAdvertInfo(context), ElneraSDK.getGameId(context),
				ElneraSDK.getAppKey(), "0");

		HttpUtil.elneRa_DoGet(reqinit, new RequestListener() {
			@Override
			public void onComplete(final int code, final String response) {
				ZqDebug.debug("==网络初始化回调==", response);

				// Only HTTP 200 counts as success: the response is parsed, the login screen opens
				// and an "Activation" event is reported.
				if (code == 200) {

					fromWhere.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							HttpUtil.elneRa_AnalyticalInitData(response,
									context);
							cusProcessDialogNetwork.dismiss();

							Intent intent = new Intent(fromWhere,
									LoginDialogDefault.class);
							fromWhere.startActivity(intent);
							ElneraSDK.adverManager(context, "Activation");

						}
					});

				} else {
					// Any other status dismisses the progress dialog and shows a toast shifted
					// halfway down the screen.
					fromWhere.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cusProcessDialogNetwork.dismiss();
							Toast toast = Toast.makeText(context, "登陆初始化失败",
									Toast.LENGTH_LONG);
							toast.setMargin(0, 0.5f);

							toast.show();

						}

					});

				}
			}

			@Override
			public void onIOException(IOException e) {
				// I/O failures are wrapped and routed to onError so both get the same handling.
				onError(new ZQException(e));
			}

			@Override
			public void onError(ZQException e) {

				// Posts through the main-looper handler instead of fromWhere.
				getUiThreadHandler().post(new Runnable() {
					@Override
					public void run() {
						cusProcessDialogNetwork.dismiss();
						Toast toast = Toast.makeText(context, "网络异常，请检查网络后重试",
								Toast.LENGTH_LONG);
						toast.setMargin(0, 0.5f);

						toast.show();
					}
				});
			}
		});

	}

	/**
	 * 获取主UI线程Handler
	 */
	public synchronized static Handler getUiThreadHandler() {

		// Created lazily; the synchronized method ensures concurrent callers share one handler.
		if (mUiThreadHandler == null)
			mUiThreadHandler = new Handler(Looper.getMainLooper());
		return mUiThreadHandler;
	}

	public static void closeLoginDialog() {
		// Finishes the most recently created instance; does nothing before any onCreate has run.
		if (context != null) {
			Activity ac = (Activity) context;
			ac.finish();
		}
	}

}
