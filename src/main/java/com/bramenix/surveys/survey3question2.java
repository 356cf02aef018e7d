/*
 * A two-option survey question whose first option requires a written explanation. Tapping an
 * option row highlights it and records it in bullet_selected; the first option also moves focus to
 * the text field, and the second clears it. Releasing the submit button checks that an option is
 * chosen and, for the first option, that the text is not blank, showing a dialog when a check
 * fails. Otherwise it writes the answers through SurveyHelper and opens survey3question3. The text
 * field becomes focusable one second after creation, and its focus listener scrolls the page or
 * hides the keyboard.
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
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsActivity;

public class survey3question2 extends AnalyticsActivity {
	/**
	 * Holds 0 until an option is tapped, then 1 or 2; the submit checks and do_survey both branch
	 * on it.
	 */
	int bullet_selected;
	int num_bullets = 2;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the setup calls below, because each of them finds its
        // views by id.
        setContentView(R.layout.survey3question2);
        setupButtons();
        setupSubmit();
        edittext_focus();
        enable_edittext();
    }
    
	/**
	 * Turns both images off and then turns on only the tapped one, so at most one option looks
	 * selected; a num other than 1 or 2 leaves both off and keeps the previous bullet_selected.
	 */
	private void bullet_click(View view, int num) {
		ImageView img1, img2;
		
		img1 = (ImageView) findViewById(R.id.bullet_img1);
		img2 = (ImageView) findViewById(R.id.bullet_img2);

		if (bullet_selected == 0) {
			// nothing else to do
		}
		
		// set all images to off
		img1.setImageResource(R.drawable.whitebutton);
		img2.setImageResource(R.drawable.whitebutton);
		
		// only set selected one to on
		if (num == 1) {
			img1.setImageResource(R.drawable.whitebutton_on);
			// Focusing the field fires the focus listener, which scrolls down to the field, and
			// set_edittext_focus also asks for the keyboard.
			set_edittext_focus();
			bullet_selected = num;
		} 
		if (num == 2) {
			img2.setImageResource(R.drawable.whitebutton_on);
			// Losing focus makes the focus listener hide the keyboard, since the second option
			// needs no text.
			clear_edittext_focus();
			bullet_selected = num;
		}
	}
    
	private void setupButtons() {
		// Starts with no selection, so a submit before any tap brings up the please-select dialog.
		bullet_selected = 0;
    	
		RelativeLayout bullet1 = (RelativeLayout) findViewById(R.id.bullet1);
    	bullet1.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
            	bullet_click(view, 1);
            }
    	});
		RelativeLayout bullet2 = (RelativeLayout) findViewById(R.id.bullet2);
    	bullet2.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
            	bullet_click(view, 2);
            }
    	});
	}

	
	/**
	 * For option 1 this saves "1" under PS3-2 and the typed text under PS3-2TEXT; for option 2 it
	 * saves "0" and "none".
	 */
	private void do_survey() {
		String SQID = "PS3-2";
		String SQTEXT = "PS3-2TEXT";
				
		// please_explain
		if (bullet_selected == 1) {
			SurveyHelper.save_str(this, SQID, "1");
			EditText edit_Text = (EditText) findViewById(R.id.please_explain);
			if (edit_Text != null) {
				// The text is saved untrimmed; trimming is used only by the blank check in
				// additional_info_required.
				SurveyHelper.save_str(this, SQTEXT, edit_Text.getText().toString());
			} else {
				SurveyHelper.save_str(this, SQTEXT, "none");
			}
		} else {
			SurveyHelper.save_str(this, SQTEXT, "none");
		}
		
		if (bullet_selected == 2) {
			SurveyHelper.save_str(this, SQID, "0");
		}
		

	}	
	
	private void do_submit(View view) {
		do_survey();
		Intent myIntent = new Intent(view.getContext(), survey3question3.class);
		startActivity(myIntent);
	}

	/**
	 * Returns true only when option 1 is chosen and the trimmed text is empty, so "   " counts as
	 * missing; for option 2 it always returns false.
	 */
	private boolean additional_info_required() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if ((edit_Text != null) && 
				(bullet_selected == 1) ) {
			// first bullet requires an explanation
			if ( (edit_Text.getText().toString().trim().length() == 0) ){
				return true;
			}
		}
		return false;
	}
	
	private void setupSubmit() {
		final Button submit = (Button) findViewById(R.id.submit);
		// ACTION_DOWN returns true so the view keeps receiving this gesture, including the
		// ACTION_UP that runs validation and submit.
		submit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {

				boolean touch = false;
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					// Clearing focus on press makes the focus listener hide the keyboard before
					// any dialog appears.
					clear_edittext_focus();
					submit.setBackgroundResource(R.drawable.button_popup_on);
					touch = true;
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					submit.setBackgroundResource(R.drawable.button_popup);
					// The checks run in order: missing choice first, then missing explanation, and
					// only then the submit.
					if (bullet_selected == 0) {
						String message = getString(R.string.question_please_select);

						Dialog diag = DialogHelper.openAlertDialog(message, survey3question2.this);
						diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
							}
						});
					}
					else if (additional_info_required()) {
						String message = getString(R.string.PS_please_explain);

						Dialog diag = DialogHelper.openAlertDialog(message, survey3question2.this);
						diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								// After the explain prompt closes, focus and the keyboard go back
								// to the text field so the user can type.
								set_edittext_focus();
							}
						});
					}
					else {
						do_submit(view);
					}
				}
				return touch;
			}
		});

	}
	private void enable_edittext() {
		// After 1000 ms the field becomes focusable by key and by touch; until then it keeps
		// whatever focusability the layout gave it.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				EditText v = (EditText) findViewById(R.id.please_explain);
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
			}
		}, 1000);
		
	}	
	
	// add on focus change handler to EditText
	private void edittext_focus() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		edit_Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					scroll_to_bottom();
				} else {
					hideKeyboard(v);
				}

			}

		});

	}

	// delay 1/2 sec and scroll ScrollView to bottom
	private final void scroll_to_bottom() {
		// After 500 ms the scroll offset is set to the submit button's bottom edge in its parent;
		// ScrollView limits it to its maximum, which brings the lower part of the page into view.
		final ScrollView scrollview = (ScrollView) findViewById(R.id.ScrollView1);
		final Button submit = (Button) findViewById(R.id.submit);

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				scrollview.smoothScrollTo(0, submit.getBottom());
			}
		}, 500);
	}

	// clear focus from edit Text
	public void clear_edittext_focus() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		// Clearing only when focused avoids a needless focus-change callback.
		if (edit_Text.hasFocus()) {
			edit_Text.clearFocus();
		}
	}

	public void set_edittext_focus() {
		final EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if (!edit_Text.hasFocus()) {
			edit_Text.requestFocus();
		}
		// The keyboard request is posted 25 ms later, after the focus request above has been made.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 25);
	}

	// ====================================================================================================
	// hide the soft keyboard for the given view
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
}
