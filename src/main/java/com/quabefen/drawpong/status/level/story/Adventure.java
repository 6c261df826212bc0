/*
 * Plays a scripted scrolling adventure whose balls and speed events are loaded from an XML file
 * named by the adventure id. After loading, items and events are sorted by where they appear;
 * shouldAddObject advances the scroll position mCurrentX with elapsed time and applies events, and
 * when the next item is due the game reads it through objectTypeToAdd and the getNextBall methods
 * before itemWasAdded moves to the following one. Hitting the goal ball marks the adventure
 * passed, makes the owning World recheck locks and sends a report. Lock, passed and high-score
 * state are stored under keys built from the id, and titles and messages come lazily from string
 * resources named after the id.
 */
package com.quabefen.drawpong.status.level.story;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;
import com.quabefen.drawpong.status.GameElement;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.Level;
import com.quabefen.drawpong.status.level.SurvivalLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Adventure extends Level implements GameElement {

	/**
	 * Keys are formatted with mId, so ids must be unique across all adventures sharing the
	 * preferences.
	 */
	private static final String PREF_FORMAT_PASSED = "pref_adv_%s_passed";
	private static final String PREF_FORMAT_LOCKED = "pref_adv_%s_locked";
	private static final String PREF_FORMAT_HIGH_SCORE = "pref_adv_%s_high_score";

	/**
	 * Scroll position; startNewGame sets it to mMaxWidth and shouldAddObject moves it forward.
	 */
	public float mCurrentX;
	private ArrayList<GameItemInfo> mGameItems;
	private ArrayList<EventInfo> mGameEvents;
	/**
	 * Index of the next item to spawn; currentEventPos does the same for events.
	 */
	private int currentPos;
	private int currentEventPos;
	private String mTitle;
	/**
	 * mPassed covers only the current run, while mHasBeenPassed is the stored completion state.
	 */
	private boolean mPassed;

	public int mX, mY;
	/**
	 * Ids of adventures in the same world that must be passed before this one unlocks.
	 */
	public ArrayList<String> mLockedBy;

	private String mDescription;

	private String mSuccess;
	private String mFail;
	private float mInitialScrolling;
	private boolean mHasBeenPassed;
	public World mWorld;
	/**
	 * Starts false; only setLocked or reset can make it true, and loadStatus can only clear it.
	 */
	private boolean mLocked;
	String mId;

	private String mThemeName;

	public Adventure(DrawPongActivity aContext, String aId,
			ArrayList<String> lockedBy, int x, int y) {
		super(aContext, SurvivalLevel.ADVENTURE);
		this.mGameMode = GameMode.SCROLLING;
		this.mId = aId;

		this.mX = x;
		this.mY = y;
		mInitialScrolling = 1;
		mHasBeenPassed = false;
		this.mHighScorePref = String.format(PREF_FORMAT_HIGH_SCORE, mId);
		mLockedBy = lockedBy;
	}

	public boolean isUnLocked() {
		return !mLocked;
	}

	/**
	 * mThemeName stays null until applyTheme is called.
	 */
	public Drawable getDrawable() {
		int resId;
		if (mHasBeenPassed) {
			resId = ThemesUtil.findResByTheme("mnu_adventure_complete",
					mThemeName);
		} else {
			resId = ThemesUtil.findResByTheme("mnu_adventure_unlocked",
					this.mThemeName);
		}

		return mContext.getResources().getDrawable(resId);
	}

	public String getTitle() {

		// Looks up a string field named from the id with '/' turned into '_', so id "w1/a2" reads
		// field "w1_a2_title"; if the field is missing, the id itself is cached as the title.
		if (this.mTitle == null) {
			try {
				int resId = R.string.class.getField(
						this.mId.replace('/', '_') + "_title").getInt(null);
				this.mTitle = getString(resId);
			} catch (Exception exc) {
				exc.printStackTrace();
				this.mTitle = mId;
			}
		}

		return this.mTitle;
	}

	public String getDescription() {
		return "";
	}

	/**
	 * Same lookup with a "_desc" suffix; falls back to an empty string.
	 */
	public String getIntroMessage() {
		if (this.mDescription == null) {
			try {
				int resId = R.string.class.getField(
						this.mId.replace('/', '_') + "_desc").getInt(null);
				this.mDescription = getString(resId);
			} catch (Exception exc) {
				exc.printStackTrace();
				this.mDescription = "";
			}
		}

		return this.mDescription;
	}

	/**
	 * Falls back to the generic success text when no "_success" string exists.
	 */
	public String getSucessMessage() {
		if (this.mSuccess == null) {
			try {
				int resId = R.string.class.getField(
						this.mId.replace('/', '_') + "_success").getInt(null);
				this.mSuccess = getString(resId);
			} catch (Exception exc) {
				exc.printStackTrace();
				this.mSuccess = mContext
						.getString(R.string.adventure_generic_success);
			}
		}

		return this.mSuccess;
	}

	/**
	 * Falls back to the generic fail text when no "_fail" string exists.
	 */
	public String getFailMessage() {
		if (this.mFail == null) {
			try {
				int resId = R.string.class.getField(
						this.mId.replace('/', '_') + "_fail").getInt(null);
				this.mFail = getString(resId);
			} catch (Exception exc) {
				exc.printStackTrace();
				this.mFail = mContext
						.getString(R.string.adventure_generic_fail);
			}
		}

		return this.mFail;
	}

	@Override
	public boolean validateHighScore(DrawPongActivity context, int value) {
		return false;
	}

	@Override
	public void startNewGame(GameStatus status) {
		super.startNewGame(status);

		// Loads the XML before resetting position, since the initial scroll speed comes from the
		// file.
		loadAdventureXmlIfRequired();
		this.mScrollSpped = mInitialScrolling;
		mPassed = false;
		currentPos = 0;
		currentEventPos = 0;
		// getNextBallPositionX compares against this exact starting value.
		this.mCurrentX = mMaxWidth;
	}

	public void loadAdventureXmlIfRequired() {
		// Parsed once per instance; if parsing fails, mGameItems stays null, the next call tries
		// again, and until then shouldAddObject never spawns anything.
		if (this.mGameItems == null) {
			try {
				// get a SAX parser from the factory
				AdventureXMLHandler handler = new AdventureXMLHandler();
				InputStream stream;
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// do not resolve external entities
				reader.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				reader.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
				reader.setContentHandler(handler);
				// Looks in bundled assets under xml/ first and falls back to a file of the same
				// name in the app's private files directory.
				try {
					stream = mContext.getAssets().open("xml/" + mId + ".xml");
				} catch (Exception e) {
					File dir = mContext.getFilesDir();
					File adv = new File(dir, mId + ".xml");
					stream = new FileInputStream(adv);
				}

				reader.parse(new InputSource(stream)); // parse xml
				stream.close();
				this.mGameItems = handler.mBalls;
				this.mGameEvents = handler.mEvents;
				this.mInitialScrolling = handler.mInitialScroll;
				this.mMaxSpeed = handler.mMaxSpeed;
				this.mPaintTimeout = handler.mPaintTimeout;
				this.mGravityX = handler.mGravityX;
				this.mGravityY = handler.mGravityY;
				// Sorting is required because shouldAddObject only ever checks the item at
				// currentPos.
				Collections.sort(mGameItems, GameItemInfo.APPEARANCE_ORDER);
				Collections.sort(mGameEvents, EventInfo.APPEARANCE_ORDER);

			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}

	@Override
	public boolean shouldAddObject(long msElapsed) {
		// At most one event is applied per call, so events due at the same position take effect on
		// later calls.
		if (mGameEvents != null && currentEventPos < mGameEvents.size()) {
			if (mGameEvents.get(currentEventPos).shouldApply(this.mCurrentX)) {
				applyEvent(mGameEvents.get(currentEventPos));
				++currentEventPos;
			}
		}

		// While the next item is due this returns true without advancing the scroll, so the caller
		// must call itemWasAdded or it gets true on every call.
		if (this.mGameItems != null && currentPos < this.mGameItems.size()) {

			if (mGameItems.get(currentPos).shouldDisplay(this.mCurrentX)) {
				return true;
			}
		}

		// The scroll moves by elapsed milliseconds times speed over 32: 32 ms at speed 1 adds 1,
		// and 16 ms at speed 2.5 adds 1.25.
		this.mCurrentX += msElapsed * mScrollSpped / 32;
		return false;
	}

	private void applyEvent(EventInfo eventInfo) {
		// Only speed events have an effect; the game status is told so it can react to the new
		// scroll speed.
		if (eventInfo.mType == EventType.EVENT_SPEED) {
			this.mScrollSpped = eventInfo.mValue;
			this.mGameStatus.onScrollSpeedChanged();
		}
	}

	@Override
	public GameItemType objectTypeToAdd() {
		// Valid only after shouldAddObject returned true, which ensures currentPos is inside the
		// list.
		return mGameItems.get(currentPos).mType;
	}

	@Override
	public float getNextBallPositionY() {
		return mGameItems.get(currentPos).mY;
	}

	@Override
	public float getNextBallPositionX() {
		// Items due at the very start keep their scripted X; later items appear 10 units past the
		// right edge.
		if (this.mCurrentX == mMaxWidth) {
			return mGameItems.get(currentPos).mX;
		} else {
			return mMaxWidth + 10;
		}
	}

	@Override
	public int getNextBallValue() {
		return mGameItems.get(currentPos).mValue;
	}

	@Override
	public void itemWasAdded() {
		++currentPos;
	}

	@Override
	public void onGoalBallHit() {

		// mWorld must already be set by World.add, and the World's lock check reads
		// mHasBeenPassed, so the flag is set before the call.
		this.mHasBeenPassed = true;
		mPassed = true;
		this.mWorld.checkUnlocks();

		GoogleAnalyticsTracker.getInstance()
				.trackEvent("adventure", mId, "succeeded", 1);
		new ReportThread(mId, getVersionName()).start();
		this.mGameStatus.onAdventureFinished(this);
	}

	public void setWorld(World storyWorld) {
		this.mWorld = storyWorld;
	}

	public World getWorld() {
		return mWorld;
	}

	public Adventure next() {
		return mWorld.getNext(this);
	}

	@Override
	public boolean shouldCheckColisionsOnItemAdition() {
		return false;
	}

	@Override
	public void saveStatus(SharedPreferences.Editor editor) {
		super.saveStatus(editor);

		editor.putBoolean(String.format(PREF_FORMAT_LOCKED, mId), mLocked);
		editor.putBoolean(String.format(PREF_FORMAT_PASSED, mId), mHasBeenPassed);
	}

	@Override
	public void loadStatus(SharedPreferences prefs) {
		super.loadStatus(prefs);

		// ANDed with the current value, so loading can unlock an adventure but never lock one; a
		// missing key keeps the current state.
		mLocked = mLocked
				&& prefs.getBoolean(String.format(PREF_FORMAT_LOCKED, mId),
						true);
		mHasBeenPassed = prefs.getBoolean(
				String.format(PREF_FORMAT_PASSED, mId), false);
	}

	public void setLocked(boolean locked) {
		this.mLocked = locked;
	}

	public boolean didPass() {
		return mPassed;
	}

	public void chekHighScore(int points) {
		if (points > this.mHighScore) {
			this.mHighScore = points;
		}
	}

	public boolean wasPassedAlready() {
		return mHasBeenPassed;
	}

	public boolean hasNext() {
		return this.mWorld.hasNext(this);
	}

	/**
	 * An adventure becomes locked again whenever it has any prerequisite.
	 */
	public void reset() {
		this.mPassed = false;
		mHasBeenPassed = false;
		mHighScore = 0;

		this.mLocked = !this.mLockedBy.isEmpty();
	}

	/**
	 * Locked if any prerequisite has not been passed; every id in mLockedBy must exist in the same
	 * world, or the lookup returns null.
	 */
	public void validateLocked() {
		boolean locked = false;
		for (int i = 0; i < mLockedBy.size(); i++) {
			Adventure prerequisite = mWorld.getAdventureById(mLockedBy.get(i));
			if (!prerequisite.mHasBeenPassed) {
				locked = true;
				break;
			}
		}

		this.mLocked = locked;
	}

	@Override
	public void onGameOver(int points, float x, float speed) {
		GoogleAnalyticsTracker.getInstance().trackEvent("adventure", mId,
				"failed", 1);
		// The failure report carries the scroll position, the ball's X and speed, and the
		// remaining paint.
		new ReportThread(mId, mCurrentX, x, speed, mGameStatus.mCurrentPaint, getVersionName()).start();
	}

	/**
	 * Returns an empty string when the package info cannot be found.
	 */
	private String getVersionName() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public void applyTheme(Context context, String theme) {
		mThemeName = theme;
	}
}
