package com.quabefen.drawpong.status;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Something shown in a list or on a map that can be locked and follows the theme.
 */
public interface GameElement {
	public boolean isUnLocked();

	public Drawable getDrawable();

	public String getTitle();

	public String getDescription();

	public void applyTheme(Context context, String theme);
}
