/*
 * Asks which contraception method was used before, with four answers that act as a single
 * toggleable choice kept in button_selected. On continue it saves the choice as a survey code and
 * reports it through flurry_report_event. Tapping an answer goes through activateButton, which
 * redraws the four images, flips the selection and rebinds every button. The continue handler
 * reads only button_selected. Hormonal and pregnant open an explanatory web page that leads on to
 * the age question, while the other answers, and no answer at all, save their code and open the
 * age question directly.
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

public class QuestionSpecialActivity extends WhiteTitlebarActivity 
{
	/**
	 * Name of the lit answer, or "none" when nothing is selected; the continue handler branches on
	 * this value alone.
	 */
	String button_selected = "none";
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_special);
		setupTitleBar();
		setupQuestionButtons();
		setupContinueButtonClick();
		StorageHelper.getMode(this);
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	/**
	 * Example: with "none" selected, tapping hormonal sets button_selected to "hormonal" and
	 * lights that image. Tapping hormonal again matches the field, so all four images stay dark
	 * and the field returns to "none". Tapping a different answer while one is lit moves the
	 * selection, because every image is reset before the new one is lit.
	 */
	private void activateButton(String buttonName)
	{
		RelativeLayoutButton hormonalControl = new RelativeLayoutButton(this, R.id.hormonal_button);
		hormonalControl.setImageResource(R.id.horizontal_circle_button_image, R.drawable.circlebutton);
		
		RelativeLayoutButton nonHormonalControl = new RelativeLayoutButton(this, R.id.non_hormonal_button);
		nonHormonalControl.setImageResource(R.id.horizontal_circle_button_image, R.drawable.circlebutton);
		
		RelativeLayoutButton noMethodControl = new RelativeLayoutButton(this, R.id.no_method_button);
		noMethodControl.setImageResource(R.id.horizontal_circle_button_image, R.drawable.circlebutton);
		
		RelativeLayoutButton pregnantControl = new RelativeLayoutButton(this, R.id.pregnant_button);
		pregnantControl.setImageResource(R.id.horizontal_circle_button_image, R.drawable.circlebutton);
		
		// Tapping the already selected answer clears the selection
		if(!(button_selected.equals(buttonName)))
		{
			button_selected = buttonName;
			
			// The == tests compare references against the literals the click handlers pass.
			if(buttonName == "hormonal")
			{
				RelativeLayoutButton pressedHormonalButton = new RelativeLayoutButton(this, R.id.hormonal_button);
				pressedHormonalButton.setImageResource(R.id.horizontal_circle_button_image, R.drawable.circlebutton_on);
			}
			else if(buttonName == "non_hormonal")
			{
				RelativeLayoutButton pressedNonHormonalButton = new RelativeLayoutButton(this, R.id.non_hormonal_button);
				pressedNonHormonalButton.setImageResource(R.id.horizontal_circle_button_image, R.drawable.circlebutton_on);
			}	
			else if(buttonName == "no_method")
			{
				RelativeLayoutButton pressedNoMethodButton = new RelativeLayoutButton(this, R.id.no_method_button);
				pressedNoMethodButton.setImageResource(R.id.horizontal_circle_button_image, R.drawable.circlebutton_on);
			}
			else if(buttonName == "pregnant")
			{
				RelativeLayoutButton pressedPregnantButton = new RelativeLayoutButton(this, R.id.pregnant_button);
				pressedPregnantButton.setImageResource(R.id.horizontal_circle_button_image, R.drawable.circlebutton_on);
			}
		}
		else
		{
			button_selected = "none";
		}
		
		// Each tap ends by rebinding labels and listeners for the four answers and for the
		// continue button.
		setupQuestionButtons();
		setupContinueButtonClick();
	}
	private void setupQuestionButtons()
	{	
		setupHormonalButton();
		setupNonHormonalButton();
		setupNoMethodButton();
		setupPregnantButton();
	}
	
	private void setupHormonalButton()
	{
		RelativeLayoutButton hormonalControl = new RelativeLayoutButton(this, R.id.hormonal_button);
		if(hormonalControl != null)
    	{
			hormonalControl.setText(R.id.horizontal_circle_button_text, getString(R.string.used_contraception));
			hormonalControl.setOnClickListener(new View.OnClickListener() 
			{
		        public void onClick(View v) 
		        {
		        	handleHormonalButtonClick(v);
				}
		    });
    	}
	}
	private void handleHormonalButtonClick(View v)
	{	
		activateButton("hormonal");
	}
	
	private void setupNonHormonalButton()
	{
		RelativeLayoutButton nonHormonalControl = new RelativeLayoutButton(this, R.id.non_hormonal_button);
		if(nonHormonalControl != null)
    	{
			nonHormonalControl.setText(R.id.horizontal_circle_button_text, getString(R.string.non_hormonal));
			nonHormonalControl.setOnClickListener(new View.OnClickListener() 
			{
		        public void onClick(View v) 
		        {
		        	handleNonHormonalButtonClick(v);
				}
		    });
    	}
	}
	private void handleNonHormonalButtonClick(View v)
	{	
		activateButton("non_hormonal");
	}
	private void setupNoMethodButton()
	{
		RelativeLayoutButton noMethodControl = new RelativeLayoutButton(this, R.id.no_method_button);
		if(noMethodControl != null)
    	{
			noMethodControl.setText(R.id.horizontal_circle_button_text, getString(R.string.no_method));
			noMethodControl.setOnClickListener(new View.OnClickListener() 
			{
		        public void onClick(View v) 
		        {
		        	handleNoMethodButtonClick(v);
				}
		    });
    	}
	}
	private void handleNoMethodButtonClick(View v)
	{	
		activateButton("no_method");
	}
	private void setupPregnantButton()
	{
		RelativeLayoutButton pregnantControl = new RelativeLayoutButton(this, R.id.pregnant_button);
		if(pregnantControl != null)
    	{
			pregnantControl.setText(R.id.horizontal_circle_button_text, getString(R.string.recently_pregnant));
			pregnantControl.setOnClickListener(new View.OnClickListener() 
			{
		        public void onClick(View v) 
		        {
		        	handlePregnantButtonClick(v);
				}
		    });
    	}
	}
	private void handlePregnantButtonClick(View v)
	{	
		activateButton("pregnant");
	}
	
	private void setupContinueButtonClick()
	{
		RelativeLayoutButton continueControl = new RelativeLayoutButton(this, R.id.continueButton);
		if(continueControl != null)
    	{
			continueControl.setText(R.id.circle_button_text, getString(R.string.tap_continue));
			continueControl.setOnClickListener(new View.OnClickListener() 
			{
		        public void onClick(View v) 
		        {
		        	handleContinueButtonClick(v);
				}
		    });
    	}
	}
	/**
	 * Codes saved under the key: no_method "0", pregnant "1", non_hormonal "2", hormonal "3", and
	 * the literal "none" when nothing is selected.
	 */
	private void handleContinueButtonClick(View v)
	{		
		// The previous-method answer is saved as a code under this key
		String SQID = "GS-Pre";	
		// startActivityForResult only requests the launch, so the save and the event call below
		// still run inside this handler before the web page is shown.
		if(button_selected.equals("hormonal"))        
		{
			Intent myIntent = new Intent(v.getContext(), WebViewContentActivity.class);
			myIntent.putExtra("pageName", getString(R.string.html_special_hormonal));
			myIntent.putExtra("nextPage", "com.bramenix.questions.QuestionAge");
			myIntent.putExtra("continuePage", "com.bramenix.questions.QuestionAge");
			// The back button is disabled on both explanatory pages of this question, unlike the
			// regular-question pages, which pass true.
			myIntent.putExtra("backButton", false);
			startActivityForResult(myIntent, 0);
			SurveyHelper.save_str(this, SQID, "3");
			SurveyHelper.flurry_report_event(this,"previous_method","hormonal");
		}
		else if(button_selected.equals("pregnant"))
		{
			Intent myIntent = new Intent(v.getContext(), WebViewContentActivity.class);
			myIntent.putExtra("pageName", getString(R.string.html_special_pregnant));
			myIntent.putExtra("nextPage", "com.bramenix.questions.QuestionAge");
			myIntent.putExtra("continuePage", "com.bramenix.questions.QuestionAge");
			myIntent.putExtra("backButton", false);
			startActivityForResult(myIntent, 0);
			SurveyHelper.save_str(this, SQID, "1");
			SurveyHelper.flurry_report_event(this,"previous_method","pregnant");
		}
		else 
		{		
			if(button_selected.equals("non_hormonal"))
			{
				SurveyHelper.save_str(this, SQID, "2");
				SurveyHelper.flurry_report_event(this,"previous_method","non_hormonal");
			}
			else if(button_selected.equals("no_method"))
			{
				SurveyHelper.save_str(this, SQID, "0");
				SurveyHelper.flurry_report_event(this,"previous_method","no_method");
			}
			else
			{
				SurveyHelper.save_str(this, SQID, "none");
				SurveyHelper.flurry_report_event(this,"previous_method","none");
			}	
			Intent myIntent = new Intent(v.getContext(), QuestionAge.class);
			startActivityForResult(myIntent, 0);
		}
	}
}
