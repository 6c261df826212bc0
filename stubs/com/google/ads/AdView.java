// Stand-in for the AdMob SDK's banner: a plain box with the word "Ad" (no network).
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = getResources().getDisplayMetrics().density;
		setWidth((int) (adSize.getWidth() * density + 0.5f));
		setHeight((int) (adSize.getHeight() * density + 0.5f));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setText("Ad");
	}

	/** No ad is fetched: the banner keeps its word. */
	public void loadAd(AdRequest request) {
	}
}
