/*
 * Two-row question that saves its answer and navigates as soon as a row is tapped, with no submit
 * step. Row 1 stores "1" under DS41-3Y_Prevent and opens AddHistoryDateActivity. Row 2 stores "2"
 * and opens discontinuation3_yes_prevent_no_cycle_message.
 */
package com.bramenix.surveys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bramenix.R;
import com.bramenix.setup.AddHistoryDateActivity;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsActivity;

public class discontinuation3_yes_prevent extends AnalyticsActivity {
	int bullet_selected;
	int num_bullets = 2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discontinuation3_yes_prevent);
		setupButtons();
	}
	
	/**
	 * Each branch writes the answer before calling startActivity, so the value is in place before
	 * the next screen starts.
	 */
	private void bullet_click(View v, int i) { 
		String SQID = "DS41-3Y_Prevent";		
        if ( i == 1  ) { 
        	SurveyHelper.save_str(this, SQID, "1");
        	Intent myIntent = new Intent(getBaseContext(), AddHistoryDateActivity.class);
    		// Only the row 1 launch carries the survey_flag extra, set to true; the row 2 screen
    		// is started without extras.
    		myIntent.putExtra("survey_flag", true);
    		startActivity(myIntent);    	
    	} //end if 
        
        if ( i == 2  ) { 
        	SurveyHelper.save_str(this, SQID, "2");
        	Intent myIntent = new Intent(getBaseContext(), discontinuation3_yes_prevent_no_cycle_message.class);
    		startActivity(myIntent);    	
    	} //end if 
        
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
	
}//end class
