/*
 * Runs one game on a three-layer scene whose physics world starts without gravity. startNewGame
 * clears the last game, takes the level's gravity and drops the first ball, and from then on
 * onManagedUpdate does the work each frame. It steps physics, turns the contacts queued by
 * beginContact into hits, and updates balls, items, lines, effects, messages, spawning and the HUD
 * in that order. GameStatus is both told of every event and read back for paint, points, extra
 * life and the end of the game. Touches add chalk sections, and the pause and pop-up overlays run
 * as child scenes.
 */
package com.quabefen.drawpong.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.quabefen.drawpong.ChalkBall;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.status.GameEvent;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.Level;
import com.quabefen.drawpong.game.items.BallGameItem;
import com.quabefen.drawpong.game.items.GameItem;
import com.quabefen.drawpong.game.items.GameItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.extension.physics.box2d.PhysicsConnector;
import org.anddev.andengine.extension.physics.box2d.PhysicsFactory;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.sensor.orientation.IOrientationListener;
import org.anddev.andengine.sensor.orientation.OrientationData;

/**
 * The game. Chalk lines drawn with a finger cost paint and vanish after the level's paint timeout;
 * play balls fall under the level's gravity and bounce off them; items appear when the level asks,
 * grow, live their time and shrink; a play ball hitting an active item reports it to GameStatus and
 * the item's effect applies. Losing the last ball, or passing an adventure, closes the level.
 * Between games the scene only tells the activity that the menu has been drawn.
 */
public class GameScene extends Scene implements IOrientationListener, ContactListener, Scene.IOnSceneTouchListener {
	/**
	 * Indices of the three layers made by super(3): the background, the game entities, and the HUD
	 * together with messages.
	 */
	private static final int LAYER_BACKGROUND = 0;
	private static final int LAYER_ITEMS = 1;
	private static final int LAYER_HUD = 2;
	/** How long slow, fast, gravity and sensor effects last. */
	private static final long EFFECT_TIME = 8000;
	/**
	 * Milliseconds a message stays on screen, counted down in updateMessages.
	 */
	private static final long MESSAGE_TIME = 2500;
	/** A paint hit within this time of the same ball's last one is the same bounce. */
	private static final long BOUNCE_TIME = 150;
	/**
	 * A drag must cover at least this many pixels before a section is laid, so no section is
	 * shorter.
	 */
	private static final float SECTION_LENGTH = 16;
	private static final float LINE_WIDTH = 8;
	/**
	 * The y just under the header, where the alert band, sensor alert and first ball are placed.
	 */
	private static final float TOP = 40;
	/**
	 * The left cap of the paint bar sits at this x, and the center piece stretches up to
	 * PAINT_BAR_WIDTH after it.
	 */
	private static final float PAINT_BAR_X = 180;
	private static final float PAINT_BAR_WIDTH = 274;

	/**
	 * Density, elasticity and friction; chalk and walls bounce with 0.9, balls with 0.8.
	 */
	private static final FixtureDef BALL_FIXTURE = PhysicsFactory.createFixtureDef(1f, 0.8f, 0.1f);
	private static final FixtureDef LINE_FIXTURE = PhysicsFactory.createFixtureDef(1f, 0.9f, 0.1f);

	public DrawPongActivity mGameActivity;
	public GameStatus mGameStatus;
	/** Set when the scene should tell the activity, on its next update, that it has been drawn. */
	public boolean mWaitForManagedDraw = true;

	private PhysicsWorld mPhysicsWorld;
	private Level mLevel;
	/**
	 * While false, updates, touches and spawning stand still.
	 */
	private boolean mPlaying;
	private float mWidth;
	private float mHeight;
	private Random mRandom = new Random();

