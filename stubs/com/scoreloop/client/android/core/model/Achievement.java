// Stand-in for the Scoreloop core model: an achievement and its award.
package com.scoreloop.client.android.core.model;

public class Achievement {
	private final Award mAward;

	public Achievement(String awardIdentifier) {
		mAward = new Award(awardIdentifier);
	}

	public Award getAward() {
		return mAward;
	}
}
