// Stand-in for the AndEngine EaseLinear (no drawing).
package org.anddev.andengine.util.modifier.ease;

public class EaseLinear implements IEaseFunction {
	private static EaseLinear sInstance;

	private EaseLinear() {
	}

	public static EaseLinear getInstance() {
		if (sInstance == null) {
			sInstance = new EaseLinear();
		}
		return sInstance;
	}

	@Override
	public float getPercentageDone(float pSecondsElapsed, float pDuration, float pMinValue, float pMaxValue) {
		return pMinValue + (pMaxValue - pMinValue) * pSecondsElapsed / pDuration;
	}
}
