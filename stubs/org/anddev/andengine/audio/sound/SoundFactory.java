// Stand-in for the AndEngine SoundFactory (no drawing): loads asset samples into the SoundPool.
package org.anddev.andengine.audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

public class SoundFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Sound createSoundFromAsset(SoundManager pSoundManager, Context pContext, String pAssetPath)
			throws IOException {
		AssetFileDescriptor fd = pContext.getAssets().openFd(sAssetBasePath + pAssetPath);
		int soundID = pSoundManager.getSoundPool().load(fd, 1);
		fd.close();
		// The sound is not registered with the manager, unlike AndEngine's factory.
		return new Sound(pSoundManager, soundID);
	}
}
