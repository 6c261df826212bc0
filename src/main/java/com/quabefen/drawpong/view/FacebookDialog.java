/*
 * Confirmation dialog for a feed post. It is built from a ViewHandler and the post parameters,
 * styles itself with the handler's typeface, colours and the current theme's background, and shows
 * the post's "name" text with back and OK buttons. Back only dismisses. OK dismisses, starts the
 * handler's progress display and sends the post on a new thread. That thread posts through the
 * activity's Facebook session and then returns to the UI thread to update the handler's share
 * button. An "error" response logs out and clears the stored session before the button is reset;
 * any other response swaps in the done image.
 */
package com.quabefen.drawpong.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.SessionStore;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;

import java.io.IOException;
import java.io.InputStream;

public class FacebookDialog extends Dialog implements View.OnClickListener {

	private Bundle mParameters;
	private ViewHandler mHandler;

	public FacebookDialog(ViewHandler handler, Bundle parameters) {
		super(handler.mActivity);
		mParameters = parameters;
		mHandler = handler;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.facebook_dialog);

		LinearLayout ll = (LinearLayout) findViewById(R.id.popup_root);
		ViewHandler.assignTypefaceAndColorToView(ll, handler.mTypeface, handler.mStateList);

		// assign theme background
		try {
			// The default theme reads gfx/back_message.png directly; any other theme reads it from
			// a subfolder named after the theme, e.g. theme "x" gives gfx/x/back_message.png.
			String assetFile = DrawPongActivity.mTheme.equals(DrawPongActivity.THEME_DEFAULT) ? "gfx/back_message.png" : "gfx/" + DrawPongActivity.mTheme + "/back_message.png";
			InputStream is = handler.mActivity.getAssets().open(assetFile);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// Marks the bitmap as 240 dpi, so BitmapDrawable scales it against the screen density
			// on that basis rather than the bitmap's default.
			bitmap.setDensity(240);
			BitmapDrawable background = new BitmapDrawable(bitmap);
			getWindow().setBackgroundDrawable(background);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		TextView tv = (TextView) findViewById(R.id.facebook_text);
		tv.setText(parameters.getString("name"));

		ImageView iv = (ImageView) findViewById(R.id.menu_back);
		iv.setOnClickListener(this);
		int resId = ThemesUtil.findResForCurrentTheme("mnu_back");
		iv.setImageResource(resId);

		iv = (ImageView) findViewById(R.id.menu_ok);
		iv.setOnClickListener(this);
		resId = ThemesUtil.findResForCurrentTheme("mnu_theme");
		iv.setImageResource(resId);
	}

	@Override
	public void onClick(View v) {
		// Back closes the dialog with no post; only OK reaches postIt.
		if (v.getId() == R.id.menu_back) dismiss();
		else if (v.getId() == R.id.menu_ok) {
			dismiss();
			// The dialog is dismissed before the progress display starts, and the request then
			// runs on its own thread so the UI thread is never blocked on the network.
			mHandler.startFacebookProgress();
			postIt();
		}
	}

	public void postIt() {
		Thread fbt = new Thread() {
			@Override
			public void run() {
				try {
					// Blocking network call on this worker thread. Every view change below goes
					// through runOnUiThread because views may only be touched from the UI thread.
					String response = mHandler.mActivity.mFacebook.request("me/feed", mParameters, "POST");
					Log.d("Tests", "got response: " + response);
					if (response == null || response.equals("") || response.equals("false")) {
						Log.v("Error", "Blank response");
					}

					// Any response text containing "error" counts as failure. A failing logout is
					// caught on its own, so the stored session is still cleared afterwards.
					if (response.contains("error")) {
						try {
							mHandler.mActivity.mFacebook.logout(getContext());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						SessionStore.clear(getContext());
						mHandler.mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mHandler.onShowSocialButton();
							}
						});
					} else {
						mHandler.mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ImageView facebookButton = (ImageView) mHandler.findViewById(R.id.menu_facebook);
								// On success the share button keeps its place but switches to the
								// done image and stops any running animation.
								facebookButton.setImageResource(mHandler.findResByTheme("mnu_facebook_ok"));
								facebookButton.clearAnimation();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from the request also restores the share button, using the
					// same UI-thread call as the error path.
					mHandler.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mHandler.onShowSocialButton();
						}
					});
				}
			}
		};
		fbt.start();
	}
}
