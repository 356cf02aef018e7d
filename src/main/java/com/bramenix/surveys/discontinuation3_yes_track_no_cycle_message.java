/*
 * Closing message for the track branch: releasing the submit button opens surveysuccess, and
 * nothing is saved on this screen.
 */
package com.bramenix.surveys;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bramenix.R;
import com.bramenix.shared.AnalyticsActivity;

public class discontinuation3_yes_track_no_cycle_message extends AnalyticsActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discontinuation3_yes_track_no_cycle_message);
		setupSubmit();
	}
	
	private void setupSubmit() { 
		Button submit = (Button) findViewById(R.id.submit); 
		submit.setOnTouchListener(new View.OnTouchListener() {
							// Every action returns false, so the Button's own touch handling still
							// runs after the background swap.
							public boolean onTouch(View v, MotionEvent event) {
							
							if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
								submit.setBackgroundResource(R.drawable.button_popup_on); } //end if
						 	else if(event.getAction() == MotionEvent.ACTION_UP) {
						 		submit.setBackgroundResource(R.drawable.button_popup); 

						 	// The next screen starts on ACTION_UP only; ACTION_DOWN just shows the
						 	// pressed background.
						 	Intent myIntent = new Intent(v.getContext(), surveysuccess.class);
						 	startActivity(myIntent); 
								
						}//end if
						return false; 
						
					}//end onTouch 
		});//end setOnTouchListener		
		
    }//end method	

}//end class
