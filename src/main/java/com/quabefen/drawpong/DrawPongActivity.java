/*
 * Runs the whole game in one Android activity: an AndEngine render surface for play, menu screens
 * drawn by view handlers above it, a splash image and an optional ad banner. onCreate builds the
 * engine, camera and screen handlers. doResume loads the textures, fonts, sounds and the GameScene
 * lazily, the first time the activity is both resumed and focused. A theme change tears these down
 * and rebuilds them. mCurrentHandler doubles as the mode flag: a handler means a menu is showing
 * and null means a game is running, which steers back-key routing, pause and resume. Leaderboards
 * and achievements go either to Scoreloop screens or to the games-services helper inherited from
 * BaseGameActivity, as the application object chooses.
 */
package com.quabefen.drawpong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.status.GameEvent;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.Level;
import com.quabefen.drawpong.status.level.SurvivalLevel;
import com.quabefen.drawpong.status.level.story.Adventure;
import com.quabefen.drawpong.status.level.story.World;
import com.quabefen.drawpong.view.AboutHandler;
import com.quabefen.drawpong.view.AdventureEndOfGameHandler;
import com.quabefen.drawpong.view.AdventureIntroductionHandler;
import com.quabefen.drawpong.view.GameOverHandler;
import com.quabefen.drawpong.view.HelpHandler;
import com.quabefen.drawpong.view.MainMenuHandler;
import com.quabefen.drawpong.view.SurvivalMenuHandler;
import com.quabefen.drawpong.view.ThemesHandler;
import com.quabefen.drawpong.view.ViewHandler;
import com.quabefen.drawpong.view.WorldMapHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import org.anddev.andengine.audio.sound.FixSound;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.WakeLockOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.util.Debug;

/**
 * Abstract because a subclass must supply in-app billing through openInAppBillingForItem and
 * isItemPurchased.
 */
public abstract class DrawPongActivity extends BaseGameActivity {
	/**
	 * Preferences key for the chosen theme name; onCreate reads it and updateTheme writes it.
	 */
	private static final String PREFS_CURRENT_THEME = "prefs_current_theme";

	/**
	 * Request code accepted by onActivityResult but given no handling there.
	 */
	public static final int PAYPAL_RETURN_CODE = 2;

	/**
	 * Request code whose result onActivityResult forwards to the Facebook session.
	 */
	public static final int FACEBOOK_RETURN_CODE = 1;

	/**
	 * Minimum splash display time in milliseconds, counted from the end of onCreate.
	 */
	private static final int SPLASH_SCREEN_TIMOUT = 1000;

	private static final int FONT_PIXELS = 32;

	private static final int SMALL_FONT_PIXELS = 24;

	/**
	 * Resolved color of the current theme's default_color resource; static, and rewritten by each
	 * applyTheme that finds the resource.
	 */
	public static int mDefaultColor;

	private static final int REQUEST_ACHIEVEMENTS = 3;

	/**
	 * Frames for each item type. Animated items hold several single-tile regions, for example
	 * three for SLOW_BALL, while PLAY_BALL holds one region of four tiles.
	 */
	public HashMap<GameItemType, TiledTextureRegion[]> itemsTextureMap;

	public final static String THEME_DEFAULT = "default",
			THEME_TELESKETCH = "telesketch", THEME_NOTEPAD = "notepad",
			THEME_BITS = "bits";

	/**
	 * Static, so it outlives a single activity instance. It builds asset paths of the form
	 * gfx/<theme>/..., except THEME_DEFAULT, which uses the root folders.
	 */
	public static String mTheme = THEME_DEFAULT;

	public Typeface mTypeface;
	public ColorStateList mStateList;
	public int mDefaultColorId;
	public int mLockedColorId;
	public int mScoreColorId;

	public Facebook mFacebook;

	private RenderSurfaceView mRenderSurfaceView;
	private Camera mCamera;
	/**
	 * Full-screen menu handler now showing; null while a game runs, which onResume, onPause and
	 * onKeyDown use to tell a menu from play.
	 */
	private ViewHandler mCurrentHandler;

	public GameScene mScene;

	public World mCurrentWorld;
	public Adventure mLastAdventure;

	/**
	 * Taken from the scene in onLoadScene, so it stays null until resources first load; callers
	 * here check it first.
	 */
	protected GameStatus mGameStatus;

	public Font mFontNormal, mFontSmall;


	/**
	 * Tracks focus so that onResume restarts the engine only when the window already has focus.
	 */
	private boolean mHasWindowFocused;

	/**
	 * Starts true in onCreate and is otherwise written only by doPause and doResume, so the engine
	 * is paused or running exactly once per transition.
	 */
	private boolean mPaused;

	private PowerManager.WakeLock mWakeLock;

	private Engine mEngine;

	/**
	 * Set after the first full load in doResume, so later resumes only restart the engine instead
	 * of reloading assets.
	 */
	private boolean mGameLoaded;

	public boolean mIsProVersion = false;

	public TextureRegion mBackgroundTextureRegion;

	/**
	 * One handler per screen, built once in createGameScreenHandlers and reused for every visit.
	 */
	private HashMap<GameScreens, ViewHandler> mGameScreenHandlers;

	/**
	 * Extra passed with the last non-overlay screen, replayed by onOverlayDismissed when the
	 * overlay closes.
	 */
	private Object mLastExtra;

	public HashMap<GameEvent, Sound> mGameSounds;

	public HashMap<GameItemType, Sound> mHitSounds;

	/**
	 * Asset folder of the current theme, recomputed by each onLoadResources.
	 */
	private static String mTexturePath;

	public boolean mShowAds;

	/**
	 * Overlay handler now showing on top of mCurrentHandler; the back key goes to it first.
	 */
	private ViewHandler mCurrentOverlay;

	public TiledTextureRegion mExplosionTextureRegion;

	/**
	 * Wall-clock time in milliseconds before which the splash may not be hidden.
	 */
	private long mSplashMinDismisTime;

	/**
	 * Every texture loaded through this activity, so onUnloadTextures can unload them all at once
	 * on a theme change or destroy.
	 */
	private Vector<Texture> mTextures;

	public TextureRegion mInGameBgTexture;

	public TextureRegion mMessagesTextureRegion;

	public TextureRegion mGameHeaderTexture;

	public TextureRegion mLifeCenterTexture;

	public TextureRegion mLifeRightTexture;

	public TextureRegion mLifeLeftTexture;

	public TextureRegion mSaveLineTexture;

	public TiledTextureRegion mLowLifeAlertTexture;

	public TiledTextureRegion mSensorAlertTexture;

	public TextureRegion[] mPlayerBallEffects;

	public TextureRegion mSafeGroundTextureRegion;

	/**
	 * Set when achievements were asked for before sign-in, so onSignInSucceeded opens them
	 * afterwards.
	 */
	private boolean mContinueToAchievements=false;

