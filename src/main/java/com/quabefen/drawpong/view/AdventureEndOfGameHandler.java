/*
 * Shows the result of a finished adventure round, taking the Adventure as the show extra and
 * keeping it for later clicks. A pass logs a success analytics event, shows the points and best
 * score, and sets up the share button. It also points the play button at the next adventure, or
 * greys that button out when there is none. A fail logs a fail event, hides the score and turns
 * the play button into a retry of the same adventure. Back returns to the map of the adventure's
 * world, and hide resets the scroll so the next showing starts at the top.
 */
package com.quabefen.drawpong.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quabefen.drawpong.ChalkBall;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.level.story.Adventure;

public class AdventureEndOfGameHandler extends ViewHandler implements View.OnClickListener {

	private Adventure mAdventure;

	public AdventureEndOfGameHandler(DrawPongActivity activity) {
		super(activity, R.id.root_view, R.layout.adventure_end_of_game);
	}

	@Override
	public void onShow(Object o) {
		// The extra must be an Adventure: any other type throws ClassCastException here, and null
		// makes the didPass call below throw NullPointerException.
		mAdventure = (Adventure) o;

		// Hidden on every show; only the pass branch calls onShowSocialButton, so a failed round
		// leaves the share button hidden.
		findViewById(R.id.menu_facebook).setVisibility(View.INVISIBLE);

		TextView title = (TextView) findViewById(R.id.adventure_end_of_game_title);
		TextView subtitle = (TextView) findViewById(R.id.adventure_end_of_game_subtitle);
		TextView score = (TextView) findViewById(R.id.adventure_end_of_game_score);
		TextView description = (TextView) findViewById(R.id.adventure_end_of_game_description);
		ImageView next = (ImageView) findViewById(R.id.menu_play);

		if (mAdventure.didPass()) {
			GoogleAnalyticsTracker.getInstance().trackEvent(mAdventure.getWorld().getName(), mAdventure.getTitle(), "success", 1);
			title.setText(R.string.adventure_success);
			subtitle.setText(mActivity.getString(R.string.best_score) + " " + mAdventure.mHighScore);
			score.setText(String.valueOf(getGameStatus().getPoints()));
			description.setText(mAdventure.getSucessMessage());
			score.setVisibility(View.VISIBLE);
			onShowSocialButton();
			// With a following adventure, the play button shows the next-adventure image and is
			// clickable. For the last adventure it shows the inactive image and its listener is
			// cleared.
			if (mAdventure.hasNext()) {
				next.setImageResource(findResByTheme("mnu_next_adventure"));
				findViewById(R.id.menu_play).setOnClickListener(this);
			} else {
				next.setImageResource(findResByTheme("mnu_next_adventure_unactive"));
				findViewById(R.id.menu_play).setOnClickListener(null);
			}
		} else {
			GoogleAnalyticsTracker.getInstance().trackEvent(mAdventure.getWorld().getName(), mAdventure.getTitle(), "fail", 1);
			title.setText(R.string.game_over);
			subtitle.setText(R.string.game_over_message);
			score.setVisibility(View.GONE);
			// On a fail the same button becomes retry, so onClick must tell the two meanings apart
			// by calling didPass again.
			next.setImageResource(findResByTheme("mnu_retry"));
			next.setOnClickListener(this);
			description.setText(mAdventure.getFailMessage());
		}
		assignImage(R.id.menu_back, "mnu_back");
	}

	@Override
	public void hide() {
		super.hide();
		final ScrollView scroll = (ScrollView) findViewById(R.id.adventure_eog_scroll);
		// Posted to the view's message queue, so the scroll runs after the current hide work
		// instead of during it.
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_back) {
			back();
		} else if (v.getId() == R.id.menu_play) {
			// On a pass, play opens the introduction of next(); on a fail, it restarts the same
			// adventure directly without the introduction.
			if (mAdventure.didPass()) mActivity.showGameScreen(GameScreens.AdventureIntroduction, true, mAdventure.next());
			else mActivity.startNewGame(mAdventure);
		} else if (v.getId() == R.id.menu_facebook) {
			if (ChalkBall.sShouldAskForInternetccess) showInternetAccessPopup(v);
			else onClickSocialShareButton();
		}
	}

	@Override
	protected void postToFacebook() {
		// The "name" entry carries the generated message; FacebookDialog shows this entry as its
		// preview text.
		Bundle parameters = new Bundle();
		parameters.putString("picture", "http://studio.example/aux/chalkball/facebook_adventure.jpg");

		parameters.putString("name", getSocialMessage());
		parameters.putString("caption", " ");
		parameters.putString("description", mActivity.getString(R.string.facebook_adventure_desctiption));
		parameters.putString("link", "https://market.android.com/details?id=com.quabefen.drawpong");

		postIntoFacebook(parameters);
	}

	@Override
	protected String getSocialMessage() {
		// The format string receives the adventure title first and the world title second, so its
		// placeholders must expect them in that order.
		return String.format(mActivity.getString(R.string.facebook_post_adventure), mAdventure.getTitle(), mAdventure.mWorld.getTitle());
	}

	@Override
	public void back() {
		mActivity.showGameScreen(GameScreens.AdventureMap, true, mAdventure.getWorld());
	}

	@Override
	public void disable() {
		// Only play and back are toggled here; the share button's listener is not touched by
		// enable or disable.
		findViewById(R.id.menu_play).setOnClickListener(null);
		findViewById(R.id.menu_back).setOnClickListener(null);
	}

	@Override
	public void enable() {
		findViewById(R.id.menu_play).setOnClickListener(this);
		findViewById(R.id.menu_back).setOnClickListener(this);
	}
}
