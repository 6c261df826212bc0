/*
 * Checks how an easy survival level picks item types from a weighted table whose usable range
 * grows with play time. The level's Random is replaced by one that records the bound it is asked
 * for and returns the index set by drawn. Each call therefore maps a chosen index to the type it
 * selects and shows how far the range has grown.
 */
package com.quabefen.drawpong.status.level;

import static org.junit.Assert.assertEquals;

import com.quabefen.drawpong.GameRobot;
import com.quabefen.drawpong.status.GameItemType;

import java.util.Random;

import org.junit.Test;

public class SurvivalLevelTest extends GameRobot {
	private int mDraw;
	private int mBound;

	private GameItemType drawn(SurvivalLevel level, int draw) {
		mDraw = draw;
		return level.objectTypeToAdd();
	}

	@Test
	public void weightedTableFavoursTheCommonTypesWhileTheRangeRampsUp() {
		start();
		SurvivalLevel level = (SurvivalLevel) activity.getGameStatus().prepareSurvivalGame(activity.mScene, SurvivalLevel.LEVEL_EASY);
		level.mRandom = new Random() {
			@Override
			public int nextInt(int bound) {
				mBound = bound;
				return mDraw;
			}
		};
		level.startNewGame(activity.getGameStatus());
		assertEquals(GameItemType.GIVE_PAINT_BALL, drawn(level, 0));
		// At the start only the first 50 entries can be drawn: indexes 0 to 47 give
		// GIVE_PAINT_BALL and 48 gives REFILL_PAINT_BALL.
		assertEquals(50, mBound);
		assertEquals(GameItemType.GIVE_PAINT_BALL, drawn(level, 47));
		assertEquals(GameItemType.REFILL_PAINT_BALL, drawn(level, 48));
		level.shouldAddObject(6000);
		assertEquals(GameItemType.SLOW_BALL, drawn(level, 78));
		// 50 + (100 - 50) × 6000 / 24000 = 62.5, taken as 62.
		assertEquals("6000 of 24000 ms into the ramp", 62, mBound);
		level.shouldAddObject(18000);
		assertEquals(GameItemType.PLAY_BALL, drawn(level, 88));
		assertEquals(GameItemType.FAST_BALL, drawn(level, 99));
		// The two calls add up to 24000 ms, the whole ramp, so all 100 entries are in range.
		assertEquals(100, mBound);
	}
}
