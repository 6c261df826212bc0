// Stand-in for the AndEngine ITextureSource (no drawing): an image with a size.
package org.anddev.andengine.opengl.texture.source;

import android.graphics.Bitmap;

public interface ITextureSource {
	int getWidth();

	int getHeight();

	Bitmap onLoadBitmap();
}
