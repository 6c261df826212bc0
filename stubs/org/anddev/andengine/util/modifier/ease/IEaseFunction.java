// Stand-in for the AndEngine IEaseFunction (no drawing): maps elapsed time to a value between min and max.
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {
	float getPercentageDone(float pSecondsElapsed, float pDuration, float pMinValue, float pMaxValue);
}
