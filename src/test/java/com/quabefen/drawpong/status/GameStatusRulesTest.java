/*
 * Exercises GameStatus scoring, paint, extra-life, high-score, game-over and achievement rules
 * directly, without playing. newGame starts the activity only on its first call, then prepares and
 * starts a fresh easy survival level. Tests can therefore call it again midway to begin a second
 * game on the same activity. hit passes an item type to onHitStaticElement as if the ball had
 * struck it.
 */
package com.quabefen.drawpong.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.quabefen.drawpong.GameRobot;
import com.quabefen.drawpong.status.level.SurvivalLevel;

import java.lang.reflect.Field;

import org.junit.Test;

public class GameStatusRulesTest extends GameRobot {
	private GameStatus status;
	private SurvivalLevel level;

	private void newGame() {
		// A later call reuses the running activity and only starts a new game.
		if (activity == null) {
			start();
		}
		status = activity.getGameStatus();
		level = (SurvivalLevel) status.prepareSurvivalGame(activity.mScene, SurvivalLevel.LEVEL_EASY);
		status.startNewGame(level);
	}

	private void hit(GameItemType type) {
		status.onHitStaticElement(type);
	}

	@Test
	public void pointsFollowPaintBallsAndTheDiminishingBounces() {
		newGame();
		hit(GameItemType.PAINT_SECTION);
		assertEquals("1000 paint / 40", 25, status.getPoints());
		hit(GameItemType.PAINT_SECTION);
		// 25 × 0.99 = 24.75 rounds down to 24, so 25 + 24 = 49.
		assertEquals("the second bounce in a row counts 0.99", 49, status.getPoints());
		hit(GameItemType.FAST_BALL);
		// FAST_BALL adds a flat 100 here.
		assertEquals(149, status.getPoints());
		status.onPlayerUsedPaint(500);
		hit(GameItemType.HALF_PAINT_BALL);
		// After 500 paint is used, the half-paint ball adds 125 points and leaves 250 paint.
		assertEquals(274, status.getPoints());
		assertEquals(250, status.mCurrentPaint, 0);
		hit(GameItemType.PAINT_SECTION);
		// With 250 paint a bounce is worth 250 / 40 = 6.25, rounded to 6, at full weight again:
		// 274 + 6 = 280.
		assertEquals("an item hit restarts the bounce count", 280, status.getPoints());
		hit(GameItemType.PLAY_BALL);
		assertEquals(2, status.mNumMovingBalls);
		hit(GameItemType.PAINT_SECTION);
		// The same 6 doubled for two moving balls: 280 + 12 = 292.
		assertEquals("two moving balls count double", 292, status.getPoints());
		hit(GameItemType.REFILL_PAINT_BALL);
		assertEquals(GameStatus.MAX_PAINT, status.mCurrentPaint, 0);
	}

	@Test
	public void paintStaysWithinLimitsAndLowPaintIsToldOncePerCrossing() {
		newGame();
		status.onPlayerUsedPaint(650);
		// Using 650 is not yet low; the next 100 crosses the threshold and raises PaintLow.
		assertNotEquals(GameEvent.PaintLow, status.mLastEvent);
		status.onPlayerUsedPaint(100);
		assertEquals(GameEvent.PaintLow, status.mLastEvent);
		// Overwrites the last event with a marker so that a repeated PaintLow would show.
		status.mLastEvent = GameEvent.HitPaint;
		status.onPlayerUsedPaint(5000);
		// Using more than is left clamps paint at 0 rather than going negative.
		assertEquals(0, status.mCurrentPaint, 0);
		assertEquals("still low: told once", GameEvent.HitPaint, status.mLastEvent);
		hit(GameItemType.REFILL_PAINT_BALL);
		status.onPlayerUsedPaint(1);
		// After a refill, the first use reports PaintNotLow because paint is back above the
		// threshold.
		assertEquals(GameEvent.PaintNotLow, status.mLastEvent);
	}

	@Test
	public void infinitePaintDevSettingHoldsFromTheStart() {
		// The setting is stored before newGame creates the activity, so the application context
		// reaches the preferences.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("dev_pref_infinite_paint", true).commit();
		newGame();
		status.onPlayerUsedPaint(500);
		assertEquals(GameStatus.MAX_PAINT, status.mCurrentPaint, 0);
	}

	@Test
	public void safeGroundComesFromAPaintBallAtFullPaintAndCatchesOnce() {
		newGame();
		status.onPlayerUsedPaint(100);
		hit(GameItemType.GIVE_PAINT_BALL);
		// The first hit comes with 100 paint used, so it grants nothing; the second, now at full
		// paint, grants the safe ground.
		assertFalse("not full before the hit", status.mExtraLife);
		hit(GameItemType.GIVE_PAINT_BALL);
		assertTrue(status.mExtraLife);
		assertEquals(GameEvent.GetSafeGround, status.mLastEvent);
		hit(GameItemType.GIVE_PAINT_BALL);
		// A third hit while the extra life is held counts only as an ordinary item hit.
		assertEquals("one extra life at a time", GameEvent.HitGameItem, status.mLastEvent);
		status.onPlayerHitSafeGround();
		assertFalse(status.mExtraLife);
		assertEquals(GameEvent.LoseSafeGround, status.mLastEvent);
	}