	/**
	 * The three lists let processContacts map a Box2D body back to its item, ball or chalk line.
	 */
	private GameItemList<BallGameItem> mItems = new GameItemList<BallGameItem>();
	private GameItemList<GameItem> mBalls = new GameItemList<GameItem>();
	private GameItemList<GameItem> mLines = new GameItemList<GameItem>();
	private ArrayList<AnimatedSprite> mExplosions = new ArrayList<AnimatedSprite>();
	/**
	 * Filled by beginContact during the physics step and emptied by processContacts after it,
	 * since bodies cannot be destroyed while the Box2D world is stepping.
	 */
	private ArrayList<Body[]> mContacts = new ArrayList<Body[]>();
	/**
	 * Game time of each ball's latest chalk hit, keyed by its body.
	 */
	private HashMap<Body, Long> mLastPaintHit = new HashMap<Body, Long>();
	/**
	 * The three message structures change together, and the count of shown messages sets where the
	 * next one goes.
	 */
	private ArrayList<ChangeableText> mMessages = new ArrayList<ChangeableText>();
	private HashMap<ChangeableText, GameEvent> mMessageEvents = new HashMap<ChangeableText, GameEvent>();
	private HashMap<ChangeableText, Long> mMessageTimes = new HashMap<ChangeableText, Long>();

	/**
	 * Milliseconds since startNewGame, summed from the frame deltas.
	 */
	private long mGameTime;
	/**
	 * Scales the level's max speed. The three times are milliseconds left of each effect, with 0
	 * meaning the effect is off.
	 */
	private float mSpeedFactor = 1;
	private long mSpeedTime;
	private long mGravityTime;
	private long mSensorTime;

	private boolean mDrawing;
	/**
	 * The point where the last section ended, so consecutive sections join up.
	 */
	private float mLastX;
	private float mLastY;

	private ChangeableText mScoreText;
	private Sprite mPaintBar;
	private Sprite mPaintBarRight;
	private AnimatedSprite mLowPaintAlert;
	private Sprite mAlertBand;
	private AnimatedSprite mSensorAlert;
	private Sprite mSafeGround;

	private PauseScene mPauseScene;
	private PopUpMessageScene mPopUp;

	public GameScene(DrawPongActivity activity) {
		super(3);
		mGameActivity = activity;
		mWidth = activity.getWidth();
		mHeight = activity.getHeight();

		// Gravity stays zero until startNewGame sets the level's. The walls sit just outside the
		// left and right edges and span from -height to 2*height, leaving the top and bottom open.
		mPhysicsWorld = new PhysicsWorld(new Vector2(0, 0), false);
		mPhysicsWorld.setContactListener(this);
		registerUpdateHandler(mPhysicsWorld);
		addWall(-20, -mHeight, 20, 3 * mHeight);
		addWall(mWidth, -mHeight, 20, 3 * mHeight);

		mGameStatus = GameStatus.getInstance(this, ((ChalkBall) activity.getApplication()).getAchievementsBackend());

		getLayer(LAYER_BACKGROUND).addEntity(new Sprite(0, 0, activity.mBackgroundTextureRegion));
		createHud();
		setOnSceneTouchListener(this);

		// Both overlays are built once and reused for every game.
		mPauseScene = new PauseScene(activity);
		mPopUp = new PopUpMessageScene(activity);
	}

	private void addWall(float x, float y, float width, float height) {
		PhysicsFactory.createBoxBody(mPhysicsWorld, new Rectangle(x, y, width, height), BodyType.StaticBody, LINE_FIXTURE);
	}

	private void createHud() {
		DrawPongActivity a = mGameActivity;
		// The alert band, safe ground and both alerts start hidden and are shown later by
		// onPaintLow and updateHud.
		mAlertBand = hud(new Sprite(0, TOP, a.mInGameBgTexture), false);
		mSafeGround = hud(new Sprite(0, mHeight - a.mSaveLineTexture.getHeight(), a.mSaveLineTexture), false);
		hud(new Sprite(0, 0, a.mGameHeaderTexture), true);
		hud(new Sprite(PAINT_BAR_X, 8, a.mLifeLeftTexture), true);
		// The center piece starts where the left cap ends; updateHud sets its width and moves the
		// right cap after it.
		mPaintBar = hud(new Sprite(PAINT_BAR_X + a.mLifeLeftTexture.getWidth(), 8, a.mLifeCenterTexture), true);
		mPaintBarRight = hud(new Sprite(0, 8, a.mLifeRightTexture), true);
		mLowPaintAlert = hud(new AnimatedSprite(PAINT_BAR_X - 30, 8, a.mLowLifeAlertTexture), false);
		mSensorAlert = hud(new AnimatedSprite(mWidth / 2 - 24, TOP + 10, a.mSensorAlertTexture), false);
		mScoreText = hud(new ChangeableText(10, 6, a.mFontNormal, "0", 10), true);
		mLowPaintAlert.animate(300);
		mSensorAlert.animate(300);
		updateHud();
	}

