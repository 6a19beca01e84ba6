package com.caltavan.DemonHunter1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game as Android would, under Robolectric, with the market's stand-in installed as the
 * device's market: `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/** Installs the market as the service that InAppBilling binds to; the tests install theirs here too. */
	static void installMarket(Application app, MarketBillingService market) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", MarketBillingService.class.getName()), market);
	}

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		installMarket(app, new MarketBillingService(app));
		DemonHunter1 game = Robolectric.buildActivity(DemonHunter1.class).setup().get();
		InAppBilling.Start();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("started " + game.getPackageName()
				+ ": resumed=" + game.isResumed()
				+ ", context set=" + (DemonHunter1.getContext() != null)
				+ ", activity set=" + (DemonHunter1.getActivity() != null)
				+ ", billing connected=" + InAppBilling.IsConnected());
	}
}
