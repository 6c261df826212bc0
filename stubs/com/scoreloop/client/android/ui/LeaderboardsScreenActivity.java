// Stand-in for the Scoreloop UI library's leaderboards screen: a plain text screen naming the
// "mode" extra; Back closes it.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LeaderboardsScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Leaderboards " + getIntent().getIntExtra("mode", -1));
		setContentView(text);
	}
}
