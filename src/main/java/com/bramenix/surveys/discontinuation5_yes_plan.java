/*
 * Shows a free-text question and, when submit is released, stores whatever is typed under its
 * question key and opens surveysuccess. Empty input is stored as an empty string; no choice is
 * enforced. edittext_focus scrolls toward submit when the text field gains focus and hides the
 * keyboard when it loses focus. Pressing submit removes that focus, so the keyboard closes through
 * the same path.
 */
package com.bramenix.surveys;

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

public class discontinuation5_yes_plan extends AnalyticsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discontinuation5_yes_plan);
        
        // These setup steps find views in the layout, so they run only after setContentView.
        setupSubmit();
   	    edittext_focus();
   	    enable_edittext();
   	    
    }
    
	private void do_submit (View v) {
    	Intent myIntent = new Intent(v.getContext(), surveysuccess.class);
        startActivity(myIntent);
    }
    
	private void setupSubmit() {
		
		Button submit = (Button) findViewById(R.id.submit);  
		submit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) { 
                	// Dropping focus on press makes the focus listener hide the keyboard before
                	// the screen changes.
                	clear_edittext_focus();
                	submit.setBackgroundResource(R.drawable.button_popup_on);
                	return true;
                }
                else if (event.getAction() == android.view.MotionEvent.ACTION_UP) { //launch intent to new activity on click
                	submit.setBackgroundResource(R.drawable.button_popup);
                	// The text is saved unchecked, so a blank field is stored as an empty string
                	// before the next activity starts.
                	save_data();
                	do_submit(v);
                	
                	return false;
                }
                return false;
            }
        });
		
	}
	    
	private void save_data() {
	   	 String SQID = "DS41-5Y_Plan";
		    
		    EditText please_explain = (EditText) findViewById(R.id.please_explain);             
		    // findViewById yields null when the id is absent from the layout, and then no value is
		    // written.
		    if (please_explain != null) {
		    	SurveyHelper.save_str(this,SQID, please_explain.getText().toString());
		    }
	   }
   
	   // the text field only becomes focusable a second after the screen opens
	   private void enable_edittext () {		 
		 // This Handler uses the main thread's looper because onCreate runs there, so the posted
		 // runnable may safely change the field.
		 Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
		     public void run() {
		 		EditText v = (EditText) findViewById(R.id.please_explain);
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
		    }
		}, 1000);
		      
	}
   
	private void edittext_focus() {
		 
		 EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		 // Focus gained schedules a scroll toward submit; focus lost closes the soft keyboard.
		 edit_Text.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
			 public void onFocusChange(View v, boolean hasFocus) { 
				 if ( hasFocus ) {
					 scroll_to_bottom();
				 } else {
					 hideKeyboard(v);
				 }
			 }
		 });
	}
		
	/**
	 * After 500 ms, smoothly scrolls so submit's bottom edge is reached. getBottom is taken
	 * relative to submit's parent at the moment the runnable runs.
	 */
	private final void scroll_to_bottom() {
		
		final ScrollView scrollview = (ScrollView) findViewById(R.id.ScrollView1);
		final Button submit = (Button) findViewById(R.id.submit);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
					scrollview.smoothScrollTo (0,submit.getBottom());
				}
		}, 500);
		
	}
	
	public void clear_edittext_focus() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		// Acts only when the field is focused, which is what triggers the lose-focus branch.
		if (edit_Text.hasFocus()) { 
			edit_Text.clearFocus(); 
		}
	}
	/**
	 * Requests focus for the field unless it already has it, then asks the input method to show
	 * the keyboard with SHOW_IMPLICIT.
	 */
	public void set_edittext_focus() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if (!edit_Text.hasFocus()) {
			edit_Text.requestFocus();
        }
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMgr.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard(View view) {
	    // Dismisses the soft keyboard for the window that owns view, with no extra flags.
	    InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}


}
