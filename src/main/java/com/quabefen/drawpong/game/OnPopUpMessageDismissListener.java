package com.quabefen.drawpong.game;

/**
 * Told when a tutorial pop-up that was given this listener has gone, with the Klauss it showed.
 */
public interface OnPopUpMessageDismissListener {
	public void onTutorialDismissed(int klauss);
}
