/*
 * Checks, through the free launcher activity, how the game reaches its online services: the Play
 * Games and Scoreloop back ends for achievements and leaderboards, sharing a score after logging
 * in, offering the pro version, and the developer calls that reset or unlock the saved status.
 * Helpers drive the game directly through GameStatus, press alert dialog buttons and read the next
 * started intent after letting the main looper run. Each test starts the activity itself, and the
 * base class clears the GameStatus instance after each one.
 */
package com.quabefen.drawpong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.games.GamesClient;
import com.quabefen.drawpong.status.Achievement;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.SurvivalLevel;
import com.quabefen.drawpong.status.level.story.World;
import com.quabefen.drawpong.view.SocialBackendSelectionDialog;
import com.quabefen.drawpong.view.ViewHandler;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BackEndsTest extends GameRobot {
	/**
	 * Runs the looper first so intents posted to it get started; getNextStartedActivity removes
	 * the intent it returns, so a second call gives the next one or null.
	 */
	private Intent started() {
		idle(100);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Acts on the newest alert dialog, so it must follow the call that opened the question.
	 */
	private void answer(int button) {
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		question.getButton(button).performClick();
		idle(100);
	}

	/**
	 * Writes 2, the value the back-end selection dialog stores when its Scoreloop button is
	 * pressed, as the network-button test asserts; the Scoreloop test calls this before start.
	 */
	private void useScoreloop() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("scores.achievements.network.pref", 2).commit();
	}

	/**
	 * Starts an easy survival game on the activity's scene without touching the screen, so hits
	 * and lost balls can be fed to the status directly.
	 */
	private GameStatus play() {
		GameStatus status = activity.getGameStatus();
		status.startNewGame(status.prepareSurvivalGame(activity.mScene, SurvivalLevel.LEVEL_EASY));
		return status;
	}

	private Achievement achievement(GameStatus status, String codeId) {
		for (Achievement a : status.getAchievementList()) {
			if (a.getCodeId().equals(codeId)) {
				return a;
			}
		}
		throw new AssertionError("no achievement " + codeId);
	}

	/** Hits items in a row until the achievements thread has unlocked the combo. */
	private Achievement unlockCombo(GameStatus status) throws InterruptedException {
		Achievement a = achievement(status, "ach_combo");
		// Unlocking happens on another thread, so this polls: at most 250 hits 20 ms apart, about
		// 5 s. The achievement is returned even if still locked, and callers assert on it.
		for (int i = 0; i < 250 && !a.isUnLocked(); i++) {
			status.onHitStaticElement(GameItemType.GIVE_PAINT_BALL);
			Thread.sleep(20);
		}
		return a;
	}

	@Test
	public void playGamesAsksForTheInternetSignsInAndOpensOnlyWhatWasAsked() {
		start();
		click(R.id.main_achievements);
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Refusing the internet question leaves the flag set and starts no intent.
		assertTrue("No stays", ChalkBall.sShouldAskForInternetccess);
		assertNull(started());
		click(R.id.main_achievements);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(ChalkBall.sShouldAskForInternetccess);
		// Accepting clears the flag, and the achievements intent follows the sign-in.
		assertEquals("signed in, then the achievements", "com.google.android.gms.games.SHOW_ACHIEVEMENTS", started().getAction());
		// The pending request is used once: a later sign-in success opens nothing.
		activity.onSignInSucceeded();
		assertNull("a later sign-in opens nothing", started());

		click(R.id.main_survival);
		click(R.id.menu_high_scores);
		Intent leaderboard = started();
		// Opening high scores from the survival menu asks Play Games for the easy leaderboard id.
		assertEquals("gp_leaderboard_easy", leaderboard.getStringExtra("leaderboardId"));
	}

	@Test
	public void unlocksAndHighScoresReachPlayGamesOnceConnected() throws Exception {
		start();
		GameStatus status = play();
		Achievement combo = unlockCombo(status);
		assertTrue(combo.isUnLocked());
		GamesClient client = activity.getGamesClient();
		// The combo was unlocked while signed out; publishAchievements after openAchievements
		// sends it and records it under ach_combo_published.
		assertFalse("refused while signed out", client.isConnected());
		activity.openAchievements();
		idle(100);
		status.publishAchievements();
		assertTrue(client.getUnlockedAchievements().contains("gp_achievement_combo"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ach_combo_published", false));
		// A Play Games id need not follow its code id: ach_ball_swarm maps to
		// gp_achievement_balls_swarm.
		assertEquals("gp_achievement_balls_swarm", achievement(status, "ach_ball_swarm").getGooglePlayCodeId());

		status.onHitStaticElement(GameItemType.FAST_BALL);
		status.onPlayerLoseOneBall(0, 0);
		// The score kept in mLastScore after the lost ball is the one submitted to the easy
		// leaderboard.
		assertEquals(Long.valueOf(status.mLastScore), client.getSubmittedScore("gp_leaderboard_easy"));
	}

	@Test
	public void scoreloopOpensItsScreensTakesTheAwardsAndAHighScoreOnce() throws Exception {
		useScoreloop();
		// Cleared so no internet question comes before the back end's screens open.
		ChalkBall.sShouldAskForInternetccess = false;
		start();
		click(R.id.main_achievements);
		assertEquals(AchievementsScreenActivity.class.getName(), started().getComponent().getClassName());
		GameStatus status = play();
		unlockCombo(status);
		assertTrue(ScoreloopManagerSingleton.get().getAchievedAwards().contains("combo"));

		// Counted relative to the scores already submitted: losing the ball adds one, and a later
		// submitNewHighScores adds none.
		int submitted = ScoreloopManagerSingleton.get().getSubmittedScores().size();
		status.onPlayerLoseOneBall(0, 0);
		idle(100);
		assertEquals(submitted + 1, ScoreloopManagerSingleton.get().getSubmittedScores().size());
		status.submitNewHighScores();
		assertEquals("submitted once", submitted + 1, ScoreloopManagerSingleton.get().getSubmittedScores().size());

		click(R.id.main_survival);
		click(R.id.menu_high_scores);
		Intent leaderboards = started();
		assertEquals(LeaderboardsScreenActivity.class.getName(), leaderboards.getComponent().getClassName());
		// The Scoreloop screen takes the difficulty as an int mode extra; -5 is only the fallback
		// returned if the extra were missing.
		assertEquals(SurvivalLevel.LEVEL_EASY, leaderboards.getIntExtra("mode", -5));
	}

	@SuppressWarnings("unchecked")
	private ViewHandler handler(GameScreens screen) throws Exception {
		Field field = DrawPongActivity.class.getDeclaredField("mGameScreenHandlers");
		field.setAccessible(true);
		return ((Map<GameScreens, ViewHandler>) field.get(activity)).get(screen);
	}

	@Test
	public void theNetworkButtonResendsTheStatusAndTheBackEndChoiceIsKept() throws Exception {
		ChalkBall.sShouldAskForInternetccess = false;
		start();
		click(R.id.main_survival);
		// With a network up, the survival screen's network button shows the leaderboards image and
		// opens the Play Games leaderboards.
		assertEquals(R.drawable.mnu_leaderboards, image(R.id.main_openfeint));
		click(R.id.main_openfeint);
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", started().getAction());

		// Unlocked before switching, so the combo must reach Scoreloop once it is chosen.
		GameStatus.unlockAllAchievements();
		SocialBackendSelectionDialog dialog = new SocialBackendSelectionDialog(activity, handler(GameScreens.Survival));
		dialog.show();
		dialog.findViewById(R.id.menu_scoreloop).performClick();
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("scores.achievements.network.pref", 0));
		// Choosing a back end calls the handler back, and it opens that back end's leaderboards.
		assertEquals("called back", LeaderboardsScreenActivity.class.getName(), started().getComponent().getClassName());
		assertTrue("unlocked before the change", ScoreloopManagerSingleton.get().getAchievedAwards().contains("combo"));
		dialog = new SocialBackendSelectionDialog(activity, handler(GameScreens.Survival));
		dialog.show();
		dialog.findViewById(R.id.menu_feint).performClick();
		// The other button sets the application's back end to Play Games again.
		assertEquals(DrawPongActivity.AchievementsBackend.PlayGames, ((ChalkBall) activity.getApplication()).getAchievementsBackend());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, leaving and reopening the survival screen shows the offline
		// image on the same button.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		back();
		click(R.id.main_survival);
		assertEquals(R.drawable.mnu_selectnet_offline, image(R.id.main_openfeint));
	}

	@Test
	public void aScoreIsSharedAfterLoggingInAndAnErrorReplyAsksToLogInAgain() throws Exception {
		ChalkBall.sShouldAskForInternetccess = false;
		start();
		activity.showGameScreen(GameScreens.SurvivalGameOver, true);
		idle(100);
		assertEquals(R.drawable.mnu_facebook_login, image(R.id.menu_facebook));
		click(R.id.menu_facebook);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.menu_ok).performClick();
		// The request runs on another thread and the button shows the loading image meanwhile, so
		// await waits for it to change; after one share the feed file holds one line.
		await(() -> image(R.id.menu_facebook) != R.drawable.mnu_loading);
		assertEquals(R.drawable.mnu_facebook_ok, image(R.id.menu_facebook));
		assertEquals(1, Files.readAllLines(new File(activity.getFilesDir(), "facebook_feed.txt").toPath()).size());

		// With an expired token the reply is an error, and the button returns to the login image.
		activity.mFacebook.setAccessToken("expired");
		click(R.id.menu_facebook);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_ok).performClick();
		await(() -> image(R.id.menu_facebook) != R.drawable.mnu_loading);
		assertEquals(R.drawable.mnu_facebook_login, image(R.id.menu_facebook));
	}

	@Test
	public void theProVersionIsOfferedThroughGetJarOrTheMarketAndAdsFollowTheBuild() {
		start();
		activity.openMarketForProVersion();
		// Without the other store's client installed, the market details page of the full package
		// opens.
		assertEquals("market://details?id=com.quabefen.drawpongfull", started().getData().toString());

		PackageInfo getJar = new PackageInfo();
		getJar.packageName = "getjar.android.client";
		shadowOf(activity.getPackageManager()).installPackage(getJar);
		// With that package installed a question comes first, and yes opens its web page.
		activity.openMarketForProVersion();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://getjar.com/Chalk-Ball", started().getData().toString());

		// checkActivities makes starting an intent that no activity resolves fail, so once the
		// package is removed again the market intent cannot open and the error toast shows.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity.getPackageManager()).deletePackage("getjar.android.client");
		activity.openMarketForProVersion();
		assertEquals(activity.getString(R.string.error_no_market), ShadowToast.getTextOfLatestToast());

		activity.mIsProVersion = true;
		// For a pro build the ad view, the first child of the secondary layouts, is hidden.
		activity.updateShowAds();
		click(R.id.main_help);
		assertEquals(View.GONE, ((android.view.ViewGroup) activity.findViewById(R.id.secondary_layouts)).getChildAt(0).getVisibility());
	}

	@Test
	public void developerCallsResetAndUnlockTheStatus() {
		start();
		GameStatus status = activity.getGameStatus();
		// The static developer calls change the status instance the activity holds.
		GameStatus.unlockAllAchievements();
		assertTrue(status.getAchievementList().get(0).isUnLocked());
		GameStatus.resetAchievements();
		assertFalse(status.getAchievementList().get(0).isUnLocked());

		status.mTutorialtems.get(GameItemType.BOMB_BALL).setLocked(false);
		GameStatus.resetTutorial();
		assertFalse(status.mTutorialtems.get(GameItemType.BOMB_BALL).isUnLocked());

		// Before the adventure map has ever been opened in this run.
		GameStatus.setAdventuresLocked(false);
		// Locking again closes the ninth adventure of the first world while the first adventure
		// stays open.
		World last = status.getWorldList().get(0);
		assertTrue(last.mAdventures.get(8).isUnLocked());
		GameStatus.setAdventuresLocked(true);
		assertFalse(last.mAdventures.get(8).isUnLocked());
		assertTrue(last.mAdventures.get(0).isUnLocked());

		// The fifth world is locked only while the status is not pro.
		World paid = status.getWorldList().get(4);
		status.setProVersion(true);
		assertFalse(paid.isLocked());
		status.setProVersion(false);
		assertTrue(paid.isLocked());

		// The adventure map still opens after onLowMemory.
		activity.onLowMemory();
		click(R.id.main_adventure);
		assertEquals("AdventureMap", screen());
	}
}
