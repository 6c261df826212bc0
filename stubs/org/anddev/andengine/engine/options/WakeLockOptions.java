// Stand-in for the AndEngine WakeLockOptions (no drawing): PowerManager wake lock flags.
package org.anddev.andengine.engine.options;

import android.os.PowerManager;

@SuppressWarnings("deprecation")
public enum WakeLockOptions {
	SCREEN_BRIGHT(PowerManager.SCREEN_BRIGHT_WAKE_LOCK);

	private final int mFlag;

	WakeLockOptions(int pFlag) {
		mFlag = pFlag;
	}

	public int getFlag() {
		return mFlag;
	}
}
