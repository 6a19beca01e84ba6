package com.caltavan.DemonHunter1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as Android would, under Robolectric: `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		DemonHunter1 game = Robolectric.buildActivity(DemonHunter1.class).setup().get();
		System.out.println("started " + game.getPackageName()
				+ ": resumed=" + game.isResumed()
				+ ", context set=" + (DemonHunter1.getContext() != null)
				+ ", activity set=" + (DemonHunter1.getActivity() != null));
	}
}
