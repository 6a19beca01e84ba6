// Stand-in for an outside class that DemonHunter1.onCreate calls; nothing here tells what it does,
// so r does nothing.
package com.unity.ld;

import android.app.Activity;

public class a {
	public static void r(Activity activity) {
	}
}
