// Part of the stand-in for the Tapjoy offer-wall SDK (an ad service, not rebuilt here).
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
