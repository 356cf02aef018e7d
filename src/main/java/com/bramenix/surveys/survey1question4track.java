/*
 * Presents a thirteen-row multi-select question whose first row is an expander: toggling it shows
 * or hides the hider layout, which holds the answer rows, and it is never saved or counted as an
 * answer. The bullet_on array holds the checked state, which the row click handler, the validation
 * checks and do_survey all read. The submit button's touch listener checks that at least one
 * answer row (rows 2 to 13) is checked, and that the explanation is filled when row 13 is checked.
 * It then saves rows 2 to 13 as "1" or "0" plus the text through SurveyHelper and starts
 * surveysuccess. The text field is made focusable after a delay, and its focus changes scroll to
 * the submit button or hide the keyboard.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bramenix.DialogHelper;
import com.bramenix.R;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsActivity;

public class survey1question4track extends AnalyticsActivity {

	/**
	 * Thirteen flags: index 0 is the expander row, and indexes 1 to 12 are the answer rows; the
	 * last entry decides whether the explanation text is required and saved.
	 */
	private boolean[] bullet_on = { false, false, false, false, false, false, false, false, false, false, false, false, false };
	/**
	 * Number of the first row ever clicked, 0 until then; clicking only the expander also sets it,
	 * so submit validation additionally calls nothing_selected, which skips index 0.
	 */
	int bullet_selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey1question4track);
		setupButtons();
		setupSubmit();
		edittext_focus();
		enable_edittext();
	}

	/**
	 * Toggles row i, counted from 1, flipping bullet_on[i-1] and its image; focus is cleared first
	 * so the focus listener hides the keyboard.
	 */
	private void bullet_click(View v, int i) {
		LinearLayout hider = (LinearLayout) findViewById(R.id.hider);
		clear_edittext_focus();
		
		ImageView img1 = (ImageView) findViewById(R.id.bullet_img1);
		ImageView img2 = (ImageView) findViewById(R.id.bullet_img2);
		ImageView img3 = (ImageView) findViewById(R.id.bullet_img3);
		ImageView img4 = (ImageView) findViewById(R.id.bullet_img4);
		ImageView img5 = (ImageView) findViewById(R.id.bullet_img5);
		ImageView img6 = (ImageView) findViewById(R.id.bullet_img6);
		ImageView img7 = (ImageView) findViewById(R.id.bullet_img7);
		ImageView img8 = (ImageView) findViewById(R.id.bullet_img8);
		ImageView img9 = (ImageView) findViewById(R.id.bullet_img9);
		ImageView img10 = (ImageView) findViewById(R.id.bullet_img10);
		ImageView img11 = (ImageView) findViewById(R.id.bullet_img11);
		ImageView img12 = (ImageView) findViewById(R.id.bullet_img12);
		ImageView img13 = (ImageView) findViewById(R.id.bullet_img13);

		ImageView[] IMGS = { img1, img2, img3, img4, img5, img6, img7, img8, img9, img10, img11, img12, img13 };

		if (this.bullet_selected==0) {
			this.bullet_selected = i;
		}
		
		for (int X = 0; X < this.bullet_on.length; X++) {
			if (X == (i-1)) {
				if (bullet_on[X]) { // turn off
					bullet_on[X] = false;
					// The expander row swaps between triangle images, while every other row swaps
					// between whitebutton images.
					if (X==0)
						IMGS[X].setImageResource(R.drawable.bullet_triangle);
					else
						IMGS[X].setImageResource(R.drawable.whitebutton);
				} else { // turn on
					bullet_on[X] = true;
					if (X==0)
						IMGS[X].setImageResource(R.drawable.bullet_triangle_down);
					else
						IMGS[X].setImageResource(R.drawable.whitebutton_on);
				}
			}
		}

		// Only a click on row 1 changes whether hider is shown: checked makes it VISIBLE and
		// unchecked makes it GONE. The answer rows keep their checked state while hidden.
		if (i==1) {
			if (bullet_on[0]) {
				hider.setVisibility(View.VISIBLE);
			} else {
				hider.setVisibility(View.GONE);
			}
		}
		
		// The explanation field is focused with the keyboard only when row 13 has just become
		// checked.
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

		RelativeLayout bullet8 = (RelativeLayout) findViewById(R.id.bullet8);
		bullet8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 8);
			}
		});

		RelativeLayout bullet9 = (RelativeLayout) findViewById(R.id.bullet9);
		bullet9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 9);
			}
		});

		RelativeLayout bullet10 = (RelativeLayout) findViewById(R.id.bullet10);
		bullet10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 10);
			}
		});

		RelativeLayout bullet11 = (RelativeLayout) findViewById(R.id.bullet11);
		bullet11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 11);
			}
		});

		RelativeLayout bullet12 = (RelativeLayout) findViewById(R.id.bullet12);
		bullet12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 12);
			}
		});

		RelativeLayout bullet13 = (RelativeLayout) findViewById(R.id.bullet13);
		bullet13.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 13);
			}
		});

	}

	private boolean isEmpty(EditText etText) {
		if (etText.getText().toString().trim().length() > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Writes one "1" or "0" value per answer row and one text value. Flag X is saved under
	 * answer_map[X+1]: X=1 (row 2) writes the A key and X=12 (row 13) writes the L key, so entries
	 * 0 and 1 of answer_map are never read.
	 */
	private void do_survey() {
		int X;
		final int LC = 14;
		// the first bullet only expands the list and is not saved
		int Xstart = 1;

		EditText edit_Text = (EditText) findViewById(R.id.please_explain);

		final String[] answer_map = new String[LC];
		answer_map[0] = "empty"; // ignored
		answer_map[1] = "empty";
		answer_map[2] = "PS1-4A_Track";
		answer_map[3] = "PS1-4B_Track";
		answer_map[4] = "PS1-4C_Track";
		answer_map[5] = "PS1-4D_Track";
		answer_map[6] = "PS1-4E_Track";
		answer_map[7] = "PS1-4F_Track";
		answer_map[8] = "PS1-4G_Track";
		answer_map[9] = "PS1-4H_Track";
		answer_map[10] = "PS1-4I_Track";
		answer_map[11] = "PS1-4J_Track";
		answer_map[12] = "PS1-4K_Track";
		answer_map[13] = "PS1-4L_Track";

		final String SQTEXT = "PS1-4TEXT_Track";
		for (X = Xstart; X < bullet_on.length; X++) {
			if (bullet_on[X]) {
				SurveyHelper.save_str(this, answer_map[X+1], "1"); // skip the unused first entry
			} else {
				SurveyHelper.save_str(this, answer_map[X+1], "0");
			}

			// The text value is written on the last pass: the typed text when row 13 is checked,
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

	/**
	 * Answers are saved before the success screen starts.
	 */
	private void do_submit(View v) {
		do_survey();
		
		Intent myIntent = new Intent(v.getContext(), surveysuccess.class);
		startActivity(myIntent);
	}

	/**
	 * True only when row 13 is checked and the field is blank after trimming, so input made only
	 * of spaces counts as missing.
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
	 * Index 0 is skipped, so opening the expander with no answer row checked still counts as
	 * nothing selected.
	 */
	private boolean nothing_selected() {
		boolean foundit = false;

		for (int i = 0; (i < bullet_on.length); i++) {
			if ((bullet_on[i] == true) && (i>0)){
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
					// explanation dialog refocuses the text field when it is dismissed.
					if ((bullet_selected == 0) || (nothing_selected())) {
						String message = getString(R.string.question_please_select);
						final Dialog dialog = DialogHelper.openAlertDialog(message, survey1question4track.this);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog1) {
							}
						});

					} else {
						if (additional_info_required()) {
							String message = getString(R.string.PS_please_explain);
							final Dialog dialog = DialogHelper.openAlertDialog(message, survey1question4track.this);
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
