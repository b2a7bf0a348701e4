// Stand-in for the Facebook SDK's exception for a sign-in that the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
}
