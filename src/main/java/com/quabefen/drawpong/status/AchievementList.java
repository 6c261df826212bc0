/*
 * Keeps every added achievement in a master list and splits it into unlocked and locked lists by
 * each one's unlocked flag. The split is taken when an achievement is added and goes stale as
 * flags change, so updateLists rebuilds it from the master list. Getters return the live lists,
 * not copies; save and backend changes act on every achievement.
 */
package com.quabefen.drawpong.status;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;

public class AchievementList{
	
	private ArrayList<Achievement> unlockedList;
	private ArrayList<Achievement> lockedList;
	private ArrayList<Achievement> allList;
	
	public AchievementList() {
		unlockedList = new ArrayList<Achievement>();
		lockedList = new ArrayList<Achievement>();
		allList = new ArrayList<Achievement>();
	}
	
	/**
	 * No duplicate check: adding an achievement twice lists it twice.
	 */
	public void add(Achievement achievement){
		allList.add(achievement);
		if(achievement.unlocked){
			unlockedList.add(achievement);
		}
		else{
			lockedList.add(achievement);
		}
	}
	
	public ArrayList<Achievement> getAll(){
		return allList;
	}
	
	public ArrayList<Achievement> getUnlocked(){
		return unlockedList;
	}
	
	public ArrayList<Achievement> getLocked(){
		return lockedList;
	}

	public void updateLists() {
		lockedList.clear();
		unlockedList.clear();
		
		for (Achievement achievement : allList) {
			if(achievement.unlocked){
				unlockedList.add(achievement);
			}
			else{
				lockedList.add(achievement);
			}
		}
	}

	public void save(Editor edit) {
		for (int i = 0; i < allList.size(); i++) {
			allList.get(i).save(edit);
		}
	}

	public void onSocialBackEndChanged(Context context) {
		for (int i = 0; i < allList.size(); i++) {
			allList.get(i).setPublishedStatus(false);
		}
	}
}
