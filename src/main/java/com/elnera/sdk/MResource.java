package com.elnera.sdk;

import android.content.Context;

/** Finds the app's resources by name, so the SDK does not depend on the app's R. */
public class MResource {
	public static int getIdByName(Context context, String className, String name) {
		// Returns 0 when the app's package has no resource of that type and name.
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
