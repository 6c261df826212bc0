// Stand-in for the Facebook Android SDK: an error of the log-in dialog.
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
