// Stand-in for the Google Play games client: keeps best scores and unlocked achievements on this
// device (no network); screens are plain Intents.
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.content.Intent;

public class GamesClient {
	private volatile boolean mConnected;
	private final Map<String, Long> mScores = new HashMap<String, Long>();
	private final Set<String> mAchievements = new HashSet<String>();

	/**
	 * Connects at once with no callbacks, where the real client connects asynchronously.
	 */
	public void connect() {
		mConnected = true;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
	}

	public synchronized void submitScore(String leaderboardId, long score) {
		if (!mConnected) {
			throw new IllegalStateException("not connected");
		}
		Long best = mScores.get(leaderboardId);
		if (best == null || score > best) {
			mScores.put(leaderboardId, score);
		}
	}

	/** The best score submitted to the leaderboard, or null. */
	public synchronized Long getSubmittedScore(String leaderboardId) {
		return mScores.get(leaderboardId);
	}

	public synchronized void unlockAchievement(String id) {
		if (!mConnected) {
			throw new IllegalStateException("not connected");
		}
		mAchievements.add(id);
	}

	public synchronized Set<String> getUnlockedAchievements() {
		return new HashSet<String>(mAchievements);
	}
}
