package com.elnera.sdk.util;

/** Checks of what the user types. */
public class RegisterCheck {
	/** A mainland mobile number: 11 digits starting 13 to 19. */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1[3-9][0-9]{9}");
	}

	public static boolean isEmail(String email) {
		// matches needs the whole string. The domain needs at least one dot, so "a.b@example"
		// fails.
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 6 to 32 letters, digits or underscores. */
	public static boolean isPwdUseful(String password) {
		return password != null && password.matches("\\w{6,32}");
	}
}
