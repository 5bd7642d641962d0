package com.elnera.sdk;

/** A request to the account server that failed before an answer came. */
public class ZQException extends Exception {
	/**
	 * Only wraps the cause. Answers that have an HTTP status arrive through onComplete instead.
	 */
	public ZQException(Throwable cause) {
		super(cause);
	}
}
