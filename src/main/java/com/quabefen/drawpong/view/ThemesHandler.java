/*
 * Shows the theme picker and switches the app theme in the background. onShow hooks up the apply
 * buttons and the home button, hides the row of the theme in use and closes a leftover loading
 * dialog. enable resets every row; then, for each theme that ThemesUtil.isThemeInstalled reports
 * missing, it swaps the apply button for a get-it view and makes the row clickable. Picking a
 * theme opens a loading dialog, stores the choice in mThemeToChange and calls applyTheme, which
 * starts DrawPongActivity.updateThemeAsync with this handler as listener. onThemeChanged then
 * calls show(null).
 */
package com.quabefen.drawpong.view;

import android.app.ProgressDialog;
import android.view.View;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.OnThemeChangedListener;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;

public class ThemesHandler extends ViewHandler implements View.OnClickListener, OnThemeChangedListener {
	/**
	 * Theme id that applyTheme passes on; it is set just before each applyTheme call.
	 */
	private String mThemeToChange;
	/**
	 * Loading dialog from the latest pick; while it is non-null and showing, a theme switch is
	 * taken to be running.
	 */
	private ProgressDialog mPopUp;

	public ThemesHandler(DrawPongActivity activity) {
		super(activity, R.id.root_view, R.layout.themes);
	}

	protected void onShow(Object object) {
		super.onShow(object);
		
		findViewById(R.id.menu_home).setOnClickListener(this);
		findViewById(R.id.theme_backboard_button).setOnClickListener(this);
		findViewById(R.id.theme_pen_button).setOnClickListener(this);
		findViewById(R.id.theme_eightbits_button).setOnClickListener(this);
		findViewById(R.id.theme_telesketch_button).setOnClickListener(this);

        // Exactly one row is hidden, matched by comparing the static mTheme with each theme
        // constant; a value matching none hides nothing.
        if(DrawPongActivity.mTheme.equals(DrawPongActivity.THEME_DEFAULT)) {
        	findViewById(R.id.theme_backboard).setVisibility(View.GONE);
        } else if(DrawPongActivity.mTheme.equals(DrawPongActivity.THEME_NOTEPAD)) {
        	findViewById(R.id.theme_pen).setVisibility(View.GONE);
        } else if(DrawPongActivity.mTheme.equals(DrawPongActivity.THEME_BITS)) {
        	findViewById(R.id.theme_eightbits).setVisibility(View.GONE);
        } else if(DrawPongActivity.mTheme.equals(DrawPongActivity.THEME_TELESKETCH)) {
        	findViewById(R.id.theme_telesketch).setVisibility(View.GONE);
        }

        assignImage(R.id.menu_home, "mnu_back");

		// A dialog still open from a theme switch is closed when this screen is shown again.
		if (mPopUp != null && mPopUp.isShowing())
			mPopUp.dismiss();
    }

    @Override
    public void back() {
        mActivity.showGameScreen(GameScreens.MainMenu, true);
    }

	@Override
	public synchronized void onClick(View v) {
		// While the loading dialog is up, every click is ignored, so a second theme cannot start
		// during a running switch; synchronized makes concurrent calls pass this check one at a
		// time.
		if(mPopUp != null && mPopUp.isShowing())
			return;

		if (v.getId() == R.id.theme_backboard_button) {
			// The final true makes the dialog indeterminate, a spinner with no progress value.
			mPopUp = ProgressDialog.show(mActivity, "", mActivity.getString(
					R.string.loading_theme), true);

			mThemeToChange = DrawPongActivity.THEME_DEFAULT;
			applyTheme();
		} else if (v.getId() == R.id.theme_pen) {
			// Not installed
			onItemNotPurchasedClicked("notepad");
		} else if (v.getId() == R.id.theme_eightbits) {
			// Not installed
			onItemNotPurchasedClicked("bits");
		} else if (v.getId() == R.id.theme_telesketch) {
			// Not installed
			onItemNotPurchasedClicked("telesketch");
		} else if (v.getId() == R.id.theme_pen_button) {
			mPopUp = ProgressDialog.show(mActivity, "", mActivity.getString(
					R.string.loading_theme), true);

			mThemeToChange = DrawPongActivity.THEME_NOTEPAD;
			applyTheme();
		} else if (v.getId() == R.id.theme_eightbits_button) {
			mPopUp = ProgressDialog.show(mActivity, "", mActivity.getString(
					R.string.loading_theme), true);

			mThemeToChange = DrawPongActivity.THEME_BITS;
			applyTheme();
		} else if (v.getId() == R.id.theme_telesketch_button) {
			mPopUp = ProgressDialog.show(mActivity, "", mActivity.getString(
					R.string.loading_theme), true);

			mThemeToChange = DrawPongActivity.THEME_TELESKETCH;
			applyTheme();
		} else if (v.getId() == R.id.menu_home) {
			back();
		}
	}

