/*
 * Shows an informational HIV content screen in the startup question flow and, on continue, opens
 * the mode question. On devices whose reported height is 320 or less, the content and title text
 * are shrunk to 18dip and given 10dip of padding, with both sizes converted to pixels before they
 * are applied.
 */
package com.bramenix.questions;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bramenix.R;
import com.bramenix.WhiteTitlebarActivity;
import com.bramenix.components.RelativeLayoutButton;
import com.bramenix.shared.DevicePropertiesHelper;
import com.bramenix.shared.PixelConversionHelper;

public class QuestionHIVInformationalActivity extends WhiteTitlebarActivity {
	
	/** Called when the activity is first created. */
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.question_hiv);

					setupTitleBar();
					setupContinueButtonClick();
					
					setupTextSize();
	    }

		@Override
		protected void onResume() {
			
			super.onResume();
		}
		
    /**
     * Both views get the same height test. The content gets extra top padding and the title gets
     * extra bottom padding, each 10dip, while the other three paddings keep their layout values.
     */
    private void setupTextSize() {
       TextView textView = (TextView)findViewById(R.id.hiv_content);
        
       if (textView != null)
       {
	        int deviceHeight = DevicePropertiesHelper.getDeviceHeight(this);
	        if (deviceHeight <= 320)
	        {
	        	// The size is passed with COMPLEX_UNIT_PX because dipsToPixels has already
	        	// converted 18dip to pixels, so it must not be scaled a second time.
	        	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PixelConversionHelper.dipsToPixels(this, 18.0f));
	        	textView.setPadding(textView.getPaddingLeft(), PixelConversionHelper.dipsToPixels(this, 10.0f), textView.getPaddingRight(), textView.getPaddingBottom());
	        }
       }
       
       TextView textView2 = (TextView)findViewById(R.id.hiv_title);
       
      if (textView2 != null)
      {
	        int deviceHeight = DevicePropertiesHelper.getDeviceHeight(this);
	        if (deviceHeight <= 320)
	        {
	        	textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PixelConversionHelper.dipsToPixels(this, 18.0f));
	        	textView2.setPadding(textView2.getPaddingLeft(), textView2.getPaddingTop(), textView2.getPaddingRight(), PixelConversionHelper.dipsToPixels(this, 10.0f));        
	        }
      }
    }    
	  
    private void setupContinueButtonClick() {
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
    
  	/**
  	 * Continuing does not finish this screen, so it stays under the mode question on the back
  	 * stack.
  	 */
  	private void handleContinueButtonClick(View view)
  	{
  			Intent myIntent = new Intent(view.getContext(), QuestionMode.class);
  			startActivityForResult(myIntent, 0);	
  	}


}
