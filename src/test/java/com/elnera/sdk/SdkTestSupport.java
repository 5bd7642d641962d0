package com.elnera.sdk;

import static com.elnera.TestLoop.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnera.z1.uc.R;

import org.robolectric.Robolectric;

import accountserver.AccountServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/** The SDK's caller (a game activity), the account server stand-in and the way into the login dialog. */
public class SdkTestSupport {
	/**
	 * One server serves the whole JVM and keeps its accounts between tests, so tests create new
	 * account names instead of resetting it.
	 */
	private static AccountServer server;

	/** The account server on the address of the SDK's settings, started once. */
	public static synchronized AccountServer server() throws Exception {
		// Created only once because the server binds the settings' fixed port, and a second
		// HttpServer on that port would fail to bind.
		if (server == null) {
			Properties settings = new Properties();
			// This is a relative path, so tests must run with the module root as the working
			// directory.
			settings.load(new InputStreamReader(new FileInputStream("src/main/assets/elnera_sdk.properties"), "UTF-8"));
			server = new AccountServer(settings);
		}
		return server;
	}

	public static class Game extends Activity implements ElneraSDKInterface {
		public String userName;
		public int logins;
		public boolean backToGame;
		public boolean loggedOut;

		@Override
		public void backToGame() {
			backToGame = true;
		}

		@Override
		public void loginSuccess(String name, String token) {
			userName = name;
			logins++;
		}

		@Override
		public void loginOut() {
			loggedOut = true;
		}
	}

	/** A game activity that has set the SDK up. */
	public static Game game() throws Exception {
		server();
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		ElneraSDK.init(game);
		return game;
	}

	/** The activity that the given one starts next. */
	public static Intent awaitStarted(final Activity from) throws Exception {
		// The start can come after SDK work on another thread, so poll for it.
		// getNextStartedActivity then consumes it, and the next call sees the following start.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** doLogin on a first run: init, then the login dialog opens. */
	public static LoginDialogDefault openLoginDialog(Game game) throws Exception {
		LoginDialogDefault.doLogin(game, false, game);
		// The dialog is built from the intent the game started, so it gets whatever extras doLogin
		// put there.
		return Robolectric.buildActivity(LoginDialogDefault.class, awaitStarted(game)).setup().get();
	}

	/** Logs in with an account and password through the login dialog. */
	public static LoginDialogDefault login(Game game, String name, String password) throws Exception {
		LoginDialogDefault dialog = openLoginDialog(game);
		((EditText) dialog.findViewById(R.id.defaultAccount)).setText(name);
		((EditText) dialog.findViewById(R.id.defaultPassword)).setText(password);
		dialog.findViewById(R.id.defaultLogin).performClick();
		return dialog;
	}
}
