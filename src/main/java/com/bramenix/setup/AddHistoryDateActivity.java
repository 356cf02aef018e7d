/*
 * Lets the user add a past cycle start date, or edit one passed in as month, day and year extras,
 * and saves it to storage. onCreate fills the start fields from the extras, shows the edit title
 * and presets the date picker when all three are present, then wires the Cancel and Save buttons.
 * Save rejects future dates, removes the old date when editing, and checks the new date against
 * the stored dates. When the gap looks wrong it shows a warning and saves only after that dialog
 * is dismissed; otherwise it saves at once. Either path resets alarms, clears the enter-date
 * reminder and closes through finish_activity.
 */
package com.bramenix.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bramenix.DateHelper;
import com.bramenix.DialogHelper;
import com.bramenix.NotificationsHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.cycle.BrameNixActivity;
import com.bramenix.shared.AnalyticsActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AddHistoryDateActivity extends AnalyticsActivity {
	
	/**
	 * -1 means no date was passed in. The start fields are read by setDefaults to preset the
	 * picker and by the save handler to remove the edited date; month is 0-based, as DatePicker
	 * and Calendar expect.
	 */
	private int startMonth = -1;
	private int startDay = -1;
	private int startYear = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.setup_addhistorydate);
		// Must follow setContentView, because it looks up the title view, and must precede
		// setDefaults, which reads the start fields it sets.
		loadParameters();
		setDefaults();
		setupButtonClickHandlers();
	}
	
	
	private void setupButtonClickHandlers(){
		setupCanceButtonClick();
		setupSaveButtonClick();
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
	
	private void setupSaveButtonClick(){
		View saveButton = findViewById(R.id.addHistoryDate_save);
		if (saveButton != null){
			saveButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					handleSaveButtonClick();
				}
			});
		}
	}

	private void loadParameters(){
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			startMonth = extras.getInt("month", -1);
			startDay = extras.getInt("day", -1);
			startYear = extras.getInt("year", -1);
			
			// The title switches to edit mode only when all three extras are present; a partial
			// set leaves the add title.
			if (startMonth != -1 && startDay != -1 && startYear != -1){
				View title = findViewById(R.id.addHistoryDate_title);
				if (title != null) {
					((TextView)title).setText(R.string.addHistoryDate_editTitle);
				}
			}
		}
	}
	
	private void setDefaults(){
		View datePickerView = findViewById(R.id.addHistoryDate_datePicker);
    	if (datePickerView != null){
			DatePicker datePicker = (DatePicker)datePickerView;
			// Blocks focus on the picker's children, so its inner fields can't take focus and open
			// typed entry.
			datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			
			// The fields are only -1 or the passed values, so this presets the picker exactly when
			// a date to edit was given.
			if (startMonth >= 0 && startDay >= 0 && startYear >= 0){
				datePicker.updateDate(startYear, startMonth, startDay);
			}
		}
	}
	
	private void handleCancelButtonClick(){
		finish_activity();
	}

	private void handleSaveButtonClick(){
		boolean closeActivity = true;
		
		// Get the new value
		View datePickerView = findViewById(R.id.addHistoryDate_datePicker);
    	if (datePickerView != null){
			DatePicker datePicker = (DatePicker)datePickerView;
			int month = datePicker.getMonth();
			int day = datePicker.getDayOfMonth();
			int year = datePicker.getYear();
			
			// The Date constructor takes years since 1900 and a 0-based month, so year 2020, month
			// 2, day 5 becomes new Date(120, 2, 5), which is 5 March 2020 at midnight.
			Date date = new Date(datePicker.getYear()-1900, datePicker.getMonth(), datePicker.getDayOfMonth());
	        Calendar dateCal = DateHelper.dateToCalendar(date);
	        Calendar cal = Calendar.getInstance(); 
	        // The picked date is at midnight and is compared with the current moment, so today
	        // still passes and only a later day is refused.
	        if (dateCal.after(cal)){
	        	
	        	// Display future date message
				String futureDateMessage = getString(R.string.future_date_message);
				DialogHelper.openAlertDialog(futureDateMessage, this);
	        	
	        	// Returning here leaves the activity open and storage untouched, so the user can
	        	// pick another date.
	        	return;
	        }

			// Remove old value, if it existed
			if (startDay != -1 && startMonth != -1 && startYear != -1){
				Calendar oldCal = new GregorianCalendar(startYear, startMonth, startDay);
				StorageHelper.removeDate(oldCal.getTime(), this);
			}

			if (isDateIsOutside26To32Days(month, day, year)){
				String message = getString(R.string.addHistoryDate_shortCycleMessage);
				
				// Warn about the cycle length; the date is saved once the dialog is dismissed
				Dialog dialog = DialogHelper.openAlertDialog(message, this);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					 @Override
					 public void onDismiss(DialogInterface dialog) {
						 dialogOkClicked();
					 }
				});
				
				// Keeps the activity open while the warning shows; dialogOkClicked saves and
				// finishes once it is dismissed.
				closeActivity = false;
			} else {
				StorageHelper.addDate(month, day, year, this);
				NotificationsHelper.resetAlarms(getApplicationContext());
				StorageHelper.setSaveFlag(this, true);
			}
    	}
    	
    	// Runs for an immediate save, and also when the picker view is missing, in which case
    	// nothing is saved.
    	if (closeActivity){
    		cancelRemindEnterDateNotificationIfNeeded();
			finish_activity();
		}
	}
	
	/**
	 * Clears the stored reminder state and cancels the alarm only when that state is present, so
	 * repeated saves don't cancel twice.
	 */
	private void cancelRemindEnterDateNotificationIfNeeded() {
		if (StorageHelper.hasBgRemindEnterDateNotificationState(this)){
			StorageHelper.setBgRemindEnterDateNotificationState(false, this);
			NotificationsHelper.cancelAlarm(this);
		}
	}

	/**
	 * Reads the picker again instead of reusing values from the save handler, so it saves whatever
	 * the picker shows when the dialog is dismissed.
	 */
	private void dialogOkClicked(){

		View datePickerView = findViewById(R.id.addHistoryDate_datePicker);  
		if (datePickerView != null){  
			DatePicker datePicker = (DatePicker)datePickerView;  
			int month = datePicker.getMonth();  
			int day = datePicker.getDayOfMonth();  
			int year = datePicker.getYear();  
		
			StorageHelper.addDate(month, day, year, this);
			NotificationsHelper.resetAlarms(getApplicationContext());
			StorageHelper.setSaveFlag(this, true);
		}

		cancelRemindEnterDateNotificationIfNeeded();
		finish_activity();
	}
	
	/**
	 * Returns true when any stored date is fewer than 26 days from the new one, or when no stored
	 * date is 26 to 32 days away. It returns false when storage is empty. Example: with stored
	 * dates 30 and 60 days earlier, 30 sets the in-range flag, 60 does nothing, and the result is
	 * false. A stored date 10 days away returns true at once.
	 */
	private boolean isDateIsOutside26To32Days(int month, int day, int year){
		boolean within32Days = false;
		
		List<Date> dates = StorageHelper.loadDates(this);
		Calendar cal = new GregorianCalendar(year, month, day);
		
		if (dates != null && !dates.isEmpty()){
			
			for (Date date : dates){
				// The absolute gap in days, found from millisecond times, may be fractional when a
				// stored date carries a time of day or a daylight saving shift lies between the
				// two dates.
				double diff = (cal.getTime().getTime() - date.getTime()) / (1000.0 * 60 * 60 * 24);
				if (diff < 0){
					diff = diff * (-1);
				}
				
				// Round up to whole days
				long days = (long)Math.ceil(diff);

				if (days < 26){
					return true;
				}
				
				if (days <= 32){
					within32Days = true;
				}
			}
		} else {
			// No stored dates yet
			return false;
		}
		
		return !within32Days;
	}
	
	/**
	 * With the survey_flag extra it opens the main cycle screen without calling finish; otherwise
	 * it just closes this screen.
	 */
	void finish_activity(){
		if (getIntent().getBooleanExtra("survey_flag", false)){
			Intent myIntent = new Intent(this, BrameNixActivity.class);
			startActivity(myIntent);
		} else {
			finish();
		}
	}
}
