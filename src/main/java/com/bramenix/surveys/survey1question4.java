/*
 * Presents a seven-option multiple-choice question where each option row toggles its own on/off
 * flag and image, plus a text field tied to the last option. The submit button's touch listener
 * checks that at least one option is on and, when the seventh is on, that the field holds
 * non-blank text, showing an alert dialog otherwise. On success it only starts the
 * survey1question5 activity. onCreate wires the option rows, the submit button and the field's
 * focus listener, then makes the field focusable after a one-second delay. Focusing the field
 * scrolls the page to the submit button, and losing focus hides the soft keyboard.
 */
package com.bramenix.surveys;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.bramenix.shared.AnalyticsActivity;

public class survey1question4 extends AnalyticsActivity {

	/**
	 * Number of the first option clicked (1 to 7), or 0 before any click; it is set only while
	 * still 0, so it is not cleared when that option is toggled off again.
	 */
	int bullet_selected;
	/**
	 * On/off state per option, indexed by option number minus one; its length of 7 must match the
	 * image array in bullet_click, and the last slot is the one that demands text.
	 */
	private boolean bullet_on[] = {
			false,
			false,
			false,
			false,
			false,
			false,
			false
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setup_colorkey_content);
		
		setupButtons();
		setupSubmit();
		edittext_focus();		
		enable_edittext();
	}

	/**
	 * Toggles option i (1-based) and swaps its image between two drawables; it first drops focus
	 * from the text field, so the focus listener hides the keyboard.
	 */
	private void bullet_click(View v, int i) {
		clear_edittext_focus();
		
		ImageView img1 = (ImageView) findViewById(R.id.bullet_img1);
		ImageView img2 = (ImageView) findViewById(R.id.bullet_img2);
		ImageView img3 = (ImageView) findViewById(R.id.bullet_img3);
		ImageView img4 = (ImageView) findViewById(R.id.setup_enterhistory_add);
		ImageView img5 = (ImageView) findViewById(R.id.setup_enterhistory_email);
		ImageView img6 = (ImageView) findViewById(R.id.enterStartDate_title);
		ImageView img7 = (ImageView) findViewById(R.id.newNote_content);

		// Array order follows the option numbers, so IMGS[i-1] is the image of the row that passed
		// i.
		ImageView[] IMGS = {img1, img2, img3, img4, img5, img6, img7};
		
		// Remembers only the first option ever clicked; submit uses it as a quick check that
		// nothing has been touched yet.
		if (bullet_selected == 0)
			bullet_selected = i;
		
		// Only the entry with X == i-1 changes; for example, i = 3 flips bullet_on[2] and IMGS[2]
		// and leaves the others as they were.
		for (int X = 0; X < bullet_on.length; X++)
		{
			if (X == i-1)
			{
				if (bullet_on[X] == true)
				{
					bullet_on[X] = false;
					IMGS[X].setImageResource(R.drawable.star);
				}
				else
				{
					bullet_on[X] = true;
					IMGS[X].setImageResource(R.drawable.tan_gradient_horizontal);					
				}
			}
		}
	}
	
	/**
	 * Attaches one click listener per option row, each passing its fixed option number 1 to 7 to
	 * bullet_click; the row ids must stay in step with the image ids listed there.
	 */
	private void setupButtons() {
		bullet_selected = 0;
		
		RelativeLayout bullet1 = (RelativeLayout) findViewById(R.id.bullet1);
		bullet1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				bullet_click(v, 1);
			}
		});
		
		RelativeLayout bullet2 = (RelativeLayout) findViewById(R.id.bullet2);
		bullet2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				bullet_click(v, 2);
			}
		});

		RelativeLayout bullet3 = (RelativeLayout) findViewById(R.id.bullet3);
		bullet3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				bullet_click(v, 3);
			}
		});
		
		RelativeLayout bullet4 = (RelativeLayout) findViewById(R.id.setup_enterhistory_done);
		bullet4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				bullet_click(v, 4);
			}
		});

		RelativeLayout bullet5 = (RelativeLayout) findViewById(R.id.setup_enterhistory_selection);
		bullet5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				bullet_click(v, 5);
			}
		});

		RelativeLayout bullet6 = (RelativeLayout) findViewById(R.id.enterStartDate_ScrollView);
		bullet6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				bullet_click(v, 6);
			}
		});
		
		RelativeLayout bullet7 = (RelativeLayout) findViewById(R.id.newNoteDate_ScrollView);
		bullet7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				bullet_click(v, 7);
			}
		});
		
		
		
	}

    /**
     * True when the field is blank after trimming, so a field holding only spaces counts as empty.
     */
    private boolean isEmpty(EditText etText){
    	return etText.getText().toString().trim().length() > 0 ? false : true;
}	
	
	/**
	 * Moves on to the next question without storing the selections made here.
	 */
	private void do_submit(View v) {
		Intent myIntent = new Intent(v.getContext(), com.bramenix.surveys.survey1question5.class);
		startActivity(myIntent);									
	}
	
	/**
	 * True only when the seventh option is on and its text field exists but is blank; with that
	 * option off, any text is ignored.
	 */
	private boolean additional_info_required () {
		EditText edit_Text = (EditText) findViewById (R.id.no_cycles);

		// the last bullet needs the text field filled in
		if ((edit_Text != null) && bullet_on[bullet_on.length-1])  {
			if (isEmpty (edit_Text))
			{
				return true;
			}
		}
		
		return false;		
	}
	
	/**
	 * Scans every flag instead of returning early, so each index and value is written to the debug
	 * log; returns true when all seven are off.
	 */
	private boolean nothing_selected () {
		boolean foundit = false;
		
		for (int i = 0; i < bullet_on.length; i++)
		{
			if (bullet_on[i] == true) {
				foundit = true;
			}
			
			Log.d ("surveydebug", "i:" + i + ",val:" + bullet_on[i]);
		}
		
		return !foundit;
	}
	
	private void setupSubmit() {
		final Button submit = (Button) findViewById(R.id.prevent_button);
		EditText text = (EditText) findViewById (R.id.no_cycles);
		// A touch listener is used instead of a click listener so the button background can change
		// on press and on release.
		submit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN keeps this listener receiving the rest of the
				// gesture, including the ACTION_UP that runs the validation.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clear_edittext_focus();
					submit.setBackgroundResource(R.drawable.button_blue);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					submit.setBackgroundResource(R.drawable.bullet_triangle_down);
					// bullet_selected alone is not enough, since it stays set after its option is
					// toggled off; nothing_selected checks the current flags.
					if (bullet_selected == 0 || nothing_selected())
					{
						String message = getString(R.string.PS_check_all);
				    	Dialog dialog = DialogHelper.openAlertDialog(message, survey1question4.this);
				    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dia) {
								}
				    	});				    	
					}					
					else if (additional_info_required())
					{
						String message = getString(R.string.PS1_4_Track_1);
				    	Dialog dialog = DialogHelper.openAlertDialog(message, survey1question4.this);
				    	// After the explanation alert closes, focus returns to the text field and
				    	// the keyboard is requested so the user can type straight away.
				    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dia) {
									set_edittext_focus();
								}
				    	});				    	
					}
					else
					{
						do_submit(v);
					}
					return false;
				}
				else {
					// Nothing
					return false;
				}
				
			}

		});
	}
	
	// makes the edittext focusable only after a short delay
	private void enable_edittext ()
	{
		// The Handler is created on the UI thread, so the runnable also runs there one second
		// later and may touch the view.
		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() { 
		public void run() { 
			     final EditText v = (EditText) findViewById (R.id.no_cycles);
			     v.setFocusable(true);
			     v.setFocusableInTouchMode(true);
			     } }, 1000);		
	}

	/**
	 * Gaining focus scrolls to the submit button; losing focus, as when an option is clicked or
	 * submit is pressed, hides the keyboard.
	 */
	private void edittext_focus() {
		final EditText edit_Text = (EditText) findViewById (R.id.no_cycles);
				
		edit_Text.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
		    @Override
		    public void onFocusChange(View v, boolean hasFocus)
		    {
		        if(hasFocus)
		        {
		        	scroll_to_bottom();
		        }
		        else
		        {
		            hideKeyboard (v);
		        }
		    }
		});
	}
	
	/**
	 * The scroll runs 500 ms later and targets the bottom edge of the submit button as measured at
	 * that moment.
	 */
	private final void scroll_to_bottom() {
		final ScrollView scrollview = ((ScrollView) findViewById(R.id.colorKey_cycleTodayBg));
		final Button submit = (Button) findViewById (R.id.prevent_button);

		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() { 
		public void run() { 
			scrollview.smoothScrollTo(0, submit.getBottom());
			     } }, 500);		
	}
	
	/**
	 * Clears focus only if the field holds it, which fires the focus listener and hides the
	 * keyboard.
	 */
	public void clear_edittext_focus()
	{
		EditText edit_Text = (EditText) findViewById (R.id.no_cycles);
		if (edit_Text.hasFocus())
        {
			edit_Text.clearFocus();
        }
	}

	/**
	 * Requests focus if needed and asks the input method to show the keyboard in the same call.
	 */
	public void set_edittext_focus()
	{
		final EditText edit_Text = (EditText) findViewById (R.id.no_cycles);
		if (!edit_Text.hasFocus())
        {
			edit_Text.requestFocus();
        }
		
		InputMethodManager imgr = (InputMethodManager) getSystemService (INPUT_METHOD_SERVICE);
		imgr.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Uses the given view's window token, so any view attached to this window will do.
	 */
	public void hideKeyboard(View view) {
	    InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}	
	
}
