/*
 * Same Flurry session start and end as AnalyticsActivity, but for screens built on ListActivity.
 */
package com.bramenix.shared;

import android.app.ListActivity;

import com.flurry.android.FlurryAgent;

public class AnalyticsListActivity extends ListActivity {
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, AnalyticsConstants.API_KEY);	
	}
	
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
