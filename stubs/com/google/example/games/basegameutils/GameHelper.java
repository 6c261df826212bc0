// Stand-in for the Google Play games sample's GameHelper: sign-in always succeeds, with no
// account UI and no network.
package com.google.example.games.basegameutils;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.GamesClient;

public class GameHelper {
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GameHelperListener mListener;
	private final GamesClient mGamesClient = new GamesClient();

	public GameHelper(GameHelperListener listener) {
		mListener = listener;
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public boolean isSignedIn() {
		return mGamesClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mGamesClient.connect();
				mListener.onSignInSucceeded();
			}
		});
	}
}
