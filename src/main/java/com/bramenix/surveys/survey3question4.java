/*
 * A free-text survey question with no required input. The text field becomes focusable one second
 * after creation. Its focus listener scrolls toward the bottom when it gains focus and hides the
 * keyboard when it loses it. Releasing submit saves the text through SurveyHelper under PS3-4 and
 * opens surveysuccess.
 */
package com.bramenix.surveys;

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

public class survey3question4 extends AnalyticsActivity {
	int bullet_selected;
	int num_bullets = 2;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey3question4);
        setupSubmit();
        edittext_focus();
        enable_edittext();
    }
    
	/**
	 * The text is saved exactly as typed, so a blank field stores an empty string; "none" is
	 * written only when the view lookup returns null.
	 */
	private void do_survey() {
		String SQID = "PS3-4";

		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if (edit_Text != null) {
			SurveyHelper.save_str(this, SQID, edit_Text.getText().toString());
		} else {
			SurveyHelper.save_str(this, SQID, "none");
		}
	}	
	
	private void do_submit(View view) {
		do_survey();
		Intent myIntent = new Intent(view.getContext(), surveysuccess.class);
		startActivity(myIntent);
	}
	
	private void save_data() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
	}
	
	private void setupSubmit() {
		final Button submit = (Button) findViewById(R.id.submit);
		submit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {

				boolean touch = false;
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					// Clearing focus on press makes the focus listener hide the keyboard before
					// the next screen opens.
					clear_edittext_focus();
					submit.setBackgroundResource(R.drawable.button_popup_on);
					touch = true;
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					submit.setBackgroundResource(R.drawable.button_popup);
					save_data();
					// Unlike the earlier questions, release submits without any check, so blank
					// text is accepted.
					do_submit(view);
				}
				return touch;
			}
		});

	}
	
	private void enable_edittext() {
		// The one-second delay runs on the handler of the thread that creates it; after it fires,
		// the field accepts focus from keys and from touch.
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
		// After 500 ms the scroll offset is set to the submit button's bottom edge; ScrollView
		// limits it to its maximum scroll.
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
		if (edit_Text.hasFocus()) {
			edit_Text.clearFocus();
		}
	}

	/**
	 * Here the keyboard is requested right after the focus request, with no delay.
	 */
	public void set_edittext_focus() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if (!edit_Text.hasFocus()) {
			edit_Text.requestFocus();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);
		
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
