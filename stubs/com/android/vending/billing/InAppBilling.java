// Stand-in for in-app billing: answers unpaid, for every item.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public final class InAppBilling {
	private static InAppBilling sInstance;

	private final Context mContext;
	private String mLastRequestedSku;

	private InAppBilling(Context context) {
		mContext = context;
	}

	public static synchronized InAppBilling get(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new InAppBilling(app);
		}
		return sInstance;
	}

	public boolean isPurchased(String sku) {
		return false;
	}

	/**
	 * The purchase flow: records the request and answers that the item was not bought.
	 */
	public void launchPurchaseFlow(Activity activity, String sku) {
		mLastRequestedSku = sku;
		Toast.makeText(activity, "Purchase of " + sku + " not completed (billing stand-in)", Toast.LENGTH_SHORT).show();
	}

	public String getLastRequestedSku() {
		return mLastRequestedSku;
	}
}
