package com.quabefen.drawpong.game.items;

import com.badlogic.gdx.physics.box2d.Body;
import com.quabefen.drawpong.status.GameItemType;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.extension.physics.box2d.PhysicsConnector;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.extension.physics.box2d.util.constants.PhysicsConstants;

/**
 * Something in the game: a shape on a scene layer with its body. Positions and velocities are in
 * camera pixels.
 */
public class GameItem {
	private static final float PTM = PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT;

	public Shape mShape;
	public int mLayer;
	public GameItemType mType;
	public Body mBody;
	public PhysicsConnector mConnector;
	public long mTimeToLive;

	protected GameItem() {
	}

	public GameItem(Shape shape, GameItemType type, Body body, int layer) {
		mShape = shape;
		mType = type;
		mBody = body;
		mLayer = layer;
	}

	public void setTimeToLive(long ms) {
		mTimeToLive = ms;
	}

	public void addElapsedTime(long ms) {
		mTimeToLive -= ms;
	}

	public void setVelocity(float x, float y) {
		mBody.setLinearVelocity(x / PTM, y / PTM);
	}

	/**
	 * Places the shape's top-left corner at x, y and the body at its centre.
	 */
	public void setPosition(float x, float y, PhysicsWorld world) {
		mShape.setPosition(x, y);
		mBody.setTransform((x + mShape.getWidth() / 2) / PTM, (y + mShape.getHeight() / 2) / PTM, mBody.getAngle());
	}

	/**
	 * Takes the item off its layer and out of the physics; clean then frees the body.
	 */
	public void remove(PhysicsWorld world, Scene scene) {
		scene.getLayer(mLayer).removeEntity(mShape);
		mBody.setActive(false);
	}

	public void clean(PhysicsWorld world) {
		world.destroyBody(mBody);
	}
}
