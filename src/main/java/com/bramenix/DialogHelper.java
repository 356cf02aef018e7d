package com.bramenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class DialogHelper {
	/**
	 * Shows the message with one OK button that closes it; the dialog is returned already shown.
	 */
	public static Dialog openAlertDialog(String message, Activity activity) {
		// The builder takes the activity as its context, so the dialog shows in that activity's
		// window.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, null);
		return builder.show();
	}
}
