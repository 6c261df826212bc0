/*
 * Abstract achievement whose subclass decides unlocking in validate(). This class keeps unlocked
 * and published flags in the default shared preferences under the string of
 * R.string.ach_id_<name>; the second key adds "_published". Title, description, icon and Play
 * games id are found by reflecting on R fields named after the achievement, and each is cached
 * after the first lookup. checkAchivement and save both publish an unlock that is not yet
 * published, to ScoreLoop or Google Play according to the activity's current backend.
 */
package com.quabefen.drawpong.status;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.DrawPongActivity.AchievementsBackend;
import com.quabefen.drawpong.R;

import java.lang.reflect.Field;

public abstract class Achievement implements GameElement {

	private static final String PUBLISHED_SUFFIX = "_published";
	/**
	 * Public so AchievementList can sort achievements into its unlocked and locked lists.
	 */
	public boolean unlocked;
	/**
	 * True once the unlock has reached the backend; while it is false, each check or save of an
	 * unlocked achievement tries again.
	 */
	private boolean published;
	protected DrawPongActivity mContext;

	protected int mTitleId;
	protected int mDescriptionId;
	protected int mDrawableId;
	protected int mCodeResId;
	private String mTitle;
	private String mDescription;
	
	private int mGoogleCodeResId;

	private Drawable mDrawable;
	
	private com.scoreloop.client.android.core.model.Achievement scoreLoopAch;

	private String mAchievementName;

	public Achievement(DrawPongActivity context, String achievementName, AchievementsBackend backEnd) {
		mContext = context;
		mAchievementName = achievementName;
		loadStatus(context, backEnd);
	}

	private void loadStatus(Context context, AchievementsBackend backEnd) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		unlocked = prefs.getBoolean(getCodeId(), false); 
		published = prefs.getBoolean(getCodeId()+PUBLISHED_SUFFIX, false);

		if(backEnd == AchievementsBackend.ScoreLoop){
			scoreLoopAch = ScoreloopManagerSingleton.get().getAchievement(mAchievementName);
		}
		
		getTitle();
	}

	public String getCodeId()
	{
		// Zero means not looked up yet; the reflected id is cached so later calls skip reflection.
		if(mCodeResId == 0){
			try {
		        Field field = R.string.class.getField("ach_id_"+mAchievementName);
		        mCodeResId = field.getInt(null);
		    }catch (Exception e1) {
		        e1.printStackTrace();
		    }
		}
		
		return mContext.getString(mCodeResId);
		
	}
	
	public String getGooglePlayCodeId()
	{
		if(mGoogleCodeResId == 0){
			try {
		        // R names the swarm achievement's Play games id achievement_balls_swarm.
		        Field field = R.string.class.getField("achievement_"+mAchievementName.replace("ball_swarm", "balls_swarm"));
		        mGoogleCodeResId = field.getInt(null);
		    }catch (Exception e1) {
		        e1.printStackTrace();
		        // Any lookup failure falls back to R.string.achievement_not_sad, so a Play games
		        // id string is still returned.
		        mGoogleCodeResId = R.string.achievement_not_sad;
		    }
		}
		
		return mContext.getString(mGoogleCodeResId);
		
	}

	public Drawable getDrawable()
	{
		if(mDrawable == null){
			if(mAchievementName != null){
				try {
			        Field field = R.drawable.class.getField("ach_"+mAchievementName);
			        mDrawableId = field.getInt(null);
			    }catch (Exception e1) {
			        e1.printStackTrace();
			    }
			}
			
			mDrawable = mContext.getResources().getDrawable(mDrawableId);
		}
		return mDrawable;
	}

	public String getDescription()
	{
		if(mDescription == null){
			if(mAchievementName != null){
				try {
			        Field field = R.string.class.getField("ach_desc_"+mAchievementName);
			        mDescriptionId = field.getInt(null);
			    }catch (Exception e1) {
			        e1.printStackTrace();
			    }
			}
			mDescription = mContext.getString(mDescriptionId);
		}
		return mDescription;
	}

	public String getTitle()
	{
		if(mTitle == null){
			if(mAchievementName != null){
				try {
			        Field field = R.string.class.getField("ach_tit_"+mAchievementName);
			        mTitleId = field.getInt(null);
			    }catch (Exception e1) {
			        e1.printStackTrace();
			    }
			}
			mTitle = mContext.getString(mTitleId);
		}
		return mTitle;
	}

	public boolean isUnLocked(){ return unlocked; }

	/**
	 * Re-evaluates validate() on each call, so unlocked can also turn back to false; publishing
	 * happens only on a true result that is not yet published.
	 */
	public boolean checkAchivement(){
		unlocked = validate();
		if(unlocked && !published){
			unlockInBackend();
		}
		return unlocked;
	}

	private void unlockInBackend() {
		if(mContext.getAchievementBackend() == AchievementsBackend.ScoreLoop){
			// Loaded here too when the backend changed to ScoreLoop after construction.
			if(scoreLoopAch == null){
				scoreLoopAch = ScoreloopManagerSingleton.get().getAchievement(mAchievementName);
			}
			// ScoreLoop counts as published right after achieveAward is called, with no result
			// checked.
			ScoreloopManagerSingleton.get().achieveAward(scoreLoopAch.getAward().getIdentifier(), false, false);
			published = true;
		}
		else{
			// Google Play counts as published only when unlockAchievementOnGooglePlay returns
			// true, so a failed attempt is retried on the next check or save.
			if(mContext.unlockAchievementOnGooglePlay(getGooglePlayCodeId())){
				published = true;
			}
		}
	}

	protected abstract boolean validate();

	protected void save(Editor edit) {
		// Publishing first lets the published flag written below reflect this attempt.
		if(unlocked && !published){
			unlockInBackend();
		}
		edit.putBoolean(getCodeId(), unlocked);
		edit.putBoolean(getCodeId()+PUBLISHED_SUFFIX, published);
	}

	public void reset(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		Editor edit = prefs.edit();
		// Only unlocked is cleared, so the stored published flag keeps its value; with unlocked
		// false, save does not publish.
		unlocked = false;
		save(edit);
		edit.commit();		
	}

	@Override
	public void applyTheme(Context context, String theme) {
	}

	/**
	 * AchievementList passes false on a social backend change, so each unlocked achievement is
	 * published again to the new backend.
	 */
	public void setPublishedStatus(boolean publishedStatus) {
		if(published != publishedStatus){
			published = publishedStatus;
		}
	}

}
