// Stand-in for the market app's billing service (a billing service, not rebuilt here). It answers
// every request with RESPONSE_CODE 0 and a new REQUEST_ID, and a purchase request with the intent of
// the market's purchase screen. It answers unpaid: no purchase ever completes, so it sends no
// IN_APP_NOTIFY, and it holds no key, so it signs nothing and sends no PURCHASE_STATE_CHANGED.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MarketBillingService extends IMarketBillingService.Stub {
	private final Context context;
	private long requestId;

	public MarketBillingService(Context context) {
		this.context = context;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", 0);
		response.putLong("REQUEST_ID", ++requestId);
		if ("REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))) {
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
					.putExtra("ITEM_ID", request.getString("ITEM_ID"));
			response.putParcelable("PURCHASE_INTENT",
					PendingIntent.getActivity(context, (int) requestId, screen, PendingIntent.FLAG_IMMUTABLE));
		}
		return response;
	}
}
