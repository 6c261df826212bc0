/*
 * Builds a titled list screen from the elements a subclass supplies, and fills each row with the
 * element's icon, title and description. Subclasses provide getElementsList and may register an
 * item click listener, which is handed to the list each time the screen is shown. back returns to
 * the main menu.
 */
package com.quabefen.drawpong.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.GameElement;

import java.util.ArrayList;

/**
 * A screen listing game elements (layout list, one game_element_item row each) with icon, title
 * and description. A locked element shows the themed unknown icon. Back returns to the main menu.
 */
public abstract class ListViewHandler<T extends GameElement> extends ViewHandler implements View.OnClickListener {
	private int mTitleId;
	private String mUnknownIconName;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	public ListViewHandler(DrawPongActivity activity, int mainViewId, int titleId, String unknownIconName) {
		super(activity, mainViewId, R.layout.list);
		mTitleId = titleId;
		mUnknownIconName = unknownIconName;
	}

	protected abstract ArrayList<T> getElementsList();

	/**
	 * Takes effect at the next onShow, since only onShow hands the listener to the list; a call
	 * while the screen is up leaves the list as it is.
	 */
	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	protected void onShow(Object extra) {
		((TextView) findViewById(R.id.title)).setText(mTitleId);
		findViewById(R.id.menu_back).setOnClickListener(this);
		assignImage(R.id.menu_back, "mnu_back");

		ListView list = (ListView) findViewById(R.id.list);
		// A new adapter is made on every show, so getElementsList is read again and lock changes
		// made since the last show appear.
		list.setAdapter(new ArrayAdapter<T>(mActivity, R.layout.game_element_item, getElementsList()) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// Rows are recycled: the typeface and colours are applied only when a row is first
				// inflated, while icon and texts are set every time because a reused row still
				// holds another element's values.
				if (row == null) {
					row = mActivity.getLayoutInflater().inflate(R.layout.game_element_item, parent, false);
					assignTypefaceAndColorToView((ViewGroup) row, mTypeface, mStateList);
				}
				T element = getItem(position);
				ImageView icon = (ImageView) row.findViewById(R.id.ach_icon);
				if (element.isUnLocked()) {
					icon.setImageDrawable(element.getDrawable());
				} else {
					// The placeholder icon is looked up by its name under the current theme, so it
					// follows theme changes.
					icon.setImageResource(findResByTheme(mUnknownIconName));
				}
				((TextView) row.findViewById(R.id.ach_title)).setText(element.getTitle());
				((TextView) row.findViewById(R.id.ach_description)).setText(element.getDescription());
				return row;
			}
		});
		list.setOnItemClickListener(mOnItemClickListener);
	}

	@Override
	public void back() {
		mActivity.showGameScreen(GameScreens.MainMenu, true);
	}
}
