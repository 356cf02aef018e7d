/*
 * A seven-option multi-select survey screen where each row toggles a checkbox image and the
 * seventh row also needs a typed explanation. Taps flip flags in bullet_on, and the submit
 * button's touch handler checks those flags before do_survey writes one "1"/"0" value per option
 * plus the text. It then moves on to changetoprevent3. The save_count extra passed into this
 * screen chooses which key set is written and is passed on unchanged. The explanation field's
 * focus changes drive scrolling and the soft keyboard through delayed handler posts.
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

public class changetoprevent2 extends AnalyticsActivity {
	/**
	 * One flag per option row, indexed 0..6, while the click and submit code uses option numbers
	 * 1..7; so option i lives at index i-1.
	 */
	private boolean[] bullet_on = new boolean[]{false, false, false, false, false, false, false};
	/**
	 * Holds the first option number ever tapped, or 0 if none has been. It is not cleared when
	 * that option is toggled back off, so submit also checks nothing_selected().
	 */
	int bullet_selected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changetoprevent2);
		
		// button and edittext listeners
		setupButtons();
		setupSubmit();
		edittext_focus();
		enable_edittext();
	}
	
    /**
     * Toggles option i (1..7) and swaps its image between whitebutton and whitebutton_on. For
     * example, tapping row 3 twice turns index 2 on and then off, while bullet_selected stays 3.
     * Any open keyboard is dismissed first unless the seventh option has just been switched on.
     */
    private void bullet_click(View v,int i){
		clear_edittext_focus();
		ImageView img1 = (ImageView) findViewById(R.id.bullet_img1);
		ImageView img2 = (ImageView) findViewById(R.id.bullet_img2);
		ImageView img3 = (ImageView) findViewById(R.id.bullet_img3);
		ImageView img4 = (ImageView) findViewById(R.id.bullet_img4);
		ImageView img5 = (ImageView) findViewById(R.id.bullet_img5);
		ImageView img6 = (ImageView) findViewById(R.id.bullet_img6);
		ImageView img7 = (ImageView) findViewById(R.id.bullet_img7);
		ImageView[] IMGS = new ImageView[] {img1, img2, img3, img4, img5, img6, img7};	
    	// Only the first tap records a value; later taps leave it unchanged.
    	if (bullet_selected == 0) bullet_selected = i;
		
    	for (int X = 0; X<bullet_on.length; X++) {
    		if (X == i-1) {
    			if (bullet_on[X]) {
    				// turn off
    				bullet_on[X] = false;
    				IMGS[X].setImageResource(R.drawable.whitebutton);
    			} else {
    				// turn on
    				bullet_on[X] = true;
    				IMGS[X].setImageResource(R.drawable.whitebutton_on);    				
    			} 
    		}
    	}
    	
    	// if the last bullet is on, focus the edittext for the additional answer
    	if (i==bullet_on.length && bullet_on[i-1]) {
    		set_edittext_focus();
    	}
    }

	
	private void setupButtons(){
		bullet_selected=0;

		RelativeLayout bullet1 = (RelativeLayout) findViewById(R.id.bullet1);
		bullet1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bullet_click(v,1);
			}
		});

		RelativeLayout bullet2 = (RelativeLayout) findViewById(R.id.bullet2);
		bullet2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bullet_click(v,2);
			}
		});	

		RelativeLayout bullet3 = (RelativeLayout) findViewById(R.id.bullet3);
		bullet3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bullet_click(v,3);
			}
		});
		
		RelativeLayout bullet4 = (RelativeLayout) findViewById(R.id.bullet4);
		bullet4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bullet_click(v,4);
			}
		});
		
		RelativeLayout bullet5 = (RelativeLayout) findViewById(R.id.bullet5);
		bullet5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bullet_click(v,5);
			}
		});
		
		RelativeLayout bullet6 = (RelativeLayout) findViewById(R.id.bullet6);
		bullet6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bullet_click(v,6);
			}
		});
		
		RelativeLayout bullet7 = (RelativeLayout) findViewById(R.id.bullet7);
		bullet7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bullet_click(v,7);
			}
		});
	}	
	
    /**
     * Writes the answers through SurveyHelper.save_str. A save_count of 1 picks the A keys; any
     * other value, including the default 0, picks the B keys.
     */
    private void do_survey(){
		int save_count = getIntent().getIntExtra("save_count", 0);
    	int LC = 8;
    	
    	EditText edit_Text = (EditText) findViewById(R.id.please_explain);
	
		// Slot 0 is a placeholder so that option numbers 1..7 index the keys directly; the loop
		// reads answer_map[X+1].
		String[] answer_map = new String[LC];
		String SQTEXT;
		if (save_count==1) {
			answer_map[0] = "empty";
			answer_map[1] = "PSCP-A-2A_TPPrev";
			answer_map[2] = "PSCP-A-2B_TPPrev";
			answer_map[3] = "PSCP-A-2C_TPPrev";
			answer_map[4] = "PSCP-A-2D_TPPrev";
			answer_map[5] = "PSCP-A-2E_TPPrev";
			answer_map[6] = "PSCP-A-2F_TPPrev";
			answer_map[7] = "PSCP-A-2G_TPPrev";
			SQTEXT = "PSCP-A-2TEXT_TPPrev";
		} else {
			answer_map[0] = "empty";
			answer_map[1] = "PSCP-B-2A_TPPrev";
			answer_map[2] = "PSCP-B-2B_TPPrev";
			answer_map[3] = "PSCP-B-2C_TPPrev";
			answer_map[4] = "PSCP-B-2D_TPPrev";
			answer_map[5] = "PSCP-B-2E_TPPrev";
			answer_map[6] = "PSCP-B-2F_TPPrev";
			answer_map[7] = "PSCP-B-2G_TPPrev";
			SQTEXT = "PSCP-B-2TEXT_TPPrev";
		}

    	
    	// Example: with save_count 2 and options 1 and 7 on, PSCP-B-2A_TPPrev and PSCP-B-2G_TPPrev
    	// get "1", the five between get "0", and the typed text is stored under
    	// PSCP-B-2TEXT_TPPrev.
    	for (int X = 0; X<bullet_on.length; X++) {
			if (bullet_on[X]) SurveyHelper.save_str(this, answer_map[X+1], "1");	
			else SurveyHelper.save_str(this, answer_map[X+1], "0");	
			
			// do edittext if on
			if (X==bullet_on.length-1)	{
				if (bullet_on[X]) {
					SurveyHelper.save_str(this, SQTEXT, edit_Text.getText().toString());
				} else {
					SurveyHelper.save_str(this, SQTEXT,  "none");
				}
			}
    	}
	}
	
	private boolean isEmpty(EditText etText) {
	    return etText.getText().toString().trim().length() <= 0;
	}
	
    /**
     * Saves before starting the next screen, so changetoprevent3 runs after all eight values are
     * written.
     */
    private void do_submit(View v){
		do_survey();
		int save_count = getIntent().getIntExtra("save_count", 0);
    	Intent myIntent = new Intent(v.getContext(), changetoprevent3.class);
    	myIntent.putExtra("save_count", save_count);
		startActivity(myIntent);
	}	
	
	/**
	 * Returns true only when option 7 is on and the field holds nothing but whitespace. If the
	 * view is not found, it reports false.
	 */
	private boolean additional_info_required() {
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if (edit_Text!=null) {
			// if the last bullet is on, the edittext answer is required
			if (bullet_on[bullet_on.length-1]) {
				// check for additional info
				if (edit_Text.getText().toString().trim().length()==0) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true when every one of the seven flags is false.
	 */
	private boolean nothing_selected() {
		boolean foundit = false;
		for (int i=0; i < bullet_on.length; i++) {
			if (bullet_on[i]) foundit = true;
		}
		if (foundit) return false;
		return true;
	}	
	
	
    private void setupSubmit() {
		final Button submit = (Button) findViewById(R.id.submit );
		final EditText text = (EditText) findViewById(R.id.please_explain);

	  	// Returns true on ACTION_DOWN so that the same gesture's ACTION_UP is delivered here too.
	  	// Validation and submission run on release, after the pressed background is reset.
	  	submit.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(final View v, MotionEvent event) {
	        if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        	clear_edittext_focus();
	        	
	            submit.setBackgroundResource(R.drawable.button_popup_on);
	            return true;
	        } else if(event.getAction() == MotionEvent.ACTION_UP) {
	        	submit.setBackgroundResource(R.drawable.button_popup);
            	
	        	// First check: no option is on. The alert is shown and nothing is saved.
	        	if (bullet_selected==0 || nothing_selected()) {
					String message = getString(R.string.question_please_select);
					Dialog dialog = DialogHelper.openAlertDialog(message,changetoprevent2.this);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
						public void onDismiss(DialogInterface dialog) {
				        	
						}
					});
	        	} else if (additional_info_required()) {
					String message = getString(R.string.PS_please_explain);
					Dialog dialog = DialogHelper.openAlertDialog(message,changetoprevent2.this);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
	    				public void onDismiss(DialogInterface dialog) {
	    		        	set_edittext_focus();
	    				}
	    			});	    			
	    		}	 
	    		
	        	else do_submit(v);
	        	return false;
	        } else return false;
			}
		});
	}

  	  
	/**
	 * After a one-second delay the explanation field is made focusable both by key navigation and
	 * by touch.
	 */
	private void enable_edittext() {
	    Handler handler = new Handler();    
	    handler.postDelayed(new Runnable() {
	    	public void run () {
	    		EditText v = (EditText) findViewById(R.id.please_explain);
	    		
	    		v.setFocusable(true);
	    		v.setFocusableInTouchMode(true);
	    	}     
	    }, 1000); 
	}	
	 
	/**
	 * When the field gains focus, the view scrolls so that it and the submit button are visible.
	 * When it loses focus, the keyboard is hidden, which is the effect that clear_edittext_focus
	 * depends on.
	 */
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
	

	 /**
	  * Waits 500 ms before scrolling to the submit button's bottom edge, so the scroll starts only
	  * after that delay has passed.
	  */
	 private final void scroll_to_bottom() {
	     final ScrollView scrollview = ((ScrollView) findViewById(R.id.ScrollView1));
	     final Button submit = (Button) findViewById(R.id.submit);
	     
		Handler handler = new Handler();    
	    handler.postDelayed(new Runnable() {
	    	public void run () {
				scrollview.smoothScrollTo(0, submit.getBottom());		    	
	    	}     
	    }, 500); 
	}

		
	// clear the edittext focus so the focus listener hides the keyboard
    public void clear_edittext_focus() {
    	EditText edit_Text = (EditText) findViewById(R.id.please_explain);
    	if (edit_Text.hasFocus()) {
    		edit_Text.clearFocus();
    	}
    }	
		
   	/**
   	 * Requests focus only if the field does not already have it, then asks for the soft keyboard
   	 * 25 ms later on a posted runnable.
   	 */
   	public void set_edittext_focus() {
    	EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		// show keyboard
    	if (!edit_Text.hasFocus()) edit_Text.requestFocus();
    	
		Handler handler = new Handler();    
	    handler.postDelayed(new Runnable() {
	    	public void run () {
	    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    		imm.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);  	    	}     
	    }, 25); 
   	}
		    
    /**
     * Hides the soft keyboard attached to the given view's window.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }	    
}
