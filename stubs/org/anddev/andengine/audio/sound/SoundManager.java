// Stand-in for the AndEngine SoundManager (no drawing): owns one android.media.SoundPool.
package org.anddev.andengine.audio.sound;

import android.media.AudioAttributes;
import android.media.SoundPool;

public class SoundManager {
	private final SoundPool mSoundPool;

	public SoundManager() {
		mSoundPool = new SoundPool.Builder().setMaxStreams(5)
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
				.build();
	}

	public SoundPool getSoundPool() {
		return mSoundPool;
	}

}
