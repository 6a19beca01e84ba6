// Part of the stand-in for the Tapjoy offer-wall SDK (an ad service, not rebuilt here).
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
