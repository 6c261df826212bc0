// Stand-in for Google Analytics: events go to the log and a short in-memory list (no network).
package com.google.android.apps.analytics;

import java.util.ArrayList;
import java.util.List;

import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final int MAX_EVENTS = 100;
	private static GoogleAnalyticsTracker sInstance;

	private final List<String> mEvents = new ArrayList<String>();

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAnalyticsTracker();
		}
		return sInstance;
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		String event = category + "/" + action + "/" + label + "/" + value;
		Log.d("GoogleAnalyticsTracker", event);
		if (mEvents.size() == MAX_EVENTS) {
			mEvents.remove(0);
		}
		mEvents.add(event);
	}

	/** The last events, oldest first, as "category/action/label/value". */
	public synchronized List<String> getEvents() {
		return new ArrayList<String>(mEvents);
	}
}
