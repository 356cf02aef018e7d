/*
 * Shows a three-answer yes/no/don't-know question, marks the tapped answer, stores it along with a
 * mode value, and opens the next screen chosen by the answer. Creating the screen records the
 * survey participation as "new_install" and sets the survey user id. It then labels each answer
 * button and binds its click to a handler. Each handler calls activateButton to redraw the
 * selection, writes the answer and mode through StorageHelper, and launches the follow-up activity
 * with startActivityForResult and request code 0. A separate learn-more button opens a web page
 * without touching the stored answer or mode.
 */
package com.bramenix.questions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.WhiteTitlebarActivity;
import com.bramenix.components.RelativeLayoutButton;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.WebViewContentActivity;

public class QuestionRegularActivity extends WhiteTitlebarActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_regular);
		setupTitleBar();
		setupQuestionButtons();
		setupLearnMoreButtonClick();
		
		// These two writes run each time the activity is created, not only once per install.
		StorageHelper.set_survey_participation(this, "new_install");
		SurveyHelper.set_userid(this);
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	/**
	 * Redraws all three answer images as unselected, then lights only the one whose name matches.
	 * A name other than "yes", "no" or "dontknow" leaves all three off. The == tests compare
	 * references against the string literals the click handlers pass. The method ends by
	 * re-running setupQuestionButtons, which applies the labels and click listeners again.
	 */
	private void activateButton(String buttonName)
	{
		RelativeLayoutButton yesButton = new RelativeLayoutButton(this, R.id.yes_button);
		yesButton.setImageResource(R.id.vert_circle_button_image, R.drawable.circlebutton);
		
		RelativeLayoutButton noButton = new RelativeLayoutButton(this, R.id.no_button);
		noButton.setImageResource(R.id.vert_circle_button_image, R.drawable.circlebutton);
		
		RelativeLayoutButton dontKnowButton = new RelativeLayoutButton(this, R.id.dont_know_button);
		dontKnowButton.setImageResource(R.id.vert_circle_button_image, R.drawable.circlebutton);
		
		if(buttonName == "yes")
		{
			RelativeLayoutButton pressedYesButton = new RelativeLayoutButton(this, R.id.yes_button);
			pressedYesButton.setImageResource(R.id.vert_circle_button_image, R.drawable.circlebutton_on);
		}
		else if(buttonName == "no")
		{
			RelativeLayoutButton pressedNoButton = new RelativeLayoutButton(this, R.id.no_button);
			pressedNoButton.setImageResource(R.id.vert_circle_button_image, R.drawable.circlebutton_on);
		}	
		else if(buttonName == "dontknow")
		{
			RelativeLayoutButton pressedDontKnowButton = new RelativeLayoutButton(this, R.id.dont_know_button);
			pressedDontKnowButton.setImageResource(R.id.vert_circle_button_image, R.drawable.circlebutton_on);
		
		}
		setupQuestionButtons();
	}
	private void setupQuestionButtons()
	{	
		setupYesButton();
		setupNoButton();
		setupDontKnowButton();
	}
	
	private void setupYesButton()
	{
		RelativeLayoutButton yesControl = new RelativeLayoutButton(this, R.id.yes_button);
		if(yesControl != null)
    	{
			yesControl.setText(R.id.vert_circle_button_text, getString(R.string.yes));
			yesControl.setOnClickListener(new View.OnClickListener() 
			{
		        public void onClick(View v) 
		        {
		        	handleYesButtonClick(v);
				}
		    });
    	}
	}
	/**
	 * A "yes" answer stores mode "none" and goes straight to the informational activity, skipping
	 * the web page the other two answers show.
	 */
	private void handleYesButtonClick(View v)
	{	
		activateButton("yes");
		StorageHelper.storeRegular(this, "yes");
		StorageHelper.storeMode(this, "none");
		
		Intent myIntent = new Intent(v.getContext(), QuestionHIVInformationalActivity.class);
		startActivityForResult(myIntent, 0);
	}
	private void setupNoButton()
	{
		RelativeLayoutButton noControl = new RelativeLayoutButton(this, R.id.no_button);
		if(noControl != null)
    	{
			noControl.setText(R.id.vert_circle_button_text, getString(R.string.no));
			noControl.setOnClickListener(new View.OnClickListener() 
			{
		        public void onClick(View v) 
		        {
		        	handleNoButtonClick(v);
				}
		    });
    	}
	}
	/**
	 * A "no" answer stores mode "track" and opens the web page with both nextPage and continuePage
	 * naming the mode question, and with the back button enabled.
	 */
	private void handleNoButtonClick(View v)
	{	
		activateButton("no");
		StorageHelper.storeRegular(this, "no");
		StorageHelper.storeMode(this, "track");
		
		Intent myIntent = new Intent(v.getContext(), WebViewContentActivity.class);
		myIntent.putExtra("pageName", getString(R.string.html_regular_no));
		myIntent.putExtra("nextPage", "com.bramenix.questions.QuestionMode");
		myIntent.putExtra("continuePage", "com.bramenix.questions.QuestionMode");
		myIntent.putExtra("backButton", true);
		startActivityForResult(myIntent, 0);
	}
	private void setupDontKnowButton()
	{
		RelativeLayoutButton dontKnowControl = new RelativeLayoutButton(this, R.id.dont_know_button);
		if(dontKnowControl != null)
    	{
			dontKnowControl.setText(R.id.vert_circle_button_text, getString(R.string.dont_know));
			dontKnowControl.setOnClickListener(new View.OnClickListener() 
			{
		        public void onClick(View v) 
		        {
		        	handleDontKnowButtonClick(v);
				}
		    });
    	}
	}
	/**
	 * Stores the same mode as the "no" path, but only nextPage is put on the intent; continuePage
	 * and backButton are left out.
	 */
	private void handleDontKnowButtonClick(View v)
	{	
		activateButton("dontknow");
		StorageHelper.storeRegular(this, "dontknow");
		StorageHelper.storeMode(this, "track");
		
		Intent myIntent = new Intent(v.getContext(), WebViewContentActivity.class);
		myIntent.putExtra("pageName", getString(R.string.html_regular_dont_know));
		myIntent.putExtra("nextPage", "com.bramenix.questions.QuestionMode");
		startActivityForResult(myIntent, 0);
	}
	
	private void setupLearnMoreButtonClick()
	{
		RelativeLayoutButton learnMoreControl = new RelativeLayoutButton(this, R.id.learnMoreButton);
		if(learnMoreControl != null)
    	{
			learnMoreControl.setText(R.id.circle_button_text, getString(R.string.tap_learn_more));
			learnMoreControl.setOnClickListener(new View.OnClickListener() 
			{
		        public void onClick(View v) 
		        {
		        	handleLearnMoreButtonClick(v);
				}
		    });
    	}
	}
	/**
	 * Opens the learn-more page with a back button; no nextPage is passed and no answer or mode is
	 * stored.
	 */
	private void handleLearnMoreButtonClick(View v)
	{		
		Intent myIntent = new Intent(v.getContext(), WebViewContentActivity.class);
		myIntent.putExtra("pageName", getString(R.string.html_learn_more_link));
		myIntent.putExtra("backButton", true);
		startActivityForResult(myIntent, 0);
	}
}
