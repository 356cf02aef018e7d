/*
 * Asks for a passcode before opening BrameNixActivity. Input is checked against the stored
 * passcode first, then against a backup string from resources. A failure shows an alert and keeps
 * this screen open.
 */
package com.bramenix.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bramenix.DialogHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.WhiteTitlebarActivity;
import com.bramenix.cycle.BrameNixActivity;

public class PasscodeActivity extends WhiteTitlebarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode);

		setupTitleBar();
	}

	public void passcodeSubmitPressed(View v) {
		String passcode = "";
		String passcode_backup = getString(R.string.passcode_backup);

		View passcodeView = findViewById(R.id.passcode);

		if (passcodeView != null) {
			EditText editText = (EditText) passcodeView;
			passcode = editText.getText().toString();
			// Clears the field right away, so each new try starts with an empty box.
			editText.setText("");

		}

		if (StorageHelper.isPasscode(passcode, this)) {
			changeToStartUpView();
		} else if (passcode_backup.length() > 0 && passcode.equals(passcode_backup)) { // backup passcode from resources, none while it is empty
			changeToStartUpView();
		} else {
			DialogHelper.openAlertDialog(getString(R.string.passcode_invalid), this);
		}

	}

	private void changeToStartUpView() {
		Intent myIntent = new Intent(getApplicationContext(), BrameNixActivity.class);
		// Finishing after the start takes this screen off the back stack, so back does not return
		// to the passcode prompt.
		startActivityForResult(myIntent, 0);
		finish();
	}
}
