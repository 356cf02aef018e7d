/*
 * Shows one free-text box and, when the submit button is released, stores the box's text under a
 * fixed survey key and then opens the success screen. onCreate sets up three things: the submit
 * touch listener, a focus listener that scrolls on focus and hides the keyboard on blur, and a
 * delayed step that makes the box focusable after one second. Pressing submit first clears the
 * box's focus, and the focus listener then hides the keyboard. On release, save_data runs before
 * do_submit, so the answer is written before the next activity starts.
 */
package com.bramenix.surveys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.bramenix.R;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsActivity;

public class discontinuation6_no_prevent  extends AnalyticsActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.discontinuation6_no_prevent);
		setupSubmit();
		edittext_focus();
		enable_edittext();
	}
	
	/**
	 * Only navigates and writes nothing, so save_data has to run before it, as the submit listener
	 * does.
	 */
	private void do_submit(View V)
	{
		Intent myIntent = new Intent(V.getContext(), surveysuccess.class);
	    startActivity(myIntent);

	}


	private void save_data() {
		
		// There is no check on the text, so an empty box is stored as an empty string under this
		// key.
		final  String SQID = "DS41-6N_Prevent"; 
		
		EditText please_explain = (EditText) findViewById(R.id.please_explain);
		if (please_explain != null)
			SurveyHelper.save_str(this, SQID, please_explain.getText().toString());		
	}
	
	
	private void setupSubmit() {
		
		final Button submit = (Button) findViewById(R.id.submit);
		submit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN claims the gesture, so the matching ACTION_UP is
				// delivered to this listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {					
					clear_edittext_focus();
					submit.setBackgroundResource(R.drawable.button_popup_on);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					submit.setBackgroundResource(R.drawable.button_popup);	
					// Saving comes before do_submit so the answer is stored before the success
					// screen is launched.
					save_data();
					do_submit(v);
					return false;
				}
			return false;
			}
		});
	}

	private void enable_edittext() {
		final Handler handler = new Handler();
				
		   // The box becomes focusable only after 1000 ms; until then it keeps whatever
		   // focusability the layout gives it.
		   handler.postDelayed(new Runnable() {
		      @Override
		      public void run() {
		    	EditText v = (EditText) findViewById(R.id.please_explain);
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);	    	
		      }
		   }, 1000L); 
	}
	
	private void edittext_focus()
 {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		// scroll the window to bottom on focus to inputs
		edit_Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					scroll_to_bottom();
				} else {
					hideKeyboard(v);
				}
			}
		});
	}

	
	private final void scroll_to_bottom() {
		final ScrollView scrollview = ((ScrollView) findViewById(R.id.ScrollView1));
		final Button submit = (Button) findViewById(R.id.submit);
		final Handler handler = new Handler();

		// The button's bottom edge is read when the runnable runs, 500 ms after focus, not when it
		// is posted.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollview.smoothScrollTo(0, submit.getBottom());
			}
		}, 500L);
	}

	/**
	 * Clearing focus triggers the focus listener, which hides the keyboard.
	 */
	public void clear_edittext_focus() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if (edit_Text.hasFocus()) {
			edit_Text.clearFocus();
		}
	}

	public void set_edittext_focus() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if (!edit_Text.hasFocus()) {
			edit_Text.requestFocus();
		}
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}



	


}
