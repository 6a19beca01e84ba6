/*
 * Robolectric tests for TapJoyHelper against the stub Tapjoy SDK. Before each test the game
 * launches, the record is cleared and init runs, and the native SpendSuccess and SpendFail are
 * shadowed to record each call as a string. Balances come from the stub's earnPoints, and the
 * offer wall and daily ad are checked through the stub's Tapjoy log.
 */
package com.caltavan.DemonHunter1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TapJoyHelperTest.ShadowSpendNotifier.class)
public class TapJoyHelperTest {
	/** Watches the native SpendSuccess and SpendFail. */
	@Implements(SpendNotifier.class)
	public static class ShadowSpendNotifier {
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void SpendSuccess(int point) {
			calls.add("success " + point);
		}

		@Implementation
		protected static void SpendFail(String errorMessage) {
			calls.add("fail " + errorMessage);
		}
	}

	@Before
	public void init() {
		Robolectric.buildActivity(DemonHunter1.class).setup();
		ShadowSpendNotifier.calls.clear();
		assertTrue(TapJoyHelper.init());
	}

	/** Points that came in while nothing listened for them, so they stay in the balance. */
	private static void earnUnheard(int amount) {
		// Dropping the notifier that init set keeps earnPoints from spending, so the amount stays
		// in the balance.
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(null);
		TapjoyConnect.getTapjoyConnectInstance().earnPoints(amount);
	}

	private static List<String> tapjoyLog() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tapjoy")) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void pointsEarnedAfterInitAreSpentAtOnce() {
		// With init's notifier in place, earned points are spent at once and reported by amount.
		TapjoyConnect.getTapjoyConnectInstance().earnPoints(30);
		assertEquals(List.of("success 30"), ShadowSpendNotifier.calls);
	}

	@Test
	public void getPointSpendsTheWholeBalance() {
		earnUnheard(40);
		TapJoyHelper.GetPoint();
		TapJoyHelper.GetPoint();
		// The second call finds 0 left and still reports success, with 0.
		assertEquals(List.of("success 40", "success 0"), ShadowSpendNotifier.calls);
	}

	@Test
	public void spendPointFailsWhenTheBalanceDoesNotCoverIt() {
		earnUnheard(5);
		TapJoyHelper.SpendPoint(3);
		TapJoyHelper.SpendPoint(3);
		TapJoyHelper.SpendPoint(2);
		// From 5: 3 leaves 2, the next 3 fails with the stub's message, and 2 then spends the
		// rest.
		assertEquals(List.of("success 3", "fail not enough points: 2 for 3", "success 2"), ShadowSpendNotifier.calls);
	}

	@Test
	public void showOffersOpensTheOfferWall() {
		TapJoyHelper.showOffers();
		assertTrue(tapjoyLog().contains("showing the offer wall"));
	}

	@Test
	public void getDailyRewardShowsTheAd() {
		TapJoyHelper.GetDailyReward();
		assertTrue(tapjoyLog().contains("showing the daily reward ad"));
	}
}
