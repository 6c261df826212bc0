// Stand-in for the AndEngine Font (no drawing): measures text with an android.graphics.Paint.
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.Texture;

public class Font {
	private final Paint mPaint = new Paint();

	/**
	 * The texture argument is ignored here, whereas AndEngine's Font draws its glyphs into that
	 * texture.
	 */
	public Font(Texture pTexture, Typeface pTypeface, float pSize, boolean pAntiAlias, int pColor) {
		mPaint.setTypeface(pTypeface);
		mPaint.setTextSize(pSize);
		mPaint.setAntiAlias(pAntiAlias);
		mPaint.setColor(pColor);
	}

	public synchronized int getStringWidth(String pText) {
		return (int) Math.ceil(mPaint.measureText(pText));
	}

	public synchronized int getLineHeight() {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}
}
