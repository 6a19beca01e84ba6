/*
 * Robolectric tests that launching the game activity records it and its application context in
 * DemonHunter1's static getters, and that RateMe starts a view intent for the game's market page.
 */
package com.caltavan.DemonHunter1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemonHunter1Test {
	@Test
	public void launchSetsContextAndActivity() {
		DemonHunter1 game = Robolectric.buildActivity(DemonHunter1.class).setup().get();
		assertSame(game, DemonHunter1.getActivity());
		assertSame(game.getApplicationContext(), DemonHunter1.getContext());
	}

	@Test
	public void rateMeOpensTheGamesMarketPage() {
		DemonHunter1 game = Robolectric.buildActivity(DemonHunter1.class).setup().get();
		DemonHunter1.RateMe();
		// getNextStartedActivity takes the intent off Robolectric's queue, so a second read would
		// give the next one or null.
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=com.caltavan.DemonHunter1", opened.getDataString());
	}
}
