// Stand-in for the Facebook SDK (an ad and sign-in service, not used here): only the member the
// app calls. It does nothing but log.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
	private FacebookSdk() {
	}

	/**
	 * Only logs; the real SDK initializes itself here.
	 */
	public static void sdkInitialize(Context context) {
		Log.i("FacebookSdk", "sdkInitialize (stand-in, does nothing)");
	}
}
