/*
 * Connects the game to Tapjoy and spends points as soon as they are reported: a balance update
 * spends the whole total, and an earned-points event spends the earned amount. The outcome reaches
 * native code through SpendNotifier. init must run before the other static calls, which use the
 * connect instance and the shared helper.
 */
package com.caltavan.DemonHunter1;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDailyRewardAdNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyVideoNotifier;

import java.util.Hashtable;

public class TapJoyHelper implements TapjoyNotifier,TapjoyEarnedPointsNotifier,TapjoyVideoNotifier,TapjoyDailyRewardAdNotifier
{
	private static TapJoyHelper helper;
	
	private static native void ShowDialog(String message);
	
	public static boolean init() 
	{	
		Hashtable<String, String> flags = new Hashtable<String, String>();
		flags.put("enable_logging", "true");
		
		TapjoyConnect.requestTapjoyConnect(DemonHunter1.getContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY",flags);
		
		// This single instance listens for point queries, earned-point events and daily reward
		// ads.
		helper = new TapJoyHelper();
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(helper);
		
		return true;
	}
	
	public static void showOffers()
	{
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}

	public static void GetPoint() 
	{
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(helper);
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) 
	{
		// Spends the entire reported balance, so each GetPoint query hands all current points to
		// native code once the spend succeeds.
		SpendPoint(pointTotal);		
	}

	public static void SpendPoint(int Point) 
	{
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(Point, new SpendNotifier(Point));
	}

	@Override
	public void getUpdatePointsFailed(String error) 
	{
		
	}
	@Override
	public void earnedTapPoints(int amount) 
	{
		SpendPoint(amount);
	}
	
	
	@Override
	public void videoStart() 
	{
		
	}

	@Override
	public void videoError(int statusCode)
	{
		
	}

	@Override
	public void videoComplete() 
	{
		
	}

	public static void GetDailyReward() 
	{
		TapjoyConnect.getTapjoyConnectInstance().getDailyRewardAd(helper);
	}

	@Override
	public void getDailyRewardAdResponseFailed(int error) 
	{
		
	}

	@Override
	public void getDailyRewardAdResponse() 
	{
		// Shows the ad only after this callback reports that one is available.
		TapjoyConnect.getTapjoyConnectInstance().showDailyRewardAd();
	}
	
}
