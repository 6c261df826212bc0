// Stand-in for the AndEngine OrientationData (no drawing): device orientation in degrees.
package org.anddev.andengine.sensor.orientation;

public class OrientationData {
	private final float mPitch;
	private final float mRoll;
	private final float mYaw;

	public OrientationData(float pPitch, float pRoll, float pYaw) {
		mPitch = pPitch;
		mRoll = pRoll;
		mYaw = pYaw;
	}

	public float getPitch() {
		return mPitch;
	}

	public float getRoll() {
		return mRoll;
	}

	public float getYaw() {
		return mYaw;
	}
}
