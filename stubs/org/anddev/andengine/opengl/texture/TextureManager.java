// Stand-in for the AndEngine TextureManager (no drawing): keeps the set of loaded textures.
package org.anddev.andengine.opengl.texture;

import java.util.HashSet;

public class TextureManager {
	private final HashSet<Texture> mTexturesLoaded = new HashSet<Texture>();

	public synchronized boolean loadTexture(Texture pTexture) {
		return mTexturesLoaded.add(pTexture);
	}

	public void loadTextures(Texture... pTextures) {
		for (Texture t : pTextures) {
			loadTexture(t);
		}
	}

	public synchronized boolean unloadTexture(Texture pTexture) {
		return mTexturesLoaded.remove(pTexture);
	}

	/** Nothing lives on a GPU here, so there is nothing to reload. */
	public void reloadTextures() {
	}

}
