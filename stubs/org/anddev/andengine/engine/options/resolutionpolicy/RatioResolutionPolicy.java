// Stand-in for the AndEngine RatioResolutionPolicy (no drawing): keeps the wanted size only.
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {
	private final float mWidth;
	private final float mHeight;

	public RatioResolutionPolicy(float pWidth, float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}
}
