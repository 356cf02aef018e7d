package com.bramenix;

import android.view.View;

/**
 * A white title bar screen whose layout holds the cancelSave_cancel and cancelSave_save buttons;
 * subclasses say what each button does.
 */
public abstract class CancelSaveTitlebarActivity extends WhiteTitlebarActivity {

	/**
	 * Call after setContentView.
	 */
	protected void setupCancelSaveButtonClickHandlers() {
		// The lookup searches the current content view, so called before setContentView it finds
		// neither button and sets nothing.
		View cancelButton = findViewById(R.id.cancelSave_cancel);
		// A missing button is skipped without error, so a layout may hold just one of the two.
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handleCancelButtonClick();
				}
			});
		}

		View saveButton = findViewById(R.id.cancelSave_save);
		if (saveButton != null) {
			saveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handleSaveButtonClick();
				}
			});
		}
	}

	public abstract void handleCancelButtonClick();

	public abstract void handleSaveButtonClick();
}
