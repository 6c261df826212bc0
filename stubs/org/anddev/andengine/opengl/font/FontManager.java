// Stand-in for the AndEngine FontManager (no drawing): keeps the loaded fonts.
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;

public class FontManager {
	private final ArrayList<Font> mFonts = new ArrayList<Font>();

	public synchronized void loadFont(Font pFont) {
		mFonts.add(pFont);
	}

	public void loadFonts(Font... pFonts) {
		for (Font f : pFonts) {
			loadFont(f);
		}
	}

	public synchronized void clear() {
		mFonts.clear();
	}
}
