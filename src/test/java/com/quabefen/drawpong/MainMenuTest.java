/*
 * Drives the free activity's main menu: how long the splash stays, the menu images and ad, Quit
 * saving the status, the sound toggle lasting across a restart, and back closing the app.
 */
package com.quabefen.drawpong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainMenuTest extends GameRobot {
	@Test
	public void splashStaysASecondThenTheMainMenuShowsWithItsImagesAndAd() {
		// Built by hand instead of with start, which idles 1.5 s and would already be past the
		// splash.
		ActivityController<DrawPongFreeActivity> c = Robolectric.buildActivity(DrawPongFreeActivity.class).setup();
		c.windowFocusChanged(true);
		activity = c.get();
		// At 900 ms the splash is still up; 200 ms later, past one second, the main menu is.
		idle(900);
		assertEquals("splash", screen());
		idle(200);
		assertEquals("MainMenu", screen());
		assertEquals(R.drawable.mnu_logo, image(R.id.mnu_logo));
		assertEquals(R.drawable.home_quit, image(R.id.main_quit));
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.secondary_layouts);
		assertTrue(ads.getChildAt(0) instanceof AdView && ads.getChildAt(0).getVisibility() == View.VISIBLE);
	}

	@Test
	public void quitClosesTheAppAndSavesTheStatus() {
		start();
		click(R.id.main_quit);
		assertTrue(activity.isFinishing());
		// The saved total-balls preference shows the status was written on quit.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("prefs_total_balls"));
	}

	@Test
	public void soundToggleFollowsTheIconAndPersists() {
		start();
		assertEquals(R.drawable.home_sound_on, image(R.id.main_sound));
		click(R.id.main_sound);
		assertEquals(R.drawable.home_sound_off, image(R.id.main_sound));
		assertFalse(activity.getGameStatus().getEnableSounds());
		// restart closes as Quit does and builds a new activity, so the off icon can only come
		// from the saved setting.
		restart();
		assertEquals(R.drawable.home_sound_off, image(R.id.main_sound));
	}

	@Test
	public void backOnTheMainMenuClosesTheApp() {
		start();
		back();
		assertTrue(activity.isFinishing());
	}
}
