// Stand-in for the AndEngine Sound (no drawing): a sample loaded in the SoundPool.
package org.anddev.andengine.audio.sound;

public class Sound {
	protected final SoundManager mSoundManager;
	private final int mSoundID;
	protected int mStreamID;
	private int mLoopCount;

	public Sound(SoundManager pSoundManager, int pSoundID) {
		mSoundManager = pSoundManager;
		mSoundID = pSoundID;
	}

	public void play() {
		// Volume and rate are fixed at 1, unlike AndEngine's settable ones.
		mStreamID = mSoundManager.getSoundPool().play(mSoundID, 1, 1, 1, mLoopCount, 1);
	}

	public void stop() {
		if (mStreamID != 0) {
			mSoundManager.getSoundPool().stop(mStreamID);
			mStreamID = 0;
		}
	}

	public void setLoopCount(int pLoopCount) {
		mLoopCount = pLoopCount;
	}

	public int getSoundID() {
		return mSoundID;
	}
}
