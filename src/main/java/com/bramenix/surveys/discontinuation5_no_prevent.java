/*
 * Shows one single-choice question with four bullet rows, keeps the chosen row, and on submit
 * saves the answer and opens discontinuation6_no_prevent. Row clicks go through bullet_click,
 * which resets and relights the indicator images and updates bullet_selected. That field is the
 * state that the click handlers, do_survey and the submit listener share. On release, submit shows
 * an alert when no row is chosen; otherwise do_submit stores the answer and starts the next
 * screen.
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

public class discontinuation5_no_prevent extends AnalyticsActivity {

	int num_bullets = 4;
	/**
	 * 0 means unanswered; 1 to 4 is the tapped row, top to bottom. setupButtons sets it to 0 and
	 * only bullet_click updates it later.
	 */
	int bullet_selected;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discontinuation5_no_prevent);
        
        setupButtons();
        setupSubmit();
    }
    
	/**
	 * Finds the four indicator images on each call, shows all of them as off and then marks image
	 * i as on, leaving one visible selection. If i is not 1 to 4, every image ends up off and
	 * bullet_selected keeps its old value.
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
		
		// Because this starts at 0, submitting before any tap triggers the alert.
		bullet_selected = 0;

		RelativeLayout bullet;

		// Each row supplies a constant row number to bullet_click. The local bullet variable is
		// reassigned for each row and not kept.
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
	 * Converts the one-based row into a zero-based answer under SQID; for example, the second row
	 * saves "1". Nothing is stored when bullet_selected is 0.
	 */
	private void do_survey() {
    	String SQID = "DS41-5N_Prevent";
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
	 * Storing the answer comes first, and then the next activity is launched.
	 */
	private void do_submit (View v) {
    	do_survey();
    	Intent myIntent = new Intent(v.getContext(), discontinuation6_no_prevent.class);
        startActivity(myIntent);
    }
    
	private void setupSubmit() {
		
		Button submit = (Button) findViewById(R.id.submit);  
		submit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for the press ensures the matching ACTION_UP is delivered here to
                // reset the background and act.
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) { 
                	submit.setBackgroundResource(R.drawable.button_popup_on);
                	return true;
                }
                else if (event.getAction() == android.view.MotionEvent.ACTION_UP) { //launch intent to new activity on click
                	submit.setBackgroundResource(R.drawable.button_popup);
                	
                	// Without a choice, the please-select alert opens and the screen stays put.
                	if (bullet_selected == 0) {
                		
                		String message = getString(R.string.question_please_select);
                		Dialog dialog = DialogHelper.openAlertDialog (message, discontinuation5_no_prevent.this);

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
