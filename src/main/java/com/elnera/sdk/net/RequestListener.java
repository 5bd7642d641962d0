package com.elnera.sdk.net;

import com.elnera.sdk.ZQException;

import java.io.IOException;

/** Told the answer of a request to the account server, off the UI thread. */
public interface RequestListener {
	/** The server answered with this HTTP status and body. */
	void onComplete(int status, String response);

	/** The answer's body could not be read. */
	void onIOException(IOException e);

	/** The server could not be reached. */
	void onError(ZQException e);
}
