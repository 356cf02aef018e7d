/*
 * Click handler for an add-new dialog's edit button. It has the activity toggle the mode list,
 * then reapply the dialog's width.
 */
package com.bramenix.cycle;

import android.app.Dialog;
import android.view.View;

class EditButtonListener implements View.OnClickListener {

    final CycleActivity activity;
    final Dialog dialog;

    EditButtonListener(final CycleActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.toggle_bullet_layout(dialog);
        activity.set_dialog_width(dialog);
    }

}
