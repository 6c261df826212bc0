// Stand-in for the AndEngine Engine (no drawing): ticks the game on the main looper, routes touches and the orientation sensor.
package org.anddev.andengine.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.sensor.orientation.IOrientationListener;
import org.anddev.andengine.sensor.orientation.OrientationData;

/**
 * Runs the game on the main looper rather than on AndEngine's own update thread, and draws
 * nothing. About every 16 ms a tick first runs the queued runnables, then updates the scene with
 * the elapsed seconds.
 */
public class Engine {
	private static final long TICK_MS = 16;

	private final EngineOptions mEngineOptions;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private SoundManager mSoundManager;
	private Scene mScene;

	private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mRunning;
	private long mLastTick;

	private IOrientationListener mOrientationListener;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Posted first so a stop() and start() during the update keep a single tick chain.
			mHandler.postDelayed(this, TICK_MS);
			long now = SystemClock.uptimeMillis();
			// The step is capped, so a 500 ms stall gives 0.1 s, not 0.5 s.
			float seconds = Math.min((now - mLastTick) / 1000f, 0.1f);
			mLastTick = now;
			onTick(seconds);
		}
	};

	private final SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent pEvent) {
			// The roll from gravity alone, as SensorManager.getOrientation gives it.
			IOrientationListener listener = mOrientationListener;
			if (listener != null) {
				float[] a = pEvent.values;
				listener.onOrientationChanged(new OrientationData((float) Math.toDegrees(Math.atan2(-a[0], a[2]))));
			}
		}

		@Override
		public void onAccuracyChanged(Sensor pSensor, int pAccuracy) {
		}
	};

	public Engine(EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
		if (pEngineOptions.needsSound()) {
			mSoundManager = new SoundManager();
		}
	}

	public EngineOptions getEngineOptions() {
		return mEngineOptions;
	}

	public Camera getCamera() {
		return mEngineOptions.getCamera();
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public SoundManager getSoundManager() {
		return mSoundManager;
	}

	public void onLoadComplete(Scene pScene) {
		setScene(pScene);
	}

	public void setScene(Scene pScene) {
		mScene = pScene;
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTick = SystemClock.uptimeMillis();
			mHandler.postDelayed(mTick, TICK_MS);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void runOnUpdateThread(Runnable pRunnable) {
		synchronized (mRunnables) {
			mRunnables.add(pRunnable);
		}
	}

	/** Scenes hold their own update handlers; none are registered with the engine. */
	public void clearUpdateHandlers() {
	}

	private void onTick(float pSeconds) {
		ArrayList<Runnable> runnables;
		synchronized (mRunnables) {
			runnables = new ArrayList<Runnable>(mRunnables);
			mRunnables.clear();
		}
		for (Runnable r : runnables) {
			r.run();
		}
		Scene scene = mScene;
		if (scene != null) {
			scene.onUpdate(pSeconds);
		}
	}

	/** Called by the RenderSurfaceView: view pixels to camera units, then to the scene. */
	public boolean onTouch(View pView, MotionEvent pEvent) {
		Scene scene = mScene;
		if (scene == null) {
			return false;
		}
		Camera camera = getCamera();
		float x = pEvent.getX();
		float y = pEvent.getY();
		if (pView.getWidth() > 0) {
			// Scales by view size only; the camera's origin is not added, unlike AndEngine's
			// camera conversion.
			x = x * camera.getWidth() / pView.getWidth();
		}
		if (pView.getHeight() > 0) {
			y = y * camera.getHeight() / pView.getHeight();
		}
		return scene.onSceneTouchEvent(new TouchEvent(x, y, pEvent.getActionMasked()));
	}

	public boolean enableOrientationSensor(Context pContext, IOrientationListener pListener) {
		SensorManager sm = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
		// Only the accelerometer is used and only roll is reported, where AndEngine also reads the
		// magnetic field.
		Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer == null) {
			return false;
		}
		mOrientationListener = pListener;
		sm.registerListener(mSensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		return true;
	}

	public boolean disableOrientationSensor(Context pContext) {
		SensorManager sm = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
		sm.unregisterListener(mSensorListener);
		mOrientationListener = null;
		return true;
	}
}
