// Stand-in for the Facebook SDK's app events logger (an ad and sign-in service, not used here):
// only the member the app calls. It does nothing but log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {
	private AppEventsLogger() {
	}

	/**
	 * Only logs and ignores applicationId; the real logger reports the activation.
	 */
	public static void activateApp(Context context, String applicationId) {
		Log.i("AppEventsLogger", "activateApp " + context.getClass().getSimpleName()
				+ " (stand-in, does nothing)");
	}
}
