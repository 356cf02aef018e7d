/*
 * Builds a dialog for choosing among prevent, plan and track modes. The checked row is the index
 * from StorageHelper.getModeInt. A tap dismisses the dialog, stores the matching mode string and
 * recreates the activity.
 */
package com.bramenix.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.bramenix.R;
import com.bramenix.StorageHelper;

public class ModeSelectorHelper {
	public static Dialog createSpinnerDialog(final Activity activity) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.settings_mode_title);
		// The switch maps row 0 to prevent, 1 to plan and 2 to track, so this array and the index
		// from getModeInt must follow that same order for the right row to appear checked.
		String[] types = { activity.getString(R.string.settings_mode_prevent_title),
				activity.getString(R.string.settings_mode_plan_title),
				activity.getString(R.string.settings_mode_track_title) };
		int selectedMode = StorageHelper.getModeInt(activity);
		builder.setSingleChoiceItems(types, selectedMode,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							StorageHelper.storeMode(activity, "prevent");
							activity.recreate();
							break;
						case 1:
							StorageHelper.storeMode(activity, "plan");
							activity.recreate();
							break;
						case 2:
							StorageHelper.storeMode(activity, "track");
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
	 * Maps the stored locale to 1 for "hi" and to 0 for "en" or anything else, the same mapping
	 * the language dialog uses.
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
