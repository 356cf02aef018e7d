/*
 * Runs one survey screen where thirteen tappable rows act as on/off toggles and a text field takes
 * extra input. onCreate wires the row listeners, the submit touch handler and the field's focus
 * behaviour, then makes the field focusable after a delay. Each tap flips one slot of bullet_on
 * and swaps that row's image, and row 1 also shows or hides a block of the layout. When submit is
 * released, the toggle state is checked. If the last toggle is on with an empty field, a dialog
 * asks for text; otherwise do_submit opens the success screen, and the shown code stores no
 * answers.
 */
package com.bramenix.surveys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bramenix.DialogHelper;
import com.bramenix.R;
import com.bramenix.shared.AnalyticsActivity;

public class survey1question5 extends AnalyticsActivity {
	/**
	 * One flag per toggle row in row order: the row wired with number i owns index i-1, so this
	 * length of 13 must match both the rows in setupButtons and the IMGS array in bullet_click.
	 */
	private boolean [] bullet_on = {false, false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Number of the first row tapped, 0 until then; it is set once and not cleared afterwards, so
     * it only proves that some row was ever tapped.
     */
    int bullet_selected;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Every id looked up below must exist in this layout, because most findViewById results
        // are used with no null check.
        setContentView(R.layout.setup_directions_content);
        
        // The listeners are bound before the delayed task in enable_edittext runs, so the field's
        // focus listener is already in place when it becomes focusable.
        setupButtons();
        setupSubmit();
        edittext_focus();
        enable_edittext();
        
    }
	
	/**
	 * Looks up all thirteen images on every tap; IMGS position k must show the state of
	 * bullet_on[k]. For example, i = 4 flips bullet_on[3] and redraws IMGS[3].
	 */
	private void bullet_click(View v, int i){
		LinearLayout hider = (LinearLayout) findViewById(R.id.newNote_note);
		
		// Dropping the field's focus first lets the focus listener hide the keyboard before the
		// toggle changes.
		clear_edittext_focus();
		
		ImageView img1  = (ImageView) findViewById(R.id.bullet_img1);
		ImageView img2  = (ImageView) findViewById(R.id.bullet_img2);
		ImageView img3  = (ImageView) findViewById(R.id.bullet_img3);
		
		ImageView img4  = (ImageView) findViewById(R.id.setup_enterhistory_add);
		ImageView img5  = (ImageView) findViewById(R.id.setup_enterhistory_email);
		ImageView img6  = (ImageView) findViewById(R.id.enterStartDate_title);
		ImageView img7  = (ImageView) findViewById(R.id.newNote_content);
		ImageView img8  = (ImageView) findViewById(R.id.newNoteDate_content);
		ImageView img9  = (ImageView) findViewById(R.id.newNoteDate_newNote);
		ImageView img10 = (ImageView) findViewById(R.id.setup_colorKey);
		ImageView img11 = (ImageView) findViewById(R.id.setup_notes_title);
		ImageView img12 = (ImageView) findViewById(R.id.setup_view_notes_note);
		ImageView img13 = (ImageView) findViewById(R.id.h_bullet_outer);
		
		ImageView [] IMGS = {img1, img2, img3, img4, img5, img6, img7, img8, img9, img10, img11, img12, img13};
		
		// Only the first tap is recorded, so later taps, including ones that turn toggles off,
		// leave bullet_selected unchanged.
		if (bullet_selected == 0){
			bullet_selected = i;
		}
		
		// Only the slot X == i-1 changes: a star image marks it off and the tan gradient marks it
		// on, so a second tap on the same row restores the first image.
		for(int X = 0; X < bullet_on.length; X++){
			if (X == (i-1)){
				if (bullet_on[X]){
					bullet_on[X] = false;
					IMGS[X].setImageResource(R.drawable.star);
				}
				else{
					bullet_on[X] = true;
					IMGS[X].setImageResource(R.drawable.tan_gradient_horizontal);
				}
			}
		}
		
		// Only row 1 drives the hider block, which follows row 1's new state: tapping it twice
		// shows the block and then hides it again.
		if (i == 1){
			if (bullet_on[0]){
				hider.setVisibility(View.VISIBLE);
				Log.d("devtag", "show extra bullets");
			}
			else{
				hider.setVisibility(View.GONE);
				Log.d("devtag", "hide extra bullets");				
			}
			
		}
		
	}
	
