// Part of the stand-in for the Tapjoy offer-wall SDK (an ad service, not rebuilt here).
package com.tapjoy;

public interface TapjoyDailyRewardAdNotifier {
	void getDailyRewardAdResponse();

	void getDailyRewardAdResponseFailed(int error);
}
