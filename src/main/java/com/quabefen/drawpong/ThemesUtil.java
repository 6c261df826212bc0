package com.quabefen.drawpong;

import java.util.HashMap;

/**
 * Themed drawable lookup: "<theme>_<name>" for a theme, "<name>" for the default theme, falling
 * back to the default name when the themed one does not exist. Results are cached until
 * clearTheme.
 */
public class ThemesUtil {
	private static HashMap<String, Integer> sCache = new HashMap<String, Integer>();

	public static int findResForCurrentTheme(String name) {
		return findResByTheme(name, DrawPongActivity.mTheme);
	}

	/**
	 * A null theme is the default one. Returns 0 when not even the default name exists.
	 */
	public static synchronized int findResByTheme(String name, String theme) {
		String key = theme + "/" + name;
		Integer resId = sCache.get(key);
		if (resId == null) {
			resId = 0;
			if (theme != null && !theme.equals(DrawPongActivity.THEME_DEFAULT)) {
				resId = drawableId(theme + "_" + name);
			}
			if (resId == 0) {
				resId = drawableId(name);
			}
			sCache.put(key, resId);
		}
		return resId;
	}

	private static int drawableId(String name) {
		try {
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public static synchronized void clearTheme() {
		sCache.clear();
	}

	/**
	 * The default theme is always installed; another one when the player owns it.
	 */
	public static boolean isThemeInstalled(DrawPongActivity activity, String theme) {
		return theme.equals(DrawPongActivity.THEME_DEFAULT) || activity.isItemPurchased(theme);
	}
}
