// Stand-in for the AndEngine FontManager (no drawing): keeps the loaded fonts.
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;

public class FontManager {
	private final ArrayList<Font> mFonts = new ArrayList<Font>();

	public synchronized void loadFont(Font pFont) {
		mFonts.add(pFont);
	}

}