	/**
	 * Returns the shape it was given, with its own type, so the fields can be assigned in one
	 * line.
	 */
	private <T extends Shape> T hud(T shape, boolean visible) {
		shape.setVisible(visible);
		getLayer(LAYER_HUD).addEntity(shape);
		return shape;
	}

	/**
	 * Starts a game of the level: the status and level are reset first, since an adventure reads
	 * its level file then, and the first game shows its tutorial pop-up.
	 */
	public void startNewGame(Level level) {
		clearGame();
		mLevel = level;
		level.updateScene(this);
		mGameStatus.startNewGame(level);
		mGameTime = 0;
		// The keys are body objects from the previous game.
		mLastPaintHit.clear();
		mPhysicsWorld.setGravity(new Vector2(level.mGravityX, level.mGravityY));
		TiledTextureRegion ball = mGameActivity.itemsTextureMap.get(GameItemType.PLAY_BALL)[0];
		// Centers the first ball horizontally: on a 480 px wide screen with a 32 px tile, x = 224
		// and y = TOP + 20 = 60.
		addPlayBall(mWidth / 2 - ball.getTileWidth() / 2, TOP + 20);
		mPlaying = true;
		updateHud();
	}

	private void addPlayBall(float x, float y) {
		AnimatedSprite sprite = new AnimatedSprite(x, y, mGameActivity.itemsTextureMap.get(GameItemType.PLAY_BALL)[0]);
		sprite.animate(100);
		Body body = PhysicsFactory.createCircleBody(mPhysicsWorld, sprite, BodyType.DynamicBody, BALL_FIXTURE);
		GameItem ball = new GameItem(sprite, GameItemType.PLAY_BALL, body, LAYER_ITEMS);
		// The connector makes the sprite follow the body. It is kept on the item so removeBall can
		// unregister it.
		ball.mConnector = new PhysicsConnector(sprite, body);
		mPhysicsWorld.registerPhysicsConnector(ball.mConnector);
		mBalls.add(ball);
		getLayer(LAYER_ITEMS).addEntity(sprite);
	}

	@Override
	protected void onManagedUpdate(float secondsElapsed) {
		// Checked before the mPlaying test, so the menu's first drawn frame is reported once even
		// between games.
		if (mWaitForManagedDraw) {
			mWaitForManagedDraw = false;
			mGameActivity.onMainMenuDrawComplete();
		}
		// Between games the parent update is skipped, so physics and entities under the menus do
		// not move.
		if (!mPlaying) {
			return;
		}
		// The parent update steps the registered physics world, which fills mContacts through
		// beginContact.
		super.onManagedUpdate(secondsElapsed);
		// Truncates, so 0.0166 s counts as 16 ms.
		long ms = (long) (secondsElapsed * 1000);
		mGameTime += ms;
		processContacts();
		updateBalls();
		updateItems(ms);
		updateLines(ms);
		updateEffects(ms);
		updateMessages(ms);
		addItemIfDue(ms);
		updateHud();
		// updateBalls may already have ended the game, and clearGame runs before the activity is
		// told.
		if (mPlaying && mGameStatus.shouldFinishGame()) {
			mPlaying = false;
			clearGame();
			mGameActivity.onCloseCurrentLevel(mLevel);
		}
	}

