// Stand-in for the AndEngine Box2D extension's PhysicsConnector (no drawing): copies a body's position and angle to its shape.
package org.anddev.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.extension.physics.box2d.util.constants.PhysicsConstants;

public class PhysicsConnector {
	private final Shape mShape;
	private final Body mBody;
	private final boolean mUpdatePosition;
	private final boolean mUpdateRotation;

	public PhysicsConnector(Shape pShape, Body pBody) {
		this(pShape, pBody, true, true);
	}

	public PhysicsConnector(Shape pShape, Body pBody, boolean pUpdatePosition, boolean pUpdateRotation) {
		mShape = pShape;
		mBody = pBody;
		mUpdatePosition = pUpdatePosition;
		mUpdateRotation = pUpdateRotation;
	}

	public Shape getShape() {
		return mShape;
	}

	public Body getBody() {
		return mBody;
	}

	public void onUpdate() {
		if (mUpdatePosition) {
			Vector2 p = mBody.getPosition();
			float ratio = PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT;
			mShape.setPosition(p.x * ratio - mShape.getWidth() / 2, p.y * ratio - mShape.getHeight() / 2);
		}
		if (mUpdateRotation) {
			mShape.setRotation((float) Math.toDegrees(mBody.getAngle()));
		}
	}
}
