/*
 * A note editor for one day, chosen by month, day and year extras. It builds the date before
 * loading the layout, shows it as a header and fills the text field with any note already stored
 * for it. Either of two Save buttons stores non-empty text under that date. Both Save and Cancel
 * end with RESULT_OK so the calling screen can react.
 */
package com.bramenix.setup;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.bramenix.DateHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.shared.AnalyticsActivity;

import java.util.Date;

public class NewNoteActivity extends AnalyticsActivity {

	/**
	 * Stays null when the activity starts without extras, so the header is not set.
	 */
	private Date date = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// Must run before the note lookup at the end of onCreate, which reads date.
		setupParameters();
		setContentView(R.layout.setup_newnote);
		setupHeaderView();
		setupButtonClickHandlers();
		
		// Runs after setContentView, because populateNoteView looks up the text field.
		if (StorageHelper.hasNote(date, this)){
			populateNoteView();	
		}
	}

	private void setupHeaderView() {
		View headerText = findViewById(R.id.newNote_date);
		if (headerText != null && date != null){
			((TextView)headerText).setText(DateHelper.dateToString(date, "EEEE, MMMM d, yyyy"));
		}
	}

	private void setupParameters() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			int month = extras.getInt("month", -1);
			int day = extras.getInt("day", -1);
			int year = extras.getInt("year", -1);
			
			// The year is converted to years since 1900 and the month stays 0-based. Example: year
			// 2021, month 0, day 15 becomes 15 January 2021 at midnight.
			date = new Date(year - 1900, month, day);
		}
	}
	
	private void populateNoteView(){
		View noteView = findViewById(R.id.newNote_note);
    	if (noteView != null){
			EditText noteField = (EditText)noteView;
			
			String note = StorageHelper.getNote(date, this);
			// An empty stored note leaves the field as the layout defines it.
			if (note != null && !"".equals(note)){
				noteField.setText(note);
			}
		}
	}
	
	private String getNotesText(){
		String note = null;
		View noteView = findViewById(R.id.newNote_note);
    	if (noteView != null){
			EditText notesView = (EditText) noteView;
			note = notesView.getText().toString();
		}
    	return note;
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

	/**
	 * The button in the content box and the one in the title bar share one handler, so they behave
	 * the same.
	 */
	private void setupSaveButtonClick(){
		
		// Save by pressing Save button on the box
		View saveButton = findViewById(R.id.newNoteDate_save);
		if (saveButton != null){
			saveButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					handleSaveButtonClick();
				}
			});
		}
		
		// Save by pressing Save button on the title
		View titleSaveButton = findViewById(R.id.cancelSave_save);
		if (titleSaveButton != null){
			titleSaveButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					handleSaveButtonClick();
				}
			});
		}
	}

	private void handleCancelButtonClick(){
		// Cancel reports RESULT_OK as well, so the caller's check on the result code treats both
		// outcomes alike.
		setResult(RESULT_OK);
		finish();
	}
	
	private void handleSaveButtonClick(){
		String notes = getNotesText(); 
		// Empty text does not call addNote, so clearing the field and saving leaves any stored
		// note in place.
		if (notes != null && !"".equals(notes)){
			StorageHelper.addNote(date, notes, this);
		}
		
		setResult(RESULT_OK);
		finish();
	}
}
