// Stand-in for the Scoreloop UI library: holds the one ScoreloopManager.
package com.scoreloop.client.android.ui;

public class ScoreloopManagerSingleton {
	private static ScoreloopManager sManager;

	public static synchronized ScoreloopManager get() {
		if (sManager == null) {
			sManager = new ScoreloopManager();
		}
		return sManager;
	}
}
