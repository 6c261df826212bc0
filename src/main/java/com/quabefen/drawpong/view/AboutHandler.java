/*
 * Shows the about screen. Each show records whether the screen was opened from the help list, sets
 * the back image, and builds a title from the app name, the installed package's version name and a
 * build number read from a bundled properties asset. Taps on the home button, the link text and
 * the logo all go through onClick. For the link and the logo, onClick either asks for internet
 * access first or opens the external target. enable and disable attach and detach this listener on
 * the same three views, so a new clickable view must be added to both.
 */
package com.quabefen.drawpong.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabefen.drawpong.ChalkBall;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AboutHandler extends ViewHandler implements View.OnClickListener {

	/**
	 * True only when the extra passed to onShow was a HelpHandler; back() reads it to return to
	 * the help screen instead of the main menu.
	 */
	private boolean mReturnToHelp;

	public AboutHandler(DrawPongActivity activity) {
		super(activity, R.id.root_view, R.layout.about);
	}

	@Override
	protected void onShow(Object extra) {
		super.onShow(extra);
		if (extra instanceof HelpHandler) mReturnToHelp = true;
		else mReturnToHelp = false;
		assignImage(R.id.menu_home, "mnu_back");

		// Stays "debug" if the asset cannot be opened or read. If the file loads but has no
		// buildNumber key, getProperty returns null and string concatenation puts "null" after the
		// dash in the title.
		String buildNumber = "debug";
		try {
			Properties properties = new Properties();
			InputStream in = mActivity.getAssets().open("hudson.properties");
			properties.load(in);
			in.close();
			buildNumber = properties.getProperty("buildNumber");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			// Looks up this app's own package to read its versionName; the title then reads as the
			// app name, a line break, and versionName-buildNumber.
			PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			TextView text = (TextView) findViewById(R.id.title);
			text.setText(mActivity.getString(R.string.app_name) + "\n" + pInfo.versionName + "-" + buildNumber);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void assignTypefaceAndColorToAllChilds(ViewGroup group, Typeface tf, ColorStateList color) {
		// Runs the shared typeface and colour pass first, then replaces only the link's text
		// colour, which that generic pass would otherwise have set to the common colour.
		super.assignTypefaceAndColorToAllChilds(group, tf, color);
		TextView linkTheFrozenLegion = (TextView) findViewById(R.id.pilltree_link);
		linkTheFrozenLegion.setTextColor(mActivity.getResources().getColor(R.color.default_link_color));
	}

	@Override
	public void back() {
		if (mReturnToHelp) mActivity.showGameScreen(GameScreens.Help, true);
		else mActivity.showGameScreen(GameScreens.MainMenu, true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_home) {
			back();
		} else if (v.getId() == R.id.pilltree_link) {
			// Both external targets check the internet-access flag first; only when it is cleared
			// does a tap leave the app.
			if (ChalkBall.sShouldAskForInternetccess) showInternetAccessPopup(v);
			else {
				Intent theFrozenLegionIntent = new Intent(Intent.ACTION_VIEW);
				theFrozenLegionIntent.setData(Uri.parse("http://studio.example"));
				mActivity.startActivity(theFrozenLegionIntent);
			}
		} else if (v.getId() == R.id.about_logo) {
			if (ChalkBall.sShouldAskForInternetccess) showInternetAccessPopup(v);
			else mActivity.openQuabeFenGames();
		}
	}

	@Override
	public void disable() {
		// Each of these three views is also registered in enable(); keep the two lists identical.
		findViewById(R.id.menu_home).setOnClickListener(null);
		findViewById(R.id.pilltree_link).setOnClickListener(null);
		findViewById(R.id.about_logo).setOnClickListener(null);
	}

	@Override
	public void enable() {
		findViewById(R.id.menu_home).setOnClickListener(this);
		findViewById(R.id.pilltree_link).setOnClickListener(this);
		findViewById(R.id.about_logo).setOnClickListener(this);
	}

}
