package com.quabefen.drawpong.game;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.level.Level;

/**
 * A level that adds the given items at once: the first just under the falling ball, the others in
 * a row low on the left.
 */
class ScriptedLevel extends Level {
	private final GameItemType[] mTypes;
	private int mNext;
	int mValue;

	ScriptedLevel(DrawPongActivity activity, GameItemType... types) {
		super(activity, 0);
		mTypes = types;
		mGravityY = 6;
	}

	@Override
	public boolean shouldAddObject(long ms) {
		return mNext < mTypes.length;
	}

	@Override
	public GameItemType objectTypeToAdd() {
		return mTypes[mNext];
	}

	@Override
	public float getNextBallPositionX() {
		return mNext == 0 ? 222 : 60 * mNext;
	}

	@Override
	public float getNextBallPositionY() {
		return mNext == 0 ? 300 : 600;
	}

	@Override
	public int getNextBallValue() {
		return mValue;
	}

	@Override
	public void itemWasAdded() {
		mNext++;
	}
}
