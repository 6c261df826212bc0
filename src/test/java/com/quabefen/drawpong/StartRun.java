/*
 * Launches the free activity with focus, lets the splash time pass, writes a PNG of the window and
 * prints which screen is up. screenUp tells the screen apart by the first shown marker view and
 * also backs GameRobot.screen.
 */
package com.quabefen.drawpong;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches the launcher activity, gives it focus, lets the splash time pass, writes a PNG of the
 * window to target/start.png and prints which screen is up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
	@Test
	public void start() throws Exception {
		ActivityController<DrawPongFreeActivity> controller = Robolectric.buildActivity(DrawPongFreeActivity.class).setup();
		controller.windowFocusChanged(true);
		// Two seconds of looper time, past the point where the menu test already sees the main
		// menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		DrawPongFreeActivity activity = controller.get();
		View window = activity.getWindow().getDecorView();
		// The decor view's size after layout; drawing it into the ARGB bitmap renders the whole
		// window.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen up: " + screenUp(activity) + "; window picture: " + png.getAbsolutePath());
	}

	static String screenUp(DrawPongActivity activity) {
		if (activity.findViewById(R.id.splash).getVisibility() == View.VISIBLE) {
			return "splash";
		}
		// Marker i stands for the screen at index i of GameScreens, so this array must follow that
		// enum's order; the first shown marker wins, and with none shown the game view is taken to
		// be up.
		int[] markers = { R.id.main_adventure, R.id.survival_menu_easy, R.id.list, R.id.last_score_value, R.id.world_view,
				R.id.adventure_end_of_game_title, R.id.adventure_introduction_title, R.id.theme_backboard, R.id.pilltree_link };
		for (int i = 0; i < markers.length; i++) {
			View view = activity.findViewById(markers[i]);
			// A view may be missing from the hierarchy, and isShown also needs every parent
			// visible.
			if (view != null && view.isShown()) {
				return GameScreens.values()[i].name();
			}
		}
		return "game";
	}
}