	private void processContacts() {
		// Copied and cleared before handling, so contacts queued while hits are handled wait for
		// the next frame.
		ArrayList<Body[]> contacts = new ArrayList<Body[]>(mContacts);
		mContacts.clear();
		for (Body[] pair : contacts) {
			// Each pair is tried both ways so a ball is found whichever fixture it owns. A
			// ball-on-ball contact is counted only at i == 0, so once.
			for (int i = 0; i < 2 && mPlaying; i++) {
				Body ball = pair[i];
				Body other = pair[1 - i];
				if (!mBalls.containsBody(ball)) {
					continue;
				}
				BallGameItem item = mItems.getByBody(other);
				if (item != null) {
					onItemHit(item);
				} else if (mLines.containsBody(other)) {
					onPaintHit(ball);
				} else if (i == 0 && mBalls.containsBody(other)) {
					mGameStatus.onHitPlayBall();
				}
			}
		}
	}

	private void onPaintHit(Body ball) {
		// The time is stored even for ignored hits. Hits at 1000 and 1100 ms report once, and a
		// further hit at 1200 is still within 150 ms of the last and is ignored too.
		Long last = mLastPaintHit.get(ball);
		mLastPaintHit.put(ball, mGameTime);
		if (last == null || mGameTime - last > BOUNCE_TIME) {
			mGameStatus.onHitStaticElement(GameItemType.PAINT_SECTION);
		}
	}

	/**
	 * The item goes first (but a solid ball stays), so that a bomb counts only the others.
	 */
	private void onItemHit(BallGameItem item) {
		GameItemType type = item.mType;
		// The center is taken before the item is removed, because a play ball item is replaced at
		// this spot.
		float[] center = item.mShape.getSceneCenterCoordinates();
		if (type != GameItemType.SOLID_BALL) {
			explode(item.mShape);
			removeItem(item);
		}
		if (type == GameItemType.SLOW_BALL || type == GameItemType.FAST_BALL) {
			// The velocities are scaled once, right now, and the same factor scales the speed cap
			// in updateBalls.
			mSpeedFactor = type == GameItemType.SLOW_BALL ? 0.5f : 1.5f;
			mSpeedTime = EFFECT_TIME;
			for (GameItem ball : mBalls) {
				ball.mBody.setLinearVelocity(ball.mBody.getLinearVelocity().scl(mSpeedFactor));
			}
		} else if (type == GameItemType.GRAVITY_BALL) {
			// Turns the gravity by the item's value in degrees while keeping the level's strength.
			// 0 gives (0, g), straight down; 90 gives (-g, 0).
			double angle = Math.toRadians(item.mValue);
			float g = levelGravity().len();
			mPhysicsWorld.setGravity(new Vector2((float) (-Math.sin(angle) * g), (float) (Math.cos(angle) * g)));
			mGravityTime = EFFECT_TIME;
			// Gravity and sensor effects exclude each other, so starting one zeroes the other's
			// time.
			mSensorTime = 0;
		} else if (type == GameItemType.SENSOR_BALL) {
			mSensorTime = EFFECT_TIME;
			mGravityTime = 0;
			mGameActivity.activateSensors(this);
		} else if (type == GameItemType.PLAY_BALL) {
			addPlayBall(center[0] - item.mShape.getWidth() / 2, center[1] - item.mShape.getHeight() / 2);
		}
		// Every hit type is reported, the solid ball included.
		mGameStatus.onHitStaticElement(type);
	}

	private Vector2 levelGravity() {
		return new Vector2(mLevel.mGravityX, mLevel.mGravityY);
	}

