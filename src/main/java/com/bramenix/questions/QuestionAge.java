/*
 * Collects the user's age in the question flow, with a "no answer" toggle as the alternative to
 * typing a number. A boolean flag tracks the toggle. Tapping the toggle flips it and clears the
 * field, while focusing the field turns it back off, and both paths re-attach the click and focus
 * listeners. On continue, an empty field is rejected unless the toggle is on. Otherwise the age,
 * or 99 for no answer, is saved under survey key A-2 and reported, and the flow moves to the main
 * cycle screen or to the first-period question, depending on whether initial startup has been
 * done.
 */
package com.bramenix.questions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bramenix.DialogHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.WhiteTitlebarActivity;
import com.bramenix.components.RelativeLayoutButton;
import com.bramenix.cycle.BrameNixActivity;
import com.bramenix.SurveyHelper;

/**
 * Activity asking the user for their age
 * 
 */
public class QuestionAge extends WhiteTitlebarActivity {
	/**
	 * True while the no-answer button is shown as selected; processSubmission reads it to accept
	 * an empty age field.
	 */
	private boolean noAnswerSelected = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_age);
		
		setupTitleBar();
		
		setupAgeNoAnswerButton();
		
		setupAgeNoAnswerButtonClick();
		setupAgeFieldFocus();
		
		
		setupContinueButtonClick();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void setupAgeFieldFocus()
	{
		EditText age_field = (EditText) findViewById(R.id.age_field);
		age_field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
					// Focusing the field means the user is about to type an age, so the no-answer
					// choice is dropped and its image switched back off.
					resetButton();
				}
			}
		});
	}
	
	private void resetButton()
	{
		RelativeLayoutButton noAnswerButton = new RelativeLayoutButton(QuestionAge.this, R.id.age_no_answer_button);
		noAnswerButton.setImageResource(R.id.horizontal_circle_button_image, R.drawable.circlebutton);
		noAnswerSelected = false;
		
		setupAgeNoAnswerButtonClick();
		setupAgeFieldFocus();
	}
	
	private void activateButton()
	{
		EditText age_field = (EditText) findViewById(R.id.age_field);
		RelativeLayoutButton noAnswerButton = new RelativeLayoutButton(this, R.id.age_no_answer_button);
		
		// Selecting the toggle wipes any typed age so the two answers never coexist; deselecting
		// it leaves the now-empty field as it is.
		if (!noAnswerSelected)
		{		
			noAnswerSelected = true;
			age_field.setText("");
			noAnswerButton.setImageResource(R.id.horizontal_circle_button_image, R.drawable.circlebutton_on);
		}
		else
		{
			noAnswerSelected = false;
			noAnswerButton.setImageResource(R.id.horizontal_circle_button_image, R.drawable.circlebutton);
		}
		// Dropping focus lets a later tap on the field fire onFocusChange again, which is what
		// resets the toggle.
		if (age_field.hasFocus()) {
			age_field.clearFocus();
		}
		setupAgeNoAnswerButtonClick();
	}
	

	
	private void setupAgeNoAnswerButton()
	{
		RelativeLayoutButton button = new RelativeLayoutButton(this, R.id.age_no_answer_button);
		button.setText(R.id.horizontal_circle_button_text, getString(R.string.question_age_no_answer));
	}
	
	private void setupAgeNoAnswerButtonClick() {
		RelativeLayoutButton button = new RelativeLayoutButton(this, R.id.age_no_answer_button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activateButton();
			}
		});
	}
	
	private void processSubmission(View view)
	{
		boolean founderror = false;
		String errorstr = "";
		   
		EditText age_field = (EditText) findViewById(R.id.age_field);
		String age_field_str = age_field.getText().toString();
		
		// Only an empty field combined with an unselected toggle is an error: "" with
		// noAnswerSelected false shows question_age_invalid, while "" with it true is accepted.
		if (TextUtils.isEmpty(age_field_str) && !noAnswerSelected) 
		{
			founderror = true;
			errorstr = getString(R.string.question_age_invalid);
		}

		if (founderror)
		{
			// Open error dialog
			Dialog dialog = DialogHelper.openAlertDialog(errorstr, this);
			// Dismissing the error dialog leaves the user on this screen to correct the answer.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			    public void onDismiss(DialogInterface dialog) 
			    {
			    	
			    }
			});
		}
		else
		{
			// A typed value takes precedence, and the no-answer case is stored and reported as
			// "99". So "34" saves "34", and an empty field with the toggle on saves "99".
			if (!TextUtils.isEmpty(age_field_str))
			{
				SurveyHelper.save_str(this, "A-2", age_field_str);
				SurveyHelper.report_age(this, age_field_str);
			}
			else
			{
				SurveyHelper.save_str(this, "A-2", "99");
				SurveyHelper.report_age(this, "99");
			}

				// Neither branch finishes this activity, so it stays on the back stack beneath the
				// next screen.
				if (StorageHelper.hasPerformedInitialStartup(this))
				{
					Intent myIntent = new Intent(view.getContext(), BrameNixActivity.class);
					startActivityForResult(myIntent, 0);
				}
				else
				{
					Intent myIntent = new Intent(view.getContext(), QuestionInitialPeriodActivity.class);
					startActivityForResult(myIntent, 0);							
				}
		}
	}
	
	
	private void setupContinueButtonClick() {
		RelativeLayoutButton button = new RelativeLayoutButton(this, R.id.continueButton);
		if (button != null) {
			button.setText(R.id.circle_button_text, getString(R.string.tap_continue));
			
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handleContinueButtonClick(v);
				}
			});
		}
	}
	
	private void handleContinueButtonClick(View view)
	{
		processSubmission(view);
	}
	
}
