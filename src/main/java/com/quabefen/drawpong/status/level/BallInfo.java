package com.quabefen.drawpong.status.level;

import com.quabefen.drawpong.status.GameItemType;

import java.util.Comparator;

/**
 * One entry of a survival level's weighted table: an item type and its percentage.
 */
public class BallInfo {
	/**
	 * Highest percentage first, so the reduced early range of SurvivalLevel.objectTypeToAdd
	 * reaches the most common types.
	 */
	public static final Comparator<BallInfo> PERCENTAGE_ORDER = new Comparator<BallInfo>() {
		@Override
		public int compare(BallInfo a, BallInfo b) {
			return b.mPercent - a.mPercent;
		}
	};

	public GameItemType mtype;
	public int mPercent;

	public BallInfo(GameItemType type, int percent) {
		mtype = type;
		mPercent = percent;
	}
}
