/*
 * Base class for one game screen. It inflates its layout into a parent view group on the first
 * show and afterwards only toggles the view's visibility. show and hide post their work to the UI
 * thread; show reapplies the shared typeface and colours, then calls enable and the onShow hook in
 * that order. Subclasses supply back, enable and disable and override the empty hooks they need.
 * It also drives the social button: it uses Heyzap when that package is installed and Facebook
 * otherwise, and the Facebook dialog callbacks update that same button's image.
 */
package com.quabefen.drawpong.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.ads.AdView;
import com.quabefen.drawpong.ChalkBall;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;
import com.quabefen.drawpong.status.GameStatus;

/**
 * Implementing the click, animation and Facebook dialog listeners lets a subclass instance be
 * registered directly with buttons, animations and authorize; onAnimationEnd hides the main view.
 */
public abstract class ViewHandler implements Animation.AnimationListener, View.OnClickListener, Facebook.DialogListener {
	protected DrawPongActivity mActivity;
	/**
	 * The parent is looked up once in the constructor, so the activity's content view must already
	 * be set; mMainView stays null until the first show.
	 */
	ViewGroup mParentView;
	View mMainView;
	private LayoutInflater mLayoutInflater;

	private int mLayoutId;
	protected Typeface mTypeface;
	/**
	 * Applied to every TextView on each show; both stay null until setTypeface is called.
	 */
	protected ColorStateList mStateList;