	/**
	 * Resets bullet_selected, then binds each row container to bullet_click with a fixed number
	 * from 1 to 13; each number must be unique and within the bullet_on range.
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
		
		RelativeLayout bullet4 = (RelativeLayout) findViewById(R.id.setup_enterhistory_done);
		bullet4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 4);
			}
		});

		RelativeLayout bullet5 = (RelativeLayout) findViewById(R.id.setup_enterhistory_selection);
		bullet5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 5);
			}
		});
		
		RelativeLayout bullet6 = (RelativeLayout) findViewById(R.id.enterStartDate_ScrollView);
		bullet6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 6);
			}
		});		

		RelativeLayout bullet7 = (RelativeLayout) findViewById(R.id.newNoteDate_ScrollView);
		bullet7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 7);
			}
		});	
		
		RelativeLayout bullet8 = (RelativeLayout) findViewById(R.id.newNoteDate_save);
		bullet8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 8);
			}
		});			
		
		RelativeLayout bullet9 = (RelativeLayout) findViewById(R.id.newNoteDate_datePicker);
		bullet9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 9);
			}
		});		

		RelativeLayout bullet10 = (RelativeLayout) findViewById(R.id.setup_setup);
		bullet10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 10);
			}
		});		

		RelativeLayout bullet11 = (RelativeLayout) findViewById(R.id.setup_directions);
		bullet11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 11);
			}
		});		

		RelativeLayout bullet12 = (RelativeLayout) findViewById(R.id.setup_view_notes_date);
		bullet12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 12);
			}
		});	

		RelativeLayout bullet13 = (RelativeLayout) findViewById(R.id.description);
		bullet13.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 13);
			}
		});			
		
	}
	
	
	/**
	 * Returns true when the text is empty or only whitespace. For example, "  " trims to length 0
	 * and gives true.
	 */
	private boolean isEmpty(EditText etText) {
	   
	     return etText.getText().toString().trim().length() > 0 ? false : true;
	}	
	
	
	
	/**
	 * Starts the success activity from the tapped view's context, and that is all this method
	 * does.
	 */
	private void do_submit(View v){
		
		Intent myIntent=new Intent(v.getContext(), surveysuccess.class);
		startActivity(myIntent);			
	}
	
