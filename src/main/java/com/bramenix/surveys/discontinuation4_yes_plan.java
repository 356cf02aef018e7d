/*
 * Shows one single-choice question with four bullet rows, records which row is chosen and, on
 * submit, saves the answer and opens discontinuation5_yes_plan. Tapping a row calls bullet_click,
 * which redraws all four indicator images and stores the row number in bullet_selected. The row
 * listeners, do_survey and the submit listener all read or write that field. Releasing submit
 * before any row is chosen opens an alert; otherwise do_submit saves through do_survey and then
 * starts the next activity.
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

public class discontinuation4_yes_plan extends AnalyticsActivity {

	int num_bullets = 4;
	/**
	 * Holds 0 until a row is tapped, then the row number 1 to 4. It is set to 0 in setupButtons
	 * and changed afterwards only by bullet_click.
	 */
	int bullet_selected;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discontinuation4_yes_plan);
        
        setupButtons();
        setupSubmit();
        
    }
    
	/**
	 * Fetches the four indicator images each time, switches all of them off and then switches
	 * image i on, so only the tapped row shows as selected. Values of i other than 1 to 4 clear
	 * the images without touching bullet_selected.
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
		
		// The 0 start value keeps submit blocked behind the alert until the first tap.
		bullet_selected = 0;

		RelativeLayout bullet;

		// Each listener hard-codes its row number. The shared bullet variable is only used to
		// attach listeners and is then overwritten.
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
	 * Translates the row into a zero-based string stored under SQID; for example, row 1 saves "0"
	 * and row 4 saves "3". A value of 0 writes nothing.
	 */
	private void do_survey() {
    	String SQID = "DS41-4Y_Plan";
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
	 * The answer is written before the next activity starts.
	 */
	private void do_submit (View v) {
    	do_survey();
    	Intent myIntent = new Intent(v.getContext(), discontinuation5_yes_plan.class);
        startActivity(myIntent);
    }
    
	private void setupSubmit() {
		
		Button submit = (Button) findViewById(R.id.submit);  
		submit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the press with true keeps the following ACTION_UP coming to this
                // listener, which swaps the background back.
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) { 
                	submit.setBackgroundResource(R.drawable.button_popup_on);
                	return true;
                }
                else if (event.getAction() == android.view.MotionEvent.ACTION_UP) { //launch intent to new activity on click
                	submit.setBackgroundResource(R.drawable.button_popup);
                	
                	// An unanswered question opens the please-select alert and does not move on.
                	if (bullet_selected == 0) {
                		
                		String message = getString(R.string.question_please_select);
                		Dialog dialog = DialogHelper.openAlertDialog (message, discontinuation4_yes_plan.this);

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
