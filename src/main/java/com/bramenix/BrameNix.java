/*
 * Runs once when the app process starts, before any activity: it sets up Flurry analytics with
 * verbose logging, then the Facebook SDK, then the shared HTTP client with this application.
 */
package com.bramenix;

import android.app.Application;
import android.util.Log;

import com.bramenix.shared.BramenixHttpClient;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;

public class BrameNix extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		FlurryAgent.setGender((byte) 0);
		FacebookSdk.sdkInitialize(getApplicationContext());
		BramenixHttpClient.setup(this);
	}
}
