// Stand-in for the AndEngine BaseTextureRegion (no drawing): a rectangle inside a texture, of which
// only the size matters here.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.Texture;

public abstract class BaseTextureRegion {
	private final int mWidth;
	private final int mHeight;

	public BaseTextureRegion(Texture pTexture, int pTexturePositionX, int pTexturePositionY, int pWidth, int pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
