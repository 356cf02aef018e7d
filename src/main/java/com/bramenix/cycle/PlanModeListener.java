/*
 * Click handler that stores "plan" as the mode and refreshes the dialog's mode label and bullets.
 * Unlike CycleActivity's inline handler, it neither saves the previous mode nor reports the
 * change.
 */
package com.bramenix.cycle;

import android.app.Dialog;
import android.view.View;

import com.bramenix.StorageHelper;

class PlanModeListener implements View.OnClickListener {

    final CycleActivity activity;
    final Dialog dialog;

    PlanModeListener(final CycleActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        StorageHelper.storeMode(activity, "plan");

        activity.set_dialog_mode(dialog);
        activity.set_bullets(dialog);
    }

}
