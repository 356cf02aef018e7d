/*
 * Base activity that applies the stored locale on creation and asks for a custom title bar. On
 * each resume it logs Facebook app activation and recreates itself when the stored locale differs
 * from the one applied. Subclasses call setupTitleBar to install the titlebar_v2 layout.
 */
package com.bramenix;

import android.os.Bundle;
import android.view.Window;

import com.bramenix.shared.AnalyticsActivity;
import com.facebook.appevents.AppEventsLogger;

public class WhiteTitlebarActivity extends AnalyticsActivity {
	private String locale = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a stored locale the field stays empty, and onResume recreates once one is stored.
		if(!StorageHelper.isLocaleEmpty(this))
			locale = LocaleHelper.setActivityLocale(this);

		// Must come before any content is set, so subclasses set their content only after
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}
	
	@Override
	protected void onResume() {
		//Facebook App Events
		AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));

	    // recreate rebuilds the activity, and its onCreate applies the newly stored locale.
	    if(!StorageHelper.isLocaleEmpty(this) && !locale.equals(StorageHelper.getLocale(this))){
	    	recreate();
	    }
	
	    super.onResume();
	}
	
	/**
	 * Call after setContentView; a custom title layout only takes effect once the window has its
	 * content.
	 */
	protected void setupTitleBar() {			
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_v2);
	}
}
