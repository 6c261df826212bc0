package com.quabefen.drawpong;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quabefen.drawpong.status.GameStatus;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the launcher activity as a player would: start with focus, let time pass, tap the views of
 * the screen that is up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRobot {
	protected ActivityController<? extends DrawPongFreeActivity> controller;
	protected DrawPongFreeActivity activity;

	protected DrawPongFreeActivity start() {
		return start(DrawPongFreeActivity.class);
	}

	protected DrawPongFreeActivity start(Class<? extends DrawPongFreeActivity> launcher) {
		controller = Robolectric.buildActivity(launcher).setup();
		controller.windowFocusChanged(true);
		activity = controller.get();
		idle(1500);
		return activity;
	}

	/** Closes the app as Quit does and starts it again. */
	protected DrawPongFreeActivity restart() {
		activity.close();
		controller.pause().stop().destroy();
		return start(activity.getClass());
	}

	protected void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets time pass until the condition holds (work on other threads) or 5 s have gone. */
	protected void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(20);
		}
	}

	protected void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(100);
	}

	/** A touch on the game at camera units (480 wide). */
	protected void touch(int action, float x, float y) {
		View view = activity.findViewById(R.id.render_view);
		float scale = view.getWidth() / activity.getWidth();
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * scale, y * scale, 0));
	}

	/** Draws a chalk line from one point to another, in camera units. */
	protected void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** The view with that id on the screen that is up. */
	protected View find(int id) {
		View view = find(activity.findViewById(R.id.root_view), id);
		assertNotNull("no shown view " + activity.getResources().getResourceEntryName(id), view);
		return view;
	}

	private View find(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected void click(int id) {
		find(id).performClick();
		idle(100);
	}

	/** The drawable resource an image view shows. */
	protected int image(int id) {
		return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
	}

	protected String screen() {
		return StartRun.screenUp(activity);
	}

	@After
	public void cleanUp() {
		GameStatus.cleanInstance();
	}
}
