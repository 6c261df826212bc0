/*
 * Shows the briefing for one adventure before play. It loads the adventure's XML when needed,
 * fills in the title and the optional intro text, and rates speed, gravity and paint timeout as
 * easy, medium or hard icons. It also reflects the current sound setting. Play starts the game
 * with this adventure, the sound button toggles the shared GameStatus and redraws its icon, and
 * back returns to the map of the adventure's world. hide scrolls the text back to the top after
 * the screen is hidden.
 */
package com.quabefen.drawpong.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.story.Adventure;

public class AdventureIntroductionHandler extends ViewHandler implements View.OnClickListener {

	private Adventure mAdventure;
	private ScrollView mScrollView;

	public AdventureIntroductionHandler(DrawPongActivity activity) {
		super(activity, R.id.root_view, R.layout.adventure_introduction);
	}

	@Override
	protected void onShow(Object o) {
		mAdventure = (Adventure) o;
		// Runs before any adventure field is read below, so the title, message and difficulty
		// values come from the loaded data.
		mAdventure.loadAdventureXmlIfRequired();

		GameStatus status = mActivity.getGameStatus();
		updateSoundStatus(status);

		mScrollView = (ScrollView) findViewById(R.id.adventure_introduction_scroll);

		TextView title = (TextView) findViewById(R.id.adventure_introduction_title);
		title.setText(mAdventure.getTitle());

		TextView message = (TextView) findViewById(R.id.adventure_introduction_description);
		// An empty intro hides both the text and its separator; GONE also removes them from
		// layout, so no gap is left.
		if (mAdventure.getIntroMessage().length() > 0) {
			message.setVisibility(View.VISIBLE);
			message.setText(mAdventure.getIntroMessage());
			assignImage(R.id.adventure_info_separator, "adventure_info_separator");
			findViewById(R.id.adventure_info_separator).setVisibility(View.VISIBLE);
		} else {
			message.setVisibility(View.GONE);
			findViewById(R.id.adventure_info_separator).setVisibility(View.GONE);
		}

		assignLevelIcons();

		super.onShow(o);
		assignImage(R.id.menu_back, "mnu_back");
		assignImage(R.id.menu_play, "mnu_play");
	}

	private void assignLevelIcons() {
		// Each rating uses two thresholds: at or above the upper bound is hard, above the lower
		// bound is medium, anything else is easy. For speed, 20 gives hard, 17.5 gives medium, and
		// exactly 15 gives easy because the lower test is strict.
		int resId = 0;
		ImageView speed = (ImageView) findViewById(R.id.adventure_speed_info);
		if (mAdventure.mMaxSpeed >= 20f) resId = findResByTheme("adventure_info_hard");
		else if (mAdventure.mMaxSpeed > 15f) resId = findResByTheme("adventure_info_med");
		else resId = findResByTheme("adventure_info_easy");
		speed.setImageResource(resId);

		ImageView gravity = (ImageView) findViewById(R.id.adventure_gravity_info);
		// For gravity, 9.8 or more gives hard, 7 gives medium, and 6 gives easy.
		if (mAdventure.mGravityY >= 9.8) resId = findResByTheme("adventure_info_hard");
		else if (mAdventure.mGravityY > 6f) resId = findResByTheme("adventure_info_med");
		else resId = findResByTheme("adventure_info_easy");
		gravity.setImageResource(resId);

		ImageView duration = (ImageView) findViewById(R.id.adventure_duration_info);

		// For the paint timeout, 2000 gives hard, 1500 gives medium, and exactly 1000 gives easy.
		if (mAdventure.mPaintTimeout >= 2000) resId = findResByTheme("adventure_info_hard");
		else if (mAdventure.mPaintTimeout > 1000) resId = findResByTheme("adventure_info_med");
		else resId = findResByTheme("adventure_info_easy");
		duration.setImageResource(resId);
	}

	@Override
	public void back() {
		mActivity.showGameScreen(GameScreens.AdventureMap, true, mAdventure.getWorld());
	}

	@Override
	public void hide() {
		super.hide();
		// mScrollView is assigned in onShow, so this relies on onShow having run at least once
		// before hide.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_play) {
			mActivity.startNewGame(mAdventure);
		} else if (v.getId() == R.id.main_sound) {
			GameStatus gameStatus = mActivity.getGameStatus();
			// The toggle changes the shared GameStatus first, so the icon redraw that follows
			// reads the new state.
			gameStatus.toggleSound();
			updateSoundStatus(gameStatus);
		} else if (v.getId() == R.id.menu_back) {
			back();
		}
	}

	@Override
	public void disable() {
		findViewById(R.id.menu_back).setOnClickListener(null);
		findViewById(R.id.menu_play).setOnClickListener(null);
		findViewById(R.id.main_sound).setOnClickListener(null);
	}

	@Override
	public void enable() {
		findViewById(R.id.menu_back).setOnClickListener(this);
		findViewById(R.id.menu_play).setOnClickListener(this);
		findViewById(R.id.main_sound).setOnClickListener(this);
	}
}
