// Stand-in for the Scoreloop core model: an award named by its identifier.
package com.scoreloop.client.android.core.model;

public class Award {
	private final String mIdentifier;

	public Award(String identifier) {
		mIdentifier = identifier;
	}

	public String getIdentifier() {
		return mIdentifier;
	}
}
