// Stand-in for the Facebook SDK sample's SessionStore: keeps the session in the prefs file
// "facebook-session".
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
	}

	public static boolean save(Facebook session, Context context) {
		return prefs(context).edit().putString("access_token", session.getAccessToken())
				.putLong("expires_in", session.getAccessExpires()).commit();
	}

	public static boolean restore(Facebook session, Context context) {
		session.setContext(context);
		SharedPreferences prefs = prefs(context);
		session.setAccessToken(prefs.getString("access_token", null));
		session.setAccessExpires(prefs.getLong("expires_in", 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}
}
