// Stand-in for the AndEngine AnimatedSprite (no drawing): steps through its tiles over time.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends TiledSprite {
	private boolean mAnimationRunning;
	private boolean mLoop;
	private float mFrameDuration;
	private float mFrameElapsed;

	public AnimatedSprite(float pX, float pY, TiledTextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
	}

	public void animate(long pFrameDurationMs) {
		animate(pFrameDurationMs, true);
	}

	/** Starts from the first tile. */
	public void animate(long pFrameDurationMs, boolean pLoop) {
		mFrameDuration = pFrameDurationMs / 1000f;
		mLoop = pLoop;
		mFrameElapsed = 0;
		setCurrentTileIndex(0);
		mAnimationRunning = true;
	}

	public boolean isAnimationRunning() {
		return mAnimationRunning;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (!mAnimationRunning) {
			return;
		}
		int count = ((TiledTextureRegion) getTextureRegion()).getTileCount();
		mFrameElapsed += pSecondsElapsed;
		while (mAnimationRunning && mFrameElapsed >= mFrameDuration) {
			mFrameElapsed -= mFrameDuration;
			if (getCurrentTileIndex() + 1 < count) {
				setCurrentTileIndex(getCurrentTileIndex() + 1);
			} else if (mLoop) {
				setCurrentTileIndex(0);
			} else {
				mAnimationRunning = false;
			}
		}
	}
}
