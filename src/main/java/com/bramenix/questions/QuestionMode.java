/*
 * Lets the user choose one of three modes, prevent, plan or track, shown as toggle-style buttons
 * whose highlight follows the mode held by StorageHelper. Choosing a mode stores it, reports it
 * and saves its survey code, then redraws the selection and re-runs the button setup. Continue is
 * refused with a dialog while the stored mode is "none". Otherwise it opens the age question when
 * initial startup has already been done, or the special question screen when it has not.
 */
package com.bramenix.questions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramenix.DialogHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.WhiteTitlebarActivity;
import com.bramenix.components.RelativeLayoutButton;
import com.bramenix.SurveyHelper;

/**
 * Activity the user will see when asked what cycle Mode they are currently in.
 * 
 * 
 */
public class QuestionMode extends WhiteTitlebarActivity {
  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.question_mode);

    setupTitleBar();
    setupQuestionButtons();

    // After initial startup this screen is being revisited, so the title switches to the
    // current-mode wording.
    if (StorageHelper.hasPerformedInitialStartup(this)) {
      String mode_title = getResources().getString(R.string.question_mode_current_intro);
      TextView t = (TextView) findViewById(R.id.question_mode_title);
      t.setText(mode_title);
    }

    StorageHelper.getMode(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private void setupQuestionButtons() {
		setupPreventButton();
		setupPlanButton();
		setupTrackButton();
        
    setupContinueButton();
	}
	
	/**
	 * Called by the three mode handlers, each passing one of the literals prevent, plan or track.
	 */
	private void setMode(String mode)
	{
		StorageHelper.storeMode(this, mode);
		SurveyHelper.report_mode_change(this, "startup", mode);
		SurveyHelper.report_install_date(this);
	
		// Survey key A-1 records the mode as a code: prevent is 1, plan is 2 and track is 3.
		if (mode.equals("prevent")) { SurveyHelper.save_str(this, "A-1", "1"); }
		if (mode.equals("plan")) { SurveyHelper.save_str(this, "A-1", "2"); }
		if (mode.equals("track")) { SurveyHelper.save_str(this, "A-1", "3"); }
	
		// After the mode is set, perform a UI (selection state) refresh
		RelativeLayoutButton preventButton = new RelativeLayoutButton(this, R.id.prevent_button);
		// All three images are cleared first, so only the newly chosen button ends up highlighted.
		preventButton.setImageResource(R.id.horizontal_circle_button_image , R.drawable.circlebutton);
		RelativeLayoutButton planButton = new RelativeLayoutButton(this, R.id.plan_button);
		planButton.setImageResource(R.id.horizontal_circle_button_image , R.drawable.circlebutton);
		RelativeLayoutButton trackButton = new RelativeLayoutButton(this, R.id.track_button);
		trackButton.setImageResource(R.id.horizontal_circle_button_image , R.drawable.circlebutton);	
		
		if (mode == "prevent")
		{
			RelativeLayoutButton btn = new RelativeLayoutButton(this, R.id.prevent_button);
			btn.setImageResource(R.id.horizontal_circle_button_image , R.drawable.circlebutton_on);			
		}
		else if (mode == "plan")
		{
			RelativeLayoutButton btn = new RelativeLayoutButton(this, R.id.plan_button);
			btn.setImageResource(R.id.horizontal_circle_button_image , R.drawable.circlebutton_on);				
		}
		else if (mode == "track")
		{
			RelativeLayoutButton btn = new RelativeLayoutButton(this, R.id.track_button);
			btn.setImageResource(R.id.horizontal_circle_button_image , R.drawable.circlebutton_on);				
		}
	
		// Rebuilding the buttons re-applies their text and reads the just-stored mode back from
		// StorageHelper. This sets the highlight again and attaches fresh click listeners to the
		// same views.
		setupQuestionButtons();
	}
	
	private void setupPreventButton() {
    RelativeLayoutButton button = new RelativeLayoutButton(this, R.id.prevent_button);
    if (button != null) {
      button.setText(R.id.horizontal_circle_button_text, getString(R.string.question_mode_prevent));
      // Only the on state is set here; the off image comes from the layout on first display or
      // from setMode's reset.
      if (StorageHelper.getMode(this).equals("prevent")) {
        button.setImageResource(R.id.horizontal_circle_button_image, R.drawable.circlebutton_on);
      }
      button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          handlePreventButtonClick(v);
        }
      });
    }
  }
	
	private void handlePreventButtonClick(View view)
	{
		setMode("prevent");
	}
	
  private void setupPlanButton() {
    RelativeLayoutButton button = new RelativeLayoutButton(this, R.id.plan_button);
    if (button != null) {
      button.setText(R.id.horizontal_circle_button_text, getString(R.string.question_mode_plan));
      if (StorageHelper.getMode(this).equals("plan")) {
        button.setImageResource(R.id.horizontal_circle_button_image, R.drawable.circlebutton_on);
      }

      button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          handlePlanButtonClick(v);
        }
      });
    }
  }

  private void handlePlanButtonClick(View view) {
		setMode("plan");
	}
	
	private void setupTrackButton()
	{
	  	RelativeLayoutButton button = new RelativeLayoutButton(this, R.id.track_button);
	  	if (button != null)
	  	{
	    	button.setText(R.id.horizontal_circle_button_text, getString(R.string.question_mode_track));
	        if (StorageHelper.getMode(this).equals("track"))
	        {	        	
		        button.setImageResource(R.id.horizontal_circle_button_image , R.drawable.circlebutton_on);
		    }
		    button.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		            handleTrackButtonClick(v);
		        }
		    });
	    }
	}
 
   private void handleTrackButtonClick(View view)
  	{
			setMode("track");
  	}
    
  private void setupContinueButton() {
    RelativeLayoutButton button = new RelativeLayoutButton(this, R.id.continueButton);
    if (button != null) {
      button.setText(R.id.circle_button_text, getString(R.string.tap_continue));

      button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          handleContinueButtonClick(v);
        }
      });
    }
  }

  private void handleContinueButtonClick(View view) {
  	// A stored mode of "none" counts as no choice made. The dialog's dismiss listener does
  	// nothing, so the user stays here to pick a mode.
  	if ("none".equals(StorageHelper.getMode(this))) {
  	  String modeMessage = getString(R.string.question_please_select);
  	  Dialog dialog = DialogHelper.openAlertDialog(modeMessage, this);
  	  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
  	    public void onDismiss(DialogInterface dialog) {

  	    }
  	  });
  	} else {
        // Both destinations are opened without finishing this screen, so back returns here.
        if (StorageHelper.hasPerformedInitialStartup(this)) {
        	Intent myIntent = new Intent(view.getContext(), QuestionAge.class);
        	startActivityForResult(myIntent, 0);	
        } else {
          Intent myIntent = new Intent(view.getContext(), QuestionSpecialActivity.class);
          startActivityForResult(myIntent, 0);
        }  	  
  	}
  }
}
