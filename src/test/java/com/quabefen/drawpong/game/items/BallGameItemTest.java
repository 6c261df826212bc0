/*
 * Checks a ball item's life cycle outside the scene: it grows from scale 0, turns its body on for
 * collisions only once large enough, then shrinks after its time to live and reports it should be
 * removed. live advances one frame in a fixed order: it updates the shape's animation, adds the
 * elapsed time, then recomputes whether the body collides. The test records the scale on each
 * frame that still collides while the item shrinks.
 */
package com.quabefen.drawpong.game.items;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.quabefen.drawpong.GameRobot;
import com.quabefen.drawpong.status.GameItemType;

import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.junit.Test;

public class BallGameItemTest extends GameRobot {
	private void live(BallGameItem item, long ms) {
		item.mShape.onUpdate(ms / 1000f);
		item.addElapsedTime(ms);
		item.shouldEnableCollision();
	}

	@Test
	public void anItemCollidesOnlyWhileLargeAndGoesOnceShrunk() {
		start();
		BallGameItem item = new BallGameItem(activity.itemsTextureMap.get(GameItemType.SLOW_BALL)[0], GameItemType.SLOW_BALL,
				new PhysicsWorld(new Vector2(), false));
		item.setTimeToLive(3000);
		item.mShape.setScale(0);
		item.grow();
		live(item, 20);
		assertFalse("still small", item.mBody.isActive());
		for (int t = 20; t < 3000; t += 20) {
			live(item, 20);
		}
		assertTrue(item.mBody.isActive());
		float smallestActive = 1;
		while (!item.shouldRemove()) {
			live(item, 20);
			if (item.mBody.isActive()) {
				smallestActive = item.mShape.getScaleX();
			}
		}
		// The scale of the last colliding frame must not be under 0.79, so collisions stop near
		// 80% size.
		assertTrue("shrinking below 80% ends the collisions", smallestActive >= 0.79f);
	}
}