    /**
     * True only when the field exists, the last toggle (index 12) is on and the trimmed text is
     * empty. For example, row 13 on with "   " typed gives true, so submit shows the prompt
     * instead of finishing.
     */
    private boolean additional_info_required(){
    	EditText edit_Text = (EditText)findViewById(R.id.no_cycles);
    	return (edit_Text!=null) && bullet_on[bullet_on.length-1] && ((edit_Text.getText().toString().trim().length() ==0));
    }
    
	
    /**
     * Scans all 13 slots, including row 1, and logs each one; returns true when no slot is on.
     */
    private boolean nothing_selected(){
    	boolean foundit = false;
    	for (int i=0; i<bullet_on.length; i++) {
    		if (bullet_on[i]) {
    			foundit = true;
    		}
    		Log.d("devtag",  "i:"+i+",val:"+bullet_on[i]);
    	}
    
    	return !foundit;
    }
    
    
	private void setupSubmit(){
        final Button submit = (Button) findViewById(R.id.prevent_button);
        final EditText text = (EditText)findViewById(R.id.no_cycles);		
		
        // Submit is handled through raw touch events, with the press and release each treated
        // separately.
        submit.setOnTouchListener(
        		 new Button.OnTouchListener() {
        		        public boolean onTouch(View v, MotionEvent event) {

        		        	boolean handled = false;
        		            // On press, the field loses focus (which hides the keyboard through
        		            // its listener) and the pressed background is shown.
        		            if(event.getAction() == event.ACTION_DOWN)
        		            {

        		            	clear_edittext_focus();	
        		   
        		            	submit.setBackgroundResource(R.drawable.button_blue);
        		    
        		                // Returning true on press consumes the down event, so the button's
        		                // own touch handling does not see it.
        		                handled = true; 
        		            }
        		            else if(event.getAction() == MotionEvent.ACTION_UP)
        		            {
        		            	submit.setBackgroundResource(R.drawable.bullet_triangle_down);

        		            	// Both tests are needed. If a row is turned on and then off,
        		            	// bullet_selected stays set but nothing_selected is true, so the
        		            	// alert still shows.
        		            	if ((bullet_selected != 0) && !nothing_selected()){
        		            		
        		            		if (additional_info_required())
        		            		{
        		            		      String message = getString(R.string.PS1_4_Track_1);
        		            		      // When this prompt is dismissed, focus returns to the
        		            		      // field and the keyboard is requested, so the missing
        		            		      // text can be typed.
        		            		      Dialog dialog = DialogHelper.openAlertDialog(message, survey1question5.this);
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
        		            		String message = getString(R.string.PS_check_all);
        		            	      // This alert's dismiss listener does nothing, so the user
        		            	      // stays on the screen with the toggles unchanged.
        		            	      Dialog dialog = DialogHelper.openAlertDialog(message, survey1question5.this);
        		            	      dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
											@Override
											public void onDismiss(DialogInterface dialog) {
											}
        		            	        });	        		            		
        		            		
        		            		
        		            	}
        		                
        		                // Returning false on release passes the up event on to the
        		                // button's default handling.
        		                handled = false;  
        		            }

        		            return (handled);
        		        }
        		    });

	}
	
	
	/**
	 * The Handler is created on the main thread in onCreate, so the task runs there 1000 ms later
	 * and makes the field focusable by keys and by touch.
	 */
	private void enable_edittext(){
		   Handler handler = new Handler(); 
		   handler.postDelayed(new Runnable() { 
		        public void run() { 
		        EditText v = (EditText) findViewById(R.id.no_cycles);
		        v.setFocusable(true);
		        v.setFocusableInTouchMode(true);
		     	} 
		   }, 1000); 		
		
		
	}
	
	
	/**
	 * Gaining focus scrolls the page toward submit; losing focus hides the soft keyboard, which is
	 * also how clear_edittext_focus dismisses it.
	 */
	private void edittext_focus(){
        
        EditText edit_Text = (EditText)findViewById(R.id.no_cycles);
        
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
     * After 500 ms, scrolls so the bottom edge of submit is in view; submit.getBottom() is read
     * when the task runs, not when it is posted.
     */
    private final void scroll_to_bottom() {
        final ScrollView scrollview = (ScrollView) findViewById(R.id.colorKey_cycleTodayBg);
        final Button submit = (Button) findViewById(R.id.prevent_button);

        Handler handler = new Handler(); 
        handler.postDelayed(new Runnable() { 
             public void run() { 
            	 scrollview.smoothScrollTo(0, submit.getBottom());
          	} 
        }, 500); 
    	
        
    } 
	
	/**
	 * Clears focus only when the field holds it, which fires the focus listener's hide-keyboard
	 * branch.
	 */
	public void clear_edittext_focus()
	{
		EditText edit_Text = (EditText)findViewById(R.id.no_cycles);
        if(edit_Text.hasFocus()){ edit_Text.clearFocus(); } 
		
	}
	
	/**
	 * Focus is requested only when it is missing, but the soft keyboard is always requested with
	 * the implicit flag.
	 */
	public void set_edittext_focus(){
		EditText edit_Text = (EditText)findViewById(R.id.no_cycles);
        
        if (!edit_Text.hasFocus()){
        	edit_Text.requestFocus();
        }
        
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);
		
	}
    /**
     * Hides the keyboard of the window the given view is attached to, with no extra flags.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
     }        

}
