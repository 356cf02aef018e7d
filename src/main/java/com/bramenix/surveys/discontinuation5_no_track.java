/*
 * Shows a free-text question whose entry is saved under its question key when submit is released,
 * after which surveysuccess opens. Any text is accepted, including an empty field. The focus
 * listener from edittext_focus scrolls toward the submit button when the field gains focus and
 * hides the keyboard when it loses focus. Pressing submit clears that focus, so the keyboard is
 * dismissed through the same listener.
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

public class discontinuation5_no_track extends AnalyticsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discontinuation5_no_track);
        
        // All three setup calls look up views, so they must follow setContentView.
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
                	// Clearing focus on press fires the focus listener's lose-focus branch, which
                	// hides the keyboard.
                	clear_edittext_focus();
                	submit.setBackgroundResource(R.drawable.button_popup_on);
                	return true;
                }
                else if (event.getAction() == android.view.MotionEvent.ACTION_UP) { //launch intent to new activity on click
                	submit.setBackgroundResource(R.drawable.button_popup);
                	// No input check is made here: an empty field is saved as an empty string
                	// before moving on.
                	save_data();
                	do_submit(v);
                	
                	return false;
                }
                return false;
            }
        });
		
	}
	    
	private void save_data() {
	   	 String SQID = "DS41-5N_Track";
		    
		    EditText please_explain = (EditText) findViewById(R.id.please_explain);             
		    // If the layout has no please_explain view, findViewById returns null and nothing is
		    // saved.
		    if (please_explain != null) {
		    	SurveyHelper.save_str(this,SQID, please_explain.getText().toString());
		    }
	   }
   
	   // the text field only becomes focusable a second after the screen opens
	   private void enable_edittext () {		 
		 // A Handler created here binds to the main thread's looper, so the delayed runnable runs
		 // on the UI thread and may touch views.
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
		 // Gaining focus triggers a delayed scroll; losing it hides the soft keyboard for this
		 // window.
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
	 * Scrolls the scroll view down to the bottom edge of submit. getBottom is read when the
	 * runnable runs 500 ms later, not when it is posted.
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
		// Only clears when focused, so the focus listener fires only on a real focus change.
		if (edit_Text.hasFocus()) { 
			edit_Text.clearFocus(); 
		}
	}
	/**
	 * Gives the field focus if it lacks it and asks the input method to show the keyboard
	 * implicitly.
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
	    // Hides whatever soft keyboard is attached to the window holding view; the flags are 0.
	    InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}


}