	/**
	 * Holds every play ball to the level's speed (as slowed or sped up), lets the safe ground catch
	 * a falling ball once, and loses a ball that has left the bottom.
	 */
	private void updateBalls() {
		// With a level max of 10 and the slow effect, the cap is 5, and a velocity of length 8 is
		// scaled down to length 5.
		float maxSpeed = mLevel.mMaxSpeed * mSpeedFactor;
		// Iterates over a copy, since removeBall changes mBalls.
		for (GameItem ball : new ArrayList<GameItem>(mBalls)) {
			Vector2 velocity = ball.mBody.getLinearVelocity();
			if (velocity.len() > maxSpeed) {
				ball.mBody.setLinearVelocity(velocity.scl(maxSpeed / velocity.len()));
				mGameStatus.onBallIsAtMaxSpeed();
			}
			Shape shape = ball.mShape;
			if (mGameStatus.mExtraLife && velocity.y > 0
					&& shape.getY() + shape.getHeight() >= mHeight - mSafeGround.getHeight()) {
				// A ball falling onto the safe ground goes back up at least at half the cap: with
				// velocity.y = 2 and a cap of 10, it becomes -5.
				ball.mBody.setLinearVelocity(velocity.x, -Math.max(velocity.y, maxSpeed / 2));
				mGameStatus.onPlayerHitSafeGround();
			} else if (shape.getY() > mHeight) {
				removeBall(ball);
				mGameStatus.onPlayerLoseOneBall(shape.getX(), velocity.len());
				// Stops at the ending loss, and onManagedUpdate then closes the level.
				if (mGameStatus.shouldFinishGame()) {
					return;
				}
			}
		}
	}

	private void removeBall(GameItem ball) {
		mBalls.remove(ball);
		mLastPaintHit.remove(ball.mBody);
		ball.remove(mPhysicsWorld, this);
		mPhysicsWorld.unregisterPhysicsConnector(ball.mConnector);
		ball.clean(mPhysicsWorld);
	}

	private void updateItems(long ms) {
		for (BallGameItem item : new ArrayList<BallGameItem>(mItems)) {
			item.addElapsedTime(ms);
			item.shouldEnableCollision();
			// Items whose right edge has scrolled past x 0 are dropped as well as those that are
			// due.
			if (item.shouldRemove() || item.mShape.getX() + item.mShape.getWidth() < 0) {
				removeItem(item);
			}
		}
		for (AnimatedSprite explosion : new ArrayList<AnimatedSprite>(mExplosions)) {
			if (!explosion.isAnimationRunning()) {
				mExplosions.remove(explosion);
				getLayer(LAYER_ITEMS).removeEntity(explosion);
			}
		}
	}

	private void removeItem(BallGameItem item) {
		mItems.remove(item);
		item.remove(mPhysicsWorld, this);
		item.clean(mPhysicsWorld);
	}

	private void explode(Shape shape) {
		float[] center = shape.getSceneCenterCoordinates();
		TiledTextureRegion region = mGameActivity.mExplosionTextureRegion;
		AnimatedSprite explosion = new AnimatedSprite(center[0] - region.getTileWidth() / 2,
				center[1] - region.getTileHeight() / 2, region);
		// 40 ms per frame with no loop, so isAnimationRunning turns false after the last frame and
		// updateItems removes the sprite.
		explosion.animate(40, false);
		mExplosions.add(explosion);
		getLayer(LAYER_ITEMS).addEntity(explosion);
	}

	private void updateLines(long ms) {
		for (GameItem line : new ArrayList<GameItem>(mLines)) {
			line.addElapsedTime(ms);
			// A line lives for the level's paint timeout, set in addChalkSection.
			if (line.mTimeToLive <= 0) {
				removeLine(line);
			}
		}
	}

	private void removeLine(GameItem line) {
		mLines.remove(line);
		line.remove(mPhysicsWorld, this);
		line.clean(mPhysicsWorld);
	}

	/**
	 * Ends the temporary effects whose time is over; each end is told to GameStatus.
	 */
	private void updateEffects(long ms) {
		// The time is decremented only while positive. 8000 ms at 16 ms frames ends on the 500th
		// frame. Current velocities are not scaled back; only the cap returns.
		if (mSpeedTime > 0 && (mSpeedTime -= ms) <= 0) {
			mSpeedFactor = 1;
			mGameStatus.onTemporaryEffectVanishes();
		}
		if (mGravityTime > 0 && (mGravityTime -= ms) <= 0) {
			mPhysicsWorld.setGravity(levelGravity());
			mGameStatus.onTemporaryEffectVanishes();
		}
		if (mSensorTime > 0 && (mSensorTime -= ms) <= 0) {
			mGameActivity.disableSensors();
			mPhysicsWorld.setGravity(levelGravity());
			mGameStatus.onTemporaryEffectVanishes();
		}
	}

