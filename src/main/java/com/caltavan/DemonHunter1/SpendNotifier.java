/*
 * Relays the outcome of a Tapjoy point spend to native code, reporting the amount that was
 * requested rather than the points value the callback supplies.
 */
package com.caltavan.DemonHunter1;

import com.tapjoy.TapjoySpendPointsNotifier;

public class SpendNotifier implements TapjoySpendPointsNotifier 
{
	private int mPoint;
	
	public SpendNotifier(int Point) 
	{
		mPoint = Point;
	}

	public static native void SpendSuccess(int Point);
	public static native void SpendFail(String errorMessage);
	
	@Override
	public void getSpendPointsResponse(String currencyName, int points) 
	{
		SpendSuccess(mPoint);
	}

	@Override
	public void getSpendPointsResponseFailed(String payload) 
	{
		SpendFail(payload);
	}

}
