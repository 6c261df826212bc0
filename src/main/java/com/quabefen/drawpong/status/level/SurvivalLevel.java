/*
 * Runs endless survival play at a chosen difficulty and tracks its high score. loadPercents fills
 * a weighted table of ball types and sets the speed, gravity and timing fields for the level type;
 * it runs at construction and again on each updateScene. objectTypeToAdd draws a random number
 * against that table to pick each new ball. onGameOver records a better score and marks it
 * unsubmitted, saveStatus and loadStatus persist that flag under a per-difficulty key, and
 * submitHighScoreIfNeeded sends the score to Scoreloop or the games client, with onScoreSubmit
 * marking it sent on success.
 */
package com.quabefen.drawpong.status.level;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.status.GameItemType;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Difficulty constants double as the level type passed to the superclass and as the mode value
 * sent to Scoreloop.
 */
public class SurvivalLevel extends Level implements OnScoreSubmitObserver {

	public static final int LEVEL_EASY = 0;
	public static final int LEVEL_MEDIUM = 1;
	public static final int LEVEL_HARD = 2;
	public static final int LEVEL_INSANE = 3;
	public static final int LEVEL_DEV = 4;
	public static final int ADVENTURE = 5;

	/**
	 * Starting upper bound of the random range in objectTypeToAdd; the bound grows from this value
	 * to 100 over the first two ball timeouts.
	 */
	private static final int INITIAL_PERCENT = 50;

	/**
	 * These key strings are what saved preferences are stored under, so changing them makes
	 * earlier high scores and submitted flags unreadable.
	 */
	private static final String PREFERENCES_LOCAL_HIGH_SCORE_EASY = "prefs_high_score_easy";
	private static final String PREFERENCES_LOCAL_HIGH_SCORE_MEDIUM = "prefs_high_score_medium";
	private static final String PREFERENCES_LOCAL_HIGH_SCORE_HARD = "prefs_high_score_matrix";
	private static final String PREFERENCES_LOCAL_HIGH_SCORE_INSANE = "prefs_high_score_hard";

	private static final String PREFERENCES_SUBMITTED_SCORE_EASY = "prefs_submitted_easy";
	private static final String PREFERENCES_SUBMITTED_SCORE_MEDIUM = "prefs_submitted_medium";
	private static final String PREFERENCES_SUBMITTED_SCORE_HARD = "prefs_submitted_matrix";
	private static final String PREFERENCES_SUBMITTED_SCORE_INSANE = "prefs_submitted_hard";

	/**
	 * False only between a new high score (or a backend change) and a successful submission;
	 * loadStatus defaults it to true.
	 */
	private boolean isScoreSubmitted;
	/**
	 * Null for the dev level, which has no submitted-flag key.
	 */
	private String mIsScoreSubmittedPref;

	protected ArrayList<BallInfo> mBallsInfo = new ArrayList<BallInfo>();

	public SurvivalLevel(DrawPongActivity aContext, int aLevelType) {
		super(aContext, aLevelType);
		loadPercents(aContext);
	}

	@Override
	public void saveStatus(SharedPreferences.Editor editor) {
		super.saveStatus(editor);
		// Only levels with a high-score key persist the submitted flag.
		if (this.mHighScorePref != null) {
			editor.putBoolean(mIsScoreSubmittedPref, isScoreSubmitted);
		}
	}

	@Override
	public void updateScene(GameScene scene) {
		super.updateScene(scene);
		// Re-running the setup picks up changed dev preferences and rebuilds the ball table for
		// the current level type.
		loadPercents(this.mContext);
	}

