/*
 * Runs a survey screen with thirteen on/off rows and a required-when-checked text field, then
 * writes the answers as strings before the success screen opens. setupButtons routes each row tap
 * to bullet_click, which flips one flag in bullet_on, redraws that row's image and handles the
 * special first and last rows. The submit touch handler checks that a row other than the first is
 * on and that the text is present when the last row is on. Only then does do_submit call
 * do_survey, which turns the flags into saved values, and start the success activity.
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

/**
 * Prevent variant of the survey: same toggles, but the answers are saved through SurveyHelper
 * before the success screen opens.
 */
public class survey1question5prevent extends AnalyticsActivity {
	/**
	 * Index i-1 holds row i's state; the first slot controls layout visibility and is neither
	 * saved by do_survey nor counted by nothing_selected.
	 */
	private boolean [] bullet_on = {false, false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * First row number tapped, 0 before any tap; it is never reset after setupButtons.
     */
    int bullet_selected;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Every id below, from bullet1..bullet13 and bullet_img1..bullet_img13 to hider,
        // please_explain, submit and ScrollView1, must exist in this layout.
        setContentView(R.layout.survey1question5prevent);
        
        setupButtons();
        setupSubmit();
        edittext_focus();
        enable_edittext();
        
    }
	
	/**
	 * IMGS[k] must show bullet_on[k]. For example, i = 13 flips index 12 and redraws bullet_img13.
	 */
	private void bullet_click(View v, int i){
		LinearLayout hider = (LinearLayout) findViewById(R.id.hider);
		
		clear_edittext_focus();
		
		ImageView img1  = (ImageView) findViewById(R.id.bullet_img1);
		ImageView img2  = (ImageView) findViewById(R.id.bullet_img2);
		ImageView img3  = (ImageView) findViewById(R.id.bullet_img3);
		
		ImageView img4  = (ImageView) findViewById(R.id.bullet_img4);
		ImageView img5  = (ImageView) findViewById(R.id.bullet_img5);
		ImageView img6  = (ImageView) findViewById(R.id.bullet_img6);
		ImageView img7  = (ImageView) findViewById(R.id.bullet_img7);
		ImageView img8  = (ImageView) findViewById(R.id.bullet_img8);
		ImageView img9  = (ImageView) findViewById(R.id.bullet_img9);
		ImageView img10 = (ImageView) findViewById(R.id.bullet_img10);
		ImageView img11 = (ImageView) findViewById(R.id.bullet_img11);
		ImageView img12  = (ImageView) findViewById(R.id.bullet_img12);
		ImageView img13 = (ImageView) findViewById(R.id.bullet_img13);
		
		ImageView [] IMGS = {img1, img2, img3, img4, img5, img6, img7, img8, img9, img10, img11, img12, img13};
		
		// Records only the first tap, even when that tap is on row 1.
		if (bullet_selected == 0){
			bullet_selected = i;
		}
		
		for(int X = 0; X < bullet_on.length; X++){
			if (X == (i-1)){
				if (bullet_on[X]){
					bullet_on[X] = false;
					// Row 1 uses a triangle image (pointing down when open) while every other row
					// uses the white button images, so the two sets of images must not be swapped.
					if (X == 0)
					{
						IMGS[X].setImageResource(R.drawable.bullet_triangle);
					}
					else{
						IMGS[X].setImageResource(R.drawable.whitebutton);
					}
				}
				else{
					bullet_on[X] = true;
					if (X == 0)
					{
						IMGS[X].setImageResource(R.drawable.bullet_triangle_down);
					}
					else{
						IMGS[X].setImageResource(R.drawable.whitebutton_on);
					}					
					
				}
			}
		}
		
		// The hider block follows row 1's new state, shown when on and gone when off.
		if (i == 1){
			if (bullet_on[0]){
				hider.setVisibility(View.VISIBLE);
			}
			else{
				hider.setVisibility(View.GONE);
			}
			
		}
		

		// Turning the last row on moves focus into the explanation field and requests the
		// keyboard; turning it off leaves focus as it is.
		if (i == bullet_on.length){
			if (bullet_on[i-1]){
				set_edittext_focus();
			}
		}		
		
	}
	
