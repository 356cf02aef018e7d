/*
 * List-screen twin of WhiteTitlebarActivity. It applies the stored locale when created, requests a
 * custom title feature, logs Facebook app activation on each resume, and recreates itself when the
 * stored locale no longer matches the one applied. Subclasses install the titlebar_v2 layout
 * through setupTitleBar.
 */
package com.bramenix;

import android.os.Bundle;
import android.view.Window;

import com.bramenix.shared.AnalyticsListActivity;
import com.facebook.appevents.AppEventsLogger;

public class WhiteTitlebarListActivity extends AnalyticsListActivity {

    private String locale = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // If no locale is stored the field stays empty, and onResume recreates once one is stored.
        if(!StorageHelper.isLocaleEmpty(this))
            locale = LocaleHelper.setActivityLocale(this);

	    // Has to run before content is set, so subclasses set content only after super.onCreate.
	    this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

    @Override
    protected void onResume() {
	    //Facebook App Events
	    AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));

        // recreate rebuilds the screen, and its onCreate applies the newly stored locale.
        if(!StorageHelper.isLocaleEmpty(this) && !locale.equals(StorageHelper.getLocale(this))){
            recreate();
        }

        super.onResume();
    }

    /**
     * Call after setContentView, once the window holds its content.
     */
    protected void setupTitleBar() {
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_v2);
    }
}
