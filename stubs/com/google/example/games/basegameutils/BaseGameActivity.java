// Stand-in for the Google Play games sample's BaseGameActivity: an Activity with a GameHelper.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.games.GamesClient;

public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
	// Made here, not in onCreate: subclasses work before calling super.onCreate.
	protected GameHelper mHelper = new GameHelper(this);

	public GamesClient getGamesClient() {
		return mHelper.getGamesClient();
	}

	protected void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}
}
