/*
 * Holds the state of a running game (paint, points, hit counters, hit streaks and the last game
 * event) as one shared instance made by getInstance, and saves the long-lived parts to the default
 * SharedPreferences. The game scene reports hits, paint use and lost balls here. These handlers
 * update the counters, pass each event through onLastGameEventChanged, which plays its sound and
 * records it, and then notify the current Level. After hits and at game over, a background
 * AchievementsThread is woken to test every locked achievement's validate override against these
 * fields. startNewGame must receive a Level before any hit is reported, because the hit handlers
 * dereference mCurrentLevel.
 */
package com.quabefen.drawpong.status;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.DrawPongActivity.AchievementsBackend;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.game.PopUpMessageScene;
import com.quabefen.drawpong.status.level.Level;
import com.quabefen.drawpong.status.level.LevelFactory;
import com.quabefen.drawpong.status.level.SurvivalLevel;
import com.quabefen.drawpong.status.level.story.Adventure;
import com.quabefen.drawpong.status.level.story.StoryXMLHandler;
import com.quabefen.drawpong.status.level.story.World;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.anddev.andengine.audio.sound.Sound;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The lint suppression covers the locale-less toLowerCase calls that build tutorial preference
 * keys in loadTutorial.
 */
@SuppressLint("DefaultLocale")
public class GameStatus implements OnScoreSubmitObserver {
	/**
	 * Per-game counters; startNewGame sets them back to zero, except mNumMovingBalls, which starts
	 * at 1.
	 */
	public int mGameBallHits;
	public int mNumMovingBalls;
	public int mNumSlowBallsHit;
	public int mNumGivePaintBalls;
	public int mNumRefillBalls;
	public int mNumFastBallsHit;
	public int mNumHalfLifeHit;
	
	/**
	 * The two streaks cancel each other: a paint hit clears mConsecutiveBallHits, and any other
	 * hit clears mConsecutivePaintHits.
	 */
	public int mConsecutivePaintHits;
	private int mConsecutiveBallHits;
	/**
	 * Set to mPoints when a survival game ends or an adventure is finished.
	 */
	public int mLastScore;
	private int mNumSafeGrounds;
	
	/**
	 * Paint is kept within 0..MAX_PAINT; isPaintLow uses CRITICAL_AMOUNT * 3, so paint counts as
	 * low below 300.
	 */
	public static final int MAX_PAINT = 1000;
	public static final int CRITICAL_AMOUNT = 100;
	
	private static GameStatus mInstance;

	/**
	 * Give-paint and fast balls add this amount; slow balls add half of it (50).
	 */
	private static final int PAINT_GAIN_HIT_ITEM = 100;
	private static final String PREFERENCES_LATEST_SURVIVAL_PLAYED = "prefs_latest_survival_played";
	private static final String PREFERENCES_TOTAL_BALLS = "prefs_total_balls";
	private static final String PREFERENCES_SOUND_STATUS = "prefs_sound_status";
	
	/**
	 * Persisted survival level type; getHighScore() uses it as an index into mSurvivalLevels.
	 */
	public int mLatestLevelPlayed;
	public float mCurrentPaint;
	/**
	 * Lifetime count, persisted across games; the engaged, serious_player and addict achievements
	 * need 100, 1000 and 10000.
	 */
	private int mTotalBallsDestroyed;

	
	/**
	 * Written only through onLastGameEventChanged, so once it is FinishGame or CompletedGame it
	 * stays fixed until the next StartGame.
	 */
	public GameEvent mLastEvent;
	private GameItemType mLastHitType;
	/**
	 * Stays null until getWorldList parses the story XML, which is why every loop over it checks
	 * for null first.
	 */
	protected ArrayList<World> mWorldList;
	
	
	/**
	 * mWasDead and mWasFull record the paint level before a hit changes it; the revival
	 * achievements and the safe-ground check read these values.
	 */
	private boolean mSomeBallAtMaxSpeed;
	private boolean mWasDead;
	private boolean mWasFull;
	
	private GameScene mGameScene;
	private DrawPongActivity mActivity;
	private boolean mSoundStatus;


	/**
	 * Remembers which side of the low-paint threshold was last reported, so each crossing fires
	 * its events only once.
	 */
	private boolean mPaintWasLow;
	public Adventure mCurrentChallenge;
	
	public HashMap<GameItemType, TutorialItem> mTutorialtems;
	public HashMap<GameEvent, TutorialItem> mTutorialEvents;

