/*
 * Shows the welcome screen, starts and binds the location service, and on each resume either stays
 * on this screen for a first-time user or forwards a returning user to the passcode, mode question
 * or main cycle screen and closes itself. onCreate builds the layout, button and text size and
 * starts the service. onResume binds the service and onStop unbinds it, with isBound tracking
 * whether an unbind is due. Once connected, the service's location check runs, and when no locale
 * is stored and the service reports India, a language picker dialog is shown.
 */
package com.bramenix.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bramenix.NotificationsHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.WhiteTitlebarActivity;
import com.bramenix.components.RelativeLayoutButton;
import com.bramenix.cycle.BrameNixActivity;
import com.bramenix.questions.QuestionMode;
import com.bramenix.questions.QuestionRegularActivity;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.DevicePropertiesHelper;
import com.bramenix.shared.LanguageSelectorHelper;
import com.bramenix.shared.LocationService;
import com.bramenix.shared.PixelConversionHelper;

public class TermsConditionsActivity extends WhiteTitlebarActivity {
    /**
     * Set only once the binding connects, and null before that.
     */
    private LocationService locationService = null;
    /**
     * True between a connection and onStop or a disconnection; it guards unbindService so no
     * unbind is attempted without a binding.
     */
    private boolean isBound = false;
    /**
     * Kept so the language dialog is created and shown at most once per activity instance, even
     * though onResume rebinds and the connection callback can run again.
     */
    private Dialog languageDialog = null;

    private Activity getActivity() {
        return this;
    }

    private ServiceConnection myConnection = new ServiceConnection()
    {

        public void onServiceConnected(ComponentName className,IBinder service) {
            LocationService.LocationServiceLocalBinder binder = (LocationService.LocationServiceLocalBinder) service;
            locationService = binder.getService(); //Get instance of your service!
            isBound = true;

            // Runs on every connection, which means after each resume.
            locationService.setup1_survey_valid_location();
            if (StorageHelper.isLocaleEmpty(getActivity()) && locationService.isIndia()) {
                if (languageDialog == null) {
                    languageDialog = LanguageSelectorHelper.createSpinnerDialog(getActivity());
                    languageDialog.show();
                }
            }
        }

        public void onServiceDisconnected(ComponentName className)
        {
            isBound = false;
        }
    };

    private void bindLocationService() {
        Intent intent = new Intent(this, LocationService.class);
        bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with the bind in onResume, so each visible period binds and unbinds once.
        if (myConnection != null && isBound) {
            unbindService(myConnection);
            isBound = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        setupTitleBar();
        setupGetStartedButton();
        // Started as well as bound, so the service is not tied only to the binding's lifetime.
        startLocationService();
        setupTextSize();
    }

    private void setupTextSize() {
        final TextView textView = (TextView)findViewById(R.id.welcome_text);
        if (textView != null) {
            final int height = DevicePropertiesHelper.getDeviceHeight(this);
            // A height of 320 or less gets 14dp text, 321 to 480 gets 15dp, and taller screens
            // keep the layout's size. For example, 400 gives 15dp, converted to pixels to match
            // the COMPLEX_UNIT_PX unit.
            if (height <= 320) {
                // Small devices
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PixelConversionHelper.dipsToPixels(this, 14));
            } else if (height <= 480) {
                // Medium devices
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PixelConversionHelper.dipsToPixels(this, 15));
            }
        }
    }

    private void startLocationService() {
        Intent intent = new Intent(this, LocationService.class);
        startService(intent);
    }

    private void survey_checks(Activity activity) {
        StorageHelper.set_discontinuation_flag(activity);
        StorageHelper.add_session_count(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        bindLocationService();
        NotificationsHelper.resetAlarms(this);

        String mode = StorageHelper.getMode(this);
        // The save flag is cleared on every resume, before any redirect.
        StorageHelper.setSaveFlag(this, false);

        // First-time users stay here and use the Get started button; returning users are
        // redirected below.
        if (StorageHelper.hasPerformedInitialStartup(this))
        {
            survey_checks(this);
            SurveyHelper.report_session_mode(this);
            // A passcode takes precedence over the stored mode.
            if(StorageHelper.hasPasscode(this))
            {
                Intent myIntent = new Intent(getApplicationContext(), PasscodeActivity.class);
                startActivityForResult(myIntent, 0);
                // finish removes this screen, so going back does not return to the welcome page.
                finish();
            }
            else {
                // A stored mode of none routes to QuestionMode; any other value opens
                // BrameNixActivity.
                if ("none".equals(mode)) {
                    Intent myIntent = new Intent(getApplicationContext(), QuestionMode.class);
                    startActivityForResult(myIntent, 0);
                    finish();
                } else {
                    Intent myIntent = new Intent(getApplicationContext(), BrameNixActivity.class);
                    startActivityForResult(myIntent, 0);
                    finish();
                }
            }
        }
    }
    private void setupGetStartedButton() {
        RelativeLayoutButton getStartedButton = new RelativeLayoutButton(this, R.id.getStartedButton);
        if(getStartedButton != null) {
            getStartedButton.setText(R.id.circle_button_text, getString(R.string.get_started));
            getStartedButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleGetStartedButtonClick(v);
                }

            });
        }
    }

    public void handleGetStartedButtonClick(View view)
    {
        // Unlike the redirects in onResume, this screen is not finished, so going back returns to
        // it.
        Intent myIntent = new Intent(view.getContext(), QuestionRegularActivity.class);
        startActivityForResult(myIntent, 0);
    }

}
