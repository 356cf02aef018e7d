/*
 * Message screen reached from the second answer of discontinuation3_yes_prevent. Tapping its one
 * row opens SettingsActivity with survey_flag set to true, and nothing is saved here.
 */
package com.bramenix.surveys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bramenix.R;
import com.bramenix.setup.SettingsActivity;
import com.bramenix.shared.AnalyticsActivity;

public class discontinuation3_yes_prevent_no_cycle_message extends AnalyticsActivity {
	int bullet_selected;
	int num_bullets = 1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discontinuation3_yes_prevent_no_cycle_message);
		setupButtons();
	}
	
	/**
	 * Only i == 1 acts; setupButtons wires a single row, so no other value is passed in.
	 */
	private void bullet_click(View v, int i) { 

	    if (i == 1 ) {  
	        Intent myIntent = new Intent(getBaseContext(), SettingsActivity.class);
	        myIntent.putExtra("survey_flag", true);
	        startActivity(myIntent); 
		}
	}//end method
	
	private void setupButtons() {
		
		bullet_selected = 0;
		
		// bullet1 is the only tappable row looked up here, so the layout needs just that one id.
		RelativeLayout bullet1 = (RelativeLayout)findViewById(R.id.bullet1);
		bullet1.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 1);
			}//end onClick
		});
		
	}//end method
     
    
	
}//end class
