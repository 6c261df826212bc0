/*
 * Holds an ordered group of adventures and manages their shared state. add links each adventure
 * back to this world, which adventures use for next-adventure navigation and for lock checks by
 * id. Save, load, theme and lock validation are passed on to every adventure in list order.
 * Paid-only worlds stay locked until a purchase or pro status is confirmed.
 */
package com.quabefen.drawpong.status.level.story;

import android.content.Context;
import android.content.SharedPreferences;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;

import java.util.ArrayList;

public class World {

	public boolean mCommingSoon;

	private String mId;
	private String mTitle;
	private boolean mPaidOnly;
	private boolean mLocked;
	public ArrayList<Adventure> mAdventures = new ArrayList<Adventure>();

	public World(DrawPongActivity context, String aId, boolean paidOnly,
			boolean commingSoon) {
		this.mId = aId;
		// The id serves as the title unless a string resource named id + "_title" exists.
		mTitle = aId;
		try {
			int resId = R.string.class.getField(aId + "_title").getInt(null);
			this.mTitle = context.getString(resId);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		this.mPaidOnly = paidOnly;
		// Purchase is checked under the world id; free worlds are never locked.
		this.mLocked = paidOnly ? !context.isItemPurchased(getName()) : false;
		mCommingSoon = commingSoon;
	}

	public void add(Adventure adventure) {
		mAdventures.add(adventure);
		adventure.setWorld(this);
	}

	public Adventure getNext(Adventure storyAdventure) {
		// Matching uses equals; an adventure not in the list gives -1, which returns the first
		// adventure when the list is not empty, and the last adventure gives null.
		int pos = mAdventures.indexOf(storyAdventure);
		if (pos < mAdventures.size() - 1) {
			return mAdventures.get(pos + 1);
		}

		return null;
	}

	public void saveStatus(SharedPreferences.Editor editor) {
		for (int i = 0; i < mAdventures.size(); i++) {
			mAdventures.get(i).saveStatus(editor);
		}
	}

	public void loadStatus(SharedPreferences preferences) {
		for (int i = 0; i < mAdventures.size(); i++) {
			mAdventures.get(i).loadStatus(preferences);
		}
	}

	/**
	 * Unlocks only the first adventure with that id and reports whether one was found.
	 */
	public boolean unlockAdv(String idToUnlock) {
		for (int i = 0; i < mAdventures.size(); i++) {
			if (mAdventures.get(i).mId.equals(idToUnlock)) {
				mAdventures.get(i).setLocked(false);
				return true;
			}
		}

		return false;
	}

	public boolean hasNext(Adventure adventure) {
		return this.getNext(adventure) != null;
	}

	/**
	 * Order does not matter, since validateLocked reads only the stored passed flags of
	 * prerequisites.
	 */
	public void checkUnlocks() {
		for (int i = 0; i < mAdventures.size(); i++) {
			mAdventures.get(i).validateLocked();
		}
	}

	/**
	 * Returns null when no adventure has that id.
	 */
	public Adventure getAdventureById(String adventureId) {
		for (int i = 0; i < mAdventures.size(); i++) {
			if (mAdventures.get(i).mId.equals(adventureId)) {
				return mAdventures.get(i);
			}
		}

		return null;
	}

	public String getTitle() {
		return this.mTitle;
	}

	public boolean isLocked() {
		return this.mLocked;
	}

	/**
	 * Pro status unlocks paid-only worlds; free worlds stay unlocked either way.
	 */
	public void setProVersion(boolean isProVersion) {
		this.mLocked = this.mPaidOnly ? !isProVersion : false;
	}

	public void applyTheme(Context context, String theme) {
		for (int i = 0; i < mAdventures.size(); i++) {
			mAdventures.get(i).applyTheme(context, theme);
		}
	}

	public String getName() {
		return this.mId;
	}

	public void validatePurchase(DrawPongActivity activity) {
		this.mLocked = this.mPaidOnly ? !activity.isItemPurchased(getName())
				: false;
	}
}
