/*
 * Shows a single-choice question with five options, the fifth of which asks for typed text, and
 * saves the answer through SurveyHelper before opening changepreventtotrack3. Tapping an option
 * runs bullet_click, which records the choice in bullet_selected and moves focus onto or off the
 * explanation field. The field's focus listener then scrolls to the submit button or hides the
 * keyboard. The submit button's touch listener checks the answer on release and only then calls
 * do_submit, which writes it with do_survey and passes the save_count extra on unchanged. That
 * extra also decides which of two key sets the answer is stored under.
 */
package com.bramenix.surveys;

import android.app.Dialog;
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

public class changepreventtotrack2 extends AnalyticsActivity {
	
	/**
	 * Chosen option, 1 to 5. A value of 0 means nothing has been chosen yet; setupSubmit treats
	 * that as a missing answer, and setupButtons resets the field to 0.
	 */
	int bullet_selected;
	/**
	 * Position of the option that needs typed text; additional_info_required compares
	 * bullet_selected against it.
	 */
	int num_bullets = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.changepreventtotrack2);
		setupButtons();	
		setupSubmit();
		edittext_focus();
		enable_edittext();
	}
	
	/**
	 * Works like radio buttons: all five images are reset to off, then only the tapped one is lit.
	 * Options 1 to 4 take focus off the explanation field, while option 5 focuses it and brings up
	 * the keyboard. A value of i outside 1 to 5 leaves every image off and bullet_selected
	 * unchanged.
	 */
	private void bullet_click(View v, int i){

		clear_edittext_focus();
		
		ImageView img1 = (ImageView)this.findViewById(R.id.bullet_img1);
		ImageView img2 = (ImageView)this.findViewById(R.id.bullet_img2);
		ImageView img3 = (ImageView)this.findViewById(R.id.bullet_img3);
		ImageView img4 = (ImageView)this.findViewById(R.id.bullet_img4);
		ImageView img5 = (ImageView)this.findViewById(R.id.bullet_img5);
		
		if(bullet_selected != 0){
		}
		
		img1.setImageResource(R.drawable.whitebutton);
		img2.setImageResource(R.drawable.whitebutton);
		img3.setImageResource(R.drawable.whitebutton);
		img4.setImageResource(R.drawable.whitebutton);
		img5.setImageResource(R.drawable.whitebutton);		
		
		if(i==1){
			img1.setImageResource(R.drawable.whitebutton_on);
			clear_edittext_focus();			
			bullet_selected= i;			
		}
		if(i==2){
			img2.setImageResource(R.drawable.whitebutton_on);
			clear_edittext_focus();
			bullet_selected= i;
		}
		if(i==3){
			img3.setImageResource(R.drawable.whitebutton_on);
			clear_edittext_focus();
			bullet_selected= i;
		}
		if(i==4){
			img4.setImageResource(R.drawable.whitebutton_on);
			clear_edittext_focus();	
			bullet_selected= i;
		}
		if(i==5){
			img5.setImageResource(R.drawable.whitebutton_on);
			set_edittext_focus();
			bullet_selected= i;
		}
	}	

	/**
	 * Each row passes its 1-based position to bullet_click, and that number is what do_survey
	 * later saves.
	 */
	private void setupButtons() {
		bullet_selected=0;

		// A
		RelativeLayout bullet1 = (RelativeLayout) findViewById(R.id.bullet1);
		bullet1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 1);
			}
		});
		
		// B
		RelativeLayout bullet2 = (RelativeLayout) findViewById(R.id.bullet2);
		bullet2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 2);
			}
		});
		
		// C
		RelativeLayout bullet3 = (RelativeLayout) findViewById(R.id.bullet3);
		bullet3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 3);
			}
		});
		
		// D
		RelativeLayout bullet4 = (RelativeLayout) findViewById(R.id.bullet4);
		bullet4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 4);
			}
		});
		
		// E
		RelativeLayout bullet5 = (RelativeLayout) findViewById(R.id.bullet5);
		bullet5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bullet_click(v, 5);
			}
		});
	}
	
	/**
	 * Writes two values: the option under SQID and the text under SQTEXT. For example, save_count
	 * 1 with option 3 stores "3" under the A key and "none" as the text, while option 5 stores
	 * "99" plus the field's contents. A save_count of 0 (the extra is missing) or any value other
	 * than 1 picks the B keys.
	 */
	private void do_survey(){	
		
		
        int save_count = getIntent().getIntExtra("save_count", 0);
              
        String SQID,SQTEXT;
                
        if(save_count == 1){
        	SQID = "PSCP-A-2_PrevTrack";
        	SQTEXT = "PSCP-A-2TEXT_PrevTrack";
        }
        else{
        	SQID = "PSCP-B-2_PrevTrack";
        	SQTEXT = "PSCP-B-2TEXT_PrevTrack";
        }
		
		if(bullet_selected == 1)SurveyHelper.save_str(changepreventtotrack2.this,SQID,"1");
		if(bullet_selected == 2)SurveyHelper.save_str(changepreventtotrack2.this,SQID,"2");
		if(bullet_selected == 3)SurveyHelper.save_str(changepreventtotrack2.this,SQID,"3");
		if(bullet_selected == 4)SurveyHelper.save_str(changepreventtotrack2.this,SQID,"4");
		if(bullet_selected == 5){
			SurveyHelper.save_str(changepreventtotrack2.this,SQID,"99");
			EditText edit_Text = (EditText) findViewById(R.id.please_explain);
			if(edit_Text != null){
				SurveyHelper.save_str(changepreventtotrack2.this,SQTEXT,edit_Text.getText().toString());				
			}
			else{
				SurveyHelper.save_str(changepreventtotrack2.this,SQTEXT,"none");
			}
		}
		else{
			SurveyHelper.save_str(changepreventtotrack2.this,SQTEXT,"none");
		}
	}
	
	private void do_submit(View v){
		
		do_survey();
		
		int save_count = getIntent().getIntExtra("save_count", 0);
		
		Intent myIntent = new Intent(v.getContext(), changepreventtotrack3.class);
		myIntent.putExtra("save_count", save_count);
		startActivity(myIntent);
	}
	
	/**
	 * Returns true only when option 5 is chosen and the field holds nothing but whitespace; for
	 * example, "  " trims to length 0 and blocks submission. It returns false if the field is not
	 * found.
	 */
	private boolean additional_info_required(){
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if(edit_Text != null){
			if((num_bullets == bullet_selected) && 
				(edit_Text.getText().toString().trim().length() == 0)){
					return true;
			}
		}
		return false;
	}

	private void setupSubmit() {
		final Button submit = (Button) findViewById(R.id.submit);
		
		// Returning true on ACTION_DOWN keeps the gesture coming to this listener, so the later
		// ACTION_UP arrives here and restores the normal background.
		submit.setOnTouchListener(new View.OnTouchListener() {
			
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        boolean returnValue = false;
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	
		        	clear_edittext_focus();
		        	
		        	submit.setBackgroundResource(R.drawable.button_popup_on);
		            returnValue = true;
		        }
		        else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	submit.setBackgroundResource(R.drawable.button_popup);
		        	// The checks run in order: first that an option is chosen, then that option 5
		        	// has text. Only when both pass is the answer saved and the next screen
		        	// opened.
		        	if(bullet_selected==0){
		        		String message = getString(R.string.question_please_select);
		        		Dialog dialog = DialogHelper.openAlertDialog(message, changepreventtotrack2.this);
		        		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		            		@Override
		            		public void onDismiss(DialogInterface dialog) {}
		        		});
		        	}
		        	else{
			        	if(additional_info_required()){
			        		String message = getString(R.string.PS_please_explain);
			        		Dialog dialog = DialogHelper.openAlertDialog(message, changepreventtotrack2.this);
			        		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			            		@Override
			            		public void onDismiss(DialogInterface dialog) {
			            			// Putting focus back on the field fires the focus listener,
			            			// which scrolls down, and brings the keyboard back.
			            			set_edittext_focus();
			            		}
			        		});
			        	}
			        	else{
			        		do_submit(v);
			        	}
		        	}
		            returnValue = false;
		        }
		        return returnValue;
		    }
		});
	}//setupSubmit
	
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
	
	private void edittext_focus(){
		EditText edit_Text = (EditText)changepreventtotrack2.this.findViewById(R.id.please_explain);
		// Gaining focus scrolls to the submit button. Losing focus, as when an option or the
		// submit button is pressed, hides the soft keyboard.
		edit_Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		    	if (hasFocus) {
		    		scroll_to_bottom();
		        }
		        else {
		        	hideKeyboard(v);
		        }
		    }
		});	
	}//edittext_focus
	
	// Scroll down to the submit button
	private final void scroll_to_bottom(){
		// The scroll target is read inside the runnable, so it uses the button's bottom edge as
		// laid out 500 ms later, not at the moment of the call.
		final ScrollView scrollview = ((ScrollView) findViewById(R.id.ScrollView1));
		final Button submit = ((Button) findViewById(R.id.submit));
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		    public void run() { 
		    	scrollview.smoothScrollTo(0, submit.getBottom());
		    }
		}, 500);
	}

	public void clear_edittext_focus(){
		EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		
		if(edit_Text.hasFocus()){
			edit_Text.clearFocus();
		}
	}
	
	/**
	 * Asks for focus only when the field lacks it, then requests the keyboard 25 ms later through
	 * a posted runnable.
	 */
	public void set_edittext_focus(){
		final EditText edit_Text = (EditText) findViewById(R.id.please_explain);
		if(!edit_Text.hasFocus()){
			edit_Text.requestFocus();
		}
		
	    Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
           public void run() 
           {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);				
           }
        },25);		 
	}
	
	   public void hideKeyboard(View view){
		    InputMethodManager inputMethodManager =(InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
		    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

}
