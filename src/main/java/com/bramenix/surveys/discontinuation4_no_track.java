/*
 * Shows one single-choice question with four bullet rows, records the chosen row and, on submit,
 * saves the answer and opens discontinuation5_no_track. Each row's click listener calls
 * bullet_click, which repaints the four indicator images and writes bullet_selected. That field is
 * the only state shared by the row handlers, do_survey and the submit listener. Releasing submit
 * with nothing chosen opens an alert; otherwise do_submit saves the answer and then starts the
 * next screen.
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

public class discontinuation4_no_track extends AnalyticsActivity {

	int num_bullets = 4;
	/**
	 * Current choice: 0 means nothing has been picked yet, and 1 to 4 is the picked row in layout
	 * order. setupButtons resets it to 0, and after that only bullet_click changes it.
	 */
	int bullet_selected;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discontinuation4_no_track);
        
        setupButtons();
        setupSubmit();
    }
    
	/**
	 * Looks up the four indicator images on every click, turns all of them off and then lights
	 * only image i, so one row looks selected. An i outside 1 to 4 leaves every image off and
	 * bullet_selected unchanged.
	 */
	private void bullet_click (View v, final int i) {
		
		ImageView img1 = (ImageView) findViewById(R.id.bullet_img1);
		ImageView img2 = (ImageView) findViewById(R.id.bullet_img2);
		ImageView img3 = (ImageView) findViewById(R.id.bullet_img3);
		ImageView img4 = (ImageView) findViewById(R.id.bullet_img4);
 
		if (bullet_selected == 0) {
		}
		
		// reset all bullets, then mark the clicked one
		img1.setImageResource(R.drawable.whitebutton);
		img2.setImageResource(R.drawable.whitebutton);
		img3.setImageResource(R.drawable.whitebutton);
		img4.setImageResource(R.drawable.whitebutton);
		
		if (i == 1) {img1.setImageResource(R.drawable.whitebutton_on);bullet_selected = i;}
		if (i == 2) {img2.setImageResource(R.drawable.whitebutton_on);bullet_selected = i;}
		if (i == 3) {img3.setImageResource(R.drawable.whitebutton_on);bullet_selected = i;}
		if (i == 4) {img4.setImageResource(R.drawable.whitebutton_on);bullet_selected = i;}
	}
	
	private void setupButtons() {
		
		// Starting at 0 makes the submit listener show the alert until a row has been tapped.
		bullet_selected = 0;

		RelativeLayout bullet;

		// Each row passes its own fixed number to bullet_click. The bullet variable is only reused
		// to attach listeners, so no row reference is kept.
		bullet = (RelativeLayout) findViewById(R.id.bullet1); 
		bullet.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	bullet_click (v,1);
        }
        });
        
        bullet = (RelativeLayout) findViewById(R.id.bullet2); 
		bullet.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	bullet_click (v,2);
        }
        });
		
		bullet = (RelativeLayout) findViewById(R.id.bullet3); 
		bullet.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	bullet_click (v,3);
        }
        });
		
		bullet = (RelativeLayout) findViewById(R.id.bullet4); 
		bullet.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	bullet_click (v,4);
        }
        });
        

	}

	/**
	 * Maps the one-based row to a zero-based answer string; for example, tapping the third row
	 * sets bullet_selected to 3 and saves "2" under SQID. With 0, nothing is saved.
	 */
	private void do_survey() {
    	String SQID = "DS41-4N_Track";
		if (bullet_selected == 1) {
			SurveyHelper.save_str(this,SQID, "0");
		}
		if (bullet_selected == 2) {
			SurveyHelper.save_str(this,SQID, "1");
		}
		if (bullet_selected == 3) {
			SurveyHelper.save_str(this,SQID, "2");
		}
		if (bullet_selected == 4) {
			SurveyHelper.save_str(this,SQID, "3");
		}
    }
    
	/**
	 * Saves first, so the answer is stored before the next activity is launched.
	 */
	private void do_submit (View v) {
    	do_survey();
    	Intent myIntent = new Intent(v.getContext(), discontinuation5_no_track.class);
        startActivity(myIntent);
    }
    
	private void setupSubmit() {
		
		Button submit = (Button) findViewById(R.id.submit);  
		submit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on press claims the gesture, so the later ACTION_UP reaches this
                // listener and restores the normal background.
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) { 
                	submit.setBackgroundResource(R.drawable.button_popup_on);
                	return true;
                }
                else if (event.getAction() == android.view.MotionEvent.ACTION_UP) { //launch intent to new activity on click
                	submit.setBackgroundResource(R.drawable.button_popup);
                	
                	// With no choice, the user gets the please-select alert and stays on this
                	// screen.
                	if (bullet_selected == 0) {
                		
                		String message = getString(R.string.question_please_select);
                		Dialog dialog = DialogHelper.openAlertDialog (message, discontinuation4_no_track.this);

                		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                			@Override
                			public void onDismiss(DialogInterface dialog) {
                			}
                		});
                		
                	} else {
                		do_submit(v);
                	}
                	
                	return false;
                }
                return false;
            }
        });
		
	}
	

}
