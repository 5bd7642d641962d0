package com.elnera.sdk;

/** What the SDK reports to the game that calls it. */
public interface ElneraSDKInterface {
	/** The user left the SDK's screens for the game. */
	void backToGame();

	/** A user logged in; the token goes with the account server's requests. */
	void loginSuccess(String userName, String token);

	/** The user logged out in the user centre. */
	void loginOut();
}
