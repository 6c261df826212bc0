/*
 * Holds one tutorial entry's state and texts, keyed by an id that becomes the preference key
 * pref_tutorial_show_<id>. Two flags, locked and needs-display, are read under that key with
 * suffixes, both defaulting to true, and saveStatus writes them to the caller's editor. Texts come
 * from R.string fields found by reflection on names built from the id; while the entry is locked,
 * title and description return the generic unknown strings. applyTheme replaces the placeholder
 * icon with a themed one when a help entry was found.
 */
package com.quabefen.drawpong.status;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;

import java.lang.reflect.Field;

public class TutorialItem implements GameElement {
	
	private static final String PREF_NEEDS_DISPLAY = "_needs_display";
	private static final String PREF_LOCKED = "_locked";

	private static final String PREF_TYPE = "pref_tutorial_show_%s";
	private static final String DESC_NAME = "tut_%s_desc";
	
	private String mId;
	
	private static final String HELP_ICON_NAME = "hlp_icon_%s";
	private static final String HELP_TITLE_NAME = "hlp_tit_%s";
	private static final String HELP_DESC_NAME = "hlp_desc_%s";
	

	private boolean mNeedsToBeDisplayed;
	private boolean mLocked;
	public String mHelpDescription;
	public String mHelpTitle;
	public String mDescription;

	public String mHelpUnknown;
	private String mHelpTitleUnknown;
	private Drawable mHlpIcon;
	private String mHlpIconName;
	
	public TutorialItem(Context context, SharedPreferences prefs, String prefId) {
		mId = String.format(PREF_TYPE, prefId);
		mNeedsToBeDisplayed = prefs.getBoolean(mId+PREF_NEEDS_DISPLAY, true); 
		mLocked = prefs.getBoolean(mId+PREF_LOCKED, true);
		
		try {
			String descText = String.format(DESC_NAME, prefId);
			Field descField = R.string.class.getField(descText);
			int descriptionId = descField.getInt(null);
			mDescription = context.getString(descriptionId);
		}catch (Exception e) {
			Log.w("TutorialItem", prefId+": Description is not found, is it Ok?");
			mNeedsToBeDisplayed = false;
		}

		mHelpUnknown = context.getString(R.string.hlp_desc_unknown);
		mHelpTitleUnknown = context.getString(R.string.hlp_tit_unknown);
		
		// These placeholders stay when the help lookups below fail.
		mHelpTitle = "No help";
		mHelpDescription = "This item does not have help";
		mHlpIcon = context.getResources().getDrawable(R.drawable.hlp_ball_unknow); 
		
		// Title, description and icon name are set in that order, so a failed lookup keeps the
		// placeholders for everything after it and leaves mHlpIconName null.
		try {
			String titleText = String.format(HELP_TITLE_NAME, prefId);
			Field titleField = R.string.class.getField(titleText);
			int titleId = titleField.getInt(null);
			
			mHelpTitle = context.getString(titleId);
			String descText = String.format(HELP_DESC_NAME, prefId);
			Field descField = R.string.class.getField(descText);
			int descriptionId = descField.getInt(null);
			mHelpDescription = context.getString(descriptionId);
		
			// The icon itself is resolved per theme in applyTheme
			mHlpIconName = String.format(HELP_ICON_NAME, prefId);
		
		}catch (Exception e) {
		}
	}
	
	public void saveStatus(SharedPreferences.Editor editor){
		editor.putBoolean(mId+PREF_NEEDS_DISPLAY, mNeedsToBeDisplayed); 
		editor.putBoolean(mId+PREF_LOCKED, mLocked);
	}

	@Override
	public boolean isUnLocked() {
		return !mLocked;
	}

	@Override
	public Drawable getDrawable() {
		return mHlpIcon;
	}



	@Override
	public String getTitle() {
		if(mLocked){
			return mHelpTitleUnknown;
		}
		return mHelpTitle;
	}

	@Override
	public String getDescription() {
		if(mLocked){
			return mHelpUnknown;
		}
		return mHelpDescription;
	}

	/**
	 * Both flags take the same value: setLocked(false) unlocks the help texts and also stops the
	 * tutorial message, so the message shows only once.
	 */
	public void setLocked(boolean locked) {
		mNeedsToBeDisplayed = locked;
		mLocked = locked;
	}
	

	public boolean needsToBeDisplayed() {
		return mNeedsToBeDisplayed;
	}

	@Override
	public void applyTheme(Context context, String theme) {
		// Null when the help strings were not found, which keeps the placeholder icon.
		if(mHlpIconName != null){
			loadIconDrawable(context, theme);
		}
	}
	
	private void loadIconDrawable(Context context, String theme){
		int iconId = ThemesUtil.findResByTheme(mHlpIconName, theme);
		mHlpIcon = context.getResources().getDrawable(iconId);

	}

	
}
