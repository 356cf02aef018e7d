/*
 * A multi-select survey screen with five options that each toggle on and off. The fifth option is
 * paired with the free-text field please_explain. Selecting it focuses the field and opens the
 * keyboard, and submit requires text in the field while that option is on. Submit validates in
 * order: no selection, then a missing explanation. It then saves one flag per option plus the
 * text, and opens the next screen according to StorageHelper.getModeInt. Focus changes on the
 * field drive scrolling and keyboard hiding, and the field only becomes focusable after a delay.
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

public class survey2question3 extends AnalyticsActivity {
	/**
	 * Set to the first option tapped and not cleared when that option is toggled off again, so
	 * submit also calls nothing_selected to check the actual toggle state.
	 */
	int bullet_selected;
	/**
	 * Toggle state for each option, indexed 0 to 4; index 4 is the option paired with the text
	 * field. Its length drives the loops in bullet_click, do_survey and nothing_selected, and it
	 * must match the five image views and answer_map entries 1 to 5.
	 */
	private boolean bullet_on[] = {false,false,false,false,false};
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.survey2question3);
		 setupButtons();
		 setupSubmit();
		 // The focus listener is attached now, but the field is only made focusable later by
		 // enable_edittext.
		 edittext_focus();
		 enable_edittext();
	 }
	 /**
	  * Function for when checkboxes are clicked, will allow the user to select.
	  */
	private void bullet_click( View v, int bullet ) {
			// Removing focus from the text field first lets its focus listener hide the keyboard
			// whenever an option is tapped.
			clear_edittext_focus();
			ImageView img1 = (ImageView)findViewById(R.id.bullet_img1);
			ImageView img2 = (ImageView)findViewById(R.id.bullet_img2);
			ImageView img3 = (ImageView)findViewById(R.id.bullet_img3);
			ImageView img4 = (ImageView)findViewById(R.id.bullet_img4);
			ImageView img5 = (ImageView)findViewById(R.id.bullet_img5);
			final ImageView[] IMGS = {img1,img2,img3,img4,img5};
			if (bullet_selected == 0)
			{
				bullet_selected = bullet;
			}
			// Only the tapped index changes. For example, tapping option 2 flips bullet_on[1] and
			// its image, and every other option keeps its state.
			for(int X=0;X<bullet_on.length;X++)
			{
				if (X == bullet-1)
				{
					if (bullet_on[X])
					{
						bullet_on[X] = false;
						IMGS[X].setImageResource(R.drawable.whitebutton);
					}else
					{
						bullet_on[X] = true;
						IMGS[X].setImageResource(R.drawable.whitebutton_on);
					}
				}
			}
			// The field gets focus and the keyboard only when option 5 has just been turned on;
			// turning it off leaves focus as it is.
			if (bullet == bullet_on.length)
			{
				if (bullet_on[bullet-1])
				{
					set_edittext_focus();
				}
			}
	}
	private void setupButtons(){
		bullet_selected = 0;
		final RelativeLayout bullet1 =(RelativeLayout)findViewById(R.id.bullet1);
			 bullet1.setOnClickListener(new View.OnClickListener() {
			     @Override
			     public void onClick(View v) {
			    	 bullet_click(v,1);
			 	}
			 });
			
			 final RelativeLayout bullet2 =(RelativeLayout)findViewById(R.id.bullet2);
			 bullet2.setOnClickListener(new View.OnClickListener() {
				     @Override
				     public void onClick(View v) {
				    	 bullet_click(v,2);
				     }
			 });
			
			 final RelativeLayout bullet3 =(RelativeLayout)findViewById(R.id.bullet3);
			 bullet3.setOnClickListener(new View.OnClickListener() {
			     @Override
			     public void onClick(View v) {
			    	 bullet_click(v,3);
			 	}
			 });
			
			 final RelativeLayout bullet4 =(RelativeLayout)findViewById(R.id.bullet4);
			 bullet4.setOnClickListener(new View.OnClickListener() {
			     @Override
			     public void onClick(View v) {
			    	 bullet_click(v,4);
			 	}
			 });
			 
			 final RelativeLayout bullet5 =(RelativeLayout)findViewById(R.id.bullet5);
			 bullet5.setOnClickListener(new View.OnClickListener() {
			     @Override
			     public void onClick(View v) {
			    	 bullet_click(v,5);
			 	}
			 });
	}
	 private void do_survey(){
		 	// Slot 0 is unused, so option X+1 maps to answer_map[X+1]. For example, bullet_on[2]
		 	// (option 3) is saved under "PS2-3C".
		 	final int LC = 6;
		 	EditText edit_Text = (EditText) findViewById(R.id.please_explain);
			final String[] answer_map = new String[LC];
			answer_map[0] = "empty";
			answer_map[1] = "PS2-3A";
			answer_map[2] = "PS2-3B";
			answer_map[3] = "PS2-3C";
			answer_map[4] = "PS2-3D";
			answer_map[5] = "PS2-3E";
			final String SQTEXT = "PS2-3TEXT";
			// All five option keys are written on every submit, with "1" or "0", not only the
			// selected ones.
			for(int X=0;X<bullet_on.length;X++)
			{
				if (bullet_on[X])
				{
					SurveyHelper.save_str(this, answer_map[X+1], "1");
				}else
				{
					SurveyHelper.save_str(this, answer_map[X+1], "0");
				}
				// On the last index the text key is also written: the typed text, untrimmed, if
				// option 5 is on, otherwise "none".
				if (X == bullet_on.length-1)
				{
					if (bullet_on[X])
					{
						SurveyHelper.save_str(this, SQTEXT, edit_Text.getText().toString());
					}else
					{
						SurveyHelper.save_str(this, SQTEXT, "none");
					}
				}
			}
	}
	/**
	 * Whitespace is trimmed before measuring, so a field containing only spaces counts as empty.
	 */
	private boolean isEmpty(EditText etText) {
	    if (etText.getText().toString().trim().length() > 0)
	        return false;
	    return true;
	}
	private void do_submit(View v){
		do_survey();
		// Mode 0 continues to the prevention question; mode 1, mode 2 and any other value all go
		// to surveysuccess.
		final int mode = StorageHelper.getModeInt(this);
		if (mode == 0){
			Intent myIntent = new Intent(v.getContext(), survey2question4prevent.class);
			startActivity(myIntent);
		}else if (mode == 1){
			Intent myIntent = new Intent(v.getContext(), surveysuccess.class);
			startActivity(myIntent);
		}else if (mode == 2){
			Intent myIntent = new Intent(v.getContext(), surveysuccess.class);
			startActivity(myIntent);
		}else
		{
			Intent myIntent = new Intent(v.getContext(), surveysuccess.class);
			startActivity(myIntent);
		}
	}
	private boolean additional_info_required()
	{
		boolean required = false;
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		// An explanation is needed only when the field exists, option 5 is on, and the text is
		// blank after trimming.
		if (edit_Text!=null && bullet_on[bullet_on.length-1])
		{
			if (isEmpty(edit_Text))
			{
				required = true;
			}
		}
		return required;
	}
	private boolean nothing_selected()
	{
		boolean foundit = false;
		// Returns true when every entry is false, including when options were turned on and then
		// toggled back off.
		for(int i = 0; i < bullet_on.length; i++)
		{
			if (bullet_on[i])
			{
				foundit = true;
			}
		}
		
		return !foundit;
	}
	private void setupSubmit(){
		final Button submit = (Button)findViewById(R.id.submit);
		final EditText text = (EditText)findViewById(R.id.please_explain);
		submit.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, android.view.MotionEvent event) {
						boolean handled = false;
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// Clearing focus on press hides the keyboard through the focus
							// listener before any dialog or navigation happens.
							clear_edittext_focus();
							submit.setBackgroundResource(R.drawable.button_popup_on);
							handled = true;
						}else if (event.getAction() == MotionEvent.ACTION_UP) {
							submit.setBackgroundResource(R.drawable.button_popup);
							// The no-selection check comes first, so the explanation prompt is
							// only shown once at least one option is on.
							if (bullet_selected == 0 || nothing_selected())
							{
								String message = getString(R.string.question_please_select);
								Dialog dialog = DialogHelper.openAlertDialog(message, survey2question3.this);         		
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								      @Override
								      public void onDismiss(DialogInterface dialog) {
								      }
								});
								
							}else
							{
								if (additional_info_required())
								{
									String message = getString(R.string.PS_please_explain);
									Dialog dialog = DialogHelper.openAlertDialog(message, survey2question3.this);         		
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									      @Override
									      public void onDismiss(DialogInterface dialog) 
									      {
									    	  // After the explanation prompt is dismissed, focus
									    	  // returns to the field and the keyboard opens so the
									    	  // user can type.
									    	  set_edittext_focus();
									      }
									});
								}else
								{
									do_submit(v);
								}
							}
							handled = false;
						}
						 return handled;
				 }
		});
	}
	
	private void enable_edittext()
	{
		// The Handler is created in onCreate and so uses the main thread's looper; the field
		// becomes focusable 1000 ms after the screen is created.
		final Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() { 
		     @Override 
		     public void run() {
		    	EditText v = (EditText)findViewById(R.id.please_explain);
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
		     } 
		}, 1000);
	
	}
	/**
     *  Setup the keyboard of this layout.
     */
    private void edittext_focus(){
    	EditText edit_Text = (EditText) findViewById(R.id.please_explain);
    	// Gaining focus schedules a scroll down to the submit button; losing focus hides the
    	// keyboard using the field's window token.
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
    /**
     *  Scroll to the bottom of the page.
     */
    private final void scroll_to_bottom()
	{
			final ScrollView scrollview = (ScrollView) findViewById(R.id.ScrollView1);
			final Button submit = (Button)findViewById(R.id.submit);
			// The scroll runs 500 ms later and targets the bottom coordinate of the submit button,
			// bringing both the field and the button into view.
			final Handler handler = new Handler(); 
			handler.postDelayed(new Runnable() { 
			     @Override 
			     public void run() {
			    	 scrollview.smoothScrollTo(0, submit.getBottom()); 
			     } 
			}, 500);
			
	}
    /**
     * Clear the keyboard focus of this layout.
     */
    public void clear_edittext_focus()
    {
    	EditText edit_Text = (EditText) findViewById(R.id.please_explain);
    	if (edit_Text.hasFocus()) {
    		edit_Text.clearFocus();
    	}
    }
    /**
     * Set the keyboard focus of this layout.
     */
    public void set_edittext_focus()
    {
    	EditText edit_Text = (EditText) findViewById(R.id.please_explain);
    	// requestFocus triggers the focus listener, which schedules the scroll; the keyboard is
    	// then requested with SHOW_IMPLICIT.
    	if (edit_Text.hasFocus() == false){
    		edit_Text.requestFocus();
    	}
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);
    }
    /**
     *  Hide the keyboard of this layout.
     */
    public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Flag 0 hides the soft keyboard for the window that owns the given view.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}
