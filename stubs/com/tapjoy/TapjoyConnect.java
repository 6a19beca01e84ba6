// Stand-in for the Tapjoy offer-wall SDK's connection (an ad service, not rebuilt here). It keeps a
// points balance on this device that starts at 0, and shows no offer wall or ad: it only logs them.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class TapjoyConnect {
	private static final String TAG = "Tapjoy";
	private static final String CURRENCY = "points";
	private static TapjoyConnect instance;

	private int balance;
	private TapjoyEarnedPointsNotifier earnedPointsNotifier;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, String> flags) {
		instance = new TapjoyConnect();
		Log.i(TAG, "connected as " + appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	/**
	 * For a test's own use only: points come from offers completed on the ad network, which is not
	 * here. Adds the amount to the balance, then tells the earned-points notifier.
	 */
	public void earnPoints(int amount) {
		balance += amount;
		if (earnedPointsNotifier != null) {
			earnedPointsNotifier.earnedTapPoints(amount);
		}
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, balance);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount > balance) {
			notifier.getSpendPointsResponseFailed("not enough " + CURRENCY + ": " + balance + " for " + amount);
			return;
		}
		balance -= amount;
		notifier.getSpendPointsResponse(CURRENCY, balance);
	}

	public void getDailyRewardAd(TapjoyDailyRewardAdNotifier notifier) {
		notifier.getDailyRewardAdResponse();
	}

	public void showOffers() {
		Log.i(TAG, "showing the offer wall");
	}

	public void showDailyRewardAd() {
		Log.i(TAG, "showing the daily reward ad");
	}
}
