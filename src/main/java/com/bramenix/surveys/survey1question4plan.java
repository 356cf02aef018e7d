/*
 * Presents a two-option single-choice question with an explanation field that only the first
 * option requires. Choosing option 1 marks its image and focuses the field with the keyboard,
 * while option 2 marks its image and drops focus. The submit button's touch listener rejects a
 * submit with no option chosen, or with option 1 and a blank field, by showing an alert dialog.
 * Otherwise do_survey stores the answer through SurveyHelper under two keys and the surveysuccess
 * activity starts. Focusing the field scrolls to the submit button, and the field becomes
 * focusable one second after onCreate.
 */
package com.bramenix.surveys;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bramenix.DialogHelper;
import com.bramenix.R;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsActivity;

public class survey1question4plan extends AnalyticsActivity {

	int num_bullets = 2;
	/**
	 * 0 until an option is clicked, then 1 or 2; each later click replaces it.
	 */
	int bullet_selected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.survey1question4plan);
		
		setupButtons();
		setupSubmit();
		edittext_focus();		
		enable_edittext();
	}

	/**
	 * Radio-style selection: both images are reset first and then only option i is lit, so at most
	 * one shows as on.
	 */
	private void bullet_click(View v, int i) {
		ImageView img1 = (ImageView) findViewById(R.id.bullet_img1);
		ImageView img2 = (ImageView) findViewById(R.id.bullet_img2);
		
		if (bullet_selected == 0)
		{}
		
		//turn off all bullets
		img1.setImageResource(R.drawable.whitebutton);
		img2.setImageResource(R.drawable.whitebutton);
		
		//turn on specified bullet
		if (i == 1)
		{
			img1.setImageResource(R.drawable.whitebutton_on);
			// Option 1 needs an explanation, so focus moves to the field and the keyboard is
			// shown.
			set_edittext_focus();
			bullet_selected = i;
		}

		if (i == 2)
		{
			img2.setImageResource(R.drawable.whitebutton_on);
			// Option 2 needs none, so focus leaves the field, which hides the keyboard through the
			// focus listener.
			clear_edittext_focus();
			bullet_selected = i;
		}

	}
	
	private void setupButtons() {
		bullet_selected = 0;
		
		RelativeLayout bullet1 = (RelativeLayout) findViewById(R.id.bullet1);
		bullet1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				bullet_click(v, 1);
			}
		});
		
		RelativeLayout bullet2 = (RelativeLayout) findViewById(R.id.bullet2);
		bullet2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				bullet_click(v, 2);
			}
		});

	}

	/**
	 * Writes the answer under SQID and the explanation under SQTEXT; for example, option 1 with
	 * text "abc" stores "1" and "abc", and option 2 stores "0" and "none". With no option
	 * selected, only SQTEXT is written.
	 */
	private void do_survey() {
		String SQID = "PS1-4_Plan";
		String SQTEXT = "PS1-4TEXT_Plan";
		
		if (bullet_selected == 1)
		{
				SurveyHelper.save_str(this, SQID, "1");
				
				EditText edit_Text = (EditText) findViewById (R.id.please_explain);
				if (edit_Text != null)
				{
					// The text is stored as typed, without trimming.
					SurveyHelper.save_str(this, SQTEXT, edit_Text.getText().toString());
				}
				else
				{
					SurveyHelper.save_str(this, SQTEXT, "none");						
				}
		}
		else
		{
			SurveyHelper.save_str(this, SQTEXT, "none");								
		}
		
		if (bullet_selected == 2)
			SurveyHelper.save_str(this, SQID, "0");

	}
	
	private void do_submit(View v) {
		do_survey();
		Intent myIntent = new Intent(v.getContext(), com.bramenix.surveys.surveysuccess.class);
		startActivity(myIntent);									
	}
	
	/**
	 * True only for option 1 with a field whose trimmed text is empty; option 2 never needs text.
	 */
	private boolean additional_info_required () {
		EditText edit_Text = (EditText) findViewById (R.id.please_explain);

		if (edit_Text != null && bullet_selected == 1)
		{
			if (edit_Text.getText().toString().trim().length() == 0)
				return true;
			else return false;
		}
		else
			return false;
	}
	
	private void setupSubmit() {
		final Button submit = (Button) findViewById(R.id.submit);
		submit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN keeps the gesture coming to this listener so that
				// ACTION_UP is received.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clear_edittext_focus();
					submit.setBackgroundResource(R.drawable.button_popup_on);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					submit.setBackgroundResource(R.drawable.button_popup);
					// The checks run in order: first that an option is chosen, then the
					// explanation, and only after both pass is anything saved.
					if (bullet_selected == 0)
					{
						String message = getString(R.string.question_please_select);
				    	Dialog dialog = DialogHelper.openAlertDialog(message, survey1question4plan.this);
				    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dia) {
								}
				    	});				    	
					}
					else if (additional_info_required ())
					{
						String message = getString(R.string.PS_please_explain);
				    	Dialog dialog = DialogHelper.openAlertDialog(message, survey1question4plan.this);
				    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dia) {
									set_edittext_focus();
								}
				    	});				    	
					}
					else
					{
						// Saving happens inside do_submit before the next activity starts.
						do_submit(v);
					}
					return false;
				}
				else {
					// Nothing
					return false;
				}
				
			}
		});
	}
	
	// makes the edittext focusable only after a short delay
	private void enable_edittext ()
	{
		// Posted to a Handler on the UI thread; one second after onCreate the field becomes
		// focusable by key and by touch.
		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() { 
		public void run() { 
			     final EditText v = (EditText) findViewById (R.id.please_explain);
			     v.setFocusable(true);
			     v.setFocusableInTouchMode(true);
			     } }, 1000);		
	}

	private void edittext_focus() {
		final EditText edit_Text = (EditText) findViewById (R.id.please_explain);
				
		edit_Text.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
		    @Override
		    public void onFocusChange(View v, boolean hasFocus)
		    {
		        if(hasFocus)
		        {
		        	scroll_to_bottom();
		        }
		        else
		        {
		            hideKeyboard (v);
		        }
		    }
		});
	}
	
	/**
	 * Scrolls 500 ms later to the bottom edge of the submit button as measured then.
	 */
	private final void scroll_to_bottom() {
		final ScrollView scrollview = ((ScrollView) findViewById(R.id.ScrollView1));
		final Button submit = (Button) findViewById (R.id.submit);

		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() { 
		public void run() { 
			scrollview.smoothScrollTo(0, submit.getBottom());
			     } }, 500);		
	}
	
	public void clear_edittext_focus()
	{
		EditText edit_Text = (EditText) findViewById (R.id.please_explain);
		if (edit_Text.hasFocus())
        {
			edit_Text.clearFocus();
        }
	}

	public void set_edittext_focus()
	{
		final EditText edit_Text = (EditText) findViewById (R.id.please_explain);
		if (!edit_Text.hasFocus())
        {
			edit_Text.requestFocus();
        }

		// The keyboard request is posted 25 ms after the focus request instead of being made in
		// the same call.
		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() { 
		public void run() { 
			InputMethodManager imgr = (InputMethodManager) getSystemService (INPUT_METHOD_SERVICE);
			imgr.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);
				     } }, 25);				
	}
	
	/**
	 * Hides the keyboard for the window that holds the given view.
	 */
	public void hideKeyboard(View view) {
	    InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	
}
