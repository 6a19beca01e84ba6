/*
 * Robolectric tests for InAppBilling against the stub market. Before each test the game launches,
 * a market is installed whose sendBillingRequest records every request bundle and overwrites its
 * RESPONSE_CODE, and billing starts. The binding is only delivered when the main looper idles, so
 * tests idle before they check the connection or the requests. Broadcasts go out through the app,
 * and the native HandlePurchase is shadowed to record purchase ids. After each test every bound
 * connection is told it was lost, and the record is cleared.
 */
package com.caltavan.DemonHunter1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.MarketBillingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InAppBillingTest.ShadowInAppBilling.class)
public class InAppBillingTest {
	/** Watches the native HandlePurchase. */
	@Implements(InAppBilling.class)
	public static class ShadowInAppBilling {
		/**
		 * Cleared in disconnect so each test starts with no purchase recorded.
		 */
		static final List<String> handled = new ArrayList<>();

		@Implementation
		protected static void HandlePurchase(String purchaseId) {
			handled.add(purchaseId);
		}
	}

	private final List<Bundle> requests = new ArrayList<>();
	/**
	 * Put into every response after the stub's own 0, so a test can change the market's answer
	 * midway.
	 */
	private int responseCode = 0;
	private Application app;
	private DemonHunter1 game;

	@Before
	public void startBilling() {
		game = Robolectric.buildActivity(DemonHunter1.class).setup().get();
		app = RuntimeEnvironment.getApplication();
		MarketBillingService market = new MarketBillingService(app) {
			@Override
			public Bundle sendBillingRequest(Bundle request) {
				requests.add(request);
				Bundle response = super.sendBillingRequest(request);
				response.putInt("RESPONSE_CODE", responseCode);
				return response;
			}
		};
		Launch.installMarket(app, market);
		// Start returns true at once, though the connection only arrives when the looper runs.
		assertTrue(InAppBilling.Start());
	}

	/** The market goes away, as when its process ends, so that the next test starts unbound. */
	@After
	public void disconnect() {
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			connection.onServiceDisconnected(null);
		}
		ShadowInAppBilling.handled.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fails with an index error if no request has been sent yet.
	 */
	private Bundle last(String method) {
		Bundle request = requests.get(requests.size() - 1);
		assertEquals(method, request.getString("BILLING_REQUEST"));
		assertEquals(2, request.getInt("API_VERSION"));
		assertEquals("com.caltavan.DemonHunter1", request.getString("PACKAGE_NAME"));
		return request;
	}

	/**
	 * Extras are key, value pairs; idling delivers the broadcast before the caller checks.
	 */
	private void broadcast(String action, String... extras) {
		Intent intent = new Intent("com.android.vending.billing." + action);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
		idle();
	}

	@Test
	public void startConnectsAndRunsTheRequestsMadeBefore() {
		assertFalse(InAppBilling.IsConnected());
		assertFalse(InAppBilling.SupportIAP());
		assertTrue(requests.isEmpty());
		idle();
		assertTrue(InAppBilling.IsConnected());
		assertEquals(1, requests.size());
		last("CHECK_BILLING_SUPPORTED");
	}

	@Test
	public void supportIAPFollowsTheMarketsResponseCode() {
		idle();
		assertTrue(InAppBilling.SupportIAP());
		last("CHECK_BILLING_SUPPORTED");
		// No reconnect or idle is needed: the next SupportIAP call already sees code 3.
		responseCode = 3;
		assertFalse(InAppBilling.SupportIAP());
	}

	@Test
	public void buyRequestsThePurchaseAndStartsThePurchaseScreen() {
		idle();
		InAppBilling.Buy("sword");
		Bundle request = last("REQUEST_PURCHASE");
		assertEquals("sword", request.getString("ITEM_ID"));
		assertEquals("inapp", request.getString("ITEM_TYPE"));
		// The stub's PURCHASE_INTENT, started from the game, carries the item id to the purchase
		// screen.
		assertEquals("sword", shadowOf(game).getNextStartedActivity().getStringExtra("ITEM_ID"));
	}

	@Test
	public void inAppNotifyAsksForThePurchaseInformation() {
		idle();
		broadcast("IN_APP_NOTIFY", "notification_id", "n1");
		Bundle request = last("GET_PURCHASE_INFORMATION");
		assertArrayEquals(new String[] { "n1" }, request.getStringArray("NOTIFY_IDS"));
		assertNotEquals(0, request.getLong("NONCE"));
	}

	@Test
	public void purchaseStateChangedRefusesDataWhoseSignatureFails() {
		idle();
		broadcast("IN_APP_NOTIFY", "notification_id", "n1");
		long nonce = last("GET_PURCHASE_INFORMATION").getLong("NONCE");
		// The nonce and notification match what was asked, so only the signature can cause
		// refusal.
		String data = "{\"nonce\":" + nonce
				+ ",\"orders\":[{\"notificationId\":\"n1\",\"productId\":\"sword\",\"purchaseState\":0}]}";
		int sent = requests.size();
		broadcast("PURCHASE_STATE_CHANGED", "inapp_signed_data", data, "inapp_signature",
				Base64.encodeToString(new byte[256], Base64.NO_WRAP));
		broadcast("PURCHASE_STATE_CHANGED", "inapp_signed_data", data, "inapp_signature", "");
		assertTrue(ShadowInAppBilling.handled.isEmpty());
		// No request follows either, so refused data is not confirmed to the market.
		assertEquals(sent, requests.size());
	}

	@Test
	public void confirmPurchaseConfirmsTheNotifications() {
		idle();
		// Called without any purchase, to check only the request it builds.
		InAppBilling.confirmPurchase(new String[] { "n1", "n2" });
		assertArrayEquals(new String[] { "n1", "n2" }, last("CONFIRM_NOTIFICATIONS").getStringArray("NOTIFY_IDS"));
	}
}
