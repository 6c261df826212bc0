// Stand-in for Google Analytics: events go to the log (no network).
package com.google.android.apps.analytics;

import android.util.Log;

public class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker sInstance;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAnalyticsTracker();
		}
		return sInstance;
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d("GoogleAnalyticsTracker", category + "/" + action + "/" + label + "/" + value);
	}
}
