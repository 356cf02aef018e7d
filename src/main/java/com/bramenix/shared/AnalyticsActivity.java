/*
 * Base activity that starts a Flurry session in onStart and ends it in onStop, using the shared
 * API key.
 */
package com.bramenix.shared;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

public class AnalyticsActivity extends Activity{
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, AnalyticsConstants.API_KEY);	
	}
	
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
