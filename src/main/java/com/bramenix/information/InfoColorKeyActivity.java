package com.bramenix.information;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.bramenix.R;
import com.bramenix.WhiteTitlebarActivity;

/**
 * The colour key: what each bead colour means, today's pulsing ring and the note star.
 */
public class InfoColorKeyActivity extends WhiteTitlebarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_colorkey_content);
		setupTitleBar();

		// Today's ring pulses here as it does on the necklace and calendar.
		ImageView today = (ImageView) findViewById(R.id.colorKey_today);
		((AnimationDrawable) today.getDrawable()).start();
	}
}
