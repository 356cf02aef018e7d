/*
 * Shows a single-choice survey question with seven options, saves the chosen option and, for the
 * seventh, a typed explanation, then opens a follow-up screen. A tap on an option row goes through
 * bullet_click, which redraws every marker and stores the choice in bullet_selected. The submit
 * button's touch listener reads that field to choose between a prompt dialog and do_submit.
 * do_submit calls do_survey to save the answers before it starts the next activity, so saving
 * comes before navigation. onCreate wires the listeners, and enable_edittext makes the explanation
 * field focusable only after a delay.
 */
package com.bramenix.surveys;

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

public class discontinuation3_no_prevent extends AnalyticsActivity {
	
	/**
	 * This must equal the index of the option that needs an explanation, because
	 * additional_info_required compares it with bullet_selected. Adding an option means updating
	 * this count and the index-7 branches in bullet_click and do_survey.
	 */
	int num_bullets = 7;  // the last bullet requires an explanation
	/**
	 * Holds 1 to 7 once an option has been tapped; submit refuses to go on while it is 0.
	 */
	int bullet_selected;  // 0 = nothing selected yet
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the helpers below run, since they all look up views by
		// id.
		setContentView(R.layout.discontinuation3_no_prevent);
	
		setupButtons();
		setupSubmit();
		