	/**
	 * Pending leaderboard request: -2 means none, -1 means all leaderboards, and a level id means
	 * that level's board.
	 */
	private int mContinueToLeaderboard=-2;

	private Runnable mShowAdsRunnable = new Runnable() {
		@Override
		public void run() {
			showAdsIfRequired();
		}
	};

	private Runnable mHideSplashScreenRunnable = new Runnable() {
		@Override
		public void run() {
			loadBackground();
			findViewById(R.id.splash).setVisibility(View.GONE);
			showGameScreen(GameScreens.MainMenu, true);
		}
	};

	/**
	 * Banner created lazily by showAdsIfRequired and reused after that.
	 */
	private AdView adView;

	/**
	 * Posts the work to the UI thread because it is also called from the theme-change worker
	 * thread.
	 */
	private void loadBackground() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadBackgroundOnUiThread();
			}
		});
	}

	/**
	 * Sizes the background image view and fills it with the current theme's background asset; an
	 * IOException only logs, leaving the previous image in place.
	 */
	private void loadBackgroundOnUiThread() {
		try {
			ImageView iv = (ImageView) findViewById(R.id.background);

			DisplayMetrics outMetrics = new DisplayMetrics();
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics(outMetrics);
			
			// Height keeps an 854:480 aspect ratio of the screen width, for example 720 pixels
			// wide gives (int)(720*854/480) = 1281.
			int height = (int) (outMetrics.widthPixels * 854f / 480f);
			
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			lp.height = height;
			lp.width = outMetrics.widthPixels;
			iv.setLayoutParams(lp);
			String path;
			if (mTheme.equals(THEME_DEFAULT)) {
				path = "gfx/background.jpg";
			} else {
				path = "gfx/" + mTheme + "/background.jpg";
			}
			InputStream is = getAssets().open(path);
			Bitmap tmp = BitmapFactory.decodeStream(is);
			is.close();
			iv.setImageDrawable(new BitmapDrawable(tmp));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The engine is created and its window options applied before setContentView because
	 * requestFullscreen calls Window.requestFeature, which the platform rejects once content has
	 * been set.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// Starting paused makes the first resume with focus go through doResume, which performs
		// the lazy asset load.
		mPaused = true;
		
        mTextures = new Vector<Texture>();
		this.mEngine = this.onLoadEngine();
		this.applyEngineOptions(this.mEngine.getEngineOptions());
		
		super.onCreate(savedInstanceState);

		this.setContentView(this.getLayoutID());
		
		// Called through reflection so the call is simply skipped on platforms whose View lacks
		// the method; any failure is swallowed.
		try {
			Method method = View.class.getMethod("setSystemUiVisibility",
					int.class);
			method.invoke(findViewById(R.id.background), 1);
		} catch (Exception e) {
		}
		
		this.mRenderSurfaceView = (RenderSurfaceView) this
				.findViewById(this.getRenderSurfaceViewID());
		// false asks GLSurfaceView for a configuration without a depth buffer.
		this.mRenderSurfaceView.setEGLConfigChooser(false);
		this.mRenderSurfaceView.setRenderer(this.mEngine);

		validateVersion();
		// Ads default to on only for the free build; updateShowAds can change this later.
		mShowAds = !mIsProVersion;

		initFacebook();

		// Theme is read before applyTheme and before any resource load, so fonts, colors and asset
		// paths all come from the saved theme.
		mTheme = PreferenceManager.getDefaultSharedPreferences(this).getString(PREFS_CURRENT_THEME, THEME_DEFAULT);
		
		// Handlers must exist first because applyTheme sets each handler's typeface and notifies
		// the AdventureMap handler.
		createGameScreenHandlers();
		applyTheme(mTheme);
		
		// The splash is sized with the same width-based aspect ratio as the background.
		View iv = findViewById(R.id.splash);
		DisplayMetrics outMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(outMetrics);
		
		int height = (int) (outMetrics.widthPixels * 854f / 480f);
		
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		lp.height = height;
		lp.width = outMetrics.widthPixels;
		iv.setLayoutParams(lp);
		
		mSplashMinDismisTime = System.currentTimeMillis() + SPLASH_SCREEN_TIMOUT;
	}

	/**
	 * Unloads every texture tracked in mTextures and drops the scene after the superclass shuts
	 * down.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		onUnloadTextures();
		mScene = null;
		System.gc();
	}

	/**
	 * With the options built in onLoadEngine, this requests fullscreen, routes the volume keys to
	 * the music stream because sound is needed, and locks portrait orientation.
	 */
	private void applyEngineOptions(final EngineOptions pEngineOptions) {
		if (pEngineOptions.isFullscreen()) {
			this.requestFullscreen();
		}

		if (pEngineOptions.needsMusic() || pEngineOptions.needsSound()) {
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}

		switch (pEngineOptions.getScreenOrientation()) {
		case LANDSCAPE:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case PORTRAIT:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
	}

	private void requestFullscreen() {
		final Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.requestFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Restores any saved session; onPause saves it again.
	 */
	private void initFacebook() {
		// Initialize the Social API
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		SessionStore.restore(mFacebook, this);
	}

	/**
	 * The build counts as the pro version when the package name ends with "full", for example
	 * com.quabefen.drawpongfull.
	 */
	protected void validateVersion() {
		mIsProVersion = getApplication().getPackageName().endsWith(
				"full");
	}

	private void createGameScreenHandlers() {
		mGameScreenHandlers = new HashMap<GameScreens, ViewHandler>();
		mGameScreenHandlers.put(GameScreens.MainMenu, new MainMenuHandler(this));
		mGameScreenHandlers.put(GameScreens.Survival,
				new SurvivalMenuHandler(this));
		mGameScreenHandlers.put(GameScreens.Help, new HelpHandler(this));
		mGameScreenHandlers.put(GameScreens.SurvivalGameOver,
				new GameOverHandler(this));
		mGameScreenHandlers.put(GameScreens.AdventureMap,
				new WorldMapHandler(this));
		mGameScreenHandlers.put(GameScreens.AdventureEndOfGame,
				new AdventureEndOfGameHandler(this));
		mGameScreenHandlers.put(GameScreens.AdventureIntroduction,
				new AdventureIntroductionHandler(this));
		mGameScreenHandlers.put(GameScreens.Themes, new ThemesHandler(this));
		mGameScreenHandlers.put(GameScreens.About, new AboutHandler(this));
	}

	/**
	 * Restarts the engine only if it is paused and the window already has focus; otherwise
	 * onWindowFocusChanged does it when focus arrives.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (this.mPaused) {
			if (mHasWindowFocused) {
				doResume();
			}
		}
		
		// With no menu handler, a game was in progress, so the scene is resumed.
		if (mCurrentHandler == null && mScene!=null) {
			mScene.resume();
		}		

		if (mScene != null)
			this.mScene.mWaitForManagedDraw = true;
		findViewById(getRenderSurfaceViewID()).postInvalidate();
		
		// Each resume retries submitting high scores once the game status exists.
		if (mGameStatus != null) {
			mGameStatus.submitNewHighScores();
		}
	}

	/**
	 * The engine runs only while the window has focus, so a dialog or notification panel taking
	 * focus pauses it and getting focus back resumes it.
	 */
	@Override
	public void onWindowFocusChanged(boolean pHasWindowFocus) {
		super.onWindowFocusChanged(pHasWindowFocus);

		if (pHasWindowFocus) {
			if (this.mPaused) {
				doResume();
			}
			mHasWindowFocused = true;
		} else {
			if (!this.mPaused) {
				doPause();
			}
			mHasWindowFocused = false;
		}
	}

	/**
	 * Color resources are found by reflection on R.color from the theme name, for example "bits"
	 * looks up bits_menu_item, bits_locked, bits_score_user and bits_default_color.
	 */
	private void applyTheme(String theme) {
		mTheme = theme;
		
		mTypeface = loadTypeFaceFromAssetsOrFile(mTheme);

		int colorId = R.color.default_menu_item;
		// Lookups run in order, and the first missing field aborts the rest. If the menu-item
		// color is missing, colorId stays the default and the other color ids keep their previous
		// values.
		try {
			colorId = R.color.class.getField(theme + "_menu_item")
					.getInt(null);
			mLockedColorId = R.color.class.getField(theme + "_locked")
					.getInt(null);
			mScoreColorId = R.color.class.getField(theme + "_score_user")
					.getInt(null);
			mDefaultColorId = R.color.class.getField(theme + "_default_color")
					.getInt(null);
			mDefaultColor = getResources().getColor(mDefaultColorId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mStateList = getResources().getColorStateList(colorId);

		// Pushes the new typeface and color state list to every screen handler, including ones not
		// showing.
		for (ViewHandler vh : mGameScreenHandlers.values()) {
			vh.setTypeface(mTypeface, mStateList);
		}
		if (mGameStatus != null) {
			mGameStatus.applyTheme(theme);
		}

		mGameScreenHandlers.get(GameScreens.AdventureMap).onThemeChanged();
	}

	/**
	 * The Korean locale uses font/default.ttf whatever the theme; other locales load
	 * font/<theme>.ttf.
	 */
	private Typeface loadTypeFaceFromAssetsOrFile(String theme) {
		if(Locale.getDefault().equals(Locale.KOREA)){
			return Typeface.createFromAsset(getAssets(), "font/default.ttf");
		}
		return Typeface.createFromAsset(getAssets(), "font/" + theme
				+ ".ttf");
	}

	/**
	 * Touches views, so the callers here run it on the UI thread. It shows the secondary layout
	 * and then shows or hides the banner according to mShowAds.
	 */
	protected void showAdsIfRequired() {
		findViewById(R.id.secondary_layouts).setVisibility(View.VISIBLE);
		if (!mShowAds) {
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
		} else {
			// The first call creates the banner once, adds it to the secondary layout and requests
			// an ad.
			if (adView == null) {
				adView = new AdView(DrawPongActivity.this, AdSize.BANNER,
						"YOUR_ADMOB_PUBLISHER_ID");
				// Add the adView to it
				LinearLayout ll = (LinearLayout) findViewById(R.id.secondary_layouts);
				ll.addView(adView);
				// Initiate a generic request to load it with an ad
				adView.loadAd(new AdRequest());
			}
			
			// A banner hidden during play is shown again with a fresh ad request; a newly created
			// view is already visible, so it is not loaded twice.
			if (adView.getVisibility()!=View.VISIBLE) {
				adView.setVisibility(View.VISIBLE);
				adView.loadAd(new AdRequest());
			}
		}
	}

	protected int getLayoutID() {
		return R.layout.main;
	}

	/**
	 * Fixes the camera at 480 units wide and scales its height by the screen's aspect ratio, for
	 * example a 720x1280 screen gives factor 0.667 and a height of (int)(1280*0.667) = 853.
	 */
	public Engine onLoadEngine() {

		final Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		final float factor = 480f / outMetrics.widthPixels;
		mCameraWidth = 480;
		mCameraHeight = (int) (outMetrics.heightPixels * factor);
		this.mCamera = new Camera(0, 0, mCameraWidth, mCameraHeight);

		// The first argument asks for fullscreen; the ratio policy keeps the camera's aspect ratio
		// on the surface.
		final EngineOptions engineOptions = new EngineOptions(true,
				EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(mCameraWidth,
						mCameraHeight), this.mCamera);

		engineOptions.setNeedsSound(true);
		engineOptions.getRenderOptions().disableExtensionVertexBufferObjects();
		return new Engine(engineOptions);
	}

	private int mCameraWidth;

	private int mCameraHeight;

	protected int getRenderSurfaceViewID() {
		return R.id.render_view;
	}

	/**
	 * Points the texture loaders at the theme folder, then loads sounds, fonts and texture
	 * atlases. Every atlas is loaded into the engine and recorded in mTextures so a later theme
	 * change can unload it.
	 */
	public void onLoadResources() {
		if (mTheme.equals(THEME_DEFAULT)) {
			mTexturePath = "gfx/";
		} else {
			mTexturePath = "gfx/" + mTheme + "/";
		}
		TextureRegionFactory.setAssetBasePath(mTexturePath);
		FontFactory.setAssetBasePath("font/");

		loadSounds();

		// Each font size gets its own 512x512 texture.
		Texture fontTexture = new Texture(512, 512, TextureOptions.BILINEAR);
		Texture fontPointsTexture = new Texture(512, 512,
				TextureOptions.BILINEAR);
		final Locale locale = Locale.getDefault();
		if (locale.equals(Locale.KOREA)) {
			mFontNormal = loadFontFromAssetsOrFile(fontTexture,
					DrawPongActivity.this, "default.ttf",
					FONT_PIXELS, true, Color.WHITE);
			mFontSmall = loadFontFromAssetsOrFile(fontPointsTexture,
					DrawPongActivity.this, "default.ttf",
					SMALL_FONT_PIXELS, true, Color.WHITE);
		} else {
			mFontNormal = loadFontFromAssetsOrFile(fontTexture,
					DrawPongActivity.this, mTheme + ".ttf",
					FONT_PIXELS, true, Color.WHITE);
			mFontSmall = loadFontFromAssetsOrFile(fontPointsTexture,
					DrawPongActivity.this, mTheme + ".ttf",
					SMALL_FONT_PIXELS, true, Color.WHITE);
		}

		mEngine.getFontManager().loadFont(mFontNormal);
		mEngine.getFontManager().loadFont(mFontSmall);

		Texture gameItemTexture = loadGameItemTextures();
		
		// Header atlas layout: the top lines at y 0, life bar pieces and the two alert strips at y
		// 50, and the save line at y 100. The alert images are split into 2 columns and 1 row.
		Texture headerTextures = new Texture(512, 128, TextureOptions.BILINEAR);
		mGameHeaderTexture = loadTextureFromAssetsOrFiles(headerTextures,
				this, "inGameTopLines.png", 0, 0);
		mLifeLeftTexture = loadTextureFromAssetsOrFiles(headerTextures,
				this, "life_Left.png", 0, 50);
		mLifeCenterTexture = loadTextureFromAssetsOrFiles(
				headerTextures, this, "life_Center.png", 12, 50);
		mLifeRightTexture = loadTextureFromAssetsOrFiles(headerTextures,
				this, "life_Right.png", 286, 50);
		mSaveLineTexture = loadTextureFromAssetsOrFiles(
				headerTextures, this, "savelife_line.png",
				0, 100);
		mLowLifeAlertTexture = loadTextureFromAssetsOrFiles(
				headerTextures, this, "lowLifeAlert.png",
				350, 50, 2, 1);
		mSensorAlertTexture = loadTextureFromAssetsOrFiles(
				headerTextures, this, "sensorBallAlert.png",
				400, 50, 2, 1);

		// Background atlas: the background at the top and the in-game alert image at y 900 of the
		// 1024-high texture.
		Texture backgroundTexture = new Texture(512, 1024,
				TextureOptions.BILINEAR);
		mBackgroundTextureRegion = loadTextureFromAssetsOrFiles(
				backgroundTexture, this, "background.jpg", 0, 0);
		mInGameBgTexture = loadTextureFromAssetsOrFiles(backgroundTexture, this, "alert.png", 0, 900);

		Texture messagesTexture = new Texture(512, 512, TextureOptions.BILINEAR);
		mMessagesTextureRegion = loadTextureFromAssetsOrFiles(messagesTexture,
				this, "back_message.png", 0, 0);
		
		// The explosion strip is cut into 21 columns and 1 row within a 1024x32 texture.
		Texture explosionTexture = new Texture(1024, 32, TextureOptions.BILINEAR);
		mExplosionTextureRegion = loadTextureFromAssetsOrFiles(explosionTexture, this, "ExplodeAnimation.png", 0, 0, 21, 1);		

		mEngine.getTextureManager().loadTextures(fontTexture,
				fontPointsTexture, gameItemTexture, headerTextures,
				backgroundTexture, messagesTexture, explosionTexture);	
		
		mTextures.add(fontTexture);
		mTextures.add(fontPointsTexture);
		mTextures.add(gameItemTexture);
		mTextures.add(headerTextures);
		mTextures.add(backgroundTexture);
		mTextures.add(messagesTexture);
		mTextures.add(explosionTexture);
	}

	private Font loadFontFromAssetsOrFile(Texture fontTexture,
			Context context, String fileName, final int fontPixels,
			boolean antiAlias, final int color) {
		
		return FontFactory.createFromAsset(fontTexture, context,
				fileName, fontPixels, antiAlias, color);
	}

	/**
	 * r and c are passed to AndEngine as the tile column and row counts of the region.
	 */
	public static TiledTextureRegion loadTextureFromAssetsOrFiles(Texture texture,
			Context context, String fileName, int x, int y,
			int r, int c) {
		
		return TextureRegionFactory.createTiledFromAsset(texture, context,
				fileName, x, y, r, c);
	}

	public static TextureRegion loadTextureFromAssetsOrFiles(Texture texture,
			Context context, String fileName, int x, int y) {
		
		
		return TextureRegionFactory.createFromAsset(texture, context,
				fileName, x, y);
	}

	/**
	 * The first call builds both sound maps. A later call, made on a theme change, replaces only
	 * the chalk sound, the one sound taken from a theme folder. Paths are relative to sfx/, for
	 * example sfx/notepad/chalk.mp3.
	 */
	private void loadSounds() {
		String chalkPath;
		if (mTheme.equals(THEME_DEFAULT)) {
			chalkPath = "chalk.mp3";
		} else {
			chalkPath = mTheme + "/chalk.mp3";
		}

		// mHitSounds being non-null marks sounds as already loaded, and mGameSounds was created in
		// the same first call.
		if (mHitSounds != null) {
			try {
				mGameSounds.remove(GameEvent.DrawChalk);
				Sound chalkSound = SoundFactory
						.createSoundFromAsset(mEngine.getSoundManager(), this,
								chalkPath);
				FixSound chalk = new FixSound(chalkSound);
				mGameSounds.put(GameEvent.DrawChalk, chalk);
			} catch (Exception e) {
			}
		} else {
			// The base path is static in SoundFactory, so setting it on the first call also serves
			// later calls.
			SoundFactory.setAssetBasePath("sfx/");
			mHitSounds = new HashMap<GameItemType, Sound>();
			// An IOException stops the list, so hit sounds after a failing file are left unmapped.
			try {
				// HitBalls
				addSound(GameItemType.GIVE_PAINT_BALL, "giveLife_Collision.mp3");
				addSound(GameItemType.FAST_BALL, "speedBall_Collision.mp3");
				addSound(GameItemType.HALF_PAINT_BALL,
						"halfLife_Collision.mp3");
				addSound(GameItemType.PLAY_BALL, "getPlayBall.mp3");
				addSound(GameItemType.REFILL_PAINT_BALL,
						"fullLife_Collision.mp3");
				addSound(GameItemType.SLOW_BALL, "slowBall_Collision.mp3");
				addSound(GameItemType.GRAVITY_BALL,
						"gravityBall_Collision.mp3");
				addSound(GameItemType.GOAL_BALL, "goalBall_Collision.mp3");
				addSound(GameItemType.SENSOR_BALL, "sensorBall_Collision.mp3");
				addSound(GameItemType.BOMB_BALL, "bomBall_Collision.mp3");
			} catch (IOException e) {
				Log.e("Error", e.toString());
			}

			mGameSounds = new HashMap<GameEvent, Sound>();
			try {
				Sound chalkSound = SoundFactory
						.createSoundFromAsset(mEngine.getSoundManager(), this,
								chalkPath);
				FixSound chalk = new FixSound(chalkSound);
				mGameSounds.put(GameEvent.DrawChalk, chalk);
			} catch (Exception e) {
				// A failed chalk load leaves DrawChalk with no entry.
				mGameSounds.remove(GameEvent.DrawChalk);
			}
			// One failure here skips every event sound after it in this block.
			try {
				mGameSounds.put(GameEvent.LoseBall, SoundFactory
						.createSoundFromAsset(mEngine.getSoundManager(), this,
								"lostPlayBall.mp3"));
				mGameSounds.put(GameEvent.GetAchievement, SoundFactory
						.createSoundFromAsset(mEngine.getSoundManager(), this,
								"giveAward.mp3"));
				mGameSounds.put(GameEvent.GetSafeGround, SoundFactory
						.createSoundFromAsset(mEngine.getSoundManager(), this,
								"getSafeGround.mp3"));
				mGameSounds.put(GameEvent.GetHighScore, SoundFactory
						.createSoundFromAsset(mEngine.getSoundManager(), this,
								"getNewRecord.mp3"));
				mGameSounds.put(GameEvent.LoseSafeGround, SoundFactory
						.createSoundFromAsset(mEngine.getSoundManager(), this,
								"lostSafeGround.mp3"));
				mGameSounds.put(GameEvent.TemporalEffectVanishing,
						SoundFactory
								.createSoundFromAsset(mEngine.getSoundManager(),
										this, "temporalEffectVanishing.mp3"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lets exceptions escape so the caller's single try block handles the whole hit-sound list.
	 */
	private void addSound(final GameItemType itemType, final String fileName)
			throws IllegalStateException, IOException {
		mHitSounds.put(itemType, SoundFactory.createSoundFromAsset(mEngine
				.getSoundManager(), this, fileName));

	}

	/**
	 * Packs every item image into one 512x256 atlas on a 36-pixel grid: row y 0 holds the player,
	 * slow, goal and gravity balls; y 36 the fast, half-life and sensor balls; y 72 the full-life,
	 * give-line, solid and bomb balls. The paint line sits at y 108 and the safe-ground icon at y
	 * 120.
	 */
	private Texture loadGameItemTextures() {
		Texture texture = new Texture(512, 256, TextureOptions.BILINEAR);
		itemsTextureMap = new HashMap<GameItemType, TiledTextureRegion[]>();

		TiledTextureRegion[] playerBall = new TiledTextureRegion[1];
		playerBall[0] = loadTextureFromAssetsOrFiles(texture, this,
				"icoBallTile.png", 36, 0, 4, 1);
		itemsTextureMap.put(GameItemType.PLAY_BALL, playerBall);

		TiledTextureRegion[] slowBallTextureRegion = new TiledTextureRegion[3];
		// Frame i goes to x = i*36 + 324, so the three slow-ball frames sit at 324, 360 and 396.
		for (int i = 0; i < 3; i++) {
			slowBallTextureRegion[i] = loadTextureFromAssetsOrFiles(texture,
					this, String.format("icoLessSpeed%02d.png", i), (i) * 36
							+ 324, 0, 1, 1);
		}
		itemsTextureMap.put(GameItemType.SLOW_BALL, slowBallTextureRegion);

		TiledTextureRegion[] goalBallTextureRegion = {
				loadTextureFromAssetsOrFiles(texture, this,
						"icoGoalBall00.png", 432, 0, 1, 1),};
		itemsTextureMap.put(GameItemType.GOAL_BALL, goalBallTextureRegion);

		TiledTextureRegion[] gravityBallTextureRegion = {
				loadTextureFromAssetsOrFiles(texture, this,
						"icoGravityBall.png", 468, 0, 1, 1),};
		itemsTextureMap.put(GameItemType.GRAVITY_BALL, gravityBallTextureRegion);

		TiledTextureRegion[] fastBallTextureRegion = new TiledTextureRegion[3];
		for (int i = 0; i < 3; i++) {
			fastBallTextureRegion[i] = loadTextureFromAssetsOrFiles(texture,
					this, String.format("icoLotSpeed%02d.png", i), (i) * 36, 36,
					1, 1);
		}
		itemsTextureMap.put(GameItemType.FAST_BALL, fastBallTextureRegion);

		TiledTextureRegion[] halfLifeBallTextureRegion = new TiledTextureRegion[3];
		for (int i = 0; i < 3; i++) {
			halfLifeBallTextureRegion[i] = loadTextureFromAssetsOrFiles(
					texture, this, String.format("icoHalfLife%02d.png", i),
					(i + 3) * 36, 36, 1, 1);
		}
		itemsTextureMap.put(GameItemType.HALF_PAINT_BALL,
				halfLifeBallTextureRegion);

		TiledTextureRegion[] sensorBall = new TiledTextureRegion[3];
		// Frame i goes to x = (i+6)*36, for example i = 2 gives 288.
		for (int i = 0; i < sensorBall.length; i++) {
			sensorBall[i] = loadTextureFromAssetsOrFiles(texture, this,
					String.format("icoSensorBall%02d.png", i), (i + 6) * 36,
					36, 1, 1);
		}
		itemsTextureMap.put(GameItemType.SENSOR_BALL, sensorBall);

		TiledTextureRegion[] fullLifeTextureRegion = new TiledTextureRegion[2];
		for (int i = 0; i < 2; i++) {
			fullLifeTextureRegion[i] = loadTextureFromAssetsOrFiles(texture,
					this, String.format("icoFullLife%02d.png", i), i * 36, 72,
					1, 1);
		}
		itemsTextureMap.put(GameItemType.REFILL_PAINT_BALL,
				fullLifeTextureRegion);

		TiledTextureRegion[] lifeBallTextureRegion = new TiledTextureRegion[3];
		for (int i = 0; i < lifeBallTextureRegion.length; i++) {
			lifeBallTextureRegion[i] = loadTextureFromAssetsOrFiles(texture,
					this, String.format("icoGiveLine%02d.png", i), (i + 3) * 36,
					72, 1, 1);
		}
		itemsTextureMap
				.put(GameItemType.GIVE_PAINT_BALL, lifeBallTextureRegion);

		TiledTextureRegion[] solidBallTextureRegion = new TiledTextureRegion[3];
		for (int i = 0; i < solidBallTextureRegion.length; i++) {
			solidBallTextureRegion[i] = loadTextureFromAssetsOrFiles(texture, this,
					String.format("icoSolid%02d.png", i), (i + 6) * 36, 72, 1, 1);
		}
		itemsTextureMap.put(GameItemType.SOLID_BALL, solidBallTextureRegion);

		TiledTextureRegion[] bombBallTextureRegion = new TiledTextureRegion[3];
		for (int i = 0; i < 3; i++) {
			bombBallTextureRegion[i] = loadTextureFromAssetsOrFiles(texture,
					this, String.format("icoBomBall%02d.png", i), (i + 9) * 36,
					72, 1, 1);
		}
		itemsTextureMap.put(GameItemType.BOMB_BALL, bombBallTextureRegion);

		TiledTextureRegion[] lineTextureRegion = new TiledTextureRegion[1];
		lineTextureRegion[0] = loadTextureFromAssetsOrFiles(texture, this,
				"line.png", 0, 108, 1, 1);
		itemsTextureMap.put(GameItemType.PAINT_SECTION, lineTextureRegion);

		// Kept in its own field rather than in itemsTextureMap.
		mSafeGroundTextureRegion = loadTextureFromAssetsOrFiles(texture, this,
				"hlp_safeGroundIco.png", 0, 120);
		return texture;
	}

	/**
	 * Builds a fresh GameScene and takes its game status, then reloads the textures so the new
	 * scene has them on the GL side.
	 */
	public Scene onLoadScene() {

		this.mScene = new GameScene(this);

		mGameStatus = mScene.mGameStatus;
		mEngine.getTextureManager().reloadTextures();

		return this.mScene;
	}

	/**
	 * Consumes the search key before normal dispatch; onKeyDown does the same for its down event.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Back goes first to an open overlay, then to the current menu handler, and during play to the
	 * scene; it is consumed even if none of them exists.
	 */
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		boolean ret;
		if (pKeyCode == KeyEvent.KEYCODE_BACK
				&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {
			if (mCurrentOverlay != null) {
				mCurrentOverlay.back();
			} else if (mCurrentHandler != null) {
				mCurrentHandler.back();
			} else if (mScene != null) {
				mScene.backPressed();
			}
			ret = true;
		}else if(pKeyCode == KeyEvent.KEYCODE_SEARCH){
			ret = true;
		}

		else {
			ret = super.onKeyDown(pKeyCode, pEvent);
		}
		return ret;
	}

	public GameStatus getGameStatus() {
		return mGameStatus;
	}

	/**
	 * The game status builds the level for the difficulty; the analytics label is level_ followed
	 * by the difficulty value.
	 */
	public void startNewSurvivalGame(int levelDifficulty) {
		final Level level = mGameStatus.prepareSurvivalGame(mScene,
				levelDifficulty);
		startNewGame(level);
		GoogleAnalyticsTracker.getInstance().trackEvent(
				"start",
				"survival",
				"level_" + levelDifficulty,
				1);
	}

	/**
	 * Hides the menu, background, secondary layout and banner, and clears mCurrentHandler, which
	 * puts the activity in game mode for pause, resume and back handling. Adventures are
	 * remembered in mLastAdventure.
	 */
	public void startNewGame(Level l) {
		if (mCurrentHandler != null) {
			mCurrentHandler.hide();
		}
		if(l instanceof Adventure){
			mLastAdventure = (Adventure) l;
			GoogleAnalyticsTracker.getInstance().trackEvent(
					"start",
					"adventure",
					mLastAdventure.getTitle(),
					1);
		}
		findViewById(R.id.background).setVisibility(View.GONE);
		findViewById(R.id.secondary_layouts).setVisibility(View.GONE);
		if (adView != null) {
			adView.setVisibility(View.INVISIBLE);
		}
		mCurrentHandler = null;
		mScene.startNewGame(l);
	}

	/**
	 * Camera units, not screen pixels; the width is 480 once onLoadEngine has run.
	 */
	public float getWidth() {
		return mCameraWidth;
	}

	public float getHeight() {
		return mCameraHeight;
	}

	/**
	 * Replays the difficulty recorded by the game status as the latest level played.
	 */
	public void retryLastSurvival() {
		startNewSurvivalGame(mGameStatus.mLatestLevelPlayed);
	}

	public void onLoadComplete() {
	}

	/**
	 * Pauses the engine if it is running, saves the Facebook session and, when a game is in
	 * progress, pauses the scene as well.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (!this.mPaused) {
			doPause();
		}
		SessionStore.save(mFacebook, this);
		if (mCurrentHandler == null && mScene!=null) {
			mScene.pause();
		}
	}

	/**
	 * Marks the activity paused before stopping anything, so focus and lifecycle callbacks do not
	 * pause twice.
	 */
	private void doPause() {
		mPaused = true;
		releaseWakeLock();
		this.mEngine.onPause();
		this.mEngine.stop();
		this.mRenderSurfaceView.onPause();
	}

	/**
	 * Loads everything once on the first call, then restarts the engine and render surface and
	 * holds a wake lock while running.
	 */
	private void doResume() {
		if (!this.mGameLoaded) {
			onLoadResources();
			onLoadScene();
			this.mEngine.onLoadComplete(this.mScene);
			this.onLoadComplete();
			mGameLoaded = true;
		}

		this.mPaused = false;
		acquireWakeLock(mEngine.getEngineOptions().getWakeLockOptions());
		this.mEngine.onResume();
		this.mRenderSurfaceView.onResume();
		this.mEngine.start();
	}

	/**
	 * Creates a new lock on each resume, using the engine's flag plus ON_AFTER_RELEASE. A
	 * SecurityException is only logged, so the game still runs without the lock.
	 */
	private void acquireWakeLock(final WakeLockOptions pWakeLockOptions) {
		final PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		this.mWakeLock = pm.newWakeLock(pWakeLockOptions.getFlag()
				| PowerManager.ON_AFTER_RELEASE, "AndEngine");

		try {
			this.mWakeLock.acquire();
		} catch (final SecurityException e) {
			Debug
					.e(
							"You have to add\n\t<uses-permission android:name=\"android.permission.WAKE_LOCK\"/>\nto your AndroidManifest.xml !",
							e);
		}
	}

	private void releaseWakeLock() {
		if (this.mWakeLock != null && this.mWakeLock.isHeld()) {
			this.mWakeLock.release();
		}
	}

	/**
	 * Hides the splash once the minimum time has passed. For example, if the menu draws 400 ms
	 * after onCreate ended, the difference is -600, so hiding is posted 600 ms later.
	 */
	public void onMainMenuDrawComplete() {
		if (findViewById(R.id.splash).getVisibility() == View.VISIBLE) {
			long thisDismissTime = System.currentTimeMillis()
					- mSplashMinDismisTime;
			if (thisDismissTime > 0) {
				runOnUiThread(mHideSplashScreenRunnable);
			} else {
				// Keep the splash until its minimum display time has passed
				findViewById(R.id.splash).postDelayed(mHideSplashScreenRunnable,
						-thisDismissTime);
			}
		}
	}

	@Override
	public void finish() {
		GameStatus.cleanInstance();
		super.finish();
	}

	/**
	 * Clears the in-game child scene and brings back the banner on the UI thread, then shows the
	 * adventure end screen for this adventure.
	 */
	public void onPlayerLoseAdventureMode(final Adventure storyAdventure) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mScene.clearChildScene();
				showAdsIfRequired();
			}
		});
		showGameScreen(GameScreens.AdventureEndOfGame, true, storyAdventure);
	}

	/**
	 * Adventures branch on whether the game status reports success; any other level ends in the
	 * survival game-over screen.
	 */
	public void onCloseCurrentLevel(Level level) {
		if (level instanceof Adventure) {
			if (mGameStatus.isGameFinishedSuccess()) {
				this.onPlayerFinishedLevel((Adventure) level);
			} else {
				this.onPlayerLoseAdventureMode((Adventure) level);
			}
		} else {
			onPlayerLoseSurvivalMode();
		}
	}

	public void onPlayerLoseSurvivalMode() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mScene.clearChildScene();
				showAdsIfRequired();
			}
		});
		showGameScreen(GameScreens.SurvivalGameOver, true);
		
	}

	public void showGameScreen(final GameScreens gameScreen, boolean showAds) {
		showGameScreen(gameScreen, showAds, null);
	}

	/**
	 * An overlay disables the current handler, stays on top and forces ads off. Any other screen
	 * hides the current handler, becomes mCurrentHandler and keeps its extra for redisplay. The
	 * background view is made visible in either case.
	 */
	public void showGameScreen(final GameScreens gameScreen, boolean showAds,
			Object extra) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.background).setVisibility(View.VISIBLE);
			}
		});
		
		ViewHandler newHandler = mGameScreenHandlers.get(gameScreen);

		// With no current handler, as right after a game, nothing needs hiding or disabling.
		if(mCurrentHandler!=null){
			if (newHandler.isOverlay()) {
				showAds = false;
				mCurrentHandler.disable();
			} else {
				mCurrentHandler.hide();
			}
		}
		if (!newHandler.isOverlay()) {
			mCurrentHandler = newHandler;
			mLastExtra = extra;
		} else {
			mCurrentOverlay = newHandler;
		}
		newHandler.show(extra);

		// Ad visibility changes are posted to the UI thread because this method can be called from
		// game threads.
		if (showAds) {
			runOnUiThread(mShowAdsRunnable);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(adView!=null){
						adView.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Expects mCurrentHandler to be set, since an overlay is only shown over a menu screen; it
	 * re-shows that screen with its last extra.
	 */
	public void onOverlayDismissed() {
		mCurrentHandler.show(mLastExtra);
		mCurrentOverlay = null;
		runOnUiThread(mShowAdsRunnable);
	}

	public void onPlayerFinishedLevel(Adventure currentLevel) {
		showGameScreen(GameScreens.AdventureEndOfGame, true, currentLevel);
	}

	private static final int REQUEST_LEADERBOARDS = 4;

	/**
	 * Records the texture so onUnloadTextures unloads it with the rest.
	 */
	public void loadTexture(Texture resTextures) {
		mTextures.add(resTextures);
		mEngine.getTextureManager().loadTexture(resTextures);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FACEBOOK_RETURN_CODE:
			mFacebook.authorizeCallback(requestCode, resultCode, data);
			break;
		case PAYPAL_RETURN_CODE:
			break;
		default:
			break;
		}
	}

	/**
	 * Lets every screen handler release what it can, then requests garbage collection.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		for (ViewHandler vh : mGameScreenHandlers.values()) {
			vh.onLowMemory();
		}
		System.gc();
	}
	
	/**
	 * Does nothing when the theme is unchanged. Otherwise the render surface is hidden and the
	 * reload runs on a new background thread.
	 */
	public void updateThemeAsync(final String theme, final OnThemeChangedListener listener) {
		if (!theme.equals(mTheme)) {
			mRenderSurfaceView.setVisibility(View.GONE);
			Thread t = new Thread() {
				@Override
				public void run() {
					updateTheme(theme, listener);
				}
			};
			t.start();
		}
	}
	
	
	
	/**
	 * Order matters: save the choice, apply colors and fonts, unload the old textures, reset game
	 * state and update handlers, then reload resources from the new theme's paths and build a new
	 * scene.
	 */
	private void updateTheme(String theme, OnThemeChangedListener listener) {
		ThemesUtil.clearTheme();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor e = prefs.edit();
        e.putString(PREFS_CURRENT_THEME, theme);
        e.commit();
        
        applyTheme(theme);
        
        // Old atlases must be unloaded before onLoadResources adds the new ones to mTextures.
        onUnloadTextures();
        
		mEngine.getTextureManager().reloadTextures();

		
		
		GameStatus.cleanInstance();
		mEngine.clearUpdateHandlers();
		onLoadResources();
		onLoadScene();
		this.mEngine.onLoadComplete(this.mScene);
		if (mScene != null)
			this.mScene.mWaitForManagedDraw = true;
		
		loadBackground();
		
		// Called on the worker thread, before the render surface is shown again.
		listener.onThemeChanged();
		
		// Visibility changes are posted to the surface's UI thread.
		mRenderSurfaceView.post(new Runnable() {
			@Override
			public void run() {
				mRenderSurfaceView.setVisibility(View.VISIBLE);
				mRenderSurfaceView.invalidate();
				System.gc();
			}
		});
	}

	/**
	 * Drains the list while unloading each texture, so a second call finds it empty and does
	 * nothing.
	 */
	private void onUnloadTextures() {
		while (!mTextures.isEmpty()) {
			mEngine.getTextureManager().unloadTexture(mTextures.remove(0));
		}
	}

	public void runOnUpdateThread(Runnable pRunnable) {
		mEngine.runOnUpdateThread(pRunnable);
	}

	public void activateSensors(GameScene accelerometerListener) {
		mEngine.enableOrientationSensor(this, accelerometerListener);
	}
	
	public void disableSensors() {
		mEngine.disableOrientationSensor(this);
	}

	/**
	 * If the package checked here is installed, a dialog offers that store or the market;
	 * otherwise the market opens directly.
	 */
	public void openMarketForProVersion() {
		boolean getJarInstalled = false;

		try {
			getPackageManager().getPackageInfo("getjar.android.client", 0);
			getJarInstalled = true;
		} catch (PackageManager.NameNotFoundException nf) {
			// GetJar not installed
		}
		if (getJarInstalled) {
			new AlertDialog.Builder(this).setMessage(R.string.getjar_for_pro_version).setPositiveButton(R.string.open_getjar, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					openGetJar();
				}
            }).setNegativeButton(R.string.open_android_market, new DialogInterface.OnClickListener() {
            	@Override
			    public void onClick(DialogInterface dialog, int which) {
            		dialog.dismiss();
            		openAndroidMarket();
            	}
            }).create().show();
		} else {
			openAndroidMarket();
		}
	}

	protected void openGetJar() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://getjar.com/Chalk-Ball"));
		startActivity(i);				
	}

	/**
	 * Any failure to start the market activity, such as a device with no market app, shows a toast
	 * instead.
	 */
	private void openAndroidMarket() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri
				.parse("market://details?id=com.quabefen.drawpongfull"));
		try{
			startActivity(i);
		}catch(Exception e){
			Toast.makeText(this, getString(R.string.error_no_market), Toast.LENGTH_LONG).show();
		}
	}

	public void close() {
		finish();
	}

	/**
	 * Free builds turn ads on and show the banner at once; pro builds only turn the flag off,
	 * leaving any current banner as it is.
	 */
	public void updateShowAds() {
		if(!mIsProVersion){
			mShowAds = true;
			runOnUiThread(mShowAdsRunnable);
		}else{
			mShowAds = false;
		}
	}

	/**
	 * Wraps the text with line breaks so each line fits the given width
	 * in the small font.
	 */
	public String splitByLines(
			String text, 
			float width) {
		// Greedy word wrap using the small font. Existing newlines are copied as they are. Words
		// are added while the line fits width, and a line is broken at the last space that fit,
		// which drops that space. For example, "aa bb cc", with only "aa bb" fitting, becomes "aa
		// bb\ncc". A word wider than width stands on a line of its own.
		int currentPos = 0;
		int currentLineStart = 0;
		String formattedText= "";
		int br = text.indexOf('\n', currentPos);
		int nextPos = text.indexOf(' ', currentPos);
		if(nextPos == -1){
			nextPos = text.length();
		}
		while(currentPos < text.length()){
			final String currentLine = text.substring(currentLineStart, nextPos);
			// A newline before the next space ends the line as it stands: text up to and including
			// the newline is copied, and the next line starts after it.
			if(br != -1 && br < nextPos){
				formattedText += text.substring(
						currentLineStart, 
						br+1);
				currentPos = br;
				currentLineStart = currentPos+1;
				br = text.indexOf('\n', currentPos+1);
			}else if(mFontSmall.getStringWidth(currentLine) >width && currentPos > currentLineStart){
				formattedText += 
					text.substring(
							currentLineStart, 
							currentPos)+"\n";
				currentLineStart = currentPos+1;
			}else{
				// The candidate line fits, so the next word is accepted and the following space
				// becomes the new end.
				currentPos = nextPos;
				nextPos = text.indexOf(' ', currentPos+1);
				if(nextPos == -1){
					nextPos = text.length();
				}
			}
		}
		// The last line is appended without a trailing newline.
		formattedText += text.substring(currentLineStart);
		return formattedText;
	}

	public void openQuabeFenGames() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=pub:Example Games"));
		startActivity(intent);
	}

	public abstract void openInAppBillingForItem(String id);
	
	/**
	 * Selects where leaderboards and achievements go; the application object decides which one
	 * applies.
	 */
	public enum AchievementsBackend {
		PlayGames,
		ScoreLoop
	}
	
	@Override
	public void onSignInFailed() {		
	}

	/**
	 * Finishes whatever request triggered sign-in: achievements first, otherwise a leaderboard
	 * request of -1 or above. Both pending flags are then reset to their idle values.
	 */
	@Override
	public void onSignInSucceeded() {
		if(mContinueToAchievements){
			openAchievements();
		}else if(mContinueToLeaderboard >= -1){
			openLeaderboards(mContinueToLeaderboard);
		}
		mContinueToAchievements = false;
		mContinueToLeaderboard = -2;
		if(mCurrentHandler != null){
			mCurrentHandler.onSignInSucceeded();
		}
	}

	/**
	 * A negative mode opens the list of all leaderboards, and any other mode opens that level's
	 * board. Without sign-in, the mode is stored and sign-in started, and onSignInSucceeded
	 * resumes the request.
	 */
	public void openLeaderboards(int mode) {
		if(((ChalkBall) getApplication()).getAchievementsBackend() == AchievementsBackend.ScoreLoop){
			Intent intent = new Intent(this, LeaderboardsScreenActivity.class);
			intent.putExtra("mode", mode);
			startActivity(intent);
		}else{
			if (mHelper.isSignedIn()) {
				if(mode < 0){
					startActivityForResult(
							mHelper.getGamesClient().getAllLeaderboardsIntent(),
							REQUEST_LEADERBOARDS);
				}else{
					final String id = getLeaderboardId(mode);
					startActivityForResult(
							mHelper.getGamesClient().getLeaderboardIntent(id),
							REQUEST_LEADERBOARDS);
				}
			}else{
				mContinueToLeaderboard = mode;
				beginUserInitiatedSignIn();
			}
		}
	}

	/**
	 * When not signed in, records the request and starts sign-in; onSignInSucceeded opens the
	 * screen afterwards.
	 */
	public void openAchievements() {
		if(((ChalkBall) getApplication()).getAchievementsBackend() == AchievementsBackend.ScoreLoop){
			Intent intent = new Intent(this, AchievementsScreenActivity.class);
			startActivity(intent);
		}else{
			if (mHelper.isSignedIn()) {
				startActivityForResult(
						mHelper.getGamesClient().getAchievementsIntent(),
						REQUEST_ACHIEVEMENTS);
			}else{
				mContinueToAchievements = true;
				beginUserInitiatedSignIn();
			}
		}
	}

	/**
	 * Returns true only when signed in, meaning the score was handed to the games client; it does
	 * not confirm that the score was accepted.
	 */
	public boolean submitScore(int levelType, int points) {
		boolean okResponse = false;
		if (mHelper.isSignedIn()) {
			String id = getLeaderboardId(levelType);
			okResponse = true;
			mHelper.getGamesClient().submitScore(id, points);
		}
		return okResponse;
	}

	/**
	 * Each survival level has its leaderboard; any other mode returns "".
	 */
	public String getLeaderboardId(int mode) {
		String id = "";
		switch (mode) {
		case SurvivalLevel.LEVEL_EASY:
			id = getString(R.string.google_leaderboard_easy);
			break;
		case SurvivalLevel.LEVEL_MEDIUM:
			id = getString(R.string.google_leaderboard_normal);
			break;
		case SurvivalLevel.LEVEL_HARD:
			id = getString(R.string.google_leaderboard_hard);
			break;
		case SurvivalLevel.LEVEL_INSANE:
			id = getString(R.string.google_leaderboard_insane);
			break;
		}
		return id;
	}

	public AchievementsBackend getAchievementBackend() {
		return ((ChalkBall)getApplication()).getAchievementsBackend();
	}

	/**
	 * Returns false without trying when the games client is not connected.
	 */
	public boolean unlockAchievementOnGooglePlay(String googlePlayCodeId) {
		boolean unlocked = false;
		if (getGamesClient().isConnected()) {
			getGamesClient().unlockAchievement(googlePlayCodeId);
			unlocked = true;
		}
		return unlocked;
	}

	/**
	 * A local toast is wanted when the Scoreloop backend is in use or the games client is not
	 * connected.
	 */
	public boolean shouldDisplayAchievementToast() {
		return getAchievementBackend() == AchievementsBackend.ScoreLoop || !getGamesClient().isConnected(); 
	}

	public abstract boolean isItemPurchased(String sku);
}
