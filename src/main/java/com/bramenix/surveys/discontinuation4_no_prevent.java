/*
 * Multi-select question with a collapsible list. Row 1 switches the hider layout between visible
 * and gone, and row 12 pairs with a free-text field. bullet_click flips one row in bullet_on and,
 * through bullet_selected, fixes which row is saved. On submit, the touch listener checks
 * nothing_selected and then additional_info_required; do_submit then saves through do_survey and
 * opens discontinuation5_no_prevent. Focus on the text field drives scrolling and the keyboard,
 * and onCreate makes the field focusable one second later.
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

public class discontinuation4_no_prevent extends AnalyticsActivity {
	/**
	 * The saved answer row: 0 before any tap, 1 while only the list toggle has been tapped, and
	 * after that the first answer row tapped (2 to 12).
	 */
	int bullet_selected;
	/**
	 * On/off state for each row, where index = row - 1: index 0 is the list toggle and index 11 is
	 * the row that needs text. Its length of 12 also bounds the row-12 checks.
	 */
	private boolean [] bullet_on = {
		false, false, false, false, 
		false, false, false, false,
		false, false, false, false }; 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discontinuation4_no_prevent);
		setupButtons();
		setupSubmit();
		edittext_focus();
		enable_edittext();
	}
	
	/**
	 * Flips the state and image of the tapped row. Several rows can be on at once, but only the
	 * first answer row tapped is stored.
	 */
	private void bullet_click(View v, int i) { 
		
		LinearLayout hider = (LinearLayout)findViewById(R.id.hider);
		
		// Every row tap takes focus away from the text field, and through the focus listener this
		// hides the keyboard.
		clear_edittext_focus();
		
		ImageView img1 = (ImageView)findViewById(R.id.bullet_img1); 
        ImageView img2 = (ImageView)findViewById(R.id.bullet_img2);    
        ImageView img3 = (ImageView)findViewById(R.id.bullet_img3);  
        ImageView img4 = (ImageView)findViewById(R.id.bullet_img4);    
        ImageView img5 = (ImageView)findViewById(R.id.bullet_img5);  
        ImageView img6 = (ImageView)findViewById(R.id.bullet_img6); 
        ImageView img7 = (ImageView)findViewById(R.id.bullet_img7);  
        ImageView img8 = (ImageView)findViewById(R.id.bullet_img8);    
        ImageView img9 = (ImageView)findViewById(R.id.bullet_img9);  
        ImageView img10 = (ImageView)findViewById(R.id.bullet_img10);    
        ImageView img11 = (ImageView)findViewById(R.id.bullet_img11);  
        ImageView img12 = (ImageView)findViewById(R.id.bullet_img12);
             
        // Index X in IMGS and in bullet_on both refer to row X+1, so the loop can update state and
        // image together.
        ImageView [] IMGS = { img1, img2, img3, img4,
        		              img5, img6, img7, img8,
        		              img9, img10, img11, img12 };
        
        // Set by the first tap and then by the first answer row tapped (row 1 is tapped first, to
        // open the list), so later taps, even a row turned back off, never change the saved answer.
        if (bullet_selected <= 1)  { bullet_selected = i; }
        
        for( int X=0; X<bullet_on.length; X++){
        	// Only the tapped row changes; a row number outside 1..12 matches no index and leaves
        	// everything as it was.
        	if ( X==(i-1) ) { 
        		if ( bullet_on[X] ) { 
        			bullet_on[X] = false;
        			// Row 1 uses the triangle images (down when on), while the other rows use the
        			// white buttons.
        			if ( X==0 ) { IMGS[X].setImageResource(R.drawable.bullet_triangle); }  
        			else { IMGS[X].setImageResource(R.drawable.whitebutton); }
        			}
        		else { 
        			bullet_on[X] = true; 
        			if ( X==0 ) { IMGS[X].setImageResource(R.drawable.bullet_triangle_down); }
        			else { IMGS[X].setImageResource(R.drawable.whitebutton_on); }
        			}
        		}
        	}//end for
        
   		// Row 1 on makes the hider visible and off sets it to GONE; no other row touches it.
   		if ( i == 1 ) { 
   			if ( bullet_on[0] ) { 
   			hider.setVisibility(View.VISIBLE); }
   			else { hider.setVisibility(View.GONE); }
   		}
   		
   		// Turning row 12 on moves focus to the text field and asks for the keyboard; turning it
   		// off leaves the typed text in place.
   		if ( i == bullet_on.length && bullet_on[i-1] ) { 
   			set_edittext_focus(); }
   		   
        
     }//end method
     
	/**
	 * Twelve rows, each passing its 1-based number to bullet_click; bullet_selected is reset to 0
	 * before any row can be tapped.
	 */
	private void setupButtons() {
		
		bullet_selected = 0;
		
		RelativeLayout bullet1 = (RelativeLayout)findViewById(R.id.bullet1);
		bullet1.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 1);
			}//end onClick
		});
		
		RelativeLayout bullet2 = (RelativeLayout)findViewById(R.id.bullet2);
		bullet2.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 2);
			}//end onClick
		});
		
		RelativeLayout bullet3 = (RelativeLayout)findViewById(R.id.bullet3);
		bullet3.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 3);
			}//end onClick
		});
		
		RelativeLayout bullet4 = (RelativeLayout)findViewById(R.id.bullet4);
		bullet4.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 4);
			}//end onClick
		});
		
		RelativeLayout bullet5 = (RelativeLayout)findViewById(R.id.bullet5);
		bullet5.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 5);
			}//end onClick
		});
		
		RelativeLayout bullet6 = (RelativeLayout)findViewById(R.id.bullet6);
		bullet6.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 6);
			}//end onClick
		});
		
		RelativeLayout bullet7 = (RelativeLayout)findViewById(R.id.bullet7);
		bullet7.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 7);
			}//end onClick
		});
		
		RelativeLayout bullet8 = (RelativeLayout)findViewById(R.id.bullet8);
		bullet8.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 8);
			}//end onClick
		});
		
		RelativeLayout bullet9 = (RelativeLayout)findViewById(R.id.bullet9);
		bullet9.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 9);
			}//end onClick
		});
		
		RelativeLayout bullet10 = (RelativeLayout)findViewById(R.id.bullet10);
		bullet10.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 10);
			}//end onClick
		});
		
		RelativeLayout bullet11 = (RelativeLayout)findViewById(R.id.bullet11);
		bullet11.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 11);
			}//end onClick
		});
		
		RelativeLayout bullet12 = (RelativeLayout)findViewById(R.id.bullet12);
		bullet12.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bullet_click( v, 12);
			}//end onClick
		});
		
	}//end method
	
	/**
	 * Writes the answer under DS41-4N_Prevent and the text under DS41-4NTEXT_Prevent. The text key
	 * is written on every path, as "none" unless row 12 is the saved row.
	 */
	private void do_survey () {
		String SQID = "DS41-4N_Prevent";	
		String SQTEXT = "DS41-4NTEXT_Prevent";	
		
		// Answer rows map to the code row - 1: row 2 stores "1", row 7 stores "6" and row 12
		// stores "11"; a value of 0 or 1 stores no answer.
		if ( bullet_selected == 2 ) { SurveyHelper.save_str(this, SQID, "1"); }
		if ( bullet_selected == 3 ) { SurveyHelper.save_str(this, SQID, "2"); }
		if ( bullet_selected == 4 ) { SurveyHelper.save_str(this, SQID, "3"); }
		if ( bullet_selected == 5 ) { SurveyHelper.save_str(this, SQID, "4"); }
		if ( bullet_selected == 6 ) { SurveyHelper.save_str(this, SQID, "5"); }
		if ( bullet_selected == 7 ) { SurveyHelper.save_str(this, SQID, "6"); }
		if ( bullet_selected == 8 ) { SurveyHelper.save_str(this, SQID, "7"); }
		if ( bullet_selected == 9 ) { SurveyHelper.save_str(this, SQID, "8"); }
		if ( bullet_selected == 10 ) { SurveyHelper.save_str(this, SQID, "9"); }
		if ( bullet_selected == 11 ) { SurveyHelper.save_str(this, SQID, "10"); }
		if ( bullet_selected == 12 ) { 
			SurveyHelper.save_str(this, SQID, "11"); 
			
	    	// The text is stored as typed, without trimming; if there is no please_explain view,
	    	// the text key gets "none".
	    	EditText edit_Text = (EditText)findViewById(R.id.please_explain);
	    	if ( edit_Text != null )  {
	    		SurveyHelper.save_str(this, SQTEXT, edit_Text.getText().toString()); }
	    	else { SurveyHelper.save_str(this, SQTEXT, "none"); }
	    	
		} 
		else { SurveyHelper.save_str(this, SQTEXT, "none"); }
		
		
	}//end method
	
	/**
	 * Text of only spaces counts as empty because of the trim; for example, "  " gives length 0
	 * and so true.
	 */
	private boolean isEmpty(EditText etText) {
	    if (etText.getText().toString().trim().length() > 0) {
	        return false; }
	    else {
	        return true; }
	}//end method
	
	 /**
	  * do_survey runs before discontinuation5_no_prevent starts, so the answers are stored by the
	  * time it opens.
	  */
	 private void do_submit(View v) {
		 
		 do_survey();
		 
		 Intent myIntent = new Intent(v.getContext(), discontinuation5_no_prevent.class);          
 		 startActivity(myIntent);         
	}//end method
	 
	 /**
	  * True only when row 12 is on and the field is blank after trimming; a missing field gives
	  * false.
	  */
	 private boolean additional_info_required() {	
			
		 EditText edit_Text = (EditText) findViewById(R.id.please_explain);	
			
		 boolean answer = false;
		 if ( edit_Text != null ) {
			 // This checks whether row 12 is on, not bullet_selected. After tapping row 1, row 3
			 // and then row 12, the saved answer is "2" with text "none", yet blank text still
			 // blocks submit.
			 if ( bullet_on[(bullet_on.length-1)] && isEmpty(edit_Text) ) {
				 answer = true;
			 }//end if
			 
		 }//end if
		 
		 
		 return answer;
		 
	}//end method
	 
	 /**
	  * True when no answer row from 2 to 12 is on; row 1 is skipped by i > 0. For example, turning
	  * row 4 on and then off leaves bullet_selected at 4 but makes this true.
	  */
	 private boolean nothing_selected() {	
			
		 boolean answer = false; boolean foundit = false;
		 for ( int i=0; i<bullet_on.length; i++ ) {
			 if ( bullet_on[i] && i>0) {
				 foundit = true;
			 }//end if
		 }//end for
		 
		 if ( foundit ) { answer = false; }
		 else { answer = true; }
		 
		 return answer;
		 
	}//end method 
	 
	 private void setupSubmit() { 
			Button submit = (Button) findViewById(R.id.submit); 
			EditText text = (EditText) findViewById(R.id.please_explain);
			
			submit.setOnTouchListener(new View.OnTouchListener() {
								public boolean onTouch(View v, MotionEvent event) {
								boolean return_back = true; 
								
								// On ACTION_DOWN the text field loses focus, the button shows as
								// pressed, and true is returned, so the Button's own handling
								// skips the event.
								if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
									clear_edittext_focus();
									submit.setBackgroundResource(R.drawable.button_popup_on); } //end if
							 	else if(event.getAction() == MotionEvent.ACTION_UP) {
							 		submit.setBackgroundResource(R.drawable.button_popup); 
							 		
							 		
	
							 	// bullet_selected == 0 catches the case of no tap at all;
							 	// nothing_selected also catches rows turned back off, or only the
							 	// list toggle being on.
							 	if ( bullet_selected == 0 || nothing_selected() ) {
									 String message = getString(R.string.question_please_select);	
        				    		 Dialog dialog = DialogHelper.openAlertDialog(message, discontinuation4_no_prevent.this);
	 						    	 dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	 						    
										public void onDismiss(DialogInterface dialog) {
	 						   }
	 					   });
	 					   return_back = false; }
							 	
							 	else {
							 		// With row 12 on and a blank explanation, the prompt is shown;
							 		// dismissing it puts focus back in the field and calls for the
							 		// keyboard.
							 		if ( additional_info_required() ) {
							 			return_back = false; 
							 			
							 		  String message = getString(R.string.PS_please_explain);	
                				      Dialog dialog = DialogHelper.openAlertDialog(message, discontinuation4_no_prevent.this);
		 						      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		 						    
										public void onDismiss(DialogInterface dialog) { 
											set_edittext_focus();
		 						   }
		 						   
		 					   });
							 			
							 		} //end if
							 		else { do_submit(v); } //end else
							 	}//end else		 		
							
							// Every ACTION_UP path ends here and returns false, whether a dialog
							// was shown or the next screen was started.
							return_back = false; 
							}//end if
							else { return_back = false; }
							return return_back; 
							
						}//end onTouch 
			});//end setOnTouchListener		
			
	 }//end method	
	 
	 /**
	  * The Handler is created on the thread running onCreate, so the Runnable runs there 1000 ms
	  * later; only then does it make the field focusable, including in touch mode.
	  */
	 private void enable_edittext() {
	    	final Handler handler = new Handler();
	    	handler.postDelayed(new Runnable() {
	    	  @Override
	    	  public void run() {

	    		EditText v = (EditText)findViewById(R.id.please_explain);
	    		v.setFocusable(true);
	    		v.setFocusableInTouchMode(true);
	          
	    	  }
	    	}, 1000); //end post delay
	    	
		}//end private method
	 
	 private void edittext_focus() {
	    	
	    	EditText edit_Text = (EditText)findViewById(R.id.please_explain);
	    	edit_Text.setOnFocusChangeListener( new View.OnFocusChangeListener() {
	            
	            // Gaining focus scrolls toward the submit button; losing focus hides the keyboard
	            // for the field's window.
	            public void onFocusChange(View v, boolean hasFocus) {
	                if (hasFocus) {
	                	
	                	scroll_to_bottom();

	                } else {                  
	                    hideKeyboard(v);
	                }//end if/else
	            }//end onFocusChange method
	        });//end setOnFocusChangeListener
	    	
		}//end private method
	    
	    /**
	     * Waits 500 ms, then smooth-scrolls so that the vertical offset equals the submit button's
	     * bottom edge within its parent; the views are looked up now and used later.
	     */
	    private final void scroll_to_bottom () { 
			final ScrollView scrollview = (ScrollView) findViewById(R.id.ScrollView1);
			final Button submit = (Button) findViewById(R.id.submit); 
			final Handler handler = new Handler();
	    	handler.postDelayed(new Runnable() {
	    	  @Override
	    	  public void run() {
	    		  scrollview.smoothScrollTo(0, submit.getBottom());	
	    	  }
	    	}, 500); //end post delay
			
		}//end method
	    
	    /**
	     * Called on every row tap and on submit ACTION_DOWN; losing focus hides the keyboard
	     * through the focus listener.
	     */
	    public void clear_edittext_focus() {
			
	    	EditText edit_Text = (EditText) findViewById(R.id.please_explain);
			if ( edit_Text.hasFocus() ) { edit_Text.clearFocus(); }
			
		}//end method
		
		/**
		 * requestFocus fires the focus listener, so the view scrolls too; the keyboard is then
		 * asked for with SHOW_IMPLICIT even if the field already had focus.
		 */
		public void set_edittext_focus() {
				
				EditText edit_Text = (EditText) findViewById(R.id.please_explain);
				if ( !edit_Text.hasFocus() ) { edit_Text.requestFocus(); }
				InputMethodManager keyboard = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);
			
		}//end method
		
		/**
		 * Hides the soft keyboard for the window that holds the given view, with no flags.
		 */
		public void hideKeyboard(View view) {
			InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}//end method
	    	
}//end class