	protected void loadPercents(Context c) {

		// Reset first so the dev level, which sets no key, ends up with null.
		mIsScoreSubmittedPref = null;

		// Cleared so repeated calls do not add duplicate entries.
		mBallsInfo.clear();
		switch (mLevelType) {
		case LEVEL_DEV:
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(c);

			// The dev level leaves the ball table empty, so objectTypeToAdd always falls back to
			// GIVE_PAINT_BALL; Integer.parseInt throws NumberFormatException if a preference holds
			// non-numeric text.
			mBallTimeout = Integer.parseInt(prefs.getString(
					"dev_pref_ball_tiemout", "10000"));
			mBallSpawningInterval = Integer.parseInt(prefs.getString(
					"dev_pref_ball_delay_average", "1000"));
			mPaintTimeout = Integer.parseInt(prefs.getString(
					"dev_pref_paint_duration", "1000"));
			mMaxSpeed = Integer.parseInt(prefs.getString("dev_pref_max_speed",
					"15"));
			break;
		case LEVEL_EASY:
			// In each difficulty the weights add up to 100 (easy: 47+10+3+30+10), which matches
			// the full nextInt(100) range so the lookup always lands on an entry.
			mBallsInfo.add(new BallInfo(GameItemType.GIVE_PAINT_BALL, 47));
			mBallsInfo.add(new BallInfo(GameItemType.SLOW_BALL, 10));
			mBallsInfo.add(new BallInfo(GameItemType.FAST_BALL, 3));
			mBallsInfo.add(new BallInfo(GameItemType.REFILL_PAINT_BALL, 30));
			mBallsInfo.add(new BallInfo(GameItemType.PLAY_BALL, 10));
			mGravityY = 6;
			// Only the easy level sets the chalk spend factor; other levels keep whatever value
			// the superclass holds.
			mChalkSpendFactor = .5f;
			mBallTimeout = 12000;
			mBallSpawningInterval = 2000;
			mMaxSpeed = 14;
			mPaintTimeout = 2000;

			mHighScorePref = PREFERENCES_LOCAL_HIGH_SCORE_EASY;
			mIsScoreSubmittedPref = PREFERENCES_SUBMITTED_SCORE_EASY;
			break;
		case LEVEL_MEDIUM:
			mBallsInfo.add(new BallInfo(GameItemType.GIVE_PAINT_BALL, 45));
			mBallsInfo.add(new BallInfo(GameItemType.SLOW_BALL, 10));
			mBallsInfo.add(new BallInfo(GameItemType.FAST_BALL, 3));
			mBallsInfo.add(new BallInfo(GameItemType.HALF_PAINT_BALL, 2));
			mBallsInfo.add(new BallInfo(GameItemType.REFILL_PAINT_BALL, 30));
			mBallsInfo.add(new BallInfo(GameItemType.PLAY_BALL, 10));
			mGravityY = 6;
			mBallTimeout = 12000;
			mBallSpawningInterval = 2000;
			mMaxSpeed = 15;
			mPaintTimeout = 2000;
			mHighScorePref = PREFERENCES_LOCAL_HIGH_SCORE_MEDIUM;
			mIsScoreSubmittedPref = PREFERENCES_SUBMITTED_SCORE_MEDIUM;
			break;
		case LEVEL_HARD:
			mPaintTimeout = 1500;
			mMaxSpeed = 20;
			mBallSpawningInterval = 2500;
			mBallTimeout = 12000;
			mGravityY = 7;
			mBallsInfo.add(new BallInfo(GameItemType.GIVE_PAINT_BALL, 55));
			mBallsInfo.add(new BallInfo(GameItemType.SLOW_BALL, 10));
			mBallsInfo.add(new BallInfo(GameItemType.FAST_BALL, 6));
			mBallsInfo.add(new BallInfo(GameItemType.HALF_PAINT_BALL, 4));
			mBallsInfo.add(new BallInfo(GameItemType.REFILL_PAINT_BALL, 15));
			mBallsInfo.add(new BallInfo(GameItemType.PLAY_BALL, 10));
			mHighScorePref = PREFERENCES_LOCAL_HIGH_SCORE_HARD;
			mIsScoreSubmittedPref = PREFERENCES_SUBMITTED_SCORE_HARD;
			break;
		case LEVEL_INSANE:
			mBallSpawningInterval = 3000;
			mMaxSpeed = 25;
			mPaintTimeout = 1000;
			mBallTimeout = 8000;
			mGravityY = 8;
			mBallsInfo.add(new BallInfo(GameItemType.GIVE_PAINT_BALL, 40));
			mBallsInfo.add(new BallInfo(GameItemType.SLOW_BALL, 10));
			mBallsInfo.add(new BallInfo(GameItemType.FAST_BALL, 20));
			mBallsInfo.add(new BallInfo(GameItemType.HALF_PAINT_BALL, 10));
			mBallsInfo.add(new BallInfo(GameItemType.REFILL_PAINT_BALL, 10));
			mBallsInfo.add(new BallInfo(GameItemType.PLAY_BALL, 10));
			mHighScorePref = PREFERENCES_LOCAL_HIGH_SCORE_INSANE;
			mIsScoreSubmittedPref = PREFERENCES_SUBMITTED_SCORE_INSANE;
			break;
		}
		// Sorting fixes the order in which weights are subtracted in objectTypeToAdd, so it
		// decides which types the smaller early random range can reach.
		Collections.sort(mBallsInfo, BallInfo.PERCENTAGE_ORDER);
	}