	/**
	 * The level decides when and what to add, and one of the type's textures is picked at random.
	 */
	private void addItemIfDue(long ms) {
		if (!mPlaying || !mLevel.shouldAddObject(ms)) {
			return;
		}
		GameItemType type = mLevel.objectTypeToAdd();
		float x = mLevel.getNextBallPositionX();
		float y = mLevel.getNextBallPositionY();
		TiledTextureRegion[] textures = mGameActivity.itemsTextureMap.get(type);
		TiledTextureRegion texture = textures[mRandom.nextInt(textures.length)];
		// A spawn that would overlap is skipped, and then neither the level nor GameStatus is told
		// of it.
		if (mLevel.shouldCheckColisionsOnItemAdition() && overlaps(x, y, texture.getTileWidth())) {
			return;
		}
		BallGameItem item = new BallGameItem(texture, type, mPhysicsWorld);
		item.setValue(mLevel.getNextBallValue());
		item.setPosition(x, y, mPhysicsWorld);
		item.setTimeToLive(mLevel.getBallTimeout());
		item.mShape.setScale(0);
		item.grow();
		// In scrolling mode, new items move left at the current scroll speed.
		if (mLevel.mGameMode == Level.GameMode.SCROLLING) {
			item.setVelocity(-scrollSpeed(), 0);
		}
		mItems.add(item);
		getLayer(LAYER_ITEMS).addEntity(item.mShape);
		mLevel.itemWasAdded();
		mGameStatus.onItemWasAdded(type);
	}

	private boolean overlaps(float x, float y, float size) {
		ArrayList<GameItem> others = new ArrayList<GameItem>(mItems);
		others.addAll(mBalls);
		for (GameItem other : others) {
			float[] center = other.mShape.getSceneCenterCoordinates();
			// (x, y) is the new item's top-left, so its center is (x + size/2, y + size/2). With
			// size 40 at (100,100) and another center at (160,120) with width 40, the distance of
			// 40 is under 60, so it overlaps.
			if (Math.hypot(center[0] - x - size / 2, center[1] - y - size / 2) < size + other.mShape.getWidth() / 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Items move left at the level's scroll speed, which advances by speed / 32 pixels a ms.
	 */
	private float scrollSpeed() {
		// A scroll speed of 4 gives 4 * 1000 / 32 = 125.
		return mLevel.mScrollSpped * 1000 / 32;
	}

	/**
	 * Existing items take the new speed here, and new ones get it in addItemIfDue.
	 */
	public void applyScrollSpeedChange() {
		for (BallGameItem item : mItems) {
			item.setVelocity(-scrollSpeed(), 0);
		}
	}

	/**
	 * Removes every item with an explosion and returns how many there were.
	 */
	public int destroyAllItems() {
		int count = mItems.size();
		for (BallGameItem item : new ArrayList<BallGameItem>(mItems)) {
			explode(item.mShape);
			removeItem(item);
		}
		return count;
	}

	private void updateHud() {
		mScoreText.setText(String.valueOf(mGameStatus.getPoints()));
		// The bar is 274 px at full paint and 137 at half. It is never below 1 px, even when the
		// paint is empty.
		float width = Math.max(1, PAINT_BAR_WIDTH * mGameStatus.mCurrentPaint / GameStatus.MAX_PAINT);
		mPaintBar.setWidth(width);
		mPaintBarRight.setPosition(mPaintBar.getX() + width, mPaintBarRight.getY());
		mSafeGround.setVisible(mPlaying && mGameStatus.mExtraLife);
		mSensorAlert.setVisible(mSensorTime > 0);
	}

	/**
	 * Lets callers on other threads have the HUD updated on the update thread.
	 */
	public void updateScoreAndPaintOnUpdateThread() {
		mGameActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				updateHud();
			}
		});
	}

