package com.quabefen.drawpong.status.level.story;

import com.quabefen.drawpong.status.GameItemType;

import java.util.Comparator;

/**
 * An item of an adventure's level file: it appears once the scroll reaches its x.
 */
public class GameItemInfo {
	public static final Comparator<GameItemInfo> APPEARANCE_ORDER = new Comparator<GameItemInfo>() {
		@Override
		public int compare(GameItemInfo a, GameItemInfo b) {
			return Float.compare(a.mX, b.mX);
		}
	};

	public GameItemType mType;
	public float mX;
	public float mY;
	public int mValue;

	public GameItemInfo(GameItemType type, float x, float y, int value) {
		mType = type;
		mX = x;
		mY = y;
		mValue = value;
	}

	public boolean shouldDisplay(float currentX) {
		return currentX >= mX;
	}
}
