/*
 * Holds one logged-in user for the whole process in static fields: DoNetRequest.loggedIn sets the
 * name, phone and email, AccessTokenKeeper sets the token, and ElneraSDK.loginOut blanks the
 * strings and nulls the token.
 */
package com.elnera.sdk.entity;

/** The logged-in user. */
public class Users {
	private static String login_userName;
	private static String login_tocken;
	private static String phone;
	private static String email;

	public static String getLogin_userName() {
		return login_userName;
	}

	public static void setLogin_userName(String userName) {
		login_userName = userName;
	}

	public static String getLogin_tocken() {
		return login_tocken;
	}

	public static void setLogin_tocken(String token) {
		login_tocken = token;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setPhone(String phoneNumber) {
		phone = phoneNumber;
	}

	public static String getEmail() {
		return email;
	}

	public static void setEmail(String mail) {
		email = mail;
	}
}
