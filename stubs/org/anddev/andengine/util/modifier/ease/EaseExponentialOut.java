// Stand-in for the AndEngine EaseExponentialOut (no drawing): fast start, slow end.
package org.anddev.andengine.util.modifier.ease;

public class EaseExponentialOut implements IEaseFunction {
	private static EaseExponentialOut sInstance;

	private EaseExponentialOut() {
	}

	public static EaseExponentialOut getInstance() {
		if (sInstance == null) {
			sInstance = new EaseExponentialOut();
		}
		return sInstance;
	}

	@Override
	public float getPercentageDone(float pSecondsElapsed, float pDuration, float pMinValue, float pMaxValue) {
		if (pSecondsElapsed >= pDuration) {
			return pMaxValue;
		}
		return pMinValue + (pMaxValue - pMinValue) * (1 - (float) Math.pow(2, -10 * pSecondsElapsed / pDuration));
	}
}
