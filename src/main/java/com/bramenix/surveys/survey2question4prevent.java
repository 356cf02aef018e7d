/*
 * A single-choice survey screen with four options, reached from survey2question3 in mode 0.
 * Tapping a row marks that option as the only highlighted one and records its number in
 * bullet_selected. Submit refuses to continue while nothing is chosen. Otherwise it saves the
 * choice under "PS2-4_Prevent" and opens surveysuccess. setContentView must run before
 * setupButtons and setupSubmit, since both look up views in this layout.
 */
package com.bramenix.surveys;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bramenix.DialogHelper;
import com.bramenix.R;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsActivity;

public class survey2question4prevent extends AnalyticsActivity {
	/**
	 * The selected option, 1 to 4; it is 0 until a row is tapped, and 0 blocks submit.
	 */
	int bullet_selected;
	int num_bullets = 4;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.survey2question4prevent);
		 setupButtons();
		 setupSubmit();
	 }
	 /**
	  * Function for when checkboxes are clicked, will allow the user to select.
	  */
	private void bullet_click( View v, int bullet ) {
			// The images are cleared first and then only the tapped one is set to on, giving
			// radio-button behaviour. An out-of-range bullet leaves every image off and keeps the
			// previous bullet_selected.
			ImageView img1 = (ImageView)findViewById(R.id.bullet_img1);
			ImageView img2 = (ImageView)findViewById(R.id.bullet_img2);
			ImageView img3 = (ImageView)findViewById(R.id.bullet_img3);
			ImageView img4 = (ImageView)findViewById(R.id.bullet_img4);
			if (bullet_selected == 0){
			}
			img1.setImageResource(R.drawable.whitebutton);
			img2.setImageResource(R.drawable.whitebutton);
			img3.setImageResource(R.drawable.whitebutton);
			img4.setImageResource(R.drawable.whitebutton);
			if (bullet == 1) {
			 	img1.setImageResource(R.drawable.whitebutton_on); 
			 	bullet_selected = bullet;
			 }
			if (bullet == 2) {
			 	img2.setImageResource(R.drawable.whitebutton_on); 
			 	bullet_selected = bullet;
			 }
			if (bullet == 3) {
			 	img3.setImageResource(R.drawable.whitebutton_on); 
			 	bullet_selected = bullet;
			 }
			if (bullet == 4) {
			 	img4.setImageResource(R.drawable.whitebutton_on); 
			 	bullet_selected = bullet;
			 }
			
	}
	
	private void setupButtons(){
		// Resetting to 0 here means a fresh screen always starts unanswered.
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
	}
	 private void do_survey(){
		 	// The stored value is the option number minus one; for example, option 4 saves "3".
		 	// Nothing is written when bullet_selected is 0.
		 	String SQID = "PS2-4_Prevent";
			if (bullet_selected == 1){
				SurveyHelper.save_str(this, SQID, "0");
			}
			if (bullet_selected == 2){
				SurveyHelper.save_str(this, SQID, "1");
			}
			if (bullet_selected == 3){
				SurveyHelper.save_str(this, SQID, "2");
			}
			if (bullet_selected == 4){
				SurveyHelper.save_str(this, SQID, "3");
			}
	}
	private void do_submit(View v){
		do_survey();
		// The answer is saved before surveysuccess is started, and this screen is left on the back
		// stack.
		Intent myIntent = new Intent(v.getContext(), surveysuccess.class);
		startActivity(myIntent);
	}
	private void setupSubmit(){
		final Button submit = (Button)findViewById(R.id.submit);
		submit.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, android.view.MotionEvent event) {
						boolean handled = false;
						boolean nothing_selected = false;
						// Consuming the down event with true keeps the button's default touch
						// handling from acting on the press.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							submit.setBackgroundResource(R.drawable.button_popup_on);
							handled = true;
						}else if (event.getAction() == MotionEvent.ACTION_UP) {
							submit.setBackgroundResource(R.drawable.button_popup);
							if (bullet_selected == 0){
								nothing_selected = true;
							}
								
							if (nothing_selected)
							{
								String message = getString(R.string.question_please_select);
								// An empty dismiss listener keeps the user on this screen after
								// the prompt closes.
								Dialog dialog = DialogHelper.openAlertDialog(message, survey2question4prevent.this);         		
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								      @Override
								      public void onDismiss(DialogInterface dialog) {
								      }
								});
							}else
							{
								do_submit(v);
							}
							// The release returns false, so the button's default handling still
							// receives ACTION_UP after validation.
							handled = false;
						}
						 return handled;
				 }
		});
	}

}