	/**
	 * Order matters here: the survival levels must exist before loadStatus iterates them, and
	 * loadStatus must build the tutorial maps before applyTheme walks mTutorialtems.
	 */
	public GameStatus(GameScene gameScene, AchievementsBackend backEnd) {
		mActivity = gameScene.mGameActivity;
		mGameScene = gameScene;
		mAchievements = loadAchievements(gameScene.mGameActivity, backEnd);
		mSurvivalLevels = new SurvivalLevel[4];
		mSurvivalLevels[0] = (SurvivalLevel)LevelFactory.getLevel(gameScene, SurvivalLevel.LEVEL_EASY);
		mSurvivalLevels[1] = (SurvivalLevel) LevelFactory.getLevel(gameScene, SurvivalLevel.LEVEL_MEDIUM);
		mSurvivalLevels[2] = (SurvivalLevel) LevelFactory.getLevel(gameScene, SurvivalLevel.LEVEL_HARD);
		mSurvivalLevels[3] = (SurvivalLevel) LevelFactory.getLevel(gameScene, SurvivalLevel.LEVEL_INSANE);
		mLockedAchievements = mAchievements.getLocked();
		loadStatus();
		// mWorldList is still null at this point, so only the tutorial items receive the theme.
		applyTheme(DrawPongActivity.mTheme);
		mAchievementsThread.start();
		// Only the ScoreLoop backend registers this object, so onScoreSubmit is called only in
		// that case.
		if (backEnd == AchievementsBackend.ScoreLoop) {
			ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
		}
	}
	
	public synchronized void onLastGameEventChanged(GameEvent gameEvent) {
		playGameEventSound(gameEvent);
		// The sound plays for every event, but once the game has finished, later events such as
		// LoseBall or GetAchievement are not recorded. The finish event therefore stays visible to
		// shouldFinishGame and the achievement checks. StartGame always gets through, which
		// reopens recording.
		if (!shouldFinishGame() || gameEvent == GameEvent.StartGame) {
			this.mLastEvent = gameEvent;
		}
	}

	/**
	 * Creates one tutorial entry for each enum constant, keyed by its lowercased name. Events get
	 * an "event_" prefix, so FAST_BALL becomes "fast_ball" and StartGame becomes
	 * "event_startgame", and the two sets of keys cannot collide.
	 */
	private void loadTutorial(SharedPreferences prefs) {
		mTutorialtems = new HashMap<GameItemType, TutorialItem>();
		for (GameItemType git : GameItemType.values()) {
			TutorialItem tut = new TutorialItem(mActivity, prefs, git.name().toLowerCase());
			mTutorialtems.put(git, tut);
		}
		mTutorialEvents = new HashMap<GameEvent, TutorialItem>();
		for (GameEvent ge : GameEvent.values()) {
			TutorialItem tut = new TutorialItem(mActivity, prefs, "event_" + ge.name().toLowerCase());
			mTutorialEvents.put(ge, tut);
		}
	}

