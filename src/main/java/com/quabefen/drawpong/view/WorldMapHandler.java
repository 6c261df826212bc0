/*
 * Screen that pages through the story worlds one at a time, showing the current world in a
 * WorldView with its title. Next and previous wrap around the list, and the index is stored in the
 * default shared preferences, so reopening resumes on the same world. Picking an adventure in the
 * view opens its introduction screen, and home returns to the main menu. The view's bitmaps are
 * loaded for the screen density at construction and reloaded when the theme changes.
 */
package com.quabefen.drawpong.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.level.story.Adventure;
import com.quabefen.drawpong.status.level.story.World;

import java.util.ArrayList;

public class WorldMapHandler extends ViewHandler implements WorldView.WorldViewListener, View.OnClickListener {
	private static final String PREFS_LATEST_ACTIVE_WORLD = "pref_latest_active_world";

	private WorldView mWldView;
	private ArrayList<World> mWorldList;
	/**
	 * Index into mWorldList, restored from preferences and 0 when nothing has been saved yet.
	 */
	private int mCurrentPos;

	public WorldMapHandler(DrawPongActivity activity) {
		super(activity, R.id.root_view, R.layout.world);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mCurrentPos = prefs.getInt(PREFS_LATEST_ACTIVE_WORLD, 0);

		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		WorldView.loadBitmapsIfRequired(activity, outMetrics.densityDpi);
	}

	@Override
	public void onShow(Object extra) {
		// The WorldView listener is set here rather than in enable, because disable clears it and
		// enable only restores the buttons.
		mWldView = (WorldView) findViewById(R.id.world_view);
		mWldView.setListener(this);

		// The list is fetched again on each show from the game status.
		mWorldList = mActivity.getGameStatus().getWorldList();
		World world = mWorldList.get(mCurrentPos);
		world.validatePurchase(mActivity);
		mWldView.setWorld(world);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(world.getTitle());

		super.onShow(extra);

		// Assigned on every show, so a theme change shows the new images the next time the screen
		// appears.
		assignImage(R.id.world_next, "mnu_next");
		assignImage(R.id.menu_home, "mnu_back");
		assignImage(R.id.world_prev, "mnu_prev");
	}

	@Override
	public void back() {
		mActivity.showGameScreen(GameScreens.MainMenu, true);
	}

	@Override
	public void onAdventureSelected(final Adventure adventure) {
		mActivity.showGameScreen(GameScreens.AdventureIntroduction, true, adventure);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.world_next) {
			// Wraps forward; with three worlds, index 2 becomes 3 and is reset to 0.
			++mCurrentPos;
			if (mCurrentPos == mWorldList.size()) {
				mCurrentPos = 0;
			}
			// This handler is not an overlay, so show only reruns onShow on the same view, which
			// reloads the world and its title.
			show(mWorldList);
			// Saved after each move; commit writes synchronously before returning.
			saveCurrentWorld();
		} else if (view.getId() == R.id.world_prev) {
			// Wraps backward; with three worlds, index 0 becomes -1 and is set to 2.
			--mCurrentPos;
			if (mCurrentPos < 0) {
				mCurrentPos = mWorldList.size() - 1;
			}
			show(mWorldList);
			saveCurrentWorld();
		} else if (view.getId() == R.id.menu_home) {
			back();
		}

	}

	private void saveCurrentWorld() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREFS_LATEST_ACTIVE_WORLD, mCurrentPos);
		editor.commit();
	}

	@Override
	public void onThemeChanged() {
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Reloads the view's bitmaps for the new theme, using the same density lookup as the
		// constructor.
		WorldView.onThemeChanged(mActivity, outMetrics.densityDpi);
	}

	@Override
	public void disable() {
		// Detaches the three buttons and the WorldView listener, so no selection or navigation
		// fires while the screen is disabled.
		findViewById(R.id.world_next).setOnClickListener(null);
		findViewById(R.id.menu_home).setOnClickListener(null);
		findViewById(R.id.world_prev).setOnClickListener(null);
		mWldView.setListener(null);
	}

	@Override
	public void enable() {
		findViewById(R.id.world_next).setOnClickListener(this);
		findViewById(R.id.menu_home).setOnClickListener(this);
		findViewById(R.id.world_prev).setOnClickListener(this);
	}
}
