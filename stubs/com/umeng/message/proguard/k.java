// Stand-in for the push SDK's (obfuscated) exception holder: k.e is what alias calls throw.
package com.umeng.message.proguard;

public class k {
	public static class e extends Exception {
		public e(String message) {
			super(message);
		}
	}
}
