// Stand-in for the AndEngine ChangeableText (no drawing): a text that can be replaced, up to a maximum length.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;

public class ChangeableText extends Text {
	private final int mMaxLength;

	public ChangeableText(float pX, float pY, Font pFont, String pText, int pMaxLength) {
		super(pX, pY, pFont, pText.length() > pMaxLength ? pText.substring(0, pMaxLength) : pText);
		mMaxLength = pMaxLength;
	}

	public void setText(String pText) {
		updateText(pText.length() > mMaxLength ? pText.substring(0, mMaxLength) : pText);
	}
}
