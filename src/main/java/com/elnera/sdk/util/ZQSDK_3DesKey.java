/*
 * Encrypts and decrypts password strings with Triple DES in ECB mode under one fixed key, carried
 * as single-line Base64 text. Both directions turn null, empty input and any exception into "", so
 * callers cannot tell a failure from an empty value.
 */
package com.elnera.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Triple DES for the passwords kept in preferences (Base64 text); empty or unreadable gives "". */
public class ZQSDK_3DesKey {
	/**
	 * Shared by both directions, so passwords kept under one key cannot be read back under
	 * another.
	 */
	private static final byte[] KEY = "z1uc-account-store-3des!".getBytes();

	private static String crypt(int mode, byte[] input) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DESede"));
		byte[] output = cipher.doFinal(input);
		return mode == Cipher.ENCRYPT_MODE ? Base64.encodeToString(output, Base64.NO_WRAP)
				: new String(output, "UTF-8");
	}

	public static String DES3_encrypt(String plain) {
		try {
			return plain == null || plain.isEmpty() ? "" : crypt(Cipher.ENCRYPT_MODE, plain.getBytes("UTF-8"));
		} catch (Exception e) {
			return "";
		}
	}

	public static String DES3_Decrypt(String encrypted) {
		try {
			return encrypted == null || encrypted.isEmpty() ? ""
					: crypt(Cipher.DECRYPT_MODE, Base64.decode(encrypted, Base64.NO_WRAP));
		} catch (Exception e) {
			return "";
		}
	}
}
