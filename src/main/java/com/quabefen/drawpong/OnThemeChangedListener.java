package com.quabefen.drawpong;

/**
 * Told when DrawPongActivity.updateThemeAsync has reloaded everything for the new theme.
 */
public interface OnThemeChangedListener {
	public void onThemeChanged();
}
