// Stand-in for the AndEngine Shape (no drawing): position, size, scale, rotation, colour, visibility and modifiers.
package org.anddev.andengine.entity.shape;

import java.util.ArrayList;

import org.anddev.andengine.entity.shape.modifier.IShapeModifier;

public abstract class Shape {
	private float mX;
	private float mY;
	private float mBaseWidth;
	private float mBaseHeight;
	private float mScaleX = 1;
	private float mScaleY = 1;
	private float mRotation;
	private float mRed = 1;
	private float mGreen = 1;
	private float mBlue = 1;
	private boolean mVisible = true;
	private final ArrayList<IShapeModifier> mShapeModifiers = new ArrayList<IShapeModifier>();

	public Shape(float pX, float pY, float pWidth, float pHeight) {
		mX = pX;
		mY = pY;
		mBaseWidth = pWidth;
		mBaseHeight = pHeight;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setPosition(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public float getWidth() {
		return mBaseWidth;
	}

	public float getHeight() {
		return mBaseHeight;
	}

	/**
	 * Returns the current width, which setWidth and setSize change; AndEngine's base width keeps
	 * its constructed value.
	 */
	public float getBaseWidth() {
		return mBaseWidth;
	}

	public void setWidth(float pWidth) {
		mBaseWidth = pWidth;
	}

	public void setSize(float pWidth, float pHeight) {
		mBaseWidth = pWidth;
		mBaseHeight = pHeight;
	}

	public float getWidthScaled() {
		return mBaseWidth * mScaleX;
	}

	public float getHeightScaled() {
		return mBaseHeight * mScaleY;
	}

	public void setScale(float pScale) {
		mScaleX = pScale;
		mScaleY = pScale;
	}

	public float getScaleX() {
		return mScaleX;
	}

	/** In degrees. */
	public void setRotation(float pRotation) {
		mRotation = pRotation;
	}

	public float getRotation() {
		return mRotation;
	}

	public void setColor(float pRed, float pGreen, float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public void setVisible(boolean pVisible) {
		mVisible = pVisible;
	}

	public void addShapeModifier(IShapeModifier pShapeModifier) {
		mShapeModifiers.add(pShapeModifier);
	}

	public void clearShapeModifiers() {
		mShapeModifiers.clear();
	}

	/** Axis-aligned test against the box scaled about its centre. */
	public boolean contains(float pX, float pY) {
		// Rotation is ignored here, while AndEngine tests the point against the shape's rotated
		// corners.
		float halfW = getWidthScaled() / 2;
		float halfH = getHeightScaled() / 2;
		float cx = mX + mBaseWidth / 2;
		float cy = mY + mBaseHeight / 2;
		return pX >= cx - halfW && pX <= cx + halfW && pY >= cy - halfH && pY <= cy + halfH;
	}

	public float[] getSceneCenterCoordinates() {
		return new float[] { mX + mBaseWidth / 2, mY + mBaseHeight / 2 };
	}

	public void onUpdate(float pSecondsElapsed) {
		if (!mShapeModifiers.isEmpty()) {
			for (IShapeModifier m : new ArrayList<IShapeModifier>(mShapeModifiers)) {
				m.onUpdate(pSecondsElapsed, this);
				if (m.isFinished()) {
					mShapeModifiers.remove(m);
				}
			}
		}
		onManagedUpdate(pSecondsElapsed);
	}

	protected void onManagedUpdate(float pSecondsElapsed) {
	}
}
