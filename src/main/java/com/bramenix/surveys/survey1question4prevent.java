/*
 * Presents a seven-option multi-select question in which each tappable row toggles a checkbox
 * image, and the last option calls for a free-text explanation. The bullet_on array holds the
 * checked state, which the row click handler, the validation checks and do_survey all read. The
 * submit button's touch listener checks that an option is selected, and that the explanation is
 * filled when the last option is checked. It then saves every option as "1" or "0" plus the text
 * through SurveyHelper and starts survey1question5prevent. The text field is made focusable only
 * after a delayed post, and its focus changes either scroll to the submit button or hide the
 * keyboard.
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

public class survey1question4prevent extends AnalyticsActivity {

	/**
	 * One flag per option row, with index 0 for row 1; its length of 7 bounds the loops in
	 * bullet_click, do_survey and nothing_selected, and its last entry decides whether the
	 * explanation text is required and saved.
	 */
	private boolean[] bullet_on = { false, false, false, false, false, false, false };
	/**
	 * Number of the first row ever clicked, 0 until then; it is set once and not cleared when that
	 * row is unchecked, which is why submit validation also calls nothing_selected.
	 */
	int bullet_selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey1question4prevent);
		setupButtons();
		setupSubmit();
		edittext_focus();
		enable_edittext();
	}

	/**
	 * Toggles row i, counted from 1: for i=3, index 2 flips and its image switches between
	 * whitebutton and whitebutton_on. Focus is cleared first, so the focus listener hides the
	 * keyboard.
	 */
	private void bullet_click(View v, int i) {
		clear_edittext_focus();
		ImageView img1 = (ImageView) findViewById(R.id.bullet_img1);
		ImageView img2 = (ImageView) findViewById(R.id.bullet_img2);
		ImageView img3 = (ImageView) findViewById(R.id.bullet_img3);
		ImageView img4 = (ImageView) findViewById(R.id.bullet_img4);
		ImageView img5 = (ImageView) findViewById(R.id.bullet_img5);
		ImageView img6 = (ImageView) findViewById(R.id.bullet_img6);
		ImageView img7 = (ImageView) findViewById(R.id.bullet_img7);

		ImageView[] IMGS = { img1, img2, img3, img4, img5, img6, img7 };

		if (this.bullet_selected==0) {
			this.bullet_selected = i;
		}
	
		// Only the entry at i-1 changes and the other rows keep their state, so several options
		// can be checked at once.
		for (int X = 0; X < this.bullet_on.length; X++) {
			if (X == (i-1)) {
				if (bullet_on[X]) {
					bullet_on[X] = false;
					IMGS[X].setImageResource(R.drawable.whitebutton);
				} else {
					bullet_on[X] = true;
					IMGS[X].setImageResource(R.drawable.whitebutton_on);
				}
			}
		}

		// The explanation field is focused with the keyboard only when row 7 has just become
		// checked; unchecking it leaves focus as it is.
		if ((i == bullet_on.length) && (bullet_on[i-1])) {
			this.set_edittext_focus();
		}
	}

	/**
	 * The row numbers passed here must stay within 1..bullet_on.length, because bullet_click
	 * indexes both bullet_on and IMGS with i-1.
	 */
	private void setupButtons() {
		this.bullet_selected = 0;
		RelativeLayout bullet1 = (RelativeLayout) findViewById(R.id.bullet1);
		bullet1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 1);
			}
		});

		RelativeLayout bullet2 = (RelativeLayout) findViewById(R.id.bullet2);
		bullet2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 2);
			}
		});

		RelativeLayout bullet3 = (RelativeLayout) findViewById(R.id.bullet3);
		bullet3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 3);
			}
		});

		RelativeLayout bullet4 = (RelativeLayout) findViewById(R.id.bullet4);
		bullet4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 4);
			}
		});

		RelativeLayout bullet5 = (RelativeLayout) findViewById(R.id.bullet5);
		bullet5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 5);
			}
		});

		RelativeLayout bullet6 = (RelativeLayout) findViewById(R.id.bullet6);
		bullet6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 6);
			}
		});

		RelativeLayout bullet7 = (RelativeLayout) findViewById(R.id.bullet7);
		bullet7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 7);
			}
		});
	}

	/**
	 * answer_map is offset by one from bullet_on, so flag X is saved under answer_map[X+1]: X=0
	 * writes the A key and X=6 writes the G key.
	 */
	private void do_survey() {
		int X;
		final int LC = 8;
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);

		final String[] answer_map = new String[LC];
		answer_map[0] = "empty"; // ignored
		answer_map[1] = "PS1-4A_Prevent";
		answer_map[2] = "PS1-4B_Prevent";
		answer_map[3] = "PS1-4C_Prevent";
		answer_map[4] = "PS1-4D_Prevent";
		answer_map[5] = "PS1-4E_Prevent";
		answer_map[6] = "PS1-4F_Prevent";
		answer_map[7] = "PS1-4G_Prevent";

		final String SQTEXT = "PS1-4TEXT_Prevent";
		for (X = 0; X < bullet_on.length; X++) {
			if (bullet_on[X]) {
				SurveyHelper.save_str(this, answer_map[X+1], "1"); // skip the unused first entry
			} else {
				SurveyHelper.save_str(this, answer_map[X+1], "0");
			}

			// The text value is written on the last pass: the typed text when row 7 is checked,
			// otherwise "none".
			if (X == (bullet_on.length - 1)) {
				if (bullet_on[X]) {
					SurveyHelper.save_str(this, SQTEXT, edit_Text.getText().toString());
				} else {
					SurveyHelper.save_str(this, SQTEXT, "none");
				}
			}
		}

	}

	private boolean isEmpty(EditText etText) {
		if (etText.getText().toString().trim().length() > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Answers are saved before the next question starts, so they are stored even if the user later
	 * navigates back.
	 */
	private void do_submit(View v) {
		this.do_survey();

		Intent myIntent = new Intent(v.getContext(), survey1question5prevent.class);
		startActivity(myIntent);
	}

	/**
	 * True only when row 7 is checked and the field is blank after trimming, so input made only of
	 * spaces counts as missing.
	 */
	private boolean additional_info_required() {

		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if ((edit_Text != null) && (bullet_on[bullet_on.length - 1])
				&& (edit_Text.getText().toString().trim().length() == 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when no entry of bullet_on is set, for example after the user checks and then unchecks
	 * the same row.
	 */
	private boolean nothing_selected() {
		boolean foundit = false;

		for (int i = 0; (i < bullet_on.length); i++) {
			if (bullet_on[i] == true) {
				foundit = true;
			}
		}

		if (foundit)
			return false;
		else
			return true;
	}

	
	//
	// Setup Submit and final processing
	//
	private void setupSubmit() {
		final Button submit = (Button) findViewById(R.id.submit);
		final EditText text = (EditText) findViewById(R.id.please_explain);

		// ACTION_DOWN returns true so that the listener keeps receiving the gesture until
		// ACTION_UP, where validation and submission run; every other event returns false.
		submit.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clear_edittext_focus();
					submit.setBackgroundResource(R.drawable.button_popup_on);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					submit.setBackgroundResource(R.drawable.button_popup);
					// Missing-selection and missing-explanation cases each show a dialog; only the
					// explanation dialog returns focus to the text field when it is dismissed.
					if ((bullet_selected == 0) || (nothing_selected())) {
						String message = getString(R.string.question_please_select);

						final Dialog dialog = DialogHelper.openAlertDialog(message, survey1question4prevent.this);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog1) {
							}
						});

					} else {
						if (additional_info_required()) {
							String message = getString(R.string.PS_please_explain);

							final Dialog dialog = DialogHelper.openAlertDialog(message, survey1question4prevent.this);
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog1) {
									set_edittext_focus();
								}
							});
						} else {
							do_submit(v);
						}
					}
				}
				return false;
			}
		});
	}

	//
	// Make the explanation field focusable after a short delay.
	//
	private void enable_edittext() {

		Handler handler = new Handler();
		// Until this runs 1000 ms after onCreate, the field keeps the focusability that the layout
		// gives it.
		handler.postDelayed(new Runnable() {
			public void run() {
				EditText v = (EditText) findViewById(R.id.please_explain);
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
			}
		}, 1000);

	}

	//
	// implement the edittext and focus/scrolling for it
	//
	private void edittext_focus() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		// Gaining focus scrolls toward the submit button; losing focus hides the keyboard, so any
		// call to clear_edittext_focus also closes it.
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

	/**
	 * After 500 ms, scrolls so that the bottom edge of the submit button is the target, bringing
	 * the field and the button into view.
	 */
	private final void scroll_to_bottom() {

		final ScrollView scrollview = ((ScrollView) findViewById(R.id.ScrollView1));
		final Button submit = (Button) findViewById(R.id.submit);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				scrollview.smoothScrollTo(0, submit.getBottom());
			}
		}, 500);
	}

	
	public void clear_edittext_focus() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if (edit_Text.hasFocus()) {
			edit_Text.clearFocus();
		}
	}

	/**
	 * Requests focus only if the field does not already hold it, then asks for the soft keyboard
	 * with SHOW_IMPLICIT.
	 */
	public void set_edittext_focus() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if (!edit_Text.hasFocus()) {
			edit_Text.requestFocus();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Hides the keyboard using the window token of the view that lost focus.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}
