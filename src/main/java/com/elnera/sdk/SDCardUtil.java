package com.elnera.sdk;

import android.os.Environment;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Keeps visitor accounts on external storage, so they outlive the app's preferences. */
public class SDCardUtil {
	/** The file the accounts are added to, a line "name=password" each (password as 3DES). */
	public static File accountFile() {
		return new File(Environment.getExternalStorageDirectory(), "elnera/accounts.properties");
	}

	/**
	 * Each call appends, so an account written twice gets two lines. Failures are only logged, and
	 * the caller is not told.
	 */
	public static void writeFile(String name, String password) {
		File file = accountFile();
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file, true);
			// NO_WRAP Base64 has no line break, so each account stays on one line.
			out.write((name + "=" + ZQSDK_3DesKey.DES3_encrypt(password) + "\n").getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			ZqDebug.debug("SDCardUtil", "visitor account not kept: " + e);
		}
	}
}
