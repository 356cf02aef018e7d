/*
 * Single-choice question with three options, where the third option requires an explanation typed
 * in the text box. Tapping an option row updates the radio images and the bullet_selected field,
 * and focuses or unfocuses the text box. Releasing submit validates in order: first that an option
 * is chosen, then that the explanation is not blank when the third option is chosen. Only after
 * both checks pass does do_submit save the answers and open question 3. Focus handling is the same
 * as on the other screens here: scroll on focus, hide the keyboard on blur, and make the box
 * focusable after a delay.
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
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsActivity;

public class survey1question2  extends AnalyticsActivity
{
	/**
	 * 0 means nothing chosen yet, and 1 to num_bullets is an option; setupButtons resets it to 0
	 * on each onCreate.
	 */
	int bullet_selected;
	/**
	 * The option whose number equals this value is the one that needs free text;
	 * additional_info_required compares bullet_selected against it.
	 */
	int num_bullets= 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.survey1question2);
		setupButtons();
		setupSubmit();
		edittext_focus();
		enable_edittext();
	}
	
	/**
	 * Resets all three images to the unselected drawable, then highlights the tapped option and
	 * records it. Option 3 focuses the box and asks for the keyboard, while options 1 and 2 drop
	 * the box's focus. A b outside 1 to 3 leaves every image unselected and bullet_selected
	 * unchanged.
	 */
	private void bullet_click(View V, int b) {
			
		ImageView img1 = (ImageView)findViewById(R.id.bullet_img1);
		ImageView img2 = (ImageView)findViewById(R.id.bullet_img2);
		ImageView img3 = (ImageView)findViewById(R.id.bullet_img3);
				
		if (bullet_selected == 0);
		
		img1.setImageResource(R.drawable.whitebutton);
		img2.setImageResource(R.drawable.whitebutton);
		img3.setImageResource(R.drawable.whitebutton);
		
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
    		set_edittext_focus();
        	bullet_selected = b;
        	
        }
		
	}
	
	/**
	 * Each row passes its own fixed number to bullet_click, so the row-to-option mapping lives
	 * here.
	 */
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
			
	}


	/**
	 * Stores the choice as "1", "2" or "99" for the third option. The text key gets the box
	 * contents only for option 3 and "none" otherwise, so typing text and then switching to option
	 * 1 stores "none".
	 */
	private void do_survey() {
		
		final String SQID = "PS1-2"; 
		final String SQTEXT = "PS1-2TEXT"; 

	
		if (bullet_selected == 1) 
			SurveyHelper.save_str(this, SQID, "1");
			
		if (bullet_selected == 2)
			SurveyHelper.save_str(this, SQID, "2");

	
        if (bullet_selected == 3) {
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
	 * Saves before starting question 3, so the answers are written even if the user never returns
	 * to this screen.
	 */
	private void do_submit(View V)
	{
		do_survey();
		Intent myIntent = new Intent(V.getContext(), survey1question3.class);
	    startActivity(myIntent);
	}


	/**
	 * True only when the last option is chosen and the box is blank after trim. For example,
	 * option 3 with "   " trims to length 0 and blocks submit, while option 2 with an empty box
	 * passes.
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
				// Returning true here is what makes the later ACTION_UP reach this listener;
				// clearing focus first hides the keyboard.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {					
					clear_edittext_focus();
					submit.setBackgroundResource(R.drawable.button_popup_on);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					submit.setBackgroundResource(R.drawable.button_popup);	
					
					// Choosing nothing shows the select prompt and stays on this screen; a blank
					// explanation shows the explain prompt and refocuses the box once the dialog
					// is dismissed.
					if (bullet_selected == 0) {
						String message = getString(R.string.question_please_select);				
						Dialog dialog = DialogHelper.openAlertDialog(message,
								survey1question2.this);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
							}
						});
					}
					else if (additional_info_required()) { 
						String message = getString(R.string.PS_please_explain);				
						Dialog dialog = DialogHelper.openAlertDialog(message,
								survey1question2.this);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								set_edittext_focus();
							}
						});
					}
					else
						do_submit(v);
					
					return false;
				}
			return false;
			}
		});
	}

	private void enable_edittext() {
		final Handler handler = new Handler();
				
		   // The box becomes focusable only after 1000 ms; until then it keeps the focusability
		   // set by the layout.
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

		// submit.getBottom() is read when the runnable runs, 500 ms after focus, and
		// smoothScrollTo limits the target to the scroll range.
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
	 * Requests focus only if the box lacks it, then asks the input method to show the keyboard
	 * with SHOW_IMPLICIT.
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
	 * Uses the given view's window token, so the view must be attached to a window for the
	 * keyboard to be hidden.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}



	


}
