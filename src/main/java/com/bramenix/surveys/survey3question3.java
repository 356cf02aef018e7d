/*
 * A four-option survey question. Tapping an option row highlights only that option and stores its
 * number in bullet_selected. Releasing submit shows a please-select dialog while nothing is
 * chosen. Otherwise it saves the choice through SurveyHelper under PS3-3 and opens
 * survey3question4.
 */
package com.bramenix.surveys;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bramenix.DialogHelper;
import com.bramenix.R;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsActivity;

public class survey3question3 extends AnalyticsActivity {
	/**
	 * Holds 0 until a tap, then 1 to 4; do_survey maps it to the stored answer.
	 */
	int bullet_selected;
	int num_bullets = 4;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey3question3);
        setupButtons();
        setupSubmit();
    }
    
	/**
	 * Resets all four images before lighting the tapped one, so the previous highlight always
	 * disappears; num outside 1 to 4 leaves all off and bullet_selected unchanged.
	 */
	private void bullet_click(View view, int num) {
		ImageView img1, img2, img3, img4;
		
		img1 = (ImageView) findViewById(R.id.bullet_img1);
		img2 = (ImageView) findViewById(R.id.bullet_img2);
		img3 = (ImageView) findViewById(R.id.bullet_img3);
		img4 = (ImageView) findViewById(R.id.bullet_img4);

		if (bullet_selected == 0) {
			// nothing else to do
		}
		
		// set all images to off
		img1.setImageResource(R.drawable.whitebutton);
		img2.setImageResource(R.drawable.whitebutton);
		img3.setImageResource(R.drawable.whitebutton);
		img4.setImageResource(R.drawable.whitebutton);
		
		// only set selected one to on
		if (num == 1) {
			img1.setImageResource(R.drawable.whitebutton_on);
			bullet_selected = num;
		} 
		if (num == 2) {
			img2.setImageResource(R.drawable.whitebutton_on);
			bullet_selected = num;
		}
		if (num == 3) {
			img3.setImageResource(R.drawable.whitebutton_on);
			bullet_selected = num;
		}
		if (num == 4) {
			img4.setImageResource(R.drawable.whitebutton_on);
			bullet_selected = num;
		}
		
	}
    
	private void setupButtons() {
		// Reset to 0 so that submitting before any tap is caught by the check in setupSubmit.
		bullet_selected = 0;
    	
		RelativeLayout bullet1 = (RelativeLayout) findViewById(R.id.bullet1);
    	bullet1.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
            	bullet_click(view, 1);
            }
    	});
    	
		RelativeLayout bullet2 = (RelativeLayout) findViewById(R.id.bullet2);
    	bullet2.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
            	bullet_click(view, 2);
            }
    	});
		
		RelativeLayout bullet3 = (RelativeLayout) findViewById(R.id.bullet3);
    	bullet3.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
            	bullet_click(view, 3);
            }
    	});
    	
		RelativeLayout bullet4 = (RelativeLayout) findViewById(R.id.bullet4);
    	bullet4.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
            	bullet_click(view, 4);
            }
    	});
    	
	}
	
	/**
	 * For example, tapping the fourth option sets bullet_selected to 4 and saves "3"; with
	 * bullet_selected 0 nothing is written.
	 */
	private void do_survey() {
		String SQID = "PS3-3";

		// stored answer is the bullet number minus one
		if (bullet_selected == 1) {
			SurveyHelper.save_str(this, SQID, "0");
		}
		if (bullet_selected == 2) {
			SurveyHelper.save_str(this, SQID, "1");
		}
		if (bullet_selected == 3) {
			SurveyHelper.save_str(this, SQID, "2");
		}
		if (bullet_selected == 4) {
			SurveyHelper.save_str(this, SQID, "3");
		}
	}	
	
	private void do_submit(View view) {
		do_survey();
		Intent myIntent = new Intent(view.getContext(), survey3question4.class);
		startActivity(myIntent);
	}
	
	private void setupSubmit() {
		final Button submit = (Button) findViewById(R.id.submit);
		// Returning true on ACTION_DOWN keeps this gesture's later events, including ACTION_UP,
		// coming to this listener.
		submit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {

				boolean touch = false;
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					submit.setBackgroundResource(R.drawable.button_popup_on);
					touch = true;
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					submit.setBackgroundResource(R.drawable.button_popup);
					// Only the presence of a choice is checked here; any of the four options goes
					// straight to do_submit.
					if (bullet_selected == 0) {
						String message = getString(R.string.question_please_select);

						Dialog diag = DialogHelper.openAlertDialog(message, survey3question3.this);
						// Closing the dialog leaves the user on this screen with no selection,
						// ready to tap an option.
						diag.setOnDismissListener(new  DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
							}
						});
					} else {
						do_submit(view);
					}
				}
				return touch;
			}
		});

	}
}
