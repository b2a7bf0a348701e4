// Stand-in for the Facebook SDK's Response: the answer that the Request stand-in reports.
package com.facebook;

public class Response {

	/**
	 * The stand-in reaches no server, so no request fails.
	 */
	public Exception getError() {
		return null;
	}
}
