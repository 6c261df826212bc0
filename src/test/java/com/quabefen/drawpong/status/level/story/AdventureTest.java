/*
 * Plays the first adventure of the first world through its real screens: choosing it on the map,
 * its introduction, a scripted run to the goal, and the success screen that leads to the next
 * adventure. It also plays a lost run and its retry. openAdventure taps an adventure's spot on the
 * map. items copies a private GameScene list by reflection, so the loop can walk it while the
 * scene changes. playToTheGoal keeps the ball up until the goal ball scrolls in.
 */
package com.quabefen.drawpong.status.level.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quabefen.drawpong.GameRobot;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.game.PopUpMessageScene;
import com.quabefen.drawpong.game.items.GameItem;
import com.quabefen.drawpong.status.GameItemType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AdventureTest extends GameRobot {
	private World world() {
		return activity.getGameStatus().getWorldList().get(0);
	}

	private void openAdventure(int index) {
		Adventure adventure = world().mAdventures.get(index);
		View map = find(R.id.world_view);
		// Adventure positions are in map units 320 wide, so the view's pixel width divided by 320
		// scales them to touch coordinates; a 640-px view gives 2.
		float density = map.getWidth() / 320f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, adventure.mX * density, adventure.mY * density, 0));
		}
		idle(100);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private List<GameItem> items(String name) throws Exception {
		Field field = GameScene.class.getDeclaredField(name);
		field.setAccessible(true);
		return new ArrayList<GameItem>((List<GameItem>) field.get(activity.mScene));
	}

	/**
	 * Keeps the ball up with a chalk line under it until the goal ball has scrolled in, then puts
	 * the ball on it.
	 */
	private void playToTheGoal() throws Exception {
		// Runs up to 200 steps of 100 ms and stops once the screen leaves "game".
		for (int t = 0; t < 20000 && screen().equals("game"); t += 100) {
			if (activity.mScene.getChildScene() instanceof PopUpMessageScene) {
				touch(MotionEvent.ACTION_UP, 240, 400);
			}
			GameItem ball = items("mBalls").get(0);
			float x = ball.mShape.getX();
			float y = ball.mShape.getY();
			// When the ball is low on screen and moving down, a 120-px chalk line is drawn 60 px
			// under it, from 40 px left to 80 px right of its corner.
			if (y > 450 && ball.mBody.getLinearVelocity().y > 0) {
				drag(x - 40, y + 60, x + 80, y + 60);
			}
			for (GameItem item : items("mItems")) {
				// Once an active goal ball has scrolled left of x 400, the ball is moved 1.5 world
				// units above the goal's body and given a y velocity of 5 toward it so it strikes
				// at once.
				if (item.mType == GameItemType.GOAL_BALL && item.mBody.isActive() && item.mShape.getX() < 400) {
					ball.mBody.setTransform(item.mBody.getPosition().x, item.mBody.getPosition().y - 1.5f, 0);
					ball.mBody.setLinearVelocity(0, 5);
				}
			}
			idle(100);
		}
	}

	@Test
	public void anAdventureIsChosenPlayedToItsGoalAndUnlocksTheNext() throws Exception {
		start();
		click(R.id.main_adventure);
		assertEquals("AdventureMap", screen());
		assertEquals("The Easy Way", text(R.id.title));
		// The second adventure starts locked and opens only when the first is passed.
		assertFalse(world().mAdventures.get(1).isUnLocked());

		openAdventure(0);
		assertEquals("AdventureIntroduction", screen());
		assertEquals("First Strokes", text(R.id.adventure_introduction_title));
		assertTrue(text(R.id.adventure_introduction_description).startsWith("Draw a chalk line"));
		assertEquals(R.drawable.adventure_info_easy, image(R.id.adventure_speed_info));
		assertEquals(R.drawable.adventure_info_hard, image(R.id.adventure_duration_info));

		click(R.id.menu_play);
		assertEquals("game", screen());
		playToTheGoal();
		assertEquals("AdventureEndOfGame", screen());
		assertEquals("Success!", text(R.id.adventure_end_of_game_title));
		int points = activity.getGameStatus().getPoints();
		assertEquals(String.valueOf(points), text(R.id.adventure_end_of_game_score));
		assertEquals("Best: " + points, text(R.id.adventure_end_of_game_subtitle));
		assertEquals("Nice bounce! You passed your first level.", text(R.id.adventure_end_of_game_description));
		// On success the play button becomes the next-adventure button, and clicking it opens the
		// second adventure's introduction.
		assertEquals(R.drawable.mnu_next_adventure, image(R.id.menu_play));
		assertTrue(world().mAdventures.get(1).isUnLocked());

		click(R.id.menu_play);
		assertEquals("Keep It Up", text(R.id.adventure_introduction_title));

		// A restart reloads the saved state: the first adventure counts as passed, the second
		// stays unlocked and the score is kept as the first adventure's best.
		restart();
		assertTrue("progress persists", world().mAdventures.get(0).wasPassedAlready());
		assertTrue(world().mAdventures.get(1).isUnLocked());
		assertEquals(points, world().mAdventures.get(0).mHighScore);
	}

	@Test
	public void losingTheLastBallShowsTheFailTextAndRetries() {
		start();
		click(R.id.main_adventure);
		openAdventure(0);
		click(R.id.menu_play);
		// No lines are drawn, so the ball falls; the taps only close pop-ups, for at most 10 s.
		for (int t = 0; t < 10000 && screen().equals("game"); t += 200) {
			touch(MotionEvent.ACTION_UP, 240, 400);
			idle(200);
		}
		assertEquals("AdventureEndOfGame", screen());
		assertEquals("Draw your line under the ball before it falls.", text(R.id.adventure_end_of_game_description));
		// After a loss the play button becomes a retry that starts the same game again.
		assertEquals(R.drawable.mnu_retry, image(R.id.menu_play));
		click(R.id.menu_play);
		assertEquals("game", screen());
	}
}
