// Stand-in for the AndEngine EaseExponentialIn (no drawing): slow start, fast end.
package org.anddev.andengine.util.modifier.ease;

public class EaseExponentialIn implements IEaseFunction {
	private static EaseExponentialIn sInstance;

	private EaseExponentialIn() {
	}

	public static EaseExponentialIn getInstance() {
		if (sInstance == null) {
			sInstance = new EaseExponentialIn();
		}
		return sInstance;
	}

	@Override
	public float getPercentageDone(float pSecondsElapsed, float pDuration, float pMinValue, float pMaxValue) {
		if (pSecondsElapsed <= 0) {
			return pMinValue;
		}
		return pMinValue + (pMaxValue - pMinValue) * (float) Math.pow(2, 10 * (pSecondsElapsed / pDuration - 1));
	}
}
