/*
 * Tests the themes screen with purchases and a persisted theme choice, the help list that reveals
 * items once hit and plays their sounds, and the about screen's navigation and its link that asks
 * before leaving. It also checks how themed images fall back to default names. OwnerActivity lets
 * a test mark a theme as bought through sOwned. shown looks a view up under the root view and
 * requires it to be visible. apply waits for a row that only appears once the theme reload has
 * finished.
 */
package com.quabefen.drawpong.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.quabefen.drawpong.ChalkBall;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.DrawPongFreeActivity;
import com.quabefen.drawpong.GameRobot;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.SurvivalLevel;

import java.util.HashSet;
import java.util.Set;

import org.anddev.andengine.audio.sound.Sound;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ThemesHelpAboutTest extends GameRobot {
	/** The launcher activity owning the items in sOwned: only test code sets an item paid. */
	public static class OwnerActivity extends DrawPongFreeActivity {
		/**
		 * Static, so every OwnerActivity instance shares it; the theme test clears it first
		 * because a static set keeps its contents across tests in the same JVM.
		 */
		static final Set<String> sOwned = new HashSet<>();

		@Override
		public boolean isItemPurchased(String sku) {
			// Anything not in sOwned goes through the normal purchase check.
			return sOwned.contains(sku) || super.isItemPurchased(sku);
		}
	}

	private GameItemType mPlayed;

	private boolean shown(int id) {
		View view = activity.findViewById(R.id.root_view).findViewById(id);
		return view != null && view.isShown();
	}

	/** Applies a theme and waits for the reload, which runs on its own thread. */
	private void apply(int button, int rowThatAppears) throws InterruptedException {
		click(button);
		await(() -> shown(rowThatAppears));
	}

	@Test
	public void anOwnedThemeAppliesEverywhereAndPersistsWhileAnotherOffersThePurchase() throws Exception {
		OwnerActivity.sOwned.clear();
		start(OwnerActivity.class);
		click(R.id.main_themes);
		// The default backboard theme is active, so its row is hidden, and the pen theme is not
		// owned, so its get-it row shows.
		assertFalse("the active theme's row is hidden", shown(R.id.theme_backboard));
		assertTrue(shown(R.id.theme_pen_getit));
		click(R.id.theme_pen);
		// Tapping an unowned theme requests its purchase; nothing completes it, so the row still
		// offers it.
		assertEquals("notepad", InAppBilling.get(activity).getLastRequestedSku());
		assertTrue("unpaid", shown(R.id.theme_pen_getit));

		// Marks notepad as owned and reopens the screen so its rows are built with the new
		// ownership.
		OwnerActivity.sOwned.add("notepad");
		back();
		click(R.id.main_themes);
		assertFalse(shown(R.id.theme_pen_getit));
		// Applying pen hides its own row and brings back the backboard row, which apply waits for.
		apply(R.id.theme_pen_button, R.id.theme_backboard);
		assertEquals("notepad", DrawPongActivity.mTheme);
		assertFalse(shown(R.id.theme_pen));
		assertEquals(activity.getColor(R.color.notepad_default_color), activity.mStateList.getDefaultColor());
		int background = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.background)).getDrawable()).getBitmap()
				.getPixel(10, 10);
		// Takes the red channel of one background pixel, which must be above 200 for the paper
		// background.
		assertTrue("the paper background", (background >> 16 & 0xff) > 200);
		back();
		assertEquals(R.drawable.notepad_mnu_logo, image(R.id.mnu_logo));

		restart();
		// After the restart the menu still shows the notepad logo, so the choice was saved.
		assertEquals("the choice persists", R.drawable.notepad_mnu_logo, image(R.id.mnu_logo));
		click(R.id.main_themes);
		apply(R.id.theme_backboard_button, R.id.theme_pen);
		assertEquals("the default theme always applies", DrawPongActivity.THEME_DEFAULT, DrawPongActivity.mTheme);
	}

	private TextView rowTitle(int position) {
		ListView list = (ListView) find(R.id.list);
		// Builds the row view from the adapter directly instead of finding it on screen.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.ach_title);
	}

	@Test
	public void helpRowsAreUnknownUntilMetAndATapPlaysTheItemsSound() {
		start();
		click(R.id.main_help);
		assertEquals(12, ((ListView) find(R.id.list)).getAdapter().getCount());
		assertEquals("Unknown", rowTitle(0).getText().toString());

		GameStatus status = activity.getGameStatus();
		status.startNewGame(status.prepareSurvivalGame(activity.mScene, SurvivalLevel.LEVEL_EASY));
		// Hitting a GIVE_PAINT_BALL in a game marks it as met, so row 0 then shows its name and
		// icon while row 1 stays unknown.
		status.onHitStaticElement(GameItemType.GIVE_PAINT_BALL);
		back();
		click(R.id.main_help);
		ListView list = (ListView) find(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Chalk ball", ((TextView) row.findViewById(R.id.ach_title)).getText().toString());
		assertEquals(R.drawable.hlp_icon_give_paint_ball,
				shadowOf(((ImageView) row.findViewById(R.id.ach_icon)).getDrawable()).getCreatedFromResId());
		assertEquals("Unknown", rowTitle(1).getText().toString());

		for (final GameItemType type : GameItemType.values()) {
			// Replaces every hit sound with one that records its item type instead of playing, so
			// the row click can be checked.
			activity.mHitSounds.put(type, new Sound(null, 0) {
				@Override
				public void play() {
					mPlayed = type;
				}
			});
		}
		// Row 3 maps to PLAY_BALL through the help list's own order, not GameItemType's.
		list.performItemClick(row, 3, 3);
		assertEquals("rows follow HelpGameItemType", GameItemType.PLAY_BALL, mPlayed);
	}

	@Test
	public void aboutShowsTheVersionReturnsWhereItCameFromAndAsksBeforeTheLink() {
		start();
		click(R.id.mnu_pills);
		assertEquals("Chalk Ball\n1.0-debug", ((TextView) find(R.id.title)).getText().toString());
		click(R.id.menu_home);
		assertEquals("MainMenu", screen());
		click(R.id.main_help);
		click(R.id.menu_about_help);
		// Back from about returns to the screen it was opened from, here Help.
		back();
		assertEquals("Help", screen());

		click(R.id.menu_about_help);
		click(R.id.pilltree_link);
		// The link first shows a question and starts nothing until it is confirmed.
		assertNull("asked first", shadowOf(activity).getNextStartedActivity());
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// Confirming clears the ask-first flag and opens the browser on the studio's page.
		assertFalse(ChalkBall.sShouldAskForInternetccess);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://studio.example", browser.getData().toString());
		// The logo opens the store through a market URI.
		click(R.id.about_logo);
		assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
	}

	@Test
	public void themedImagesFallBackToTheDefaultName() {
		// findResByTheme tries the theme-prefixed drawable first, falls back to the plain name,
		// and returns 0 when neither exists.
		assertEquals(R.drawable.notepad_mnu_back, ThemesUtil.findResByTheme("mnu_back", "notepad"));
		assertEquals(R.drawable.mnu_back, ThemesUtil.findResByTheme("mnu_back", DrawPongActivity.THEME_DEFAULT));
		assertEquals("notepad has none", R.drawable.hlp_icon_sensor_ball, ThemesUtil.findResByTheme("hlp_icon_sensor_ball", "notepad"));
		assertEquals(R.drawable.telesketch_hlp_icon_sensor_ball, ThemesUtil.findResByTheme("hlp_icon_sensor_ball", "telesketch"));
		assertEquals(0, ThemesUtil.findResByTheme("no_such_image", "bits"));
	}
}
