/*
 * Lists the tutorial entries for each ball type in HelpGameItemType order, taken from GameStatus.
 * Tapping a row plays that type's hit sound. The about button opens the about screen with this
 * handler as the extra, which makes back on that screen return here.
 */
package com.quabefen.drawpong.view;

import android.view.View;
import android.widget.AdapterView;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.HelpGameItemType;
import com.quabefen.drawpong.status.TutorialItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.anddev.andengine.audio.sound.Sound;

public class HelpHandler extends ListViewHandler<TutorialItem> implements AdapterView.OnItemClickListener {

	public HelpHandler(DrawPongActivity activity) {
		super(activity, R.id.root_view, R.string.menu_ball_help, "hlp_ball_unknow");
	}

	@Override
	protected void onShow(Object o) {
		super.onShow(o);
		findViewById(R.id.menu_about_help).setOnClickListener(this);
		assignImage(R.id.menu_about_help, "mnu_pills");
	}

	@Override
	protected ArrayList<TutorialItem> getElementsList() {
		// HashMap.get returns null for a type with no tutorial entry, so the built list can hold
		// null elements at those positions.
		HashMap<GameItemType, TutorialItem> itemMap = mActivity.getGameStatus().mTutorialtems;
		ArrayList<TutorialItem> elements = new ArrayList<TutorialItem>();

		for (HelpGameItemType itemType : HelpGameItemType.values()) {
			elements.add(itemMap.get(itemType.toGameItemType()));
		}

		// The item listener is registered each time the list is built rather than in enable.
		setOnItemClickListener(this);
		return elements;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_about_help) {
			// Passing this as the extra is what makes AboutHandler set mReturnToHelp and come back
			// to help.
			mActivity.showGameScreen(GameScreens.About, true, this);
		} else if (v.getId() == R.id.menu_back) {
			back();
		}
	}

	@Override
	public void disable() {

	}

	@Override
	public void enable() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Walks the enum in the same order getElementsList used, so the row position maps to the
		// same type; e.g. position 2 selects the third value. A type with no sound plays nothing.
		int i = 0;
		for (HelpGameItemType itemType : HelpGameItemType.values()) {
			if (i++ != position) continue;
			Sound sound = mActivity.mHitSounds.get(itemType.toGameItemType());
			if (sound != null) sound.play();
			break;
		}
	}

}
