/*
 * Shows the end of a survival round: the last score and the best score from GameStatus, plus back,
 * retry and share buttons. Retry asks the activity to replay the last survival game, and back
 * returns to the survival menu. A feed post is built from the last score and the name of the
 * survival level most recently played.
 */
package com.quabefen.drawpong.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quabefen.drawpong.ChalkBall;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.level.SurvivalLevel;

public class GameOverHandler extends ViewHandler implements View.OnClickListener {

	public GameOverHandler(DrawPongActivity activity) {
		super(activity, R.id.root_view, R.layout.game_over);
	}

	@Override
	public void onShow(Object o) {
		// Sets up the share button at the start of every show, whatever the score.
		onShowSocialButton();

		TextView text = (TextView) findViewById(R.id.last_score_value);
		text.setText(String.valueOf(getGameStatus().mLastScore));

		TextView best = (TextView) findViewById(R.id.best_score_value);
		best.setText(mActivity.getString(R.string.best_score) + " " + getGameStatus().getHighScore());

		assignImage(R.id.menu_back, "mnu_back");
		assignImage(R.id.menu_retry, "mnu_retry");
		assignImage(R.id.game_over_image, "game_over_ico");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_retry) {
			mActivity.retryLastSurvival();
		} else if (v.getId() == R.id.menu_facebook) {
			// While the internet-access flag is set, the share button asks for access instead of
			// posting.
			if (ChalkBall.sShouldAskForInternetccess) showInternetAccessPopup(v);
			else onClickSocialShareButton();
		} else if (v.getId() == R.id.menu_back) {
			back();
		}
	}

	@Override
	protected void postToFacebook() {
		Bundle parameters = new Bundle();
		parameters.putString("picture", "http://studio.example/aux/chalkball/facebook_score.jpg");

		parameters.putString("name", getSocialMessage());
		parameters.putString("caption", " ");
		parameters.putString("description", mActivity.getString(R.string.facebook_score_desctiption));
		parameters.putString("link", "https://market.android.com/details?id=com.quabefen.drawpong");

		postIntoFacebook(parameters);
	}

	@Override
	protected String getSocialMessage() {
		// Any other level keeps the menu_survival_easy text.
		int level = R.string.menu_survival_easy;
		switch (getGameStatus().mLatestLevelPlayed) {
			case SurvivalLevel.LEVEL_EASY:
				level = R.string.survival_easy;
				break;
			case SurvivalLevel.LEVEL_MEDIUM:
				level = R.string.survival_medium;
				break;
			case SurvivalLevel.LEVEL_HARD:
				level = R.string.survival_hard;
				break;
			case SurvivalLevel.LEVEL_INSANE:
				level = R.string.survival_insane;
				break;
			default:
				break;
		}
		// The format gets the last score first and the level text second; e.g. after a hard level
		// ending at 120 points it receives 120 and the survival_hard text.
		return String.format(mActivity.getString(R.string.facebook_post_score), getGameStatus().mLastScore, mActivity.getString(level));
	}

	@Override
	public void back() {
		mActivity.showGameScreen(GameScreens.Survival, true);
	}

	@Override
	public void disable() {
		// Only back and retry are toggled; the share button's listener is not touched by enable or
		// disable.
		findViewById(R.id.menu_back).setOnClickListener(null);
		findViewById(R.id.menu_retry).setOnClickListener(null);
	}

	@Override
	public void enable() {
		findViewById(R.id.menu_back).setOnClickListener(this);
		findViewById(R.id.menu_retry).setOnClickListener(this);
	}

}