		// The focus listener is registered now, and the field becomes focusable one second later
		// through enable_edittext.
		edittext_focus();
		enable_edittext();
    }

	private void bullet_click(View v, int i ) {

		// Dropping focus fires the listener from edittext_focus, which hides the keyboard if the
		// explanation field had it.
		clear_edittext_focus();
		
		ImageView img1 = (ImageView) findViewById(R.id.bullet_img1);
		ImageView img2 = (ImageView) findViewById(R.id.bullet_img2);
		ImageView img3 = (ImageView) findViewById(R.id.bullet_img3);
		ImageView img4 = (ImageView) findViewById(R.id.bullet_img4);
		ImageView img5 = (ImageView) findViewById(R.id.bullet_img5);
		ImageView img6 = (ImageView) findViewById(R.id.bullet_img6);
		ImageView img7 = (ImageView) findViewById(R.id.bullet_img7);
		
		if ( bullet_selected == 0) {
			// Bullet not yet selected so we dont need to turn it off
		}
		// Every marker is reset to off before the tapped one is lit, so only the tapped option
		// shows as selected. For example, tapping 3 after 5 turns 5 off and 3 on.
		img1.setImageResource(R.drawable.whitebutton);
		img2.setImageResource(R.drawable.whitebutton);
		img3.setImageResource(R.drawable.whitebutton);
		img4.setImageResource(R.drawable.whitebutton);
		img5.setImageResource(R.drawable.whitebutton);
		img6.setImageResource(R.drawable.whitebutton);
		img7.setImageResource(R.drawable.whitebutton);

		if ( i == 1) {
			img1.setImageResource(R.drawable.whitebutton_on);
			clear_edittext_focus();
			
			bullet_selected = i;
		}
		if ( i == 2) {
			img2.setImageResource(R.drawable.whitebutton_on);
			clear_edittext_focus();
			
			bullet_selected = i;
		}
		if ( i == 3) {
			img3.setImageResource(R.drawable.whitebutton_on);
			clear_edittext_focus();
			
			bullet_selected = i;
		}
		if ( i == 4) {
			img4.setImageResource(R.drawable.whitebutton_on);
			clear_edittext_focus();
			
			bullet_selected = i;
		}
		if ( i == 5) {
			img5.setImageResource(R.drawable.whitebutton_on);
			clear_edittext_focus();
			
			bullet_selected = i;
		}
		if ( i == 6) {
			img6.setImageResource(R.drawable.whitebutton_on);
			clear_edittext_focus();
			
			bullet_selected = i;
		}	
		// Only the last option moves focus to the explanation field and shows the keyboard; every
		// other option leaves it unfocused.
		if ( i == 7) {
			img7.setImageResource(R.drawable.whitebutton_on);
			set_edittext_focus();
			
			bullet_selected = i;
		}	
	}

	private void setupButtons() {
		// Each creation of the screen starts with the question unanswered.
		bullet_selected = 0;
		// The listener sits on the whole row layout, so a tap anywhere on the row counts. Each
		// listener passes its fixed index, 1 to 7.
		RelativeLayout bullet1 = (RelativeLayout) findViewById(R.id.bullet1);
		bullet1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 1);
			}
		});
		// bullet 2
		RelativeLayout bullet2 = (RelativeLayout) findViewById(R.id.bullet2);
		bullet2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 2);
			}
		});
		// bullet 3
		RelativeLayout bullet3 = (RelativeLayout) findViewById(R.id.bullet3);
		bullet3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 3);
			}
		});
		// bullet 4
		RelativeLayout bullet4 = (RelativeLayout) findViewById(R.id.bullet4);
		bullet4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 4);
			}
		});
		// bullet 5
		RelativeLayout bullet5 = (RelativeLayout) findViewById(R.id.bullet5);
		bullet5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 5);
			}
		});
		// bullet 6
		RelativeLayout bullet6 = (RelativeLayout) findViewById(R.id.bullet6);
		bullet6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 6);
			}
		});
		// bullet 7
		RelativeLayout bullet7 = (RelativeLayout) findViewById(R.id.bullet7);
		bullet7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 7);
			}
		});
    }	
	
	/**
	 * Saves the chosen index as a string under SQID and always writes SQTEXT, either the typed
	 * explanation for option 7 or the literal "none". With bullet_selected at 0 no SQID value
	 * would be written, but submit never gets here in that case.
	 */
	private void do_survey() {
		String SQID = "DS41-3N_Prevent";
		String SQTEXT = "DS41-3NTEXT_Prevent";
		
		if ( bullet_selected == 1 ) SurveyHelper.save_str(this, SQID, "1");
		if ( bullet_selected == 2 ) SurveyHelper.save_str(this, SQID, "2");
		if ( bullet_selected == 3 ) SurveyHelper.save_str(this, SQID, "3");
		if ( bullet_selected == 4 ) SurveyHelper.save_str(this, SQID, "4");
		if ( bullet_selected == 5 ) SurveyHelper.save_str(this, SQID, "5");
		if ( bullet_selected == 6 ) SurveyHelper.save_str(this, SQID, "6");
		if ( bullet_selected == 7 ) {
			// Write additional explaination
			SurveyHelper.save_str(this, SQID, "7");
			
    		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
			if ( edit_Text != null ) {
				// The text is saved as typed, untrimmed; the emptiness check only looks at the
				// trimmed length.
				SurveyHelper.save_str(this, SQTEXT, edit_Text.getText().toString());
			}
			else {
				SurveyHelper.save_str(this, SQTEXT, "none");
			}
		}
		else {
			SurveyHelper.save_str(this, SQTEXT, "none");			
		}		
	}
	
	private void do_submit(View v) {
		// DB save
		do_survey();

		StorageHelper.getModeInt(this);
				
		// Option 2 opens discontinuation6_no_prevent, and every other option opens
		// discontinuation4_no_prevent.
		if (bullet_selected == 2 ) {
	    	Intent myIntent = new Intent(v.getContext(), discontinuation6_no_prevent.class);
	    	startActivity(myIntent);
		}
		else {
			Intent myIntent = new Intent(v.getContext(), discontinuation4_no_prevent.class);
	    	startActivity(myIntent);
		}			
	}
	
	/**
	 * Returns true only when the explanation option is chosen and the field holds nothing but
	 * whitespace. For example, "   " trims to length 0 and blocks submit, while "x" lets it
	 * through. If the field is missing, the result is false.
	 */
	private boolean additional_info_required() {
		boolean bRetVal = false;
		
	    EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if ( edit_Text != null ) {
			if ( num_bullets == bullet_selected ) {
				if( edit_Text.getText().toString().trim().length() == 0 ) {
					// required info mising
					bRetVal = true;
				}
			}
		}
		
		return bRetVal;
	}	
		
	// helper function to show dialog if the textbox is empty
	private void setupSubmit() {
		// A touch listener is used so the button can show a pressed background on ACTION_DOWN and
		// act on ACTION_UP.
		final Button submit = (Button) findViewById(R.id.submit);
		submit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// changing background on
				boolean bResult = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clear_edittext_focus();
					submit.setBackgroundResource(R.drawable.button_popup_on);
					// Returning true for ACTION_DOWN keeps this gesture's later events, including
					// the ACTION_UP below, coming to this listener; other actions return false.
					bResult = true;
				}
				// changing background off
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					submit.setBackgroundResource(R.drawable.button_popup);

					// check question was answered
					if ( bullet_selected == 0 ) {
						String message = getString(R.string.question_please_select);
						Dialog dialog = DialogHelper.openAlertDialog(message, discontinuation3_no_prevent.this);
						
	        			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        				public void onDismiss(DialogInterface dialog) {
	        				}
	        			});
					}
					else if ( additional_info_required() ) {
						String message = getString(R.string.PS_please_explain);
						Dialog dialog = DialogHelper.openAlertDialog(message, discontinuation3_no_prevent.this);
						
	        			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        				public void onDismiss(DialogInterface dialog) {
	        					// When the prompt closes, focus and the keyboard return to the
	        					// explanation field so the user can type at once.
	        					set_edittext_focus();
	        				}
	        			});
					}
					else {
						do_submit(v);
					}
				}
				return bResult;
			}
		});
    }

	private void enable_edittext() {

	    // The handler is created on the UI thread during onCreate, so the runnable runs there one
	    // second later and only then makes the field focusable.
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

		edit_Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus schedules a scroll toward the submit button; losing focus hides
				// the keyboard.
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
		final View submit = findViewById(R.id.submit);

		Handler handler = new Handler();

		// The scroll runs 500 ms later and targets the submit button's bottom edge, which brings
		// the lower end of the form into view.
		handler.postDelayed(new Runnable() {
			public void run() {
				scrollview.smoothScrollTo(0, submit.getBottom());
			}
		}, 500);
	}

	public void clear_edittext_focus() {

		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		// Focus is cleared only when the field holds it, and clearing it fires the listener's
		// hide-keyboard branch.
		if ( edit_Text.hasFocus()) {
			edit_Text.clearFocus();
		}
	}
	
	public void set_edittext_focus() {
			EditText edit_Text = (EditText) findViewById(R.id.please_explain);
			if ( !edit_Text.hasFocus()) {
				edit_Text.requestFocus();
			}
			
		    InputMethodManager inputManager = (InputMethodManager)
		    getSystemService(Context.INPUT_METHOD_SERVICE); 

			// SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
			inputManager.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);
		
	}
	
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard through the given view's window token; the flag 0 adds no extra hide
		// conditions.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
}
