package com.quabefen.drawpong.status.level;

import com.quabefen.drawpong.game.GameScene;

/**
 * Survival levels by difficulty. A level is made once per activity and reused by every scene, so
 * the high score the game just set is the one the game-over screen reads.
 */
public class LevelFactory {
	private static final Level[] sLevels = new Level[SurvivalLevel.LEVEL_DEV + 1];

	public static synchronized Level getLevel(GameScene scene, int levelType) {
		Level level = sLevels[levelType];
		if (level == null || level.mContext != scene.mGameActivity) {
			level = new SurvivalLevel(scene.mGameActivity, levelType);
			sLevels[levelType] = level;
		}
		level.updateScene(scene);
		return level;
	}
}
