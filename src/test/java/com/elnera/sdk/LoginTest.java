/*
 * Drives the SDK login flows in Robolectric against the account server from SdkTestSupport, with
 * Game passed as both the activity and the callback. Each test checks what a flow leaves in Users,
 * preferences, toasts and started activities. Answers arrive on other threads, so results are
 * awaited with TestLoop.await, which runs the main looper in the meantime. The last tests check
 * the password cipher, the input checks and error message parsing directly.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import com.elnera.open.wxapi.WXEntryActivity;
import com.elnera.sdk.SdkTestSupport.Game;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;
import com.elnera.z1.uc.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Collections;

/** Set-up, the login dialog, visitor, auto-login and WeChat login against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Mode 0 is MODE_PRIVATE, the mode the SDK writes with.
	 */
	private static SharedPreferences prefs(Game game, String name) {
		return game.getSharedPreferences(name, 0);
	}

	@Test
	public void firstLoginInitialisesThenOpensTheLoginDialog() throws Exception {
		Game game = game();
		// Counted before the login, so events already recorded do not count; exactly one more
		// Activation is expected.
		int activations = Collections.frequency(server().events(), "Activation");
		LoginDialogDefault.doLogin(game, false, game);
		assertEquals(LoginDialogDefault.class.getName(), awaitStarted(game).getComponent().getClassName());
		// True only once elneRa_AnalyticalInitData has accepted the init answer as JSON.
		assertTrue(new AccessTokenKeeper(game).getInitState());
		// getGameId reads initPlantform, so this checks that the init kept the game id there.
		assertEquals("1001", ElneraSDK.getGameId(game));
		// Activation is reported by a separate request, so the test waits for it.
		await(() -> Collections.frequency(server().events(), "Activation") == activations + 1);
		LoginDialogDefault.doLogin(game, true, game);
		// Checked without waiting: with the init state kept, the dialog is started during doLogin
		// itself.
		assertEquals(LoginDialogDefault.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void initRefusedByTheServerShowsInitFailure() throws Exception {
		Game game = game();
		// A game id that the server refuses, so the init fails.
		ElneraSDK.iGameId = "9999";
		LoginDialogDefault.doLogin(game, false, game);
		await(() -> "登陆初始化失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new AccessTokenKeeper(game).getInitState());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void unreachableServerShowsNetworkError() throws Exception {
		Game game = game();
		// Binding port 0 takes a free port, and closing it leaves nothing listening there, so the
		// connection fails and the onError path shows the network toast.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		HttpUtil.setServer("http://127.0.0.1:" + closedPort);
		LoginDialogDefault.doLogin(game, false, game);
		await(() -> "网络异常，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void accountLoginKeepsTheUserAndClosesTheDialog() throws Exception {
		server().addAccount("alice", "secret_1");
		Game game = game();
		LoginDialogDefault dialog = login(game, "alice", "secret_1");
		await(() -> game.logins == 1);
		assertEquals("alice", game.userName);
		assertEquals("alice", Users.getLogin_userName());
		assertNotNull(Users.getLogin_tocken());
		assertEquals(DoNetRequest.OWN_ACCOUNT, LoginDialogDefault.thirdType);
		// Finishing means closeLoginDialog ran after the preferences were written.
		assertTrue(dialog.isFinishing());
		SharedPreferences auto = prefs(game, "autoLoginInfo");
		assertTrue(auto.getBoolean("state", false));
		// The default is true, so false here means it was written as false for OWN_ACCOUNT.
		assertFalse(auto.getBoolean("thirdLogin", true));
		assertEquals("alice", auto.getString("name", ""));
		// Kept encrypted; decrypting it gives the typed password back.
		assertEquals("secret_1", ZQSDK_3DesKey.DES3_Decrypt(auto.getString("password", "")));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		server().addAccount("bob", "secret_1");
		Game game = game();
		LoginDialogDefault dialog = login(game, "bob", "wrong_1");
		// The server's "msg" reaches the toast through getHttpErrorMsg; loginSuccess is not called
		// and the dialog stays open.
		await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, game.logins);
		assertFalse(dialog.isFinishing());
	}

	@Test
	public void visitorLoginGetsAServerMadeAccount() throws Exception {
		Game game = game();
		openLoginDialog(game).findViewById(R.id.defaultVisitor).performClick();
		await(() -> game.logins == 1);
		String name = Users.getLogin_userName();
		// The visitor name is made by the server; it is passed as the message so a mismatch shows
		// the name.
		assertTrue(name, name.matches("zqw[0-9]{9}"));
		SharedPreferences visitor = prefs(game, "visitorLogin");
		assertEquals(name, visitor.getString("name", ""));
		// The kept visitor password must decrypt to the one the server made.
		assertEquals(server().password(name), ZQSDK_3DesKey.DES3_Decrypt(visitor.getString("password", "")));
	}

	@Test
	public void keptAccountLogsInByItselfAndCanSwitch() throws Exception {
		server().addAccount("carol", "secret_1");
		Game game = game();
		login(game, "carol", "secret_1");
		await(() -> game.logins == 1);
		// After a login, autoLoginInfo's state is true, so doLogin shows the auto-login dialog
		// instead of the form.
		LoginDialogDefault.doLogin(game, false, game);
		Dialog auto = ShadowDialog.getLatestDialog();
		assertTrue(auto.isShowing());
		assertEquals("carol", ((TextView) auto.findViewById(R.id.currentAccount)).getText().toString());
		// The auto-login request brings a second loginSuccess, and its dialog is dismissed.
		await(() -> game.logins == 2);
		assertFalse(auto.isShowing());
		// Switching away from the auto-login dialog opens the login form.
		auto.findViewById(R.id.switchAccount).performClick();
		assertEquals(LoginDialogDefault.class.getName(), awaitStarted(game).getComponent().getClassName());
	}

	@Test
	public void loginDialogStateGoesThroughAParcelAndTheRebuiltDialogStillReports() throws Exception {
		server().addAccount("erin", "secret_1");
		Game game = game();
		LoginDialogDefault.doLogin(game, false, game);
		Intent intent = awaitStarted(game);
		Bundle state = new Bundle();
		// The saved state goes through a real Parcel, so any Parcelable in it is rebuilt by its
		// CREATOR rather than passed by reference.
		Robolectric.buildActivity(LoginDialogDefault.class, intent).setup().saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(LoginDialogDefault.class.getClassLoader());
		LoginDialogDefault dialog = Robolectric.buildActivity(LoginDialogDefault.class, intent).setup(restored).get();
		((TextView) dialog.findViewById(R.id.defaultAccount)).setText("erin");
		((TextView) dialog.findViewById(R.id.defaultPassword)).setText("secret_1");
		dialog.findViewById(R.id.defaultLogin).performClick();
		// The rebuilt dialog must still reach the game's callback.
		await(() -> game.logins == 1);
	}

	/**
	 * Builds the intent that WXEntryActivity receives from WeChat, with the answer written into
	 * its extras by toBundle.
	 */
	private static Intent weChatAnswer(int errCode, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		return new Intent().putExtras(bundle);
	}

	@Test
	public void weChatLoginSendsTheRequestAndLogsInWithTheCode() throws Exception {
		Game game = game();
		LoginDialogDefault dialog = openLoginDialog(game);
		dialog.findViewById(R.id.defaultWXLogin).performClick();
		// The last request recorded in WXAPIFactory.sentRequests is the one the button sent.
		SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
		assertEquals("snsapi_userinfo", req.scope);
		assertEquals("z1uc_login", req.state);
		// An OK answer with code "c0de" makes the entry activity finish and log in with that code.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
				weChatAnswer(BaseResp.ErrCode.ERR_OK, "c0de")).setup().get();
		assertTrue(entry.isFinishing());
		await(() -> game.logins == 1);
		// The server names WeChat users "wx_" followed by the code.
		assertEquals("wx_c0de", game.userName);
		assertEquals(DoNetRequest.WECHAT_ACCOUNT, LoginDialogDefault.thirdType);
		// thirdType "002" is not OWN_ACCOUNT, so thirdLogin is true.
		assertTrue(prefs(game, "autoLoginInfo").getBoolean("thirdLogin", false));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void weChatCancelShowsAuthorisationCancelled() throws Exception {
		Game game = game();
		openLoginDialog(game);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
				weChatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null)).setup().get();
		// A cancel shows this toast and finishes without a login.
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		assertEquals(0, game.logins);
	}

	@Test
	public void passwordStoreRoundTripsAndKeepsEmptyEmpty() {
		String stored = ZQSDK_3DesKey.DES3_encrypt("pass_word9");
		// The stored text must not contain the plain password.
		assertFalse(stored.contains("pass_word9"));
		assertEquals("pass_word9", ZQSDK_3DesKey.DES3_Decrypt(stored));
		// Empty input gives "" in both directions, and text that is not valid cipher output also
		// gives "".
		assertEquals("", ZQSDK_3DesKey.DES3_encrypt(""));
		assertEquals("", ZQSDK_3DesKey.DES3_Decrypt(""));
		assertEquals("", ZQSDK_3DesKey.DES3_Decrypt("not-3des"));
	}

	@Test
	public void registerChecks() {
		assertTrue(RegisterCheck.isMobileNO("13812345678"));
		// 12812345678 fails because its second digit is outside 3 to 9, and 1381234567 has only 10
		// digits.
		assertFalse(RegisterCheck.isMobileNO("12812345678"));
		assertFalse(RegisterCheck.isMobileNO("1381234567"));
		assertTrue(RegisterCheck.isEmail("a.b@example.com"));
		// A domain needs at least one dot, and an address needs an @.
		assertFalse(RegisterCheck.isEmail("a.b@example"));
		assertFalse(RegisterCheck.isEmail("ab.example.com"));
		assertTrue(RegisterCheck.isPwdUseful("abc_123"));
		// Six characters is the minimum (a2345 has five), 34 characters is over the 32 limit, and
		// a space is not a word character.
		assertTrue(RegisterCheck.isPwdUseful("a23456"));
		assertFalse(RegisterCheck.isPwdUseful("a2345"));
		assertFalse(RegisterCheck.isPwdUseful("a234567890123456789012345678901234"));
		assertFalse(RegisterCheck.isPwdUseful("abc 123"));
	}

	@Test
	public void httpErrorMessageComesFromTheAnswer() {
		// A JSON answer gives its msg; an HTML body is not JSON, so it gives the fallback text.
		assertEquals("旧密码错误", HttpUtil.getHttpErrorMsg("{\"msg\":\"旧密码错误\"}"));
		assertEquals("请求失败，请稍后重试", HttpUtil.getHttpErrorMsg("<html>502</html>"));
	}
}
