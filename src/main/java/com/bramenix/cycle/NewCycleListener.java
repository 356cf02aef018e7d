/*
 * Click handler that opens the add-history-date screen through the activity, then dismisses the
 * dialog it holds. The screen is started before the dismiss, matching CycleActivity's inline
 * new-cycle handler.
 */
package com.bramenix.cycle;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bramenix.setup.AddHistoryDateActivity;

class NewCycleListener implements View.OnClickListener {

    final CycleActivity activity;
    final Dialog dialog;

    NewCycleListener(final CycleActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent addDateIntent = new Intent(activity.getBaseContext(), AddHistoryDateActivity.class);
        activity.startActivity(addDateIntent);
        dialog.dismiss();
    }

}