	public void applyTheme() {
		// The apply buttons lose their listeners before the async switch starts, so no further
		// pick reaches onClick; onShow attaches them again.
		findViewById(R.id.theme_backboard_button).setOnClickListener(null);
		findViewById(R.id.theme_pen_button).setOnClickListener(null);
		findViewById(R.id.theme_eightbits_button).setOnClickListener(null);
		findViewById(R.id.theme_telesketch_button).setOnClickListener(null);
		
		mActivity.updateThemeAsync(mThemeToChange, this);
	}

	@Override
	public void onThemeChanged() {
		show(null);
	}
	
	@Override
	public void disable() {
		findViewById(R.id.theme_backboard_button).setOnClickListener(null);
		findViewById(R.id.theme_pen_button).setOnClickListener(null);
		findViewById(R.id.theme_eightbits_button).setOnClickListener(null);
		findViewById(R.id.theme_telesketch_button).setOnClickListener(null);
		
		findViewById(R.id.theme_backboard).setOnClickListener(null);
		findViewById(R.id.theme_pen).setOnClickListener(null);
		findViewById(R.id.theme_eightbits).setOnClickListener(null);
		findViewById(R.id.theme_telesketch).setOnClickListener(null);
	}

	@Override
	public void enable() {
		// Every row and apply button is first made visible and every get-it view hidden, so each
		// check below starts from the same state; this also brings back a row that onShow hid for
		// the current theme.
		findViewById(R.id.theme_backboard).setVisibility(View.VISIBLE);
		findViewById(R.id.theme_pen).setVisibility(View.VISIBLE);
		findViewById(R.id.theme_eightbits).setVisibility(View.VISIBLE);
		findViewById(R.id.theme_telesketch).setVisibility(View.VISIBLE);
		
		findViewById(R.id.theme_pen_button).setVisibility(View.VISIBLE);
		findViewById(R.id.theme_eightbits_button).setVisibility(View.VISIBLE);
		findViewById(R.id.theme_telesketch_button).setVisibility(View.VISIBLE);
		
		findViewById(R.id.theme_pen_getit).setVisibility(View.GONE);
		findViewById(R.id.theme_eightbits_getit).setVisibility(View.GONE);
		findViewById(R.id.theme_telesketch_getit).setVisibility(View.GONE);

		// Example: with "notepad" missing, the pen row gets this listener and leads to
		// onItemNotPurchasedClicked("notepad"), its apply button is hidden and its get-it view is
		// shown. With it installed, the row gets no listener and the apply button stays visible.
		if(!ThemesUtil.isThemeInstalled(mActivity, "notepad")) {
			findViewById(R.id.theme_pen).setOnClickListener(this);
			findViewById(R.id.theme_pen_button).setVisibility(View.GONE);
			findViewById(R.id.theme_pen_getit).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.theme_pen).setOnClickListener(null);
		}

		if(!ThemesUtil.isThemeInstalled(mActivity, "bits")) {
			findViewById(R.id.theme_eightbits).setOnClickListener(this);
			findViewById(R.id.theme_eightbits_button).setVisibility(View.GONE);
			findViewById(R.id.theme_eightbits_getit).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.theme_eightbits).setOnClickListener(null);
		}

		if(!ThemesUtil.isThemeInstalled(mActivity, "telesketch")) {
			findViewById(R.id.theme_telesketch).setOnClickListener(this);
			findViewById(R.id.theme_telesketch_button).setVisibility(View.GONE);
			findViewById(R.id.theme_telesketch_getit).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.theme_telesketch).setOnClickListener(null);
		}
	}
}
