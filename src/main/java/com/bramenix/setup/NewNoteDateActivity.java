/*
 * A date-picker step that comes before the note editor. Its New Note button refuses future dates
 * with an alert and otherwise opens the editor with the picked day as extras, under request code
 * 2. When the editor returns RESULT_OK, this screen closes too, so the user lands back where they
 * started.
 */
package com.bramenix.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.bramenix.DateHelper;
import com.bramenix.DialogHelper;
import com.bramenix.R;
import com.bramenix.shared.AnalyticsActivity;

import java.util.Calendar;
import java.util.Date;

public class NewNoteDateActivity extends AnalyticsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.setup_newnotedate);
		setDefaults();
		setupButtonClickHandlers();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2, the one the New Note button uses, is handled. Any other result
        // leaves the screen open.
        super.onActivityResult(requestCode, resultCode, data); 
        
        switch(requestCode) {
          
          // Returning from the new note screen
          case 2:
            if (resultCode == RESULT_OK){
      		  finish();
            }
            break;
        }
    }
	
	private void setDefaults(){
		View datePickerView = findViewById(R.id.newNoteDate_datePicker);
    	if (datePickerView != null){
			DatePicker datePicker = (DatePicker)datePickerView;
			// Keeps the picker's inner fields from taking focus, so dates are chosen through the
			// picker controls.
			datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		}
	}
	
	private void setupButtonClickHandlers(){
		setupCanceButtonClick();
		setupNewNoteButtonClick();
	}
	
	private void setupCanceButtonClick(){
		View cancelButton = findViewById(R.id.cancelSave_cancel);
		if (cancelButton != null){
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					handleCancelButtonClick();
				}
			});
		}
	}

	private void setupNewNoteButtonClick(){
		View newNoteButton = findViewById(R.id.newNoteDate_newNote);
		if (newNoteButton != null){
			newNoteButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					handleNewNoteButtonClick();
				}
			});
		}
	}

	private void handleCancelButtonClick(){
		finish();
	}
	
	private void handleNewNoteButtonClick(){
		Intent myIntent = new Intent(getBaseContext(), NewNoteActivity.class); 
		View datePickerView = findViewById(R.id.newNoteDate_datePicker);  
		if (datePickerView != null){  
			DatePicker datePicker = (DatePicker)datePickerView;  

	        // The year is converted to years since 1900 for the Date constructor. Example: the
	        // picker showing 2022, month 4, day 1 gives 1 May 2022 at midnight.
	        Date date = new Date(datePicker.getYear()-1900, datePicker.getMonth(), datePicker.getDayOfMonth());
	        Calendar dateCal = DateHelper.dateToCalendar(date);
	        Calendar cal = Calendar.getInstance(); 
	        // Today passes because the picked midnight is not after the current moment; a later
	        // day stops here without opening the editor.
	        if (dateCal.after(cal)){
	        	
	        	// Display future date message
				String futureDateMessage = getString(R.string.future_date_message);
				DialogHelper.openAlertDialog(futureDateMessage, this);
	        	
	        	return;
	        }
			
			myIntent.putExtra("month", datePicker.getMonth());  
			myIntent.putExtra("day", datePicker.getDayOfMonth()); 
			myIntent.putExtra("year", datePicker.getYear());  
		}  
		// When the picker view is missing, the intent carries no date extras.
		startActivityForResult(myIntent, 2);
	}

}