	@Override
	public void loadStatus(SharedPreferences settings) {
		super.loadStatus(settings);
		if (this.mHighScorePref != null) {
			// Defaults to true so a level with no stored flag does not try to resubmit.
			isScoreSubmitted = settings.getBoolean(mIsScoreSubmittedPref, true);
		}
	}

	public void submitHighScoreIfNeeded() {

		try {
			// Any exception is swallowed, so a failed submission leaves the flag false and a later
			// call tries again.
			if (!isScoreSubmitted) {
				// Scoreloop reports the outcome through onScoreSubmit; the games-client path does
				// not change the flag here.
				if (mContext.getAchievementBackend() == DrawPongActivity.AchievementsBackend.ScoreLoop) {
					ScoreloopManagerSingleton.get().onGamePlayEnded(
							Double.valueOf(mHighScore),
							Integer.valueOf(mLevelType));
				} else {
					mContext.getGamesClient().submitScore(getLeaderboardId(),
							mHighScore);
				}
			}
		} catch (Exception e) {
			// just ignore
		}
	}

	private String getLeaderboardId() {
		return mContext.getLeaderboardId(mLevelType);
	}

	@Override
	public void onScoreSubmit(int status, Exception error) {
		// The status value is ignored; any non-null error keeps the score marked unsent.
		if (error == null) {
			isScoreSubmitted = true;
		}
	}

	@Override
	public void onGameOver(int points, float x, float speed) {
		// Only a strictly higher score replaces the record and marks it for submission.
		if (points > mHighScore) {
			mHighScore = points;
			isScoreSubmitted = false;
		}
	}

	/*
	 * Picks a ball type by weighted percentage. During the first two ball
	 * timeouts the random range grows from INITIAL_PERCENT to 100, which
	 * favours the ball types with the highest percentages early on.
	 */
	@Override
	public GameItemType objectTypeToAdd() {
		int number;
		// Example: with a 12000 ms timeout and 6000 ms elapsed, mod = 6000/24000*50 = 12.5,
		// truncated to 12, so the draw is in [0, 62).
		if (this.mTimeElapsed < 2 * this.mBallTimeout) {
			long mod = (long) ((float) mTimeElapsed / (2 * this.mBallTimeout) * INITIAL_PERCENT);
			number = mRandom.nextInt(INITIAL_PERCENT + (int) mod);
		} else {
			number = mRandom.nextInt(100);
		}

		// Each weight is subtracted in table order and the first entry that brings the number to
		// zero or below wins; a draw of 0 picks the first entry, so the first type covers one more
		// value than its weight.
		for (int i = 0; i < mBallsInfo.size(); i++) {
			BallInfo ball = mBallsInfo.get(i);
			number -= ball.mPercent;
			if (number <= 0) {
				return ball.mtype;
			}
		}

		// Reached only when the table is empty, as in the dev level.
		return GameItemType.GIVE_PAINT_BALL;
	}

	/**
	 * Clearing the flag makes the next submitHighScoreIfNeeded send the current high score to the
	 * newly chosen backend.
	 */
	public void onSocialBackendChanged() {
		isScoreSubmitted = false;
	}
}
