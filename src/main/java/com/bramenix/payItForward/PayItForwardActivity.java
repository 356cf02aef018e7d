package com.bramenix.payItForward;

import android.os.Bundle;
import android.view.View;

import com.bramenix.R;
import com.bramenix.cycle.CycleActivity;

/**
 * Third tab of the cycle screens: a short text about passing the app on.
 */
public class PayItForwardActivity extends CycleActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_it_forward);
		setupButtonClickHandlers();
		setSelectedControl(R.id.cycle_payItForward);

		// CycleActivity.setupHeader is package-private, so the dates and the add button cannot be
		// set up from here; they are hidden rather than left empty and inert.
		findViewById(R.id.cycle_header_wrapper).setVisibility(View.INVISIBLE);
		// INVISIBLE rather than GONE keeps the header's space, so the content below stays where it
		// sits on the other tabs.
		findViewById(R.id.cycle_header_add_button).setVisibility(View.INVISIBLE);
	}
}
