// Stand-in for the AndEngine Box2D extension's PhysicsFactory (no drawing): fixtures and bodies of the real gdx-box2d.
package org.anddev.andengine.extension.physics.box2d;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.extension.physics.box2d.util.constants.PhysicsConstants;

public class PhysicsFactory {
	private static final float RATIO = PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT;

	public static FixtureDef createFixtureDef(float pDensity, float pElasticity, float pFriction) {
		FixtureDef fd = new FixtureDef();
		fd.density = pDensity;
		fd.restitution = pElasticity;
		fd.friction = pFriction;
		return fd;
	}

	public static Body createCircleBody(PhysicsWorld pPhysicsWorld, Shape pShape, BodyType pBodyType,
			FixtureDef pFixtureDef) {
		Body body = pPhysicsWorld.createBody(createBodyDef(pShape, pBodyType));
		CircleShape circle = new CircleShape();
		circle.setRadius(pShape.getWidthScaled() / 2 / RATIO);
		pFixtureDef.shape = circle;
		body.createFixture(pFixtureDef);
		circle.dispose();
		return body;
	}

	public static Body createBoxBody(PhysicsWorld pPhysicsWorld, Shape pShape, BodyType pBodyType,
			FixtureDef pFixtureDef) {
		Body body = pPhysicsWorld.createBody(createBodyDef(pShape, pBodyType));
		PolygonShape box = new PolygonShape();
		box.setAsBox(pShape.getWidthScaled() / 2 / RATIO, pShape.getHeightScaled() / 2 / RATIO);
		pFixtureDef.shape = box;
		body.createFixture(pFixtureDef);
		box.dispose();
		return body;
	}

	/** Body at the shape's centre, turned by the shape's rotation. */
	private static BodyDef createBodyDef(Shape pShape, BodyType pBodyType) {
		BodyDef bd = new BodyDef();
		bd.type = pBodyType;
		float[] center = pShape.getSceneCenterCoordinates();
		bd.position.set(center[0] / RATIO, center[1] / RATIO);
		bd.angle = (float) Math.toRadians(pShape.getRotation());
		return bd;
	}
}
