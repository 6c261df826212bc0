// Stand-in for the AndEngine TextureOptions (no drawing): named filtering choices only.
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions();

	private TextureOptions() {
	}
}
