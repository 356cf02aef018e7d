/*
 * Click handler that dismisses the dialog it was built with, whichever view was clicked.
 */
package com.bramenix.cycle;

import android.app.Dialog;
import android.view.View;

class CloseDialogListener implements View.OnClickListener {

    final CycleActivity activity;
    final Dialog dialog;

    CloseDialogListener(final CycleActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
