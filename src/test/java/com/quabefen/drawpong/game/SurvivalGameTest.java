/*
 * Drives survival games through the real screens with simulated touches: a full easy game from
 * menu to game over and retry, the pause overlay, tutorial pop-up layout with long-word wrapping,
 * and the developer level's settings. tap sends a press and a release at one point and waits 400
 * ms so pop-ups and pause buttons can react. playUntilTheScreenChanges keeps the game going by
 * dismissing each tutorial pop-up while the ball plays on by itself.
 */
package com.quabefen.drawpong.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quabefen.drawpong.GameRobot;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.SurvivalLevel;

import org.anddev.andengine.entity.layer.Layer;
import org.anddev.andengine.entity.shape.Shape;
import org.junit.Test;

public class SurvivalGameTest extends GameRobot {
	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(400);
	}

	/** Plays on, closing every tutorial pop-up, until the screen changes or time is up. */
	private void playUntilTheScreenChanges(long ms) {
		// Steps of 200 ms counted against ms, so 60000 allows up to 300 steps; the loop ends as
		// soon as screen() leaves "game".
		for (long t = 0; t < ms && screen().equals("game"); t += 200) {
			if (activity.mScene.getChildScene() instanceof PopUpMessageScene) {
				tap(240, 400);
			}
			idle(200);
		}
	}

	@Test
	public void survivalGameIsPlayedToTheGameOverScreenAndRetried() {
		start();
		click(R.id.main_survival);
		click(R.id.survival_menu_easy);
		assertEquals("game", screen());
		GameScene scene = activity.mScene;
		GameStatus status = activity.getGameStatus();
		assertTrue("the first game's tutorial", scene.getChildScene() instanceof PopUpMessageScene);
		// The first easy game opens with a tutorial pop-up, and a tap in the middle closes it so
		// play starts.
		tap(240, 400);
		assertFalse(scene.hasChildScene());

		drag(100, 400, 380, 400);
		// The 280-px line costs 280 × 0.5 = 140 paint at the easy factor, so paint drops from
		// MAX_PAINT to MAX_PAINT - 140.
		assertEquals("280 px of chalk at the easy factor of 0.5", GameStatus.MAX_PAINT - 140, status.mCurrentPaint, 0.01);
		idle(3000);
		assertTrue("the ball bounced off the line", status.getPoints() > 0);

		// No more lines are drawn, so the ball eventually falls and the game ends on the game-over
		// screen.
		playUntilTheScreenChanges(60000);
		assertEquals("SurvivalGameOver", screen());
		int score = status.mLastScore;
		assertEquals(String.valueOf(score), ((TextView) find(R.id.last_score_value)).getText().toString());
		// As the only game played, its score is also the best, so the best-score label ends with
		// it.
		assertTrue(((TextView) find(R.id.best_score_value)).getText().toString().endsWith(" " + score));

		click(R.id.menu_retry);
		assertEquals("game", screen());
		assertEquals(SurvivalLevel.LEVEL_EASY, status.mLatestLevelPlayed);
		// Retrying starts the same easy level again with paint refilled to MAX_PAINT.
		assertEquals(GameStatus.MAX_PAINT, status.mCurrentPaint, 0);
	}

	@Test
	public void pauseOverlayResumesTogglesSoundAndCancelsToTheMenus() {
		start();
		click(R.id.main_survival);
		click(R.id.survival_menu_hard);
		GameScene scene = activity.mScene;
		// Closes the opening tutorial pop-up before Back opens the pause overlay.
		tap(240, 400);
		back();
		idle(400);
		assertTrue(scene.getChildScene() instanceof PauseScene);
		// The overlay's buttons are hit by screen position: this one switches sound off, 240,531
		// resumes and 93,517 leaves for the main menu.
		tap(387, 517);
		assertFalse(activity.getGameStatus().getEnableSounds());
		tap(240, 531);
		assertFalse("resumed", scene.hasChildScene());

		// Pausing the activity controller, as when the user leaves the app, must also bring up the
		// pause overlay.
		controller.pause();
		idle(400);
		assertTrue("leaving the app pauses", scene.getChildScene() instanceof PauseScene);
		controller.resume();
		idle(400);
		tap(93, 517);
		assertEquals("MainMenu", screen());
	}

	/** Every picture and icon of the pop-up has its corner on the dialog's background. */
	private void assertInsideTheDialog(GameScene scene) {
		// Entity 0 of the pop-up's top layer is taken as the dialog background, and each later
		// entity's top-left corner must fall inside its bounds, right and bottom edges excluded.
		Layer layer = scene.getChildScene().getTopLayer();
		Shape bg = layer.getEntity(0);
		for (int i = 1; i < layer.getEntityCount(); i++) {
			Shape shape = layer.getEntity(i);
			assertTrue(shape.getX() + "," + shape.getY(), shape.getX() >= bg.getX() && shape.getX() < bg.getX() + bg.getWidth()
					&& shape.getY() >= bg.getY() && shape.getY() < bg.getY() + bg.getHeight());
		}
	}

	@Test
	public void tutorialPopUpsShowTheirPictureAndIconInTheDialogAndWrapLongWords() {
		start();
		click(R.id.main_survival);
		click(R.id.survival_menu_easy);
		GameScene scene = activity.mScene;
		tap(240, 400);
		String word = "w".repeat(80);
		scene.displayInGameTutorialMessage(PopUpMessageScene.KLAUSS_SAFEGROUND, "a " + word);
		assertInsideTheDialog(scene);
		assertEquals("a\n" + word + "\nb", activity.splitByLines("a " + word + " b", 100));
		// Closes the first pop-up before opening one that shows an item icon instead of a picture.
		tap(240, 400);
		scene.displayInGameTutorialMessage("a", GameItemType.BOMB_BALL);
		assertInsideTheDialog(scene);
	}

	@Test
	public void devLevelReadsItsSettings() {
		start();
		// The values go in as strings and must be stored before the dev level starts.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("dev_pref_max_speed", "30")
				.putString("dev_pref_paint_duration", "500").commit();
		activity.startNewSurvivalGame(SurvivalLevel.LEVEL_DEV);
		idle(100);
		assertEquals("game", screen());
		// Prepares the dev level a second time only to read the settings it picked up.
		SurvivalLevel level = (SurvivalLevel) activity.getGameStatus().prepareSurvivalGame(activity.mScene, SurvivalLevel.LEVEL_DEV);
		assertEquals(30, level.mMaxSpeed, 0);
		assertEquals(500, level.mPaintTimeout);
	}
}