	public ViewHandler(DrawPongActivity activity, int mainViewId, int layoutId) {
		mActivity = activity;
		mParentView = (ViewGroup) activity.findViewById(mainViewId);
		mLayoutId = layoutId;
		mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final void show(final Object extra) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The first show inflates and attaches the layout. Later shows reuse the same
				// view, and only overlays are moved to the end of the parent's children.
				if (mMainView == null) {
					mMainView = mLayoutInflater.inflate(mLayoutId, null);
					mParentView.addView(mMainView);
				} else if (isOverlay()) {
					// Put this on top of the stack
					mParentView.removeView(mMainView);
					mParentView.addView(mMainView);
				}

				mMainView.setVisibility(View.VISIBLE);
				// Runs on every show, so a setTypeface call takes effect the next time the screen
				// is shown; the layout root must be a ViewGroup for this cast.
				assignTypefaceAndColorToAllChilds((ViewGroup) mMainView, mTypeface, mStateList);
				// enable runs before onShow, so a subclass's onShow already sees its click
				// listeners attached.
				enable();
				onShow(extra);
			}
		});
	}

	protected void onShow(Object extra) {

	}

	public void hide() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					// onHide is called even if the view was never inflated; only the visibility
					// change needs mMainView.
					onHide();
					if (mMainView != null) {
						mMainView.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	protected void onHide() {

	}

	protected boolean isShown() {
		return mMainView != null && mMainView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Searches only inside this screen's layout; before the first show mMainView is null and this
	 * throws a NullPointerException.
	 */
	protected View findViewById(int id) {
		return mMainView.findViewById(id);
	}

	public GameStatus getGameStatus() {
		return mActivity.getGameStatus();
	}

	public void onResume() {

	}

	public void setTypeface(Typeface typeface, ColorStateList colorStateList) {
		mTypeface = typeface;
		mStateList = colorStateList;
	}

	protected void assignTypefaceAndColorToAllChilds(ViewGroup view, Typeface typeface, ColorStateList color) {
		assignTypefaceAndColorToView(view, typeface, color);
	}

	/**
	 * Walks the tree recursively and styles each TextView. Reaching an AdView stops the loop for
	 * that group, so siblings after the ad in the same group keep their own look.
	 */
	public static void assignTypefaceAndColorToView(ViewGroup view, Typeface typeface, ColorStateList color) {
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof AdView) {
				// don't want to change the look of the ad
				break;
			}

			if (child instanceof TextView) {
				((TextView) child).setTypeface(typeface);
				((TextView) child).setTextColor(color);
			} else if (child instanceof ViewGroup) {
				assignTypefaceAndColorToView((ViewGroup) child, typeface, color);
			}
		}

	}

	public abstract void back();

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posting defers the visibility change until after the animation callback returns.
		mMainView.post(new Runnable() {
			@Override
			public void run() {
				mMainView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	public abstract void enable();

	public abstract void disable();

	protected void updateSoundStatus(GameStatus gameStatus) {
		if (gameStatus.getEnableSounds()) {
			assignImage(R.id.main_sound, "home_sound_on");
		} else {
			assignImage(R.id.main_sound, "home_sound_off");
		}
	}

	public void onLowMemory() {
	}

	public void onShowSocialButton() {
		if (isHeyzapInstalled()) {
			showHeyZapButton();
		} else {
			showFacebookButton();
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent. The check is
	 * repeated on every call, so installing or removing the app is picked up without a restart.
	 */
	private boolean isHeyzapInstalled() {
		boolean installed = false;
		try {
			mActivity.getPackageManager().getPackageInfo("com.heyzap.android", 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return installed;
	}

	private void showFacebookButton() {
		ImageView facebookButton = (ImageView) findViewById(R.id.menu_facebook);

		Facebook facebook = mActivity.mFacebook;

		// Clears any loading animation left by startFacebookProgress. The listener is set first
		// and then removed again in the offline case, so offline the button shows an image but
		// ignores clicks.
		facebookButton.clearAnimation();
		facebookButton.setVisibility(View.VISIBLE);
		facebookButton.setOnClickListener(this);

		if (!isNetworkConnected()) {
			facebookButton.setImageResource(findResByTheme("mnu_facebook_offline"));
			facebookButton.setOnClickListener(null);
		} else if (facebook.isSessionValid()) {
			facebookButton.setImageResource(findResByTheme("mnu_facebook"));
		} else {
			facebookButton.setImageResource(findResByTheme("mnu_facebook_login"));
		}
	}

	protected boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return (activeNetInfo != null && activeNetInfo.isConnected());
	}

	private void showHeyZapButton() {
		// Heyzap reuses the Facebook button view; only the image resource differs.
		ImageView facebookButton = (ImageView) findViewById(R.id.menu_facebook);
		facebookButton.setVisibility(View.VISIBLE);
		facebookButton.setOnClickListener(this);

		if (!isNetworkConnected()) {
			facebookButton.setImageResource(findResByTheme("mnu_heyzap_offline"));
			facebookButton.setOnClickListener(null);
		} else {
			facebookButton.setImageResource(findResByTheme("mnu_heyzap"));
		}
	}

	protected void onClickSocialShareButton() {
		if (isHeyzapInstalled()) {
			clickOnHeyzap();
		} else {
			clickOnFacebook();
		}
	}

	protected String getSocialMessage() {
		return "";
	}

	private void clickOnHeyzap() {
		String heyzapPackage = "com.heyzap.android";

		Intent intent = new Intent("android.intent.action.MAIN");
		intent.putExtra("message", getSocialMessage());
		intent.setAction(heyzapPackage);
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.putExtra("packageName", mActivity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// The explicit component selects the target activity, so the action string does not decide
		// which activity opens. The message and this app's package name travel as extras.
		intent.setComponent(new ComponentName(heyzapPackage, "com.heyzap.android.CheckinForm"));

		mActivity.startActivity(intent);
	}

	protected void clickOnFacebook() {
		// With a valid session it posts right away; otherwise it requests the publish_stream
		// permission, using the activity's request code for the result.
		if (mActivity.mFacebook.isSessionValid()) {
			postToFacebook();
		} else {
			// The outcome arrives in onComplete, onFacebookError, onError or onCancel.
			mActivity.mFacebook.authorize(mActivity, new String[] { "publish_stream" },
					DrawPongActivity.FACEBOOK_RETURN_CODE, this);
		}
	}

	/**
	 * Empty hook; subclasses build their post here, for example through postIntoFacebook.
	 */
	protected void postToFacebook() {
	}

	protected void postIntoFacebook(Bundle parameters) {
		Dialog dialog = new FacebookDialog(this, parameters);
		dialog.show();
	}

	public void startFacebookProgress() {
		// The click listener is removed while loading. The error and cancel callbacks clear the
		// animation but do not reattach it; onShowSocialButton does.
		ImageView facebookButton = (ImageView) findViewById(R.id.menu_facebook);
		facebookButton.setImageResource(findResByTheme("mnu_loading"));

		Animation loadingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.loading);
		facebookButton.setAnimation(loadingAnim);
		facebookButton.setOnClickListener(null); // no clicks during loading
	}

	@Override
	public void onComplete(Bundle values) {
		Log.d("Facebook connect", "Authorization completed");
		// The button is refreshed to its logged-in state before the post starts.
		onShowSocialButton();
		postToFacebook();
	}

	protected void assignImage(int id, String imageName) {
		ImageView iv = (ImageView) findViewById(id);
		iv.setImageResource(findResByTheme(imageName));
	}

	/**
	 * Image names resolve to the resource of the current theme, so the same name yields different
	 * drawables per theme.
	 */
	protected int findResByTheme(String name) {
		return ThemesUtil.findResForCurrentTheme(name);
	}

	public void onThemeChanged() {

	}

	public void onItemNotPurchasedClicked(String sku) {
		mActivity.openInAppBillingForItem(sku);
	}

	@Override
	public void onFacebookError(FacebookError e) {
		Log.e("Facebook connect", e.getMessage());
		ImageView facebookButton = (ImageView) findViewById(R.id.menu_facebook);
		facebookButton.setImageResource(findResByTheme("mnu_facebook_not_logged"));
		facebookButton.clearAnimation();
	}

	@Override
	public void onError(DialogError e) {
		Log.e("Facebook connect", e.getMessage());
		ImageView facebookButton = (ImageView) findViewById(R.id.menu_facebook);
		facebookButton.setImageResource(findResByTheme("mnu_facebook_not_logged"));
		facebookButton.clearAnimation();
	}

	@Override
	public void onCancel() {
		Log.d("Facebook connect", "Authorization canceled");
		ImageView facebookButton = (ImageView) findViewById(R.id.menu_facebook);
		facebookButton.setImageResource(findResByTheme("mnu_facebook_not_logged"));
		facebookButton.clearAnimation();
	}

	public boolean isOverlay() {
		return false;
	}

	/**
	 * Requires the view to have been shown, because mMainView is used directly.
	 */
	public void onActivityResult(int resultCode) {
		// default behavior is to refresh the view
		mMainView.invalidate();
	}

	protected void showInternetAccessPopup(final View lastView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// The dialog cannot be cancelled. Yes clears the global ask flag and replays the click on
		// lastView through this handler's onClick; No only dismisses it.
		builder.setMessage(mActivity.getString(R.string.allow_internet_access)).setCancelable(false)
				.setPositiveButton(mActivity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ChalkBall.sShouldAskForInternetccess = false;
						dialog.dismiss();
						ViewHandler.this.onClick(lastView);
					}
				}).setNegativeButton(mActivity.getString(android.R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void openSocialSelectionDialog() {
		onSocialNetworkSelected();
	}

	protected void onSocialNetworkSelected() {
		mActivity.getGameStatus().onSocialBackendChanged();
	}

	public void onSignInSucceeded() {
	}
}
