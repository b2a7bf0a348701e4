// Stand-in for the Facebook SDK's SessionState: only the states that ShareOnFacebook reads.
package com.facebook;

public enum SessionState {
	/**
	 * The SDK also defines CREATED, OPENING and CLOSED.
	 */
	OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED
}
