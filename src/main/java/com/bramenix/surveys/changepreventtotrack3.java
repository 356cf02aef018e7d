/*
 * Shows a multi-select question. Row 1 shows or hides the hider layout, rows 2 to 12 are on/off
 * choices, and row 13 is a choice that needs typed text. Each tap toggles one entry of bullet_on
 * through bullet_click. On release of the submit button, the touch listener checks that at least
 * one real choice is on and that the text is filled when row 13 is on. Then do_survey writes a "1"
 * or "0" for each of the twelve choices, plus the text, and do_submit opens surveysuccess. As in
 * changepreventtotrack2, a save_count extra of 1 selects the A key set and any other value the B
 * set.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bramenix.DialogHelper;
import com.bramenix.R;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsActivity;

public class changepreventtotrack3 extends AnalyticsActivity {
	
	/**
	 * Holds the first row ever tapped and is never reset when a row is turned off, so it is
	 * nonzero after any tap; nothing_selected does the real check for an empty answer.
	 */
	int bullet_selected;
	/**
	 * On/off state for each row, where the index is the row number minus 1. Index 0 is the hider
	 * toggle, indices 1 to 11 are plain choices, and index 12 is the choice needing text. The
	 * length of 13 has to match the image ids, the row listeners and the indexing of answer_map in
	 * do_survey.
	 */
	private boolean [] bullet_on= {false,false,false,false,false,
									false,false,false,false,false,
										false,false,false};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.changepreventtotrack3);
		setupButtons();	
		setupSubmit();
		edittext_focus();
		enable_edittext();
	}
	
	/**
	 * Flips only the tapped row: row i toggles bullet_on[i-1] and swaps its image, using triangle
	 * drawables for row 1 and button drawables for the others. Other rows keep their state, so
	 * several can be on at once. Focus is cleared first, and only turning row 13 on moves it back
	 * to the text field.
	 */
	private void bullet_click(View v, int i){
		LinearLayout hider = (LinearLayout)findViewById(R.id.hider);
		
		clear_edittext_focus();
		
		ImageView img1 = (ImageView)this.findViewById(R.id.bullet_img1);
		ImageView img2 = (ImageView)this.findViewById(R.id.bullet_img2);
		ImageView img3 = (ImageView)this.findViewById(R.id.bullet_img3);
		ImageView img4 = (ImageView)this.findViewById(R.id.bullet_img4);
		ImageView img5 = (ImageView)this.findViewById(R.id.bullet_img5);
		ImageView img6 = (ImageView)this.findViewById(R.id.bullet_img6);
		ImageView img7 = (ImageView)this.findViewById(R.id.bullet_img7);
		ImageView img8 = (ImageView)this.findViewById(R.id.bullet_img8);
		ImageView img9 = (ImageView)this.findViewById(R.id.bullet_img9);
		ImageView img10= (ImageView)this.findViewById(R.id.bullet_img10);
		ImageView img11= (ImageView)this.findViewById(R.id.bullet_img11);
		ImageView img12= (ImageView)this.findViewById(R.id.bullet_img12);
		ImageView img13= (ImageView)this.findViewById(R.id.bullet_img13);
		ImageView [] IMGS = {img1,img2,img3,img4,img5,
				img6,img7,img8,img9,img10,img11,img12,img13};
		
		if(bullet_selected == 0){
			bullet_selected= i;			
		}
		
		for(int X=0;X<bullet_on.length;++X){
			if(X == (i-1)){
				if(bullet_on[X]){
					bullet_on[X]=false;
					if(X==0)//text dropdown marquee
						IMGS[X].setImageResource(R.drawable.bullet_triangle);
					else
						IMGS[X].setImageResource(R.drawable.whitebutton);
				}
				else{
					bullet_on[X]=true;
					if(X==0)//text dropdown marquee
						IMGS[X].setImageResource(R.drawable.bullet_triangle_down);
					else
						IMGS[X].setImageResource(R.drawable.whitebutton_on);	
				}
			}
		}
		
		// Row 1 only controls the hider layout: it is visible while the row's flag is on and gone
		// when the flag is off.
		if(i==1){
			if(bullet_on[0]==true){
				hider.setVisibility(View.VISIBLE);
			}
			else{
				hider.setVisibility(View.GONE);
			}
		}
		
		if(i==bullet_on.length)
			if(bullet_on[(i-1)]==true)
				set_edittext_focus();
	}	

	
	/**
	 * Each of the 13 rows passes its 1-based position to bullet_click, which indexes bullet_on
	 * with that position minus 1.
	 */
	private void setupButtons() {
		bullet_selected=0;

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
	 * Returns true when the field's text is empty after trimming whitespace.
	 */
	private boolean isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0) {
            return false;
        } else {
            return true;
        }
    }
	
	/**
	 * Row X (0-based) is saved under answer_map[X+1], so the loop starts at Xstart 1 to skip the
	 * hider toggle, and entries 0 and 1 of answer_map are never read. For example, with save_count
	 * 1, turning row 2 on sets bullet_on[1] and writes "1" under PSCP-A-3A_PrevTrack, while row 13
	 * maps to index 13, the L key. Every choice is written each time, with "0" when it is off.
	 */
	private void do_survey(){	
		
			int save_count = getIntent().getIntExtra("save_count", 0);
			
			int LC,Xstart;
			LC=14;Xstart=1;
			
			EditText edit_Text = (EditText) findViewById(R.id.please_explain);	
			String [] answer_map = new String [LC];
			
			String SQTEXT;
			
			if(save_count == 1){
				answer_map[0] = "empty";
				answer_map[1] = "empty";
				answer_map[2] = "PSCP-A-3A_PrevTrack";
				answer_map[3] = "PSCP-A-3B_PrevTrack";
				answer_map[4] = "PSCP-A-3C_PrevTrack";
				answer_map[5] = "PSCP-A-3D_PrevTrack";
				answer_map[6] = "PSCP-A-3E_PrevTrack";
				answer_map[7] = "PSCP-A-3F_PrevTrack";
				answer_map[8] = "PSCP-A-3G_PrevTrack";
				answer_map[9] = "PSCP-A-3H_PrevTrack";
				answer_map[10]= "PSCP-A-3I_PrevTrack";
				answer_map[11]= "PSCP-A-3J_PrevTrack";
				answer_map[12]= "PSCP-A-3K_PrevTrack";
				answer_map[13]= "PSCP-A-3L_PrevTrack";	
	        	SQTEXT = "PSCP-A-3TEXT_PrevTrack";
			}
			else{
	        	answer_map[0] = "empty";
	        	answer_map[1] = "empty";
				answer_map[2] = "PSCP-B-3A_PrevTrack";
				answer_map[3] = "PSCP-B-3B_PrevTrack";
				answer_map[4] = "PSCP-B-3C_PrevTrack";
				answer_map[5] = "PSCP-B-3D_PrevTrack";
				answer_map[6] = "PSCP-B-3E_PrevTrack";
				answer_map[7] = "PSCP-B-3F_PrevTrack";
				answer_map[8] = "PSCP-B-3G_PrevTrack";
				answer_map[9] = "PSCP-B-3H_PrevTrack";
				answer_map[10]= "PSCP-B-3I_PrevTrack";
				answer_map[11]= "PSCP-B-3J_PrevTrack";
				answer_map[12]= "PSCP-B-3K_PrevTrack";
				answer_map[13]= "PSCP-B-3L_PrevTrack";
				SQTEXT = "PSCP-B-3TEXT_PrevTrack";
			}		
			for(int X=Xstart;X<bullet_on.length;++X){
				if(bullet_on[X]){
					SurveyHelper.save_str(this,answer_map[(X+1)],"1");
				}
				else{
					SurveyHelper.save_str(this,answer_map[(X+1)],"0");
				}
				
				// The text key is written once, on the last row: the field's contents when that
				// row is on, otherwise "none".
				if(X==(bullet_on.length-1)){
					if(bullet_on[X]){
						SurveyHelper.save_str(this,SQTEXT,edit_Text.getText().toString());
					}
					else{
						SurveyHelper.save_str(this,SQTEXT,"none");
					}			
				}
			}
		}
		
		/**
		 * Saves every answer first, then opens surveysuccess with the same save_count.
		 */
		private void do_submit(View v){
			
			do_survey();
			
			int save_count = getIntent().getIntExtra("save_count", 0);
			
			Intent myIntent = new Intent(v.getContext(), surveysuccess.class);
			myIntent.putExtra("save_count", save_count);
			startActivity(myIntent);
		}
		
		/**
		 * Returns true only when row 13 is on and its text trims to nothing, which makes
		 * setupSubmit ask for an explanation instead of submitting.
		 */
		private boolean additional_info_required(){
			EditText edit_Text = (EditText) findViewById(R.id.please_explain);
			if(edit_Text != null){
				if((bullet_on[(bullet_on.length-1)] == true) && 
					(edit_Text.getText().toString().trim().length() == 0)){
						return true;
				}
			}
			return false;
		}
		
		/**
		 * Skips index 0, so a state where only the hider toggle is on still counts as nothing
		 * selected. For example, with only bullet_on[0] true the method returns true.
		 */
		private boolean nothing_selected(){
			boolean foundit = false;
			for(int i=0;i<bullet_on.length;++i){
				if((bullet_on[i]==true)&& (i>0)){
					foundit = true;
				}
			}		
			return !foundit;
		}
	
		private void setupSubmit() {
			final Button submit = (Button) findViewById(R.id.submit);
			final EditText text = (EditText) findViewById(R.id.please_explain);
			// Handles touches as changepreventtotrack2 does: ACTION_DOWN returns true to keep the
			// gesture, and ACTION_UP restores the background and runs the checks.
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
			        	// bullet_selected is zero only before the first tap. nothing_selected also
			        	// catches the case where every choice was turned back off or only row 1
			        	// was tapped.
			        	if((bullet_selected==0)||nothing_selected()){
			        		String message = getString(R.string.question_please_select);
			        		Dialog dialog = DialogHelper.openAlertDialog(message, changepreventtotrack3.this);
			        		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			            		@Override
			            		public void onDismiss(DialogInterface dialog) {}
			        		});
			        	}
			        	else{
			        		if(additional_info_required()){
			        			
			        			String message = getString(R.string.PS_please_explain);
				        		Dialog dialog = DialogHelper.openAlertDialog(message, changepreventtotrack3.this);
				        		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				            		@Override
				            		public void onDismiss(DialogInterface dialog) {
				            			// Putting focus back on the text field after the prompt
				            			// closes brings back the scroll and the keyboard.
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
		EditText edit_Text = (EditText)changepreventtotrack3.this.findViewById(R.id.please_explain);
			// Gaining focus scrolls to the submit button. Losing focus, as when a row or the
			// submit button is pressed, hides the keyboard.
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
			// The button's bottom edge is read when the runnable runs, 500 ms after the call, and
			// that value becomes the scroll target.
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
		 * Asks for focus only when the field lacks it. Unlike changepreventtotrack2, it requests
		 * the keyboard right away in the same call instead of after a short posted delay.
		 */
		public void set_edittext_focus(){
			final EditText edit_Text = (EditText) findViewById(R.id.please_explain);
			if(!edit_Text.hasFocus()){
				edit_Text.requestFocus();
			}
						
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);				
		}
		
		   public void hideKeyboard(View view){
			    InputMethodManager inputMethodManager =(InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
			    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
}//class