	@Test
	public void highScoreIsNoticedOncePerGameAndOnlyWhenOneWasSet() {
		newGame();
		hit(GameItemType.FAST_BALL);
		assertNotEquals("no notice without a stored high score", GameEvent.GetHighScore, status.mLastEvent);
		// With a best of 120, FAST_BALL's 100 stays below it, the bounce's 25 takes the score to
		// 125 and raises GetHighScore, and the next bounce no longer does.
		level.mHighScore = 120;
		newGame();
		hit(GameItemType.FAST_BALL);
		assertNotEquals(GameEvent.GetHighScore, status.mLastEvent);
		hit(GameItemType.PAINT_SECTION);
		assertEquals(GameEvent.GetHighScore, status.mLastEvent);
		hit(GameItemType.PAINT_SECTION);
		assertEquals(GameEvent.HitPaint, status.mLastEvent);
	}

	@Test
	public void theLastLostBallEndsTheGameAndKeepsTheBestScore() {
		newGame();
		level.mHighScore = 500;
		hit(GameItemType.PLAY_BALL);
		hit(GameItemType.FAST_BALL);
		// The PLAY_BALL hit left two moving balls, so the first loss does not end the game and the
		// second does.
		status.onPlayerLoseOneBall(100, 5);
		assertFalse(status.shouldFinishGame());
		status.onPlayerLoseOneBall(100, 5);
		assertTrue(status.shouldFinishGame());
		assertEquals(100, status.mLastScore);
		assertEquals("a lower score keeps the best", 500, level.mHighScore);
		level.mHighScore = 50;
		newGame();
		// With a best of 50 and a single ball, losing it ends the game and the 100 from FAST_BALL
		// replaces the best.
		hit(GameItemType.FAST_BALL);
		status.onPlayerLoseOneBall(100, 5);
		assertEquals(100, level.mHighScore);
	}

	private Achievement achievement(String codeId) {
		for (Achievement a : status.getAchievementList()) {
			if (a.getCodeId().equals(codeId)) {
				return a;
			}
		}
		throw new AssertionError(codeId);
	}

	/**
	 * Writes the private mPoints by reflection and marks the game finished, so each achievement is
	 * judged on an exact final score.
	 */
	private boolean validAtTheEndWith(String codeId, int points) throws Exception {
		Field field = GameStatus.class.getDeclaredField("mPoints");
		field.setAccessible(true);
		field.setInt(status, points);
		status.mLastEvent = GameEvent.FinishGame;
		return achievement(codeId).validate();
	}

	@Test
	public void scoreAchievementsFollowTheirRules() throws Exception {
		newGame();
		// 1010 passes the binary rule while 1020 and 0 fail; 7919 passes the prime rule while 7917
		// and 2 fail.
		assertTrue(validAtTheEndWith("ach_binary_score", 1010));
		assertFalse(validAtTheEndWith("ach_binary_score", 1020));
		assertFalse(validAtTheEndWith("ach_binary_score", 0));
		assertTrue(validAtTheEndWith("ach_prime_score", 7919));
		assertFalse(validAtTheEndWith("ach_prime_score", 7917));
		assertFalse(validAtTheEndWith("ach_prime_score", 2));
		assertTrue(validAtTheEndWith("ach_not_sad", 0));
		// The easy-level achievement needs more than 1000, and one tied to another difficulty
		// stays false in an easy game.
		assertTrue(validAtTheEndWith("ach_kindergarden", 1001));
		assertFalse(validAtTheEndWith("ach_kindergarden", 1000));
		assertFalse("another difficulty's", validAtTheEndWith("ach_genin", 1001));
	}

	@Test
	public void comboAchievementsCountItemHitsInARow() {
		newGame();
		for (int i = 0; i < 4; i++) {
			hit(GameItemType.GIVE_PAINT_BALL);
		}
		// Four item hits in a row are not enough.
		assertFalse(achievement("ach_combo").validate());
		hit(GameItemType.PAINT_SECTION);
		hit(GameItemType.GIVE_PAINT_BALL);
		assertFalse("a bounce breaks the row", achievement("ach_combo").validate());
		for (int i = 0; i < 4; i++) {
			hit(GameItemType.SLOW_BALL);
		}
		// The single GIVE_PAINT_BALL after the bounce plus four SLOW_BALL hits make five in a row,
		// which validates.
		assertTrue(achievement("ach_combo").validate());
	}
}
