/*
 * Abstract base for game levels. The constructor sets physics, spawn and paint defaults that
 * subclasses override and the game reads through public fields, and each subclass picks which item
 * to add. Spawn timing pairs shouldAddObject, fed each frame's elapsed time, with itemWasAdded,
 * which starts a new random countdown. Tutorial messages use the scene from updateScene and the
 * status from startNewGame, so both must be set before those messages fire.
 */
package com.quabefen.drawpong.status.level;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.badlogic.gdx.math.Vector2;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.game.OnPopUpMessageDismissListener;
import com.quabefen.drawpong.game.PopUpMessageScene;
import com.quabefen.drawpong.status.GameEvent;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.TutorialItem;

import java.util.Random;

public abstract class Level {

	public enum GameMode{
		SCROLLING, STATIC
	}
	
	public static final int DEFAULT_PAINT_TIMEOUT = 2000;
	public static final int DEFAULT_MAX_SPEED = 15;
	
	protected GameScene mGameScene;
	protected GameStatus mGameStatus;

	public int mHighScore;
	private Vector2 mGravity;
	protected Random mRandom;
	
	public GameMode mGameMode;
	protected float mMaxWidth;
	private float mMaxHeight;
	private double mNextObjectSpawn;
	public int mLevelType;
	protected DrawPongActivity mContext;
	public long mPaintTimeout;
	public float mGravityX;
	public float mGravityY;
	public float mMaxSpeed;
	public float mScrollSpped;
	
	protected int mBallTimeout;
	protected int mBallSpawningInterval;

	private boolean mBeatedHighScore;
	protected long mTimeElapsed;

	protected String mHighScorePref;
	public float mChalkSpendFactor;

	public Level(DrawPongActivity activity, int levelType) {
		mGravity = new Vector2(0,2f);
		mRandom = new Random();
		mGameMode = GameMode.STATIC;

		mMaxWidth = activity.getWidth();
		mMaxHeight = activity.getHeight();
		mLevelType = levelType;
		mContext = activity;

		mGravityX = 0;
		mGravityY = 9.8f;
		mMaxSpeed = DEFAULT_MAX_SPEED;
		mPaintTimeout = DEFAULT_PAINT_TIMEOUT;
		mScrollSpped = 0;
		mBallTimeout = 12000;
		mBallSpawningInterval = 2000;
		mHighScorePref = null;
		mChalkSpendFactor = 1;
	}

	/**
	 * mNextObjectSpawn starts at 0, so the first call returns true. The call that brings the
	 * countdown to zero or below still returns false, and every later call returns true until
	 * itemWasAdded resets it.
	 */
	public boolean shouldAddObject(long msElapsed) {
		mTimeElapsed  += msElapsed;
		boolean shouldAdd = true;
		if(mNextObjectSpawn > 0){
			mNextObjectSpawn -= msElapsed;
			shouldAdd = false;
		}
		return shouldAdd;
	}
	public int getBallTimeout() {
		// Gaussian around mBallTimeout with its integer fifth as scale: 12000 gives a scale of
		// 2400, so a draw of 0.5 yields 13200.
		return (int) (mBallTimeout + (mBallTimeout/5) * mRandom.nextGaussian());
	}

	public float getNextBallPositionX() {
		if(mGameMode == GameMode.SCROLLING){
			// Scrolling levels spawn items 32 past the right edge.
			return mMaxWidth+32;
		}
		else{
			// Middle 80% of the width: a width of 1000 gives 100 to 900.
			return mMaxWidth * 0.8f * mRandom.nextFloat() + mMaxWidth * 0.1f;
		}
	}

	public float getNextBallPositionY() {
		// Only the upper half of the height.
		return (mMaxHeight * mRandom.nextFloat() / 2f);
	}
	
	public void onHitStaticElement(GameItemType type) {
	}

	public void itemWasAdded() {
		mNextObjectSpawn = mBallSpawningInterval + (mBallSpawningInterval/5) * mRandom.nextGaussian();
	}

	/**
	 * Returns true at most once per game because mBeatedHighScore latches: with a high score of
	 * 50, a score of 51 returns true and a later 60 returns false. mHighScore itself is not
	 * changed here.
	 */
	public boolean validateHighScore(DrawPongActivity context, int howMuch){
		boolean beaten = false;
		if((howMuch > mHighScore) && !mBeatedHighScore)
		{
			beaten = true;
			mBeatedHighScore = true;
		}
		return beaten;
	}

	public abstract GameItemType objectTypeToAdd();

	public void startNewGame(GameStatus status) {
		mGameStatus = status;
		mTimeElapsed  = 0;
		
		// No high score yet counts as already beaten, so the first game never reports a new high
		// score.
		if(mHighScore == 0){
			mBeatedHighScore = true;
		}
		else{
			mBeatedHighScore = false;
		}
		
		TutorialItem event = mGameStatus.mTutorialEvents.get(GameEvent.StartGame);
		// A locked event shows its message at most once, because setLocked(false) clears both
		// locked and needs-display.
		if(!event.isUnLocked()){
			if(event.needsToBeDisplayed()){
				displayInGameTutorialMessage(PopUpMessageScene.KLAUSS_PAINTING, event.mDescription);
			}
			event.setLocked(false);
		}
	}
	
	protected void displayInGameTutorialMessage(String msg, GameItemType gameItemType){
		mGameScene.displayInGameTutorialMessage(msg, gameItemType);
	}
	
	protected void displayInGameTutorialMessage(int klaussStatus, String msg){
		mGameScene.displayInGameTutorialMessage(klaussStatus, msg);
	}

	protected void displayInGameTutorialMessage(int klaussStatus, String msg, OnPopUpMessageDismissListener listener){
		mGameScene.displayInGameTutorialMessage(klaussStatus, msg, listener);
	}

	protected String getString(int stringId) {
		return mContext.getString(stringId);
	}

	public void updateScene(GameScene scene){
		mGameScene = scene;
	}

	public void onPlayerOutOfPaint() {
	}

	public boolean isSafeGroundEnabled() {
		return true;
	}

	public void onGoalBallHit() {
	}

	public boolean shouldCheckColisionsOnItemAdition() {
		return true;
	}

	public Vector2 getGravity() {
		return mGravity;
	}

	public int getNextBallValue() {
		return 0;
	}

	/**
	 * mHighScorePref is null by default, so levels that never set it neither save nor load a high
	 * score.
	 */
	public void saveStatus(Editor edit) {
		if(mHighScorePref != null){
			edit.putInt(mHighScorePref, mHighScore);
		}
	}
	
	public void loadStatus(SharedPreferences prefs){
		if(mHighScorePref != null){
			mHighScore = prefs.getInt(mHighScorePref, 0); 
		}
	}

	public void onPaintBecomesLow() {
		TutorialItem event = mGameStatus.mTutorialEvents.get(GameEvent.PaintLow);
		if(!event.isUnLocked()){
			if(event.needsToBeDisplayed()){
				mGameScene.displayInGameTutorialMessage(PopUpMessageScene.KLAUSS_EMPTYCHALK, event.mDescription);
			}
			event.setLocked(false);
		}
	}

	public void onPaintBackToNormal() {
	}
	
	public GameEvent gameEventForLastBallDrop(){
		return GameEvent.FinishGame;
	}

	public void onGameOver(int finalScore, float distanceTravelledInSegments, float maxSpeed) {
	}
}
