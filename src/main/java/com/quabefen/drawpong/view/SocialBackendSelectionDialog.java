/*
 * Modal dialog, styled for the current theme, that lets the player pick one of two social backends
 * by tapping an image. The pick is stored as an int under "scores.achievements.network.pref" in
 * the default shared preferences. The dialog then closes, and the owning ViewHandler is told
 * through onSocialNetworkSelected.
 */
package com.quabefen.drawpong.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;

public class SocialBackendSelectionDialog extends Dialog implements View.OnClickListener {
	private ViewHandler mHandler;

	public SocialBackendSelectionDialog(Context context, ViewHandler handler) {
		super(handler.mActivity);
		mHandler = handler;

		// Window features must be requested before setContentView, or Android throws once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.social_backend_dialog);

		LinearLayout ll = (LinearLayout) findViewById(R.id.popup_root);
		ViewHandler.assignTypefaceAndColorToView(ll, handler.mTypeface,
				handler.mStateList);

		int bgResID = ThemesUtil.findResForCurrentTheme("thepopup");
		Drawable d = mHandler.mActivity.getResources().getDrawable(bgResID);
		getWindow().setBackgroundDrawable(d);

		// Tapping outside cancels the dialog without writing the preference or calling the handler
		// back.
		setCanceledOnTouchOutside(true);
		
		ImageView slIv = (ImageView) ll.findViewById(R.id.menu_scoreloop);
		slIv.setImageResource(ThemesUtil.
				findResForCurrentTheme("mnu_scoreloop"));
		slIv.setOnClickListener(this);
		
		ImageView feintIv = (ImageView) ll.findViewById(R.id.menu_feint);
		feintIv.setImageResource(ThemesUtil.
				findResForCurrentTheme("mnu_feint"));
		feintIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				mHandler.mMainView.getContext()).edit();

		// The Scoreloop choice writes the key with the value 2, the other choice with 1.
		if (v.getId() == R.id.menu_scoreloop) {
			editor.putInt("scores.achievements.network.pref", 2);
		} else {
			editor.putInt("scores.achievements.network.pref", 1);
		}
			
			// commit writes synchronously, so the choice is already stored when the handler's
			// callback runs.
			editor.commit();
		dismiss();

		mHandler.onSocialNetworkSelected();
	}
}
