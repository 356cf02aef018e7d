/*
 * Displays a message passed in the launching intent's "message" extra and closes itself when the
 * done button is pressed. onCreate sets the layout before setupMessage and setupButton, since both
 * look up views in it.
 */
package com.bramenix.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramenix.R;
import com.bramenix.WhiteTitlebarActivity;
import com.bramenix.components.RelativeLayoutButton;

public class NotificationMessageActivity extends WhiteTitlebarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_message);

		setupMessage();
		setupButton();
	}

	/** 
	 * Configure the done button. 
	 */
	private void setupButton() {
		RelativeLayoutButton button = new RelativeLayoutButton(this, R.id.status_notification_done);
		if (button != null) {
			// The label goes on the button's inner circle_button_text view.
			button.setText(R.id.circle_button_text, getString(R.string.setup_enterhistory_done));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doneButtonClicked();
				}
			});
		}
	}

	private void setupMessage() {
		View view = findViewById(R.id.status_notification_message);

		if (view != null) {
			TextView textView = (TextView) view;
			// Without the extra, the text defined in the layout stays.
			String message = getIntent().getStringExtra("message");
			if (message != null) {
				textView.setText(message);
			}
		}
	}

	private void doneButtonClicked() {
		finish();
	}

}
