/*
 * Shows the survival menu. The four difficulty buttons start a game at the matching SurvivalLevel,
 * and the other buttons open leaderboards, pick a social backend, toggle sound or return to the
 * main menu. Each show sets up the network button from the connection state: offline it gets an
 * offline image and no listener, and online it gets an image chosen by the achievement backend and
 * this handler as its listener. A backend picked in the selection dialog comes back through
 * onSocialNetworkSelected, which opens the leaderboards.
 */
package com.quabefen.drawpong.view;

import android.view.View;
import android.widget.ImageView;

import com.quabefen.drawpong.ChalkBall;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.SurvivalLevel;

public class SurvivalMenuHandler extends ViewHandler implements View.OnClickListener {
	public SurvivalMenuHandler(DrawPongActivity activity) {
		super(activity, R.id.root_view, R.layout.survival_menu);
	}

	protected void onShow(Object object) {
		ImageView v = (ImageView) findViewById(R.id.main_openfeint);

		// main_openfeint is not in the list in setOnClickListener below, so enable and disable
		// leave its listener as this method set it.
		if(!isNetworkConnected()) {
			assignImage(R.id.main_openfeint, "mnu_selectnet_offline");
			v.setOnClickListener(null);
		} else {
			if(mActivity.getAchievementBackend() == DrawPongActivity.AchievementsBackend.PlayGames)
				assignImage(R.id.main_openfeint, "mnu_leaderboards");
			else
				assignImage(R.id.main_openfeint, "mnu_scoreloop");
			
			v.setOnClickListener(this);
		}

		assignImage(R.id.back_to_menu, "mnu_back");
		updateSoundStatus(mActivity.getGameStatus());
	}

	@Override
	public void back() {
		mActivity.showGameScreen(GameScreens.MainMenu, true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.survival_menu_easy) {
			mActivity.startNewSurvivalGame(SurvivalLevel.LEVEL_EASY);
		} else if (v.getId() == R.id.survival_menu_normal) {
			mActivity.startNewSurvivalGame(SurvivalLevel.LEVEL_MEDIUM);
		} else if (v.getId() == R.id.survival_menu_hard) {
			mActivity.startNewSurvivalGame(SurvivalLevel.LEVEL_HARD);
		} else if (v.getId() == R.id.survival_menu_insane) {
			mActivity.startNewSurvivalGame(SurvivalLevel.LEVEL_INSANE);
		} else if (v.getId() == R.id.menu_high_scores) {
			openHighScores(v);
		} else if (v.getId() == R.id.back_to_menu) {
			back();
		} else if (v.getId() == R.id.main_openfeint) {
			openSocialSelectionDialog();
		} else if (v.getId() == R.id.main_sound) {
			GameStatus status = mActivity.getGameStatus();
			status.toggleSound();
			updateSoundStatus(status);
		}
	}
	
	@Override
	protected void onSocialNetworkSelected() {
		super.onSocialNetworkSelected();
		// Passes -1 here, whereas openHighScores passes the latest level played.
		mActivity.openLeaderboards(-1);
	}

	private void openHighScores(View v) {
		if (ChalkBall.sShouldAskForInternetccess) {
			showInternetAccessPopup(v);
		} else {
			// The leaderboard mode is read from the game status at click time, so it follows
			// whichever level was recorded last.
			int mode = mActivity.getGameStatus().mLatestLevelPlayed;
			mActivity.openLeaderboards(mode);
		}
	}

	@Override
	public void disable() {
		setOnClickListener(null);
	}

	@Override
	public void enable() {
		setOnClickListener(this);
	}

	/**
	 * Both enable and disable use these seven buttons, so a button added to the layout must also
	 * be added here to respond after enable.
	 */
	private void setOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.survival_menu_easy).setOnClickListener(listener);
		findViewById(R.id.survival_menu_normal).setOnClickListener(listener);
		findViewById(R.id.survival_menu_hard).setOnClickListener(listener);
		findViewById(R.id.survival_menu_insane).setOnClickListener(listener);
		findViewById(R.id.menu_high_scores).setOnClickListener(listener);
		findViewById(R.id.back_to_menu).setOnClickListener(listener);
		findViewById(R.id.main_sound).setOnClickListener(listener);
	}

}
