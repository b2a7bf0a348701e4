// Stand-in for the Facebook SDK's Response: the answer that the Request stand-in reports.
package com.facebook;

public class Response {

	/**
	 * The SDK reports a FacebookRequestError here rather than an Exception.
	 */
	private final Exception mError;

	Response(Exception error) {
		mError = error;
	}

	/**
	 * Null when the request succeeded.
	 */
	public Exception getError() {
		return mError;
	}
}
