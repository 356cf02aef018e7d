/*
 * A date-picker screen that records a cycle start date in storage, resets notification alarms and
 * closes, or closes without saving on Cancel.
 */
package com.bramenix.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.bramenix.CancelSaveTitlebarActivity;
import com.bramenix.NotificationsHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;

public class EnterStartDateActivity extends CancelSaveTitlebarActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_enterstartdate);
		setupTitleBar();
		setupCancelSaveButtonClickHandlers();
	}
	
	@Override
	public void handleCancelButtonClick(){
		finish();
	}
	
	@Override
	public void handleSaveButtonClick(){
		View datePickerView = findViewById(R.id.enterStartDate_datePicker);
    	if (datePickerView != null){
			DatePicker datePicker = (DatePicker)datePickerView;
			int month = datePicker.getMonth();
			int day = datePicker.getDayOfMonth();
			int year = datePicker.getYear();
			
			StorageHelper.addDate(month, day, year, this);
			NotificationsHelper.resetAlarms(getApplicationContext());
		}
		
		finish();
	}
}