	/**
	 * Binds each row container to bullet_click with its number; the numbers 1 to 13 must match
	 * bullet_on's length.
	 */
	private void setupButtons(){
		bullet_selected = 0;
		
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
	
	
	/**
	 * True for empty or whitespace-only text, since trimming "  " leaves length 0.
	 */
	private boolean isEmpty(EditText etText) {
	   
	     return etText.getText().toString().trim().length() > 0 ? false : true;
	}	
	
	
	/**
	 * Saves a "1" or "0" for rows 2 to 13 under keys taken from answer_map, plus the explanation
	 * text.
	 */
	private void do_survey(){
		//SAVE THE SURVEY
		int LC = 14;
		// Index X+1 holds the key for flag X, so slots 0 and 1 are never read. For example, X = 1
		// uses answer_map[2], "PS1-5A_Prevent".
		String [] answer_map = new String[LC];
		// Starting at 1 skips flag 0, the expand/collapse row, which has no saved answer.
		int Xstart = 1;
		EditText edit_Text = (EditText)findViewById(R.id.please_explain);
		
		
		//initialize
		answer_map[0] = "empty";
		answer_map[1] = "empty";
		answer_map[2] = "PS1-5A_Prevent";
		answer_map[3] = "PS1-5B_Prevent";
		answer_map[4] = "PS1-5C_Prevent";
		answer_map[5] = "PS1-5D_Prevent";
		answer_map[6] = "PS1-5E_Prevent";
		answer_map[7] = "PS1-5F_Prevent";
		answer_map[8] = "PS1-5G_Prevent";
		answer_map[9] = "PS1-5H_Prevent";
		answer_map[10] = "PS1-5I_Prevent";
		answer_map[11] = "PS1-5J_Prevent";
		answer_map[12] = "PS1-5K_Prevent";
		answer_map[13] = "PS1-5L_Prevent";
		
		String SQTEXT = "PS1-5TEXT_Prevent";
		
		
	    // Runs for X = 1 to 12: twelve values and one text entry.
	    for(int X = Xstart; X < bullet_on.length; X++){ //start at 1 to skip section 0
	    	if (bullet_on[X]){
	    		SurveyHelper.save_str(this, answer_map[X+1], "1");
	    	}
	    	else{
	    		SurveyHelper.save_str(this, answer_map[X+1], "0");
	    	}
	    	
	    	// The text entry is written only on the last pass: the typed text, untrimmed, when row
	    	// 13 is on, otherwise "none". For example, X = 12 on saves "1" under "PS1-5L_Prevent"
	    	// and the text under SQTEXT.
	    	if (X == (bullet_on.length - 1)){
	    		if (bullet_on[X]){
	    			SurveyHelper.save_str(this, SQTEXT, edit_Text.getText().toString());
	    		}
	    		else{
	    			SurveyHelper.save_str(this, SQTEXT, "none");
	    		}
	    	}
	    }		
		
	    
	}
	/**
	 * Saving runs before the success activity starts, so the answers are written even if this
	 * screen is left straight after.
	 */
	private void do_submit(View v){
		
		do_survey();

		Intent myIntent=new Intent(v.getContext(), surveysuccess.class);
		startActivity(myIntent);			
	}
	
    /**
     * True when the field exists, row 13 is on and the trimmed text is empty.
     */
    private boolean additional_info_required(){
    	EditText edit_Text = (EditText)findViewById(R.id.please_explain);
    	    	
    	return (edit_Text!=null) && bullet_on[bullet_on.length-1] && ((edit_Text.getText().toString().trim().length() ==0));
    }
    
	
    /**
     * Returns true unless some row from 2 to 13 is on; row 1 alone does not count as an answer.
     */
    private boolean nothing_selected(){
    	boolean foundit = false;
    	for (int i=0; i<bullet_on.length; i++) {
    		if (bullet_on[i]) {
    			// The i > 0 check keeps the open-state of row 1 from satisfying the selection
    			// test.
    			if (i > 0) foundit = true;
    		}
    	}
    
    	return !foundit;
    }	
	
	/**
	 * Submit is driven by raw touch events, with the check and any saving happening on release.
	 */
	private void setupSubmit(){
        final Button submit = (Button) findViewById(R.id.submit);
        final EditText text = (EditText)findViewById(R.id.please_explain);		
		
        submit.setOnTouchListener(
        		 new Button.OnTouchListener() {
        		        public boolean onTouch(View v, MotionEvent event) {

        		        	boolean handled = false;
        		            // On press, the field loses focus, the pressed background appears, and
        		            // returning true consumes the down event.
        		            if(event.getAction() == event.ACTION_DOWN)
        		            {

        		            	clear_edittext_focus();	
        		   
        		            	submit.setBackgroundResource(R.drawable.button_popup_on);
        		    
        		                handled = true; 
        		            }
        		            else if(event.getAction() == MotionEvent.ACTION_UP)
        		            {
        		            	submit.setBackgroundResource(R.drawable.button_popup);

        		            	// A tap must have happened and a row from 2 to 13 must be on. With
        		            	// only row 1 open, the "please select" alert shows.
        		            	if ((bullet_selected != 0) && !nothing_selected()){
        		            		
        		            		if (additional_info_required())
        		            		{
        		            		      // When this prompt is dismissed, focus goes back to the
        		            		      // explanation field and the keyboard is requested.
        		            		      String message = getString(R.string.PS_please_explain);
        		            		      Dialog dialog = DialogHelper.openAlertDialog(message, survey1question5prevent.this);
        		            		      dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
												@Override
												public void onDismiss(DialogInterface dialog) {
													set_edittext_focus();
												}
        		            	        });        		
        		            	    }
        		            		else
        		            		{
        		            			do_submit(v);
        		            		}
        		            	}
        		            	else{
        		            		//show alert
        		            		String message = getString(R.string.question_please_select);
        		            	      // This alert's dismiss listener is empty, so the screen
        		            	      // keeps its state.
        		            	      Dialog dialog = DialogHelper.openAlertDialog(message, survey1question5prevent.this);
        		            	      dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
											@Override
											public void onDismiss(DialogInterface dialog) {
											}
        		            	        });	        		            		
        		            		
        		            		
        		            	}
        		                
        		                // Returning false on release lets the button's default handling
        		                // receive the up event.
        		                handled = false;  
        		            }

        		            return (handled);
        		        }
        		    });

	}
	
	/**
	 * Main-thread task that makes the explanation field focusable by keys and by touch 1000 ms
	 * after onCreate.
	 */
	private void enable_edittext(){
		   Handler handler = new Handler(); 
		   handler.postDelayed(new Runnable() { 
		        public void run() { 
		        EditText v = (EditText) findViewById(R.id.please_explain);
		        v.setFocusable(true);
		        v.setFocusableInTouchMode(true);
		     	} 
		   }, 1000); 		
		
		
	}
	
	/**
	 * Focus gain scrolls the page toward submit, and focus loss hides the soft keyboard.
	 */
	private void edittext_focus(){
        
        EditText edit_Text = (EditText)findViewById(R.id.please_explain);
        
        edit_Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
           @Override
           public void onFocusChange(View v, boolean hasFocus) {
               if (hasFocus) {
            	   scroll_to_bottom();
               }
               else{
                   hideKeyboard(v);

               }
           }
        });        
        
	}
	
    /**
     * After 500 ms, scrolls ScrollView1 so submit's bottom edge is in view, reading the position
     * when the task runs.
     */
    private final void scroll_to_bottom() {
        final ScrollView scrollview = (ScrollView) findViewById(R.id.ScrollView1);
        final Button submit = (Button) findViewById(R.id.submit);

        Handler handler = new Handler(); 
        handler.postDelayed(new Runnable() { 
             public void run() { 
            	 scrollview.smoothScrollTo(0, submit.getBottom());
          	} 
        }, 500); 
    	
        
    } 
	
	/**
	 * Clears focus only when the field has it, which triggers the focus listener's keyboard hide.
	 */
	public void clear_edittext_focus()
	{
		EditText edit_Text = (EditText)findViewById(R.id.please_explain);
        if(edit_Text.hasFocus()){ edit_Text.clearFocus(); } 
		
	}
	
	/**
	 * Requests focus only if it is missing, then always asks the input method to show the keyboard
	 * implicitly.
	 */
	public void set_edittext_focus(){
		EditText edit_Text = (EditText)findViewById(R.id.please_explain);
        
        if (!edit_Text.hasFocus()){
        	edit_Text.requestFocus();
        }
        
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);
		
	}
    /**
     * Hides the soft keyboard of the window holding the given view, with no extra flags.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
     }        

}
