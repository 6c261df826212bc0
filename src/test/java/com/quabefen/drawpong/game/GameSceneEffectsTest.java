/*
 * Plays short scripted levels and checks what hitting each item type does to the scene: extra
 * balls, turned gravity, cleared items and capped speed. Each test calls play first, which starts
 * the activity, unlocks every tutorial so no pop-up holds up the game, and hands the scene a
 * ScriptedLevel with the chosen items. It then waits 2.5 s for the ball to fall onto the first
 * item. field reads private GameScene state by reflection so the effects can be checked directly.
 */
package com.quabefen.drawpong.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.quabefen.drawpong.GameRobot;
import com.quabefen.drawpong.game.items.GameItem;
import com.quabefen.drawpong.status.GameEvent;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.TutorialItem;

import java.lang.reflect.Field;
import java.util.List;

import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.junit.Test;

public class GameSceneEffectsTest extends GameRobot {
	private GameStatus status;
	private ScriptedLevel level;

	/** Plays a level whose first item lies under the ball, with the tutorials already seen. */
	private void play(int value, GameItemType... types) {
		start();
		status = activity.getGameStatus();
		for (TutorialItem tutorial : status.mTutorialtems.values()) {
			tutorial.setLocked(false);
		}
		status.mTutorialEvents.get(GameEvent.StartGame).setLocked(false);
		// getNextBallValue returns mValue for every item the level adds, so the gravity test's 90
		// reaches the gravity ball.
		level = new ScriptedLevel(activity, types);
		level.mValue = value;
		activity.startNewGame(level);
		idle(2500);
	}

	/**
	 * Reads a private field of the live GameScene by name; a renamed field fails here with
	 * NoSuchFieldException.
	 */
	private Object field(String name) throws Exception {
		Field field = GameScene.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(activity.mScene);
	}

	private Vector2 gravity() throws Exception {
		return ((PhysicsWorld) field("mPhysicsWorld")).getGravity();
	}

	@Test
	public void aPlayBallItemReleasesAnotherBall() throws Exception {
		play(0, GameItemType.PLAY_BALL);
		assertEquals(2, status.mNumMovingBalls);
		assertEquals(2, ((List<?>) field("mBalls")).size());
	}

	@Test
	public void aGravityBallTurnsGravityForAWhile() throws Exception {
		play(90, GameItemType.GRAVITY_BALL);
		// With value 90, the ScriptedLevel's downward gravity of 6 is expected to turn to -6 on x
		// and 0 on y, then come back to 6 on y within 8 s.
		assertEquals(GameItemType.GRAVITY_BALL.name(), GameEvent.HitGameItem, status.mLastEvent);
		assertEquals(-6, gravity().x, 0.01);
		assertEquals(0, gravity().y, 0.01);
		idle(8000);
		assertEquals(6, gravity().y, 0.01);
	}

	@Test
	public void aBombClearsTheOtherItemsForPoints() throws Exception {
		play(0, GameItemType.BOMB_BALL, GameItemType.SOLID_BALL, GameItemType.GIVE_PAINT_BALL, GameItemType.FAST_BALL);
		assertEquals(0, ((List<?>) field("mItems")).size());
		// The bomb removes the three other items and, per the message, scores 100 for each at full
		// paint: 3 × 100 = 300.
		assertEquals("3 items at full paint", 300, status.getPoints());
	}

	@Test
	public void aSlowBallHoldsTheBallsToHalfTheSpeed() throws Exception {
		play(0, GameItemType.SLOW_BALL);
		idle(1000);
		GameItem ball = (GameItem) ((List<?>) field("mBalls")).get(0);
		// The 0.01 allows for float rounding in the velocity length.
		assertTrue(ball.mBody.getLinearVelocity().len() <= level.mMaxSpeed / 2 + 0.01);
	}
}
