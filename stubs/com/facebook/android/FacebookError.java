// Stand-in for the Facebook Android SDK: an error reported by the server.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
