package com.elnera.sdk.util;

import android.content.Context;

import com.elnera.debug.ZqDebug;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/** Reads a properties file from the app's assets; a missing file gives no properties. */
public class PropertiesUtil {
	public static Properties getProperties(Context context, String file) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(file);
			// A UTF-8 reader, because Properties.load on a stream reads ISO-8859-1 and would
			// garble non-Latin values.
			properties.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			// A missing or unreadable file is only logged, and the empty properties are returned.
			ZqDebug.debug("PropertiesUtil", file + ": " + e);
		}
		return properties;
	}
}
