/*
 * One question screen with two rows, where tapping a row makes it the single choice. The submit
 * button either warns that nothing is chosen, or saves the choice and opens
 * discontinuation4_yes_plan. bullet_selected is the state that the row handlers, the save step and
 * the submit check share. setupButtons sets it to 0, so setupButtons must run before any tap or
 * submit.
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

public class discontinuation3_yes_plan extends AnalyticsActivity {
	/**
	 * The row chosen last: 0 means none yet, otherwise 1 or 2. do_survey and the submit check both
	 * read it.
	 */
	int bullet_selected;
	int num_bullets = 2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discontinuation3_yes_plan);
		setupButtons();
		setupSubmit();
	}
	
	private void bullet_click(View v, int i) { 
		
		ImageView img1 = (ImageView)findViewById(R.id.bullet_img1); 
        ImageView img2 = (ImageView)findViewById(R.id.bullet_img2);
             
        if (bullet_selected == 0) {}
   		
        // Both images are reset first, so at most one row shows as on; for example, tapping row 2
        // after row 1 turns row 1 white and row 2 on.
        img1.setImageResource(R.drawable.whitebutton); 
        img2.setImageResource(R.drawable.whitebutton); 
   		
        if (i == 1 ) {  
        	img1.setImageResource(R.drawable.whitebutton_on); 
        	bullet_selected = i;
    	}
    	if (i == 2 ) {  
    		img2.setImageResource(R.drawable.whitebutton_on); 
    		bullet_selected = i;
    	}
        
     }//end method
     
	private void setupButtons() {
		
		bullet_selected = 0;
		
		RelativeLayout bullet1 = (RelativeLayout)findViewById(R.id.bullet1);
		bullet1.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 1);
			}//end onClick
		});
		
		RelativeLayout bullet2 = (RelativeLayout)findViewById(R.id.bullet2);
		bullet2.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 2);
			}//end onClick
		});
		
	}//end method
	
	private void do_survey () {
		String SQID = "DS41-3Y_Plan";	
		
		// Row 1 is stored as "1" and row 2 as "0"; with 0 selected, nothing is written.
		if ( bullet_selected == 1 ) { SurveyHelper.save_str(this, SQID, "1"); }
		if ( bullet_selected == 2 ) { SurveyHelper.save_str(this, SQID, "0"); }
		
	}//end method

     private void next_page(View v) {
    	 
    	 do_survey();
    	 // do_survey runs before the next screen starts, so the stored value is the choice made at
    	 // the time of submit.
    	 Intent myIntent = new Intent(v.getContext(), discontinuation4_yes_plan.class);          
 		 startActivity(myIntent);  
		 
     }

     private void setupSubmit() { 
 		Button submit = (Button) findViewById(R.id.submit); 
 		submit.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							// ACTION_DOWN returns true, which consumes it so the Button's own
							// touch handling skips it; ACTION_UP and any other action return
							// false.
							boolean return_back = true; 
							
							if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
								submit.setBackgroundResource(R.drawable.button_popup_on); } //end if
						 	else if(event.getAction() == MotionEvent.ACTION_UP) {
						 		submit.setBackgroundResource(R.drawable.button_popup); 
	
						 	// With no row chosen, the alert is shown and the page stays; the
						 	// dismiss listener does nothing.
						 	if ( bullet_selected == 0 ) {
						 		String message = getString(R.string.question_please_select);	
	        				    Dialog dialog = DialogHelper.openAlertDialog(message, discontinuation3_yes_plan.this);
	 						    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	 						    
									public void onDismiss(DialogInterface dialog) { }
	 						    });
	 						 
						 	}//end if
					 	else { next_page(v); }
						return_back = false; 
						}//end if
						else { return_back = false; }
						return return_back; 
						
					}//end onTouch 
 		});//end setOnTouchListener		
 		
     }//end method	

}//end class
