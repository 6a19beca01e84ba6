/*
 * Routes market billing broadcasts by action: a notify passes its single notification id on to
 * fetch purchase information, a state change passes the signed data and its signature on, and
 * other actions are ignored.
 */
package com.caltavan.DemonHunter1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the market's billing broadcasts on to InAppBilling.
 */
public class BillingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			InAppBilling.getPurchaseInformation(new String[] { intent.getStringExtra("notification_id") });
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			InAppBilling.onPurchaseStatusChanged(intent.getStringExtra("inapp_signed_data"),
					intent.getStringExtra("inapp_signature"));
		}
	}
}
