/*
 * Presents the closing survey screen with a single button. Releasing that button restores its
 * normal background and starts BrameNixActivity.
 */
package com.bramenix.surveys;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bramenix.R;
import com.bramenix.cycle.BrameNixActivity;
import com.bramenix.shared.AnalyticsActivity;

/**
 * Final survey screen. Its button opens BrameNixActivity.
 */
public class surveysuccess extends AnalyticsActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.surveysuccess);
        setupSubmit();
    }
    
    
    
	private void setupSubmit() {
		final Button submit = (Button) findViewById(R.id.submit);
		submit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {

				
				boolean touch = false;
				// The listener returns false, so the Button's own touch handling still runs;
				// because a Button is clickable it takes the press, and the ACTION_UP still
				// reaches this listener.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					submit.setBackgroundResource(R.drawable.button_popup_on);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					submit.setBackgroundResource(R.drawable.button_popup);
					// A new Intent is created on every release, so each release starts
					// BrameNixActivity again.
					Intent myIntent = new Intent(view.getContext(), BrameNixActivity.class);
					startActivity(myIntent);
				}
				return touch;
			}
		});

	}	
}
