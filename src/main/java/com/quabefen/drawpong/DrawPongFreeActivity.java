package com.quabefen.drawpong;

import com.android.vending.billing.InAppBilling;

/**
 * The launcher activity of the free build: worlds and themes are in-app items.
 */
public class DrawPongFreeActivity extends DrawPongActivity {
	@Override
	public boolean isItemPurchased(String sku) {
		return InAppBilling.get(this).isPurchased(sku);
	}

	@Override
	public void openInAppBillingForItem(String id) {
		InAppBilling.get(this).launchPurchaseFlow(this, id);
	}
}
