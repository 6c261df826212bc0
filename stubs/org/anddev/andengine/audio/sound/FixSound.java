// Stand-in for the AndEngine FixSound (no drawing): plays its sample looping until stop().
package org.anddev.andengine.audio.sound;

public class FixSound extends Sound {
	public FixSound(Sound pSound) {
		super(pSound.mSoundManager, pSound.getSoundID());
		setLoopCount(-1);
	}

	/** Starts the loop only when it is not playing already. */
	@Override
	public void play() {
		if (mStreamID == 0) {
			super.play();
		}
	}
}
