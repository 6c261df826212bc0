package com.quabefen.drawpong;

import android.app.Application;
import android.preference.PreferenceManager;

import com.quabefen.drawpong.DrawPongActivity.AchievementsBackend;

/**
 * The application: picks the achievements back end and holds the internet-access question flag.
 */
public class ChalkBall extends Application {
	private static final String PREFS_ACHIEVEMENTS_NETWORK = "scores.achievements.network.pref";
	private static final int NETWORK_SCORELOOP = 2;

	/**
	 * While set, network actions ask the player for internet access first. Set on every start.
	 */
	public static boolean sShouldAskForInternetccess;

	@Override
	public void onCreate() {
		super.onCreate();
		sShouldAskForInternetccess = true;
	}

	public AchievementsBackend getAchievementsBackend() {
		int network = PreferenceManager.getDefaultSharedPreferences(this).getInt(PREFS_ACHIEVEMENTS_NETWORK, 0);
		return network == NETWORK_SCORELOOP ? AchievementsBackend.ScoreLoop : AchievementsBackend.PlayGames;
	}
}
