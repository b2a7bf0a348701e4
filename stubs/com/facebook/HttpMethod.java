// Stand-in for the Facebook SDK's HttpMethod: only the method that ShareOnFacebook sends.
package com.facebook;

public enum HttpMethod {
	POST
}
