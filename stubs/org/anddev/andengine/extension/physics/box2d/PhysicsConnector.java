// Stand-in for the AndEngine Box2D extension's PhysicsConnector (no drawing): copies a body's position and angle to its shape.
package org.anddev.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.extension.physics.box2d.util.constants.PhysicsConstants;

public class PhysicsConnector {
	private final Shape mShape;
	private final Body mBody;

	public PhysicsConnector(Shape pShape, Body pBody) {
		mShape = pShape;
		mBody = pBody;
	}

	public void onUpdate() {
		Vector2 p = mBody.getPosition();
		float ratio = PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT;
		mShape.setPosition(p.x * ratio - mShape.getWidth() / 2, p.y * ratio - mShape.getHeight() / 2);
		mShape.setRotation((float) Math.toDegrees(mBody.getAngle()));
	}
}