	/**
	 * Requires an existing instance, since mInstance is dereferenced without a check. Item
	 * tutorials are locked again and event tutorials are marked unlocked, and all of them are
	 * written in a single commit.
	 */
	public static void resetTutorial() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mInstance.mActivity);
		Editor editor = prefs.edit();
		for (TutorialItem ti : mInstance.mTutorialtems.values()) {
			ti.setLocked(true);
			ti.saveStatus(editor);
		}

		for (TutorialItem ti : mInstance.mTutorialEvents.values()) {
			ti.setLocked(false);
			ti.saveStatus(editor);
		}
		editor.commit();
	}
	
	/**
	 * The arguments are used only on the first call; later calls return the existing instance
	 * unchanged.
	 */
	public static GameStatus getInstance(GameScene gameScene, AchievementsBackend backEnd) {
		if (mInstance == null) {
			mInstance = new GameStatus(gameScene, backEnd);
			// loadStatus ran before mInstance was set, so the dev settings are read here.
			loadDevSettings();
		}
		return mInstance;
	}
	
	public static void cleanInstance() {
		if (mInstance != null) {
			// Persists state before the instance is dropped, and ends its achievements thread.
			mInstance.storeStatus();
			mInstance.mAchievementsThread.interrupt();
		}
		mInstance = null;
	}
	
	private AchievementList mAchievements;
	private ArrayList<Achievement> mLockedAchievements;
	/**
	 * Created by the field initializer, so the thread object already exists when the constructor
	 * starts it.
	 */
	private AchievementsThread mAchievementsThread = new AchievementsThread();
	public boolean mAlwaysGroundFloor;
	private boolean mInfinitePaint;
	/**
	 * True while the achievements thread is walking the locked list; false while it waits.
	 */
	public boolean mIsCheckingAchievements;
	/**
	 * Whether a safe-ground extra life is currently held.
	 */
	public boolean mExtraLife;

	/**
	 * Each anonymous validate reads this object's fields when it is called, on the achievements
	 * thread, rather than copying values when the achievement is built. The string passed in is
	 * the achievement's key.
	 */
	public AchievementList loadAchievements(DrawPongActivity activity, AchievementsBackend backEnd) {
		AchievementList list = new AchievementList();
		
		list.add(new Achievement(activity, "back_from_death", backEnd) {
			@Override
			public boolean validate() {
				return mLastHitType == GameItemType.GIVE_PAINT_BALL && mWasDead;
			}
		});

		list.add(new Achievement(activity, "super_revival", backEnd) {
			@Override
			public boolean validate() {
				return mLastHitType == GameItemType.REFILL_PAINT_BALL && mWasDead;
			}
		});

		list.add(new Achievement(activity, "not_sad", backEnd) {
			@Override
			public boolean validate() {
				return mPoints == 0 && mLastEvent == GameEvent.FinishGame;
			}
		});

		list.add(new Achievement(activity, "binary_score", backEnd) {
			@Override
			public boolean validate() {
				// Every digit must be 0 or 1, so 1010 passes and 1020 fails; a score of zero is
				// excluded here.
				if (mLastEvent == GameEvent.FinishGame && mPoints != 0) {
					String numAsString = String.valueOf(mPoints);
					for (int i = 0; i <  numAsString.length(); i++) {
						char current = numAsString.charAt(i);
						if (current != '0' && current != '1') {
							return false;
						}
					}
					return true;
				}
				return false;
			}
		});

		list.add(new Achievement(activity, "prime_score", backEnd) {
			@Override
			public boolean validate() {
				// Odd positive scores are tested by trial division with odd divisors i while i*i
				// <= score. For 91, the check fails at i = 7; for 97, i runs 3, 5, 7, 9 with no
				// divisor found, so it passes.
				if (mLastEvent == GameEvent.FinishGame && mPoints > 0 && mPoints % 2 != 0) {
					for (int i = 3; (i * i) <= mPoints; i += 2) {
						if (mPoints % i == 0) {
							return false;
						}
					}
					return true;
				}
				return false;
			}
		});

		list.add(new Achievement(activity, "combo", backEnd) {
			@Override
			public boolean validate() {
				return mConsecutiveBallHits >= 5;
			}
		});
		
		list.add(new Achievement(activity, "super_combo", backEnd) {
			@Override
			public boolean validate() {
				return mConsecutiveBallHits >= 8;
			}
		});
		
		list.add(new Achievement(activity, "racer", backEnd) {
			@Override
			public boolean validate() {
				return mNumFastBallsHit >= 10;
			}
		});

		list.add(new Achievement(activity, "suicidal", backEnd) {
			@Override
			public boolean validate() {
				return mNumHalfLifeHit >= 5;
			}
		});

		list.add(new Achievement(activity, "solid_ground", backEnd) {
			@Override
			public boolean validate() {
				return mNumSafeGrounds >= 10;
			}
		});
		
		list.add(new Achievement(activity, "bounce_mania", backEnd) {
			@Override
			public boolean validate() {
				return mConsecutivePaintHits >= 5;
			}
		});
		
		list.add(new Achievement(activity, "bounce_crazy", backEnd) {
			@Override
			public boolean validate() {
				return mConsecutivePaintHits >= 10;
			}
		});

		list.add(new Achievement(activity, "engaged", backEnd) {
			@Override
			public boolean validate() {
				return mTotalBallsDestroyed >= 100;
			}
		});

		list.add(new Achievement(activity, "serious_player", backEnd) {
			@Override
			public boolean validate() {
				return mTotalBallsDestroyed >= 1000;
			}
		});

		list.add(new Achievement(activity, "addict", backEnd) {
			@Override
			public boolean validate() {
				return mTotalBallsDestroyed >= 10000;
			}
		});
		
		list.add(new Achievement(activity, "nice_game", backEnd) {
			@Override
			public boolean validate() {
				return mGameBallHits >= 25;
			}
		});

		list.add(new Achievement(activity, "great_game", backEnd) {
			@Override
			public boolean validate() {
				return mGameBallHits >= 50;
			}
		});

		list.add(new Achievement(activity, "amazing_game", backEnd) {
			@Override
			public boolean validate() {
				return mGameBallHits >= 100;
			}
		});
		
		list.add(new Achievement(activity, "ball_group", backEnd) {
			@Override
			public boolean validate() {
				return mNumMovingBalls >= 3;
			}
		});

		list.add(new Achievement(activity, "ball_flock", backEnd) {
			@Override
			public boolean validate() {
				return mNumMovingBalls >= 5;
			}
		});
		
		list.add(new Achievement(activity, "ball_swarm", backEnd) {
			@Override
			public boolean validate() {
				return mNumMovingBalls >= 7;
			}
		});

		list.add(new Achievement(activity, "good_reflex", backEnd) {
			@Override
			public boolean validate() {
				// The four reflex achievements need a ball to have reached maximum speed (set by
				// onBallIsAtMaxSpeed) and the latest event to be a paint hit, on the matching
				// difficulty.
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_EASY && mSomeBallAtMaxSpeed && mLastEvent == GameEvent.HitPaint;
			}
		});

		list.add(new Achievement(activity, "excellent_reflex", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_MEDIUM && mSomeBallAtMaxSpeed && mLastEvent == GameEvent.HitPaint;
			}
		});

		list.add(new Achievement(activity, "matrix_reflex", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_HARD && mSomeBallAtMaxSpeed && mLastEvent == GameEvent.HitPaint;
			}
		});

		list.add(new Achievement(activity, "jedi_reflex", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_INSANE && mSomeBallAtMaxSpeed && mLastEvent == GameEvent.HitPaint;
			}
		});
		
		// The score tiers use a strict greater-than, so exactly 1000 points on easy does not
		// unlock kindergarden.
		list.add(new Achievement(activity, "kindergarden", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_EASY && mPoints > 1000;
			}
		});

		list.add(new Achievement(activity, "school", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_EASY && mPoints > 5000;
			}
		});

		list.add(new Achievement(activity, "phd", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_EASY && mPoints > 10000;
			}
		});
		
		list.add(new Achievement(activity, "genin", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_MEDIUM && mPoints > 1000;
			}
		});

		list.add(new Achievement(activity, "jounin", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_MEDIUM && mPoints > 5000;
			}
		});
		
		list.add(new Achievement(activity, "kage", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_MEDIUM && mPoints > 10000;
			}
		});
		
		list.add(new Achievement(activity, "free_mind", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_HARD && mPoints > 1000;
			}
		});

		list.add(new Achievement(activity, "no_spoon", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_HARD && mPoints > 5000;
			}
		});
		
		list.add(new Achievement(activity, "see_code", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_HARD && mPoints > 10000;
			}
		});

		list.add(new Achievement(activity, "padawan", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_INSANE && mPoints > 500;
			}
		});

		list.add(new Achievement(activity, "jedi_knight", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_INSANE && mPoints > 2500;
			}
		});

		list.add(new Achievement(activity, "jedi_master", backEnd) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_INSANE && mPoints > 5000;
			}
		});

		list.add(new Achievement(activity, "pill_master", backEnd) {
			@Override
			public boolean validate() {
				// Passes when the locked list holds exactly one entry.
				return mAchievements.getLocked().size() == 1;
			}
		});
		
		return list;
	}

	private SurvivalLevel[] mSurvivalLevels;
	private Level mCurrentLevel;
	private int mPoints;
	
	/**
	 * Parses the asset xml/universe.xml with StoryXMLHandler and takes its world list, then has
	 * each world run checkUnlocks and load its saved state. Any exception is printed and
	 * swallowed; if it happens before the assignment, mWorldList stays null and getWorldList will
	 * try again on its next call.
	 */
	private void loadStoryWorlds() {
		try {
			StoryXMLHandler handler = new StoryXMLHandler(mActivity);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(handler);
			InputStream in = mActivity.getAssets().open("xml/universe.xml");
			InputSource is = new InputSource(in);
			xr.parse(is);
			in.close();
			mWorldList = handler.mWorlds;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
			for (int i = 0; i < mWorldList.size(); i++) {
				mWorldList.get(i).checkUnlocks();
				mWorldList.get(i).loadStatus(prefs);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isPaintFull() {
		// An exact comparison works because the paint is only ever clamped or assigned to exactly
		// MAX_PAINT.
		return mCurrentPaint == MAX_PAINT;
	}
	
	public boolean isPaintLow() {
		return mCurrentPaint < CRITICAL_AMOUNT * 3;
	}
	
	private void loadStatus() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Defaults apply on first run: level 0, no balls destroyed, sound on.
		mLatestLevelPlayed = prefs.getInt(PREFERENCES_LATEST_SURVIVAL_PLAYED, 0);
		mTotalBallsDestroyed = prefs.getInt(PREFERENCES_TOTAL_BALLS, 0);
		mSoundStatus = prefs.getBoolean(PREFERENCES_SOUND_STATUS, true);
		loadDevSettings();
		loadTutorial(prefs);
		for (int i = 0; i < mSurvivalLevels.length; i++) {
			mSurvivalLevels[i].loadStatus(prefs);
			// Each level loads its saved state and then gets a chance to submit its stored high
			// score.
			mSurvivalLevels[i].submitHighScoreIfNeeded();
		}
		if (mWorldList != null) {
			for (int i = 0; i < mWorldList.size(); i++) {
				mWorldList.get(i).loadStatus(prefs);
			}
		}
	}

	/**
	 * Does nothing while mInstance is null; it reads the developer options for infinite paint and
	 * always having a safe ground.
	 */
	public static void loadDevSettings() {
		if (mInstance != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mInstance.mActivity);
			mInstance.mInfinitePaint = prefs.getBoolean("dev_pref_infinite_paint", false);
			mInstance.mAlwaysGroundFloor = prefs.getBoolean("dev_pref_ground_floor", false);
		}
	}
	
	/**
	 * Every persisted part goes through one editor, so a single commit writes all of them.
	 */
	public void storeStatus() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		Editor editor = prefs.edit();
		editor.putInt(PREFERENCES_LATEST_SURVIVAL_PLAYED, mLatestLevelPlayed);
		editor.putInt(PREFERENCES_TOTAL_BALLS, mTotalBallsDestroyed);
		editor.putBoolean(PREFERENCES_SOUND_STATUS, mSoundStatus);
		for (int i = 0; i < mSurvivalLevels.length; i++) {
			mSurvivalLevels[i].saveStatus(editor);
		}
		saveTutorialStatus(editor);
		mAchievements.save(editor);
		if (mWorldList != null) {
			for (int i = 0; i < mWorldList.size(); i++) {
				mWorldList.get(i).saveStatus(editor);
			}
		}
		editor.commit();
	}

	private void saveTutorialStatus(Editor editor) {
		for (TutorialItem ti : mTutorialtems.values()) {
			ti.saveStatus(editor);
		}
		
		for (TutorialItem ti : mTutorialEvents.values()) {
			ti.saveStatus(editor);
		}
	}

	public synchronized void onHitStaticElement(GameItemType type) {
		// These flags are taken before the hit changes the paint, so the validate checks and
		// checkForSafeGround see the state before the hit.
		mWasDead = mCurrentPaint == 0;
		mWasFull = mCurrentPaint == MAX_PAINT;
		mLastHitType = type;
		if (mSoundStatus) {
			Sound sound = mGameScene.mGameActivity.mHitSounds.get(type);
			if (sound != null) {
				sound.play();
			}
		}
		if (type == GameItemType.PAINT_SECTION) {
			// The gain scales with the current paint and the number of moving balls and shrinks as
			// the streak grows. With streak 0, paint 1000 and 2 balls, the gain is 1.0*1000/40*2 =
			// 50. The compound += truncates, so 0.99*500/40*1 = 12.375 adds 12. With no paint the
			// gain would be 0, so it is raised to 1.
			double inc = diminishingFactor(mConsecutivePaintHits) * mCurrentPaint / 40 * mNumMovingBalls;
			if (inc == 0) {
				inc = 1;
			}
			mPoints += inc;
			++mConsecutivePaintHits;
			mConsecutiveBallHits = 0;
			onLastGameEventChanged(GameEvent.HitPaint);
		} else {
			onLastGameEventChanged(GameEvent.HitGameItem);
			TutorialItem tut = mTutorialtems.get(type);
			// The item's tutorial is shown at most on the first hit and is then marked unlocked.
			if (!tut.isUnLocked()) {
				if (tut.needsToBeDisplayed()) {
					mGameScene.displayInGameTutorialMessage(tut.mDescription, type);
				}
				tut.setLocked(false);
			}
			mConsecutivePaintHits = 0;
			// A play ball also falls through to onHitDestroyableItem, where it counts toward the
			// totals but matches none of the paint branches.
			if (type == GameItemType.PLAY_BALL) {
				++mNumMovingBalls;
			}
			// Goal balls are handed to the level and solid balls are ignored; neither one counts
			// toward the streak or the destroyed totals.
			if (type == GameItemType.GOAL_BALL) {
				mCurrentLevel.onGoalBallHit();
			} else if (type != GameItemType.SOLID_BALL) {
				++mConsecutiveBallHits;
				onHitDestroyableItem(type);
			}
		}
		// Paint only goes over the cap when a gain pushes it above 1000, for example a give-paint
		// ball at 950 giving 1050. Only then is the safe ground considered.
		if (mCurrentPaint > MAX_PAINT) {
			mCurrentPaint = MAX_PAINT;
			checkForSafeGround();
		}
		// The high score is checked on every hit, so a new record is announced during play.
		if (mCurrentLevel.validateHighScore(mGameScene.mGameActivity, mPoints)) {
			onLastGameEventChanged(GameEvent.GetHighScore);
			mGameScene.displayInGameMessage(mActivity.getString(R.string.new_local_score_title), GameEvent.GetHighScore);
		}
		// Achievements are checked before the level is notified; the check runs asynchronously on
		// the achievements thread.
		checkAchievements();
		mCurrentLevel.onHitStaticElement(type);
	}

	// Score multiplier that shrinks with each consecutive paint hit and reaches 0 after 30
	private double diminishingFactor(int x) {
		double result;
		if (x < 10) {
			result = 1 - x * 0.01;
		} else {
			// Worked values: x=5 gives 0.95, x=10 gives 0.9, x=15 gives 0.9-0.4=0.5, x=19 gives
			// 0.18, x=20 gives 0.1, and x=29 gives 0.01.
			if ((x - 10) < 10) {
				result = 0.9 - (x - 10) * 0.08;
			} else {
				if ((x - 20) < 10) {
					result =  0.1 - (x - 20) * 0.01;
				} else {
					result = 0;
				}
			}
		}
		return result;
	}
	
	/**
	 * Points are always added before the paint changes, so they come from the paint before the
	 * hit. A give-paint ball at paint 600 adds 30 points and leaves 700 paint; a half-paint ball
	 * at 600 adds 150 points and leaves 300.
	 */
	private void onHitDestroyableItem(GameItemType type) {
		++ mTotalBallsDestroyed;
		++mGameBallHits;
		if (type == GameItemType.GIVE_PAINT_BALL) {
			mPoints += mCurrentPaint / 20;
			mCurrentPaint += PAINT_GAIN_HIT_ITEM;
			++ mNumGivePaintBalls;
		} else if (type == GameItemType.FAST_BALL) {
			mPoints += mCurrentPaint / 10;
			mCurrentPaint += PAINT_GAIN_HIT_ITEM;
			++mNumFastBallsHit;
		} else if (type == GameItemType.SLOW_BALL) {
			mPoints += mCurrentPaint / 20;
			mCurrentPaint += PAINT_GAIN_HIT_ITEM / 2;
			++mNumSlowBallsHit;
		} else if (type == GameItemType.REFILL_PAINT_BALL) {
			mPoints += mCurrentPaint / 20;
			// Setting the paint one above the cap makes the caller's cap branch run, which clamps
			// it to MAX_PAINT and checks for a safe ground.
			mCurrentPaint = MAX_PAINT + 1;
			++mNumRefillBalls;
		} else if (type == GameItemType.HALF_PAINT_BALL) {
			mPoints += mCurrentPaint / 4;
			mCurrentPaint = mCurrentPaint / 2;
			++mNumHalfLifeHit;
		} else if (type == GameItemType.GRAVITY_BALL) {
			mPoints += mCurrentPaint / 10;
		} else if (type == GameItemType.SENSOR_BALL) {
			mPoints += mCurrentPaint / 10;
		} else if (type == GameItemType.BOMB_BALL) {
			int numItemsDestroyed = mGameScene.destroyAllItems();
			// With 3 items destroyed at 800 paint, this adds 3*800/10 = 240 points.
			mPoints += (numItemsDestroyed * mCurrentPaint) / 10;
		}
		
	}

	
	/**
	 * A safe ground is granted when the paint was already full before the hit (or the developer
	 * option is on), no extra life is held, and the level allows it. The first time, the tutorial
	 * is shown and the SAFE_GROUND item tutorial is unlocked as well; after that, only a short
	 * message appears.
	 */
	private void checkForSafeGround() {
		if ((mWasFull || mAlwaysGroundFloor) && !mExtraLife && mCurrentLevel.isSafeGroundEnabled()) {
			onLastGameEventChanged(GameEvent.GetSafeGround);
			++mNumSafeGrounds;
			mExtraLife = true;
			TutorialItem tut = mTutorialEvents.get(GameEvent.GetSafeGround);
			if (!tut.isUnLocked()) {
				mGameScene.displayInGameTutorialMessage(PopUpMessageScene.KLAUSS_SAFEGROUND, mActivity.getString(R.string.tut_safe_ground_desc));
				tut.setLocked(false);

				TutorialItem tut2 = mTutorialtems.get(GameItemType.SAFE_GROUND);
				tut2.setLocked(false);
			} else {
				mGameScene.displayInGameMessage(mActivity.getString(R.string.safe_ground_title), GameEvent.GetSafeGround);
			}
		}
	}
	
	/**
	 * Only wakes the thread. If the thread is still busy with an earlier pass, this notify finds
	 * no waiter and the request is not queued.
	 */
	private void checkAchievements() {
		mAchievementsThread.check();
	}

	/**
	 * Builds a fresh Level through the factory rather than reusing mSurvivalLevels; the caller
	 * then passes it to startNewGame.
	 */
	public Level prepareSurvivalGame(GameScene gameScene, int levelType) {
		mCurrentLevel = LevelFactory.getLevel(gameScene, levelType);
		mLatestLevelPlayed = levelType;
		return mCurrentLevel;
	}
	
	public void startNewGame(Level currentLevel) {
		// StartGame is sent first, so it is recorded even after a finished game and lets later
		// events be recorded again.
		onLastGameEventChanged(GameEvent.StartGame);
		mCurrentLevel = currentLevel;
		mCurrentPaint = MAX_PAINT;
		mPoints = 0;
		mConsecutivePaintHits = 0;
		mConsecutiveBallHits = 0;
		mNumMovingBalls = 1;
		mGameBallHits = 0;
		// The developer option for an always-available safe ground starts every game with the
		// extra life.
		mExtraLife = mAlwaysGroundFloor;
		mSomeBallAtMaxSpeed = false;
		mPaintWasLow = false;

		mNumSafeGrounds = 0;
		
		mNumSlowBallsHit = 0;
		mNumGivePaintBalls = 0;
		mNumRefillBalls = 0;
		mNumFastBallsHit = 0;
		mNumHalfLifeHit = 0;
		
		// The level is started last, after every counter has been reset.
		mCurrentLevel.startNewGame(this);
	}
	
	public boolean shouldFinishGame() {
		return mLastEvent == GameEvent.CompletedGame || mLastEvent == GameEvent.FinishGame;
	}

	public boolean isGameFinishedSuccess() {
		return mLastEvent == GameEvent.CompletedGame;
	}
	
	public void onPlayerUsedPaint(double paint) {
		if (!mInfinitePaint) {
			// Paint is clamped at zero. When the infinite-paint option is on, the paint is left
			// unchanged.
			mCurrentPaint -= paint;
		}
		if (mCurrentPaint < 0) {
			mCurrentPaint = 0;
		}
		// The low-paint events fire only when paint crosses 300: for example 320 minus 30 gives
		// 290 and fires once, and staying below 300 fires nothing more.
		if (isPaintLow() && !mPaintWasLow) {
			mPaintWasLow = true;
			mGameScene.onPaintLow();
			onLastGameEventChanged(GameEvent.PaintLow);
			mCurrentLevel.onPaintBecomesLow();
		}
		if (!isPaintLow() && mPaintWasLow) {
			mGameScene.onPaintNotLow();
			mPaintWasLow = false;
			onLastGameEventChanged(GameEvent.PaintNotLow);
			mCurrentLevel.onPaintBackToNormal();
		}
		// This is called on every use while the paint is at zero, not just once.
		if (mCurrentPaint == 0) {
			mCurrentLevel.onPlayerOutOfPaint();
		}
	}

	public void onPlayerHitSafeGround() {
		// The extra life is used up unless the developer option keeps it.
		if (mExtraLife) {
			mExtraLife = mAlwaysGroundFloor;
		}
		onLastGameEventChanged(GameEvent.LoseSafeGround);
		mGameScene.removeGameMessages(GameEvent.GetSafeGround);
	}
	
	public synchronized void onPlayerLoseOneBall(float ballX, float speed) {
		onLastGameEventChanged(GameEvent.LoseBall);
		// Only the last ball asks the level what happens. If the level returns neither finish
		// event, the ball count stays at 1 and the game goes on.
		if (mNumMovingBalls > 1) {
			--mNumMovingBalls;
		} else {
			GameEvent gameOverEvent = mCurrentLevel.gameEventForLastBallDrop();
			if (gameOverEvent == GameEvent.FinishGame || gameOverEvent == GameEvent.CompletedGame) {
				--mNumMovingBalls;
				// The finish event is recorded before the achievement check, so not_sad,
				// binary_score and prime_score can see it; mLastScore is set after the level's
				// game-over handling.
				onLastGameEventChanged(gameOverEvent);
				checkAchievements();
				mCurrentLevel.onGameOver(mPoints, ballX, speed);
				submitNewHighScores();
				mLastScore = mPoints;
			}
		}
	}
	
	private void playGameEventSound(GameEvent gameEvent) {
		if (mSoundStatus) {
			Sound sound = mGameScene.mGameActivity.mGameSounds.get(gameEvent);
			if (sound != null) {
				sound.play();
			}
		}
	}
	
	/**
	 * Stopping ignores the sound setting, so a chalk sound that is still playing is stopped in any
	 * case.
	 */
	private void stopGameEventSound(GameEvent gameEvent) {
		Sound sound = mGameScene.mGameActivity.mGameSounds.get(gameEvent);
		if (sound != null) {
			sound.stop();
		}
	}

	
	public void submitNewHighScores() {
		for (int i = 0; i < mSurvivalLevels.length; i++) {
			mSurvivalLevels[i].submitHighScoreIfNeeded();
		}
	}
	
	public int getPoints( ) {
		return mPoints;
	}
	
	public int getHighScore() {
		return getHighScore(mLatestLevelPlayed);
	}
	
	public int getHighScore(int levelId) {
		// A level id past the four survival levels gives 0.
		return levelId < mSurvivalLevels.length ? mSurvivalLevels[levelId].mHighScore : 0;
	}
	
	public ArrayList<Achievement> getAchievementList() {
		return mAchievements.getAll();
	}

	public int getTotalBallsHit() {
		return mTotalBallsDestroyed;
	}

	public static void resetAchievements() {
		if (mInstance != null) {
			for (Achievement ach : mInstance.mAchievements.getAll()) {
				ach.reset();
			}
			// Rebuilds the locked and unlocked lists after each achievement is reset.
			mInstance.mAchievements.updateLists();
		}
	}
	
	public boolean getEnableSounds() {
		return mSoundStatus;
	}

	public void toggleSound() {
		// The new setting is saved immediately, not only at storeStatus.
		mSoundStatus = !mSoundStatus;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		Editor editor = prefs.edit();
		editor.putBoolean(PREFERENCES_SOUND_STATUS, mSoundStatus);
		editor.commit();
	}

	// Waits for check() and then tests the locked achievements in the background
	public class AchievementsThread extends Thread {
		private Object lock = new Object();
		@Override
		public void run() {
			// The flag is cleared and the thread parks on lock until check() notifies it; an
			// interrupt ends run.
			while (true) {
				try {
					synchronized (lock) {
						mIsCheckingAchievements = false;
						lock.wait();
					}
				} catch (InterruptedException e) {
					// cleanInstance interrupts the thread of the instance it drops.
					return;
				}
				// This monitor is the thread object itself, the same one clean() locks, so
				// mCurrentLevel cannot become null partway through a pass.
				synchronized(this) {
					if (mCurrentLevel == null) {
						continue;
					}
					mIsCheckingAchievements = true;
					for (int i = 0; i < mLockedAchievements.size(); i++) {
						Achievement ach = mLockedAchievements.get(i);
						if (ach.checkAchivement()) {
							mLockedAchievements.remove(ach);
							mAchievements.getUnlocked().add(ach);
							// The removed element's successor moves into index i, so i is moved
							// back by one to avoid skipping it.
							i -= 1;
							// If the game has already finished, the event is not recorded, but its
							// sound still plays.
							onLastGameEventChanged(GameEvent.GetAchievement);
							if (mActivity.shouldDisplayAchievementToast()) {
								mGameScene.displayInGameMessage(ach.getTitle(), GameEvent.GetAchievement);
							}
						}
					}
				}
			}
		}
		public void check() {
			synchronized(lock) {
				lock.notify();
			}
		}
	}

	public void onBallIsAtMaxSpeed() {
		// Stays set until startNewGame clears it, so any later paint hit in the same game can
		// satisfy a reflex achievement.
		mSomeBallAtMaxSpeed = true;
	}
	public void onItemWasAdded(GameItemType item) {
	}
	
	/**
	 * Marks every achievement unlocked, commits them all at once, then rebuilds the locked and
	 * unlocked lists.
	 */
	public static void unlockAllAchievements() {
		if (mInstance != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mInstance.mActivity);
			Editor edit = prefs.edit();
			for (Achievement ach : mInstance.mAchievements.getAll()) {
				ach.unlocked = true;
				ach.save(edit);
			}
			edit.commit();
			mInstance.mAchievements.updateLists();
		}
	}

	public void refillPaint() {
		// Sets the paint to exactly MAX_PAINT, so isPaintFull holds, and asks the scene to refresh
		// the score and paint display on the update thread.
		mCurrentPaint = MAX_PAINT;
		mGameScene.updateScoreAndPaintOnUpdateThread();
	}

	public void onHitPlayBall() {
		onLastGameEventChanged(GameEvent.HitPlayBall);
	}

	public void clean() {
		// Uses the achievements thread's monitor, so a pass already running finishes before the
		// level is cleared; later passes then skip.
		synchronized(mAchievementsThread) {
			mCurrentLevel = null;
		}
	}

	public void onStartDrawing() {
		// Chooses which drawing sound plays by whether any paint is left; onFinishedDrawing stops
		// both.
		if (mCurrentPaint > 0) {
			onLastGameEventChanged(GameEvent.DrawChalk);
		} else {
			onLastGameEventChanged(GameEvent.DrawingWithNoPaint);
		}
	}

	public void onFinishedDrawing() {
		onLastGameEventChanged(GameEvent.FinishedDrawing);
		stopGameEventSound(GameEvent.DrawChalk);
		stopGameEventSound(GameEvent.DrawingWithNoPaint);
	}

	public void onScrollSpeedChanged() {
		onLastGameEventChanged(GameEvent.ScrollSpeedChanged);
		mGameScene.applyScrollSpeedChange();
		
	}

	/**
	 * May trigger the story XML parse through getWorldList. Locking resets each adventure,
	 * unlocking only clears its lock flag, and every adventure is saved in one commit.
	 */
	public static void setAdventuresLocked(boolean isLocked) {
		if (mInstance != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mInstance.mActivity);
			Editor edit = prefs.edit();
			for (World wld : mInstance.getWorldList()) {
				for (Adventure adv : wld.mAdventures) {
					if (isLocked) {
						adv.reset();
					} else {
						adv.setLocked(isLocked);
					}
					adv.saveStatus(edit);
				}
			}
			edit.commit();
		}
	}

	public void onAdventureFinished(Adventure adventure) {
		// Recorded as CompletedGame, so isGameFinishedSuccess is true and later events are ignored
		// until the next StartGame.
		onLastGameEventChanged(GameEvent.CompletedGame);
		checkAchievements();
		adventure.chekHighScore(mPoints);
		mLastScore = mPoints;
	}

	public ArrayList<World> getWorldList() {
		if (mWorldList == null) {
			loadStoryWorlds();
		}
		return mWorldList;
	}

	public void publishAchievements() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		Editor edit = prefs.edit();
		mAchievements.save(edit);
		edit.commit();
	}

	/**
	 * Worlds that have not been loaded yet are skipped.
	 */
	public void setProVersion(boolean isPro) {
		if (mWorldList != null) {
			for (int i = 0; i < mWorldList.size(); i++) {
					mWorldList.get(i).setProVersion(isPro);
			}
		}
	}

	/**
	 * Only worlds already loaded are themed; every tutorial item entry receives the new theme.
	 */
	public void applyTheme(String newTheme) {
		if (mWorldList != null) {
			for (int i = 0; i < mWorldList.size(); i++) {
				mWorldList.get(i).applyTheme(mActivity, newTheme);
			}
		}
		for (TutorialItem ti : mTutorialtems.values()) {
			ti.applyTheme(mActivity, newTheme);
		}
	}

	public void onTemporaryEffectVanishes() {
		playGameEventSound(GameEvent.TemporalEffectVanishing);
	}
	
    @Override
    public void onScoreSubmit(int status, Exception error) {
    	for (int i = 0; i < mSurvivalLevels.length; i++) {
    		mSurvivalLevels[i].onScoreSubmit(status, error);
    	}
    }

	/**
	 * Refreshes the achievements and each survival level for the new backend, then saves
	 * everything.
	 */
	public void onSocialBackendChanged() {
		mAchievements.onSocialBackEndChanged(mActivity);
    	for (int i = 0; i < mSurvivalLevels.length; i++) {
    		mSurvivalLevels[i].onSocialBackendChanged();
    	}
    	storeStatus();
	}


}
