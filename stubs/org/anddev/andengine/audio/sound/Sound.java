// Stand-in for the AndEngine Sound (no drawing): a sample loaded in the SoundPool.
package org.anddev.andengine.audio.sound;

public class Sound {
	protected final SoundManager mSoundManager;
	private final int mSoundID;
	protected int mStreamID;
	private float mVolume = 1;
	private int mLoopCount;
	private float mRate = 1;

	public Sound(SoundManager pSoundManager, int pSoundID) {
		mSoundManager = pSoundManager;
		mSoundID = pSoundID;
	}

	public void play() {
		mStreamID = mSoundManager.getSoundPool().play(mSoundID, mVolume, mVolume, 1, mLoopCount, mRate);
	}

	public void stop() {
		if (mStreamID != 0) {
			mSoundManager.getSoundPool().stop(mStreamID);
			mStreamID = 0;
		}
	}

	public void setVolume(float pVolume) {
		mVolume = pVolume;
	}

	public void setLoopCount(int pLoopCount) {
		mLoopCount = pLoopCount;
	}

	public void setRate(float pRate) {
		mRate = pRate;
	}

	public int getSoundID() {
		return mSoundID;
	}
}
