// Stand-in for the AndEngine OrientationData (no drawing): the device's roll in degrees.
package org.anddev.andengine.sensor.orientation;

public class OrientationData {
	private final float mRoll;

	public OrientationData(float pRoll) {
		mRoll = pRoll;
	}

	public float getRoll() {
		return mRoll;
	}
}
