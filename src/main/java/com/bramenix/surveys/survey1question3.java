/*
 * Single-choice question with five options, where the fifth option requires an explanation in the
 * text box. Option taps update the radio images and bullet_selected. Releasing submit blocks on no
 * choice, or on a blank explanation for option 5; otherwise do_submit saves the answers. do_submit
 * then picks the next question screen from the stored mode returned by StorageHelper.getModeInt.
 * Focus handling scrolls to the submit button when the box gains focus, hides the keyboard when it
 * loses focus, and makes the box focusable after one second.
 */
package com.bramenix.surveys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.bramenix.StorageHelper;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsActivity;

public class survey1question3  extends AnalyticsActivity
{
	/**
	 * 0 means nothing chosen yet, and 1 to num_bullets is an option; it is reset to 0 in
	 * setupButtons.
	 */
	int bullet_selected;
	/**
	 * The option whose number equals this value, here 5, is the one that needs an explanation.
	 */
	int num_bullets= 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.survey1question3);
		setupButtons();
		setupSubmit();
		edittext_focus();
		enable_edittext();
	}
	
	/**
	 * Focus is cleared up front on every tap; only option 5 then refocuses the box and asks for
	 * the keyboard.
	 */
	private void bullet_click(View V, int b) {

		clear_edittext_focus();		
		
		ImageView img1 = (ImageView)findViewById(R.id.bullet_img1);
		ImageView img2 = (ImageView)findViewById(R.id.bullet_img2);
		ImageView img3 = (ImageView)findViewById(R.id.bullet_img3);
		ImageView img4 = (ImageView)findViewById(R.id.bullet_img4);
		ImageView img5 = (ImageView)findViewById(R.id.bullet_img5);
				
		// Every image is reset before the tapped one is lit, so exactly one image shows as
		// selected after a tap on a valid option.
		if (bullet_selected == 0);
		
		img1.setImageResource(R.drawable.whitebutton);
		img2.setImageResource(R.drawable.whitebutton);
		img3.setImageResource(R.drawable.whitebutton);
		img4.setImageResource(R.drawable.whitebutton);
		img5.setImageResource(R.drawable.whitebutton);
		
        if (b == 1) {
    		img1.setImageResource(R.drawable.whitebutton_on);  
    		clear_edittext_focus();
            bullet_selected = b;
        }
        
        if (b == 2) {
    		img2.setImageResource(R.drawable.whitebutton_on);  
    		clear_edittext_focus();
        	bullet_selected = b;
        	
        }
        
        if (b == 3) {
    		img3.setImageResource(R.drawable.whitebutton_on);  
    		clear_edittext_focus();
        	bullet_selected = b;
        	
        }

        if (b == 4) {
    		img4.setImageResource(R.drawable.whitebutton_on);  
    		clear_edittext_focus();
        	bullet_selected = b;
        	
        }
        
        if (b == 5) {
    		img5.setImageResource(R.drawable.whitebutton_on);  
    		set_edittext_focus();
        	bullet_selected = b;
        	
        }
		
	}
	
	private void setupButtons() {
		
		bullet_selected = 0;
	
	    RelativeLayout bullet1 = (RelativeLayout) findViewById(R.id.bullet1);
	    bullet1.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View V) {
	    		bullet_click(V,1);	    		
	    	}
	    });
	    
	    RelativeLayout bullet2 = (RelativeLayout) findViewById(R.id.bullet2);
	    bullet2.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View V) {
	    		bullet_click(V,2);	    		
	    	}
	    });
	    
	    RelativeLayout bullet3 = (RelativeLayout) findViewById(R.id.bullet3);
	    bullet3.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View V) {
	    		bullet_click(V,3);	    		
	    	}
	    });
	    
	    RelativeLayout bullet4 = (RelativeLayout) findViewById(R.id.bullet4);
	    bullet4.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View V) {
	    		bullet_click(V,4);	    		
	    	}
	    });
	    
	    RelativeLayout bullet5 = (RelativeLayout) findViewById(R.id.bullet5);
	    bullet5.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View V) {
	    		bullet_click(V,5);	    		
	    	}
	    });
	    
			
	}


	/**
	 * Options 1 to 4 are stored as "1" to "4", and option 5 as "99". The text key holds the box
	 * contents only for option 5 and "none" for every other option.
	 */
	private void do_survey() {
		
		final String SQID = "PS1-3"; 
		final String SQTEXT = "PS1-3TEXT"; 

	
		if (bullet_selected == 1) 
			SurveyHelper.save_str(this, SQID, "1");
			
		if (bullet_selected == 2)
			SurveyHelper.save_str(this, SQID, "2");

	
		if (bullet_selected == 3)
			SurveyHelper.save_str(this, SQID, "3");

		
		if (bullet_selected == 4)
			SurveyHelper.save_str(this, SQID, "4");

		
        if (bullet_selected == 5) {
			SurveyHelper.save_str(this, SQID, "99");
			EditText edit_Text = (EditText)this.findViewById(R.id.please_explain);
			if (edit_Text != null)
		        SurveyHelper.save_str(this, SQTEXT, edit_Text.getText().toString());
			else
				SurveyHelper.save_str(this, SQTEXT, "none");
        }
		else
	        SurveyHelper.save_str(this, SQTEXT, "none");
	}

	/**
	 * Saves first, then routes by stored mode: 0 goes to the prevent variant of question 4, 1 to
	 * plan and 2 to track. Any other value, for example 3 or -1, goes straight to the success
	 * screen.
	 */
	private void do_submit(View V)
	{
		do_survey();
		int mode_int = StorageHelper.getModeInt(this);
	
		if (mode_int == 0)  {  //Prevention
			Intent myIntent = new Intent(V.getContext(), survey1question4prevent.class);
		    startActivity(myIntent);
		}
		else if (mode_int == 1)  {  //Plan
			Intent myIntent = new Intent(V.getContext(), survey1question4plan.class);
		    startActivity(myIntent);
		}
		else if (mode_int == 2) { //Track
			Intent myIntent = new Intent(V.getContext(), survey1question4track.class);
		    startActivity(myIntent);
		}
		else {  //Error
			Intent myIntent = new Intent(V.getContext(), surveysuccess.class);
		    startActivity(myIntent);
		    
		}
	}

	/**
	 * True only when option 5 is chosen and the trimmed text is empty. For example, option 5 with
	 * "  " blocks submit, while option 4 with an empty box does not.
	 */
	private boolean additional_info_required() {
		EditText edit_Text = (EditText)this.findViewById(R.id.please_explain);
		if (edit_Text != null)
			if (num_bullets == bullet_selected)		
		        if (edit_Text.getText().toString().trim().length() == 0) 
		        	return true;
			
		return false;
	}

	
	
	private void setupSubmit() {
		
		final Button submit = (Button) findViewById(R.id.submit);
		submit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN keeps the gesture with this listener so ACTION_UP
				// arrives; clearing focus here also hides the keyboard.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {					
					clear_edittext_focus();
					submit.setBackgroundResource(R.drawable.button_popup_on);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					submit.setBackgroundResource(R.drawable.button_popup);	
					
					// Checks run in order, so the select prompt wins over the explain prompt.
					// After the explain prompt, dismissing it puts focus back in the box.
					if (bullet_selected == 0) {
						String message = getString(R.string.question_please_select);				
						Dialog dialog = DialogHelper.openAlertDialog(message,
								survey1question3.this);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
							}
						});
					}
					else if (additional_info_required()) { 
						String message = getString(R.string.PS_please_explain);				
						Dialog dialog = DialogHelper.openAlertDialog(message,
								survey1question3.this);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								set_edittext_focus();
							}
						});
					}
					else
						do_submit(v);
					
					// Returning false on ACTION_UP leaves the event to the button's default
					// handling.
					return false;
				}
			return false;
			}
		});
	}

	private void enable_edittext() {
		final Handler handler = new Handler();
				
		   // The box becomes focusable only once 1000 ms have passed; before that it keeps the
		   // layout's focusability.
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

		// The button's bottom is measured when this runs, 500 ms after focus, and the scroll
		// target is limited to the ScrollView's range.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollview.smoothScrollTo(0, submit.getBottom());
			}
		}, 500L);
	}

	public void clear_edittext_focus() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if (edit_Text.hasFocus()) {
			edit_Text.clearFocus();
		}
	}

	/**
	 * Requests focus only if missing, which also triggers the scroll through the focus listener,
	 * and then asks for the keyboard with SHOW_IMPLICIT.
	 */
	public void set_edittext_focus() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if (!edit_Text.hasFocus()) {
			edit_Text.requestFocus();
		}
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Hides the keyboard for the window holding the given view; called from the focus listener
	 * when the box loses focus.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}



	


}
