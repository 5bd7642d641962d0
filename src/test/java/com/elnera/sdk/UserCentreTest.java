/*
 * Tests drive the SDK's user centre screens under Robolectric against the one account server that
 * SdkTestSupport starts for the whole run. Each test gets a session in the static Users fields,
 * either through loggedIn with a numbered account of its own or through the login dialog's visitor
 * button. It then calls a screen's static startMe and catches the launched activity with open.
 * Checks cover the views, the toasts, Users and the account the server holds. startMe, or the
 * click that starts the next screen, must come before open, because open waits for the caller's
 * next started activity.
 */
package com.elnera.sdk;

import static com.elnera.TestLoop.await;
import static com.elnera.sdk.SdkTestSupport.awaitStarted;
import static com.elnera.sdk.SdkTestSupport.game;
import static com.elnera.sdk.SdkTestSupport.login;
import static com.elnera.sdk.SdkTestSupport.openLoginDialog;
import static com.elnera.sdk.SdkTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnera.sdk.SdkTestSupport.Game;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.util.ZQSDK_3DesKey;
import com.elnera.z1.uc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/** The user centre and the screens it opens, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
	/**
	 * Static, so every loggedIn call in the run gets a new name on the shared server, whose
	 * addAccount would otherwise overwrite an account made by an earlier test.
	 */
	private static int accounts;

	/** A game with a freshly logged-in account of its own. */
	private static Game loggedIn(String password) throws Exception {
		// The pre-increment makes the first name "user1", then "user2", and so on.
		String name = "user" + (++accounts);
		server().addAccount(name, password);
		Game game = game();
		login(game, name, password);
		// Each call makes a new Game whose counter starts at 0, and login answers asynchronously,
		// so waiting for exactly one loginSuccess ensures Users holds this account's session
		// before any screen opens.
		await(() -> game.logins == 1);
		return game;
	}

	/**
	 * Checks the started intent's class first, so a click that opens the wrong screen fails here
	 * rather than later on a missing view.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		Intent intent = awaitStarted(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		// setup() stops at a resumed, visible activity, so window focus is delivered separately
		// for screens that act on it.
		controller.windowFocusChanged(true);
		return controller.get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int id(Activity screen, String name) {
		return MResource.getIdByName(screen, "id", name);
	}

	/**
	 * This and click look views up by resource name through id, for views the tests refer to by
	 * string rather than by an R constant.
	 */
	private static void setText(Activity screen, String id, String text) {
		((TextView) screen.findViewById(id(screen, id))).setText(text);
	}

	private static void click(Activity screen, String id) {
		screen.findViewById(id(screen, id)).performClick();
	}

	/**
	 * Only for toasts that follow a server answer; the checks the screens make before sending are
	 * asserted at once with getTextOfLatestToast. It compares only the latest toast, so an older
	 * matching toast counts only while nothing newer has been shown.
	 */
	private static void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void userCentreShowsTheAccountAndOpensItsScreens() throws Exception {
		Game game = loggedIn("secret_1");
		PersonalActivity.startMe(game, game, 1);
		PersonalActivity personal = open(game, PersonalActivity.class);
		assertEquals(Users.getLogin_userName(), text(personal, R.id.account));
		// A new account on this server has an empty phone and email, so both rows show the
		// not-bound label.
		assertEquals("未绑定", text(personal, R.id.bindphonetext));
		assertEquals("未绑定", text(personal, R.id.bindmailboxtext));
		// The third startMe argument picks the layout: 1 here leaves "more" visible, while 2 in
		// the visitor test gives GONE.
		assertEquals(View.VISIBLE, personal.findViewById(R.id.more).getVisibility());
		personal.findViewById(R.id.bindPhoneNum).performClick();
		// These screens are started by the centre, not the game, so open watches personal.
		open(personal, BindPhoneActivity.class);
		personal.findViewById(R.id.bindEmail).performClick();
		open(personal, BindEmailActivity.class);
		personal.findViewById(R.id.modifyPassword).performClick();
		open(personal, ModifyPwdActivity.class);
	}

	@Test
	public void visitorIsMarkedAndTheCentreWithoutGameCentreHidesMore() throws Exception {
		Game game = game();
		openLoginDialog(game).findViewById(R.id.defaultVisitor).performClick();
		await(() -> game.logins == 1);
		PersonalActivity.startMe(game, game, 2);
		PersonalActivity personal = open(game, PersonalActivity.class);
		// A visitor's name gets the visitor suffix appended in the account row.
		assertEquals(Users.getLogin_userName() + "(游客身份)", text(personal, R.id.account));
		assertEquals(View.GONE, personal.findViewById(R.id.more).getVisibility());
		personal.findViewById(R.id.modifyPassword).performClick();
		// For a visitor the password button only shows a toast and starts nothing, so the toast is
		// checked at once.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您的帐号是游客"));
	}

	@Test
	public void bindPhoneUpgradesTheVisitor() throws Exception {
		Game game = game();
		// an earlier bind on this device marked its visitor as kept on the SD card
		game.getSharedPreferences("lastLoginInfo", 0).edit().putBoolean("mark", false).commit();
		openLoginDialog(game).findViewById(R.id.defaultVisitor).performClick();
		await(() -> game.logins == 1);
		// Kept before binding, because the checks below look the account up by this name on the
		// server and in the SD card file.
		String visitor = Users.getLogin_userName();
		BindPhoneActivity.startMe(game, game, 1);
		BindPhoneActivity bind = open(game, BindPhoneActivity.class);
		assertEquals(visitor, text(bind, id(bind, "useraccount")));
		setText(bind, "bindnum", "13812345678");
		click(bind, "phone_yzm_button");
		awaitToast("发送成功");
		// The server makes and stores the code while it answers the send request. It is read only
		// after the send-success toast, because before that there is nothing stored for the
		// number.
		setText(bind, "phone_yzm_text", server().phoneCode("13812345678"));
		click(bind, "bindPhone_submit");
		awaitToast("绑定成功");
		assertEquals("13812345678", Users.getPhone());
		assertEquals("13812345678", server().phone(visitor));
		assertTrue(bind.isFinishing());
		// After the bind, the visitor login kept in "visitorLogin" is cleared.
		assertEquals("", game.getSharedPreferences("visitorLogin", 0).getString("name", ""));
		Properties kept = new Properties();
		kept.load(new FileInputStream(SDCardUtil.accountFile()));
		// The SD card account file keeps the visitor's password 3DES-encrypted under its name. It
		// must decrypt to the random password the server gave the visitor at login.
		assertEquals(server().password(visitor), ZQSDK_3DesKey.DES3_Decrypt(kept.getProperty(visitor)));
	}

	@Test
	public void bindPhoneChecksWhatIsTyped() throws Exception {
		Game game = loggedIn("secret_1");
		BindPhoneActivity.startMe(game, game, 2);
		BindPhoneActivity bind = open(game, BindPhoneActivity.class);
		click(bind, "phone_yzm_button");
		// The number and code checks run before any request, so their toasts are there right after
		// the click.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		setText(bind, "bindnum", "2381234567");
		click(bind, "phone_yzm_button");
		// "2381234567" is rejected, while the 11-digit "13812345678" below passes.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		setText(bind, "bindnum", "13812345678");
		click(bind, "bindPhone_submit");
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		setText(bind, "phone_yzm_text", "000000");
		click(bind, "bindPhone_submit");
		// No code was requested for this number, so the server's stored code is null, the
		// comparison fails and it answers 400.
		awaitToast("验证码错误");
		Users.setLogin_userName(null);
		click(bind, "phone_yzm_button");
		// With no user name in Users, the send button stops at the login check.
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindEmail() throws Exception {
		Game game = loggedIn("secret_1");
		BindEmailActivity.startMe(game, game, 1);
		BindEmailActivity bind = open(game, BindEmailActivity.class);
		setText(bind, "bindmail", "not-an-address");
		click(bind, "mail_submit");
		// An address without "@" is rejected locally, and only the valid one below reaches the
		// server.
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		setText(bind, "bindmail", "player@example.com");
		click(bind, "mail_submit");
		awaitToast("绑定成功");
		assertEquals("player@example.com", Users.getEmail());
		assertEquals("player@example.com", server().email(Users.getLogin_userName()));
		assertTrue(bind.isFinishing());
	}

	@Test
	public void bindRequestsThatGetNoAnswerCloseTheirDialogAndSaySo() throws Exception {
		Game game = loggedIn("secret_1");
		BindPhoneActivity.startMe(game, game, 1);
		BindPhoneActivity bindPhone = open(game, BindPhoneActivity.class);
		BindEmailActivity.startMe(game, game, 1);
		BindEmailActivity bindEmail = open(game, BindEmailActivity.class);
		// Port 0 gets a free port from the system, and closing the socket at once leaves nothing
		// listening there, so the SDK's requests are refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		HttpUtil.setServer("http://127.0.0.1:" + socket.getLocalPort());
		setText(bindPhone, "bindnum", "13812345678");
		click(bindPhone, "phone_yzm_button");
		awaitToast("网络异常，请检查网络后重试");
		// The progress dialog shown while waiting must be dismissed when the request fails.
		assertFalse(bindPhone.cusProcessDialog_getYzm.isShowing());
		// awaitToast reads only the latest toast, which already shows the network error, so
		// without the reset the second wait would pass before the email request fails.
		ShadowToast.reset();
		setText(bindEmail, "bindmail", "player@example.com");
		click(bindEmail, "mail_submit");
		awaitToast("网络异常，请检查网络后重试");
		assertFalse(bindEmail.cusProcessDialog.isShowing());
	}

	@Test
	public void screensRebuiltWithoutTheirCallerOpenAndGoBack() throws Exception {
		// Only the session this leaves in Users is needed; the game itself is not used.
		loggedIn("secret_1");
		// A LinkedHashMap, so the screens are tried in the order they are listed.
		Map<Class<? extends Activity>, String> backs = new LinkedHashMap<>();
		backs.put(ModifyPwdActivity.class, "mopw_gamecenterback");
		backs.put(BindPhoneActivity.class, "phone_gamecenterback");
		backs.put(BindEmailActivity.class, "mail_gamecenterback");
		for (Map.Entry<Class<? extends Activity>, String> back : backs.entrySet()) {
			// as after the system ended the process: what startMe kept is gone
			for (String kept : new String[] {"mContext", "listener"}) {
				Field field = back.getKey().getDeclaredField(kept);
				field.setAccessible(true);
				// Field.set with a null target works only on static fields, so both names must be
				// static fields of each screen.
				field.set(null, null);
			}
			// No intent and no startMe, as when the system rebuilds the screen.
			Activity screen = Robolectric.buildActivity(back.getKey()).setup().get();
			click(screen, back.getValue());
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void changePasswordKeepsTheNewOneForTheNextAutoLogin() throws Exception {
		Game game = loggedIn("secret_1");
		String name = Users.getLogin_userName();
		// After login, the password is kept 3DES-encrypted in "passwordFile" under the account
		// name; this is what auto-login sends.
		assertEquals("secret_1", ZQSDK_3DesKey.DES3_Decrypt(
				game.getSharedPreferences("passwordFile", 0).getString(name, "")));
		ModifyPwdActivity.startMe(game, game, 1);
		ModifyPwdActivity modify = open(game, ModifyPwdActivity.class);
		setText(modify, "oldPwd", "secret_1");
		setText(modify, "newPwd", "secret_2");
		click(modify, "modify_pwd_submit");
		awaitToast("修改成功");
		assertEquals("secret_2", server().password(name));
		assertTrue(modify.isFinishing());
		LoginDialogDefault.doLogin(game, false, game);
		// The server's login compares passwords. If the kept password were still secret_1, it
		// would answer 401, logins would stay at 1 and this wait would time out.
		await(() -> game.logins == 2);
	}

	@Test
	public void changePasswordErrors() throws Exception {
		Game game = loggedIn("secret_1");
		ModifyPwdActivity.startMe(game, game, 2);
		ModifyPwdActivity modify = open(game, ModifyPwdActivity.class);
		click(modify, "modify_pwd_submit");
		// The screen checks the old password first, then the new one, then the new one's format,
		// one toast per click.
		assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
		setText(modify, "oldPwd", "secret_1");
		click(modify, "modify_pwd_submit");
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		setText(modify, "newPwd", "short");
		click(modify, "modify_pwd_submit");
		// "short" has 5 characters, under the 6-character minimum.
		assertEquals("密码由6-32位字母,数字,下划线组成", ShadowToast.getTextOfLatestToast());
		setText(modify, "oldPwd", "wrong_old");
		setText(modify, "newPwd", "secret_2");
		click(modify, "modify_pwd_submit");
		// Passes the local checks, so the server compares the old password and answers 416.
		awaitToast("旧密码错误");
		Users.setLogin_tocken("stale-token");
		setText(modify, "oldPwd", "secret_1");
		// newPwd still holds secret_2 from above, so only the old password and the token change
		// for this attempt.
		click(modify, "modify_pwd_submit");
		// The server knows no "stale-token", so it answers 417.
		awaitToast("登录已失效，请退出重新登陆");
		assertNull(Users.getLogin_tocken());
		// The failed attempts leave the server's password unchanged.
		assertEquals("secret_1", server().password(Users.getLogin_userName()));
	}

	@Test
	public void gameCentreShowsTheServersPageAndGoesBack() throws Exception {
		Game game = loggedIn("secret_1");
		PersonalActivity.startMe(game, game, 1);
		PersonalActivity personal = open(game, PersonalActivity.class);
		// The centre finishes itself and the game centre is started from the game, so open watches
		// game.
		personal.findViewById(R.id.more).performClick();
		assertTrue(personal.isFinishing());
		GameCenterActivity centre = open(game, GameCenterActivity.class);
		assertEquals("http://127.0.0.1:18765/gamecenter?type=6",
				shadowOf((android.webkit.WebView) centre.findViewById(R.id.gamewebview)).getLastLoadedUrl());
		centre.findViewById(R.id.gamecenterback).performClick();
		// Its back button reports to the game through the backToGame callback before finishing.
		assertTrue(game.backToGame);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void logOutEndsTheSessionAndTheNextLoginShowsTheDialog() throws Exception {
		Game game = loggedIn("secret_1");
		PersonalActivity.startMe(game, game, 1);
		PersonalActivity personal = open(game, PersonalActivity.class);
		personal.findViewById(R.id.logOut).performClick();
		assertTrue(game.loggedOut);
		assertTrue(personal.isFinishing());
		assertNull(Users.getLogin_tocken());
		assertNull(LoginDialogDefault.thirdType);
		// After logout, auto-login does not run: the dialog opens and logins stays at 1.
		LoginDialogDefault.doLogin(game, false, game);
		assertEquals(LoginDialogDefault.class.getName(), awaitStarted(game).getComponent().getClassName());
		assertEquals(1, game.logins);
	}
}
