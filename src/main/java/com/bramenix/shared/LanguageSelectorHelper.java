/*
 * Builds a dialog for choosing English or Hindi. The preselected row comes from the stored locale.
 * Picking a row dismisses the dialog, stores "en" or "hi" through StorageHelper and recreates the
 * activity.
 */
package com.bramenix.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.bramenix.R;
import com.bramenix.StorageHelper;

public class LanguageSelectorHelper {
	public static Dialog createSpinnerDialog(final Activity activity) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.language);
		String[] types = { activity.getString(R.string.english),
				activity.getString(R.string.hindi) };
		// Row order must match determineLocale and the switch below: 0 is English, 1 is Hindi.
		int localeIndex = determineLocale(activity);
		builder.setSingleChoiceItems(types, localeIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							StorageHelper.setLocale(activity, "en");
							activity.recreate();
							break;
						case 1:
							StorageHelper.setLocale(activity, "hi");
							activity.recreate();
							break;

						default:
							break;
						}
					}
				});
		return builder.create();
	}

	/**
	 * Any stored value other than "hi", including null, maps to row 0, English.
	 */
	private static int determineLocale(Activity activity) {
		String locale = StorageHelper.getLocale(activity);

		if ("en".equals(locale)) {
			return 0;
		} else if ("hi".equals(locale)) {
			return 1;
		}
		return 0;
	}

}
