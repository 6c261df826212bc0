/*
 * Shows the main menu, reloading its icons for the current theme each time it is displayed. Each
 * button click leads to a screen change, the achievements flow, the sound toggle or closing the
 * activity. Before achievements open, ChalkBall.sShouldAskForInternetccess is checked; when it is
 * set, the internet-access popup is shown instead, and once a social network is picked the handler
 * comes back through onSocialNetworkSelected to open them. enable and disable attach or detach
 * this handler on all the menu buttons at once.
 */
package com.quabefen.drawpong.view;

import android.view.View;

import com.quabefen.drawpong.ChalkBall;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.GameStatus;

public class MainMenuHandler extends ViewHandler implements View.OnClickListener {
	public MainMenuHandler(DrawPongActivity activity) {
		super(activity, R.id.root_view, R.layout.main_menu);
	}

	/**
	 * Icons are reassigned on every show, so a theme changed on another screen appears the next
	 * time this menu is displayed.
	 */
	protected void onShow(Object object) {
        loadIconsByTheme();

        GameStatus status = mActivity.getGameStatus();
        updateSoundStatus(status);
    }

    private void loadIconsByTheme() {
        assignImage(R.id.main_quit, "home_quit");
        assignImage(R.id.mnu_logo, "mnu_logo");
        assignImage(R.id.main_help, "mnu_help");
        assignImage(R.id.mnu_pills, "mnu_pills");
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_adventure) {
			mActivity.showGameScreen(GameScreens.AdventureMap, true);
		} else if (v.getId() == R.id.main_survival) {
			mActivity.showGameScreen(GameScreens.Survival, true);
		} else if (v.getId() == R.id.main_themes) {
			mActivity.showGameScreen(GameScreens.Themes, true);
		} else if (v.getId() == R.id.main_achievements) {
			showAwardsScreen(v);
		} else if (v.getId() == R.id.main_help) {
			mActivity.showGameScreen(GameScreens.Help, true);
		} else if (v.getId() == R.id.main_quit) {
			mActivity.close();
		} else if (v.getId() == R.id.mnu_pills) {
			mActivity.showGameScreen(GameScreens.About, true);
		} else if (v.getId() == R.id.main_sound) {
			GameStatus status = mActivity.getGameStatus();
			// The sound icon is refreshed from the same shared game status that was just toggled,
			// so the icon and the setting stay in step.
			status.toggleSound();
			updateSoundStatus(status);
		}
	}
	
	@Override
	protected void onSocialNetworkSelected() {
		super.onSocialNetworkSelected();
		// No clicked view exists on this path, so null is passed where showAwardsScreen takes a
		// view.
		showAwardsScreen(null);
	}

	private void showAwardsScreen(View v) {
		if (ChalkBall.sShouldAskForInternetccess) {
			showInternetAccessPopup(v);
		} else {
			mActivity.openAchievements();
		}
	}

	@Override
	public void back() {
		mActivity.close();
	}

	@Override
	public void disable() {
		setClickListeners(null);
	}

	@Override
	public void enable() {
		setClickListeners(this);
	}

	/**
	 * disable and enable both go through this list, so a button added to the layout must also be
	 * added here to respond after enable.
	 */
	private void setClickListeners(View.OnClickListener listener) {
		findViewById(R.id.main_adventure).setOnClickListener(listener);
		findViewById(R.id.main_survival).setOnClickListener(listener);
		findViewById(R.id.main_achievements).setOnClickListener(listener);
		findViewById(R.id.main_themes).setOnClickListener(listener);
		findViewById(R.id.main_help).setOnClickListener(listener);
		findViewById(R.id.main_quit).setOnClickListener(listener);
		findViewById(R.id.main_sound).setOnClickListener(listener);
		findViewById(R.id.main_settings).setOnClickListener(listener);
		findViewById(R.id.mnu_pills).setOnClickListener(listener);
	}
}
