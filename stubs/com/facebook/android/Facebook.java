// Stand-in for the Facebook Android SDK: log-in and the Graph API are served on this device
// (no network). Valid tokens are kept in the prefs file "facebook_standin"; posts to me/feed
// are appended to the file "facebook_feed.txt".
package com.facebook.android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private Context mContext;
	private String mAccessToken;
	private long mAccessExpires;

	/**
	 * The app id is ignored here, unlike the SDK, which keeps it for its requests.
	 */
	public Facebook(String appId) {
	}

	void setContext(Context context) {
		mContext = context.getApplicationContext();
	}

	private SharedPreferences server() {
		return mContext.getSharedPreferences("facebook_standin", Context.MODE_PRIVATE);
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || mAccessExpires > System.currentTimeMillis());
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * Permissions and the activity code are ignored, and log-in always succeeds on the next
	 * main-looper turn with a new random token that never expires; the SDK shows a dialog or
	 * single sign-on instead.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		setContext(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String token = UUID.randomUUID().toString();
				server().edit().putBoolean("token_" + token, true).commit();
				mAccessToken = token;
				mAccessExpires = 0;
				Bundle values = new Bundle();
				values.putString("access_token", token);
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Empty here; the SDK finishes single sign-on from this activity result.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath, Bundle params, String httpMethod) throws IOException, MalformedURLException {
		if (mAccessToken == null || !server().getBoolean("token_" + mAccessToken, false)) {
			return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"Invalid access token\"}}";
		}
		if (!"me/feed".equals(graphPath) || !"POST".equals(httpMethod)) {
			return "{}";
		}
		synchronized (Facebook.class) {
			File feed = new File(mContext.getFilesDir(), "facebook_feed.txt");
			int n = 1;
			if (feed.exists()) {
				BufferedReader in = new BufferedReader(new FileReader(feed));
				while (in.readLine() != null) {
					n++;
				}
				in.close();
			}
			FileWriter out = new FileWriter(feed, true);
			out.write(oneLine(params.getString("name")) + "\t" + oneLine(params.getString("description")) + "\n");
			out.close();
			return "{\"id\":\"" + n + "\"}";
		}
	}

	private static String oneLine(String s) {
		return String.valueOf(s).replace('\n', ' ');
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		setContext(context);
		server().edit().remove("token_" + mAccessToken).commit();
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}
}