	public void onPaintLow() {
		mLowPaintAlert.setVisible(true);
		mAlertBand.setVisible(true);
	}

	public void onPaintNotLow() {
		mLowPaintAlert.setVisible(false);
		mAlertBand.setVisible(false);
	}

	/**
	 * Shows a line of text for a while. It may come from the achievements thread, so the scene is
	 * changed on the update thread.
	 */
	public void displayInGameMessage(final String text, final GameEvent event) {
		mGameActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// The text capacity is the message's length. Each new message goes one line lower
				// per message shown: y = height/3 + n * lineHeight.
				ChangeableText message = new ChangeableText(0, 0, mGameActivity.mFontNormal, text, text.length());
				message.setPosition((mWidth - message.getWidth()) / 2,
						mHeight / 3 + mMessages.size() * message.getHeight());
				mMessages.add(message);
				mMessageEvents.put(message, event);
				mMessageTimes.put(message, MESSAGE_TIME);
				getLayer(LAYER_HUD).addEntity(message);
			}
		});
	}

	public void removeGameMessages(final GameEvent event) {
		mGameActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				for (ChangeableText message : new ArrayList<ChangeableText>(mMessages)) {
					// Compares the event by identity, so only messages shown with that same event
					// object are removed.
					if (mMessageEvents.get(message) == event) {
						removeMessage(message);
					}
				}
			}
		});
	}

	private void updateMessages(long ms) {
		for (ChangeableText message : new ArrayList<ChangeableText>(mMessages)) {
			long left = mMessageTimes.get(message) - ms;
			mMessageTimes.put(message, left);
			if (left <= 0) {
				removeMessage(message);
			}
		}
	}

	private void removeMessage(ChangeableText message) {
		mMessages.remove(message);
		mMessageEvents.remove(message);
		mMessageTimes.remove(message);
		getLayer(LAYER_HUD).removeEntity(message);
	}

	public void displayInGameTutorialMessage(String message, GameItemType type) {
		mPopUp.setValues(message, type);
	}

	public void displayInGameTutorialMessage(int klauss, String message) {
		mPopUp.setValues(klauss, message);
	}

	public void displayInGameTutorialMessage(int klauss, String message, OnPopUpMessageDismissListener listener) {
		mPopUp.setValues(klauss, message, listener);
	}

	/**
	 * A touch-drag draws chalk sections while there is paint; each costs its length times the
	 * level's chalk factor.
	 */
	@Override
	public boolean onSceneTouched(Scene scene, TouchEvent event) {
		// Returning false between games leaves the touch to others.
		if (!mPlaying) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		if (event.isActionDown()) {
			mDrawing = true;
			mLastX = x;
			mLastY = y;
			mGameStatus.onStartDrawing();
		} else if (event.isActionMove() && mDrawing) {
			// From (100,100), a move to (110,110), about 14 px, adds nothing; a move to (112,112),
			// about 17 px, lays a section and moves the start point.
			if (Math.hypot(x - mLastX, y - mLastY) >= SECTION_LENGTH) {
				addChalkSection(mLastX, mLastY, x, y);
				mLastX = x;
				mLastY = y;
			}
		} else if (mDrawing) {
			mDrawing = false;
			mGameStatus.onFinishedDrawing();
		}
		return true;
	}

	private void addChalkSection(float x1, float y1, float x2, float y2) {
		// A section is laid while any paint is left, and its whole cost is still reported.
		if (mGameStatus.mCurrentPaint <= 0) {
			return;
		}
		float length = (float) Math.hypot(x2 - x1, y2 - y1);
		// Places the sprite so its center is the midpoint: (0,0)-(0,20) gives length 20, x = -10,
		// y = 6 and rotation 90 degrees.
		TiledSprite section = new TiledSprite((x1 + x2 - length) / 2, (y1 + y2 - LINE_WIDTH) / 2, length, LINE_WIDTH,
				mGameActivity.itemsTextureMap.get(GameItemType.PAINT_SECTION)[0]);
		section.setRotation((float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1)));
		Body body = PhysicsFactory.createBoxBody(mPhysicsWorld, section, BodyType.StaticBody, LINE_FIXTURE);
		GameItem line = new GameItem(section, GameItemType.PAINT_SECTION, body, LAYER_ITEMS);
		line.setTimeToLive(mLevel.mPaintTimeout);
		mLines.add(line);
		getLayer(LAYER_ITEMS).addEntity(section);
		mGameStatus.onPlayerUsedPaint(length * mLevel.mChalkSpendFactor);
	}

	/**
	 * Back closes the overlay on top, else pauses the game.
	 */
	public void backPressed() {
		// An open overlay is closed first, and only otherwise does a running game pause.
		if (getChildScene() instanceof InOutScene) {
			((InOutScene) getChildScene()).dismiss();
		} else if (mPlaying) {
			mPauseScene.fadeIn();
		}
	}

	/**
	 * Leaving the app pauses the game under the pause overlay.
	 */
	public void pause() {
		// Sensors are turned off while away, but the effect time is kept so resume turns them back
		// on.
		if (mSensorTime > 0) {
			mGameActivity.disableSensors();
		}
		if (mPlaying && !hasChildScene()) {
			mPauseScene.fadeIn();
		}
	}

	public void resume() {
		if (mPlaying && mSensorTime > 0) {
			mGameActivity.activateSensors(this);
		}
	}

	/**
	 * The pause overlay's Menu: the game ends without a result and the menus come back.
	 */
	public void onGameCanceled() {
		mPlaying = false;
		clearGame();
		mGameStatus.clean();
		mGameActivity.showGameScreen(GameScreens.MainMenu, true);
	}

	/**
	 * Removes everything of the last game and ends its effects.
	 */
	private void clearGame() {
		// Sensors are turned off only if the effect is running, and this must happen before the
		// time is zeroed.
		if (mSensorTime > 0) {
			mGameActivity.disableSensors();
		}
		mSpeedFactor = 1;
		mSpeedTime = 0;
		mGravityTime = 0;
		mSensorTime = 0;
		mDrawing = false;
		mContacts.clear();
		for (BallGameItem item : new ArrayList<BallGameItem>(mItems)) {
			removeItem(item);
		}
		for (GameItem ball : new ArrayList<GameItem>(mBalls)) {
			removeBall(ball);
		}
		for (GameItem line : new ArrayList<GameItem>(mLines)) {
			removeLine(line);
		}
		// Explosions have no body, so they are only taken off the layer.
		for (AnimatedSprite explosion : mExplosions) {
			getLayer(LAYER_ITEMS).removeEntity(explosion);
		}
		mExplosions.clear();
		for (ChangeableText message : new ArrayList<ChangeableText>(mMessages)) {
			removeMessage(message);
		}
		onPaintNotLow();
		updateHud();
	}

	/**
	 * While the sensor effect lasts, tilting the phone turns the level's gravity.
	 */
	@Override
	public void onOrientationChanged(OrientationData data) {
		if (mPlaying && mSensorTime > 0) {
			// The roll is clamped to ±90 degrees: 0 gives straight down, 30 gives (0.5g, 0.87g),
			// and 90 gives (g, 0).
			double roll = Math.toRadians(Math.max(-90, Math.min(90, data.getRoll())));
			float g = levelGravity().len();
			mPhysicsWorld.setGravity(new Vector2((float) (Math.sin(roll) * g), (float) (Math.cos(roll) * g)));
		}
	}

	@Override
	public void beginContact(Contact contact) {
		// Only queued here; processContacts handles it after the step.
		mContacts.add(new Body[] { contact.getFixtureA().getBody(), contact.getFixtureB().getBody() });
	}

	@Override
	public void endContact(Contact contact) {
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
	}
}
