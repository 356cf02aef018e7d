/*
 * Click handler that opens the new-note date screen through the activity, then dismisses the
 * dialog it holds. The screen is started before the dismiss, matching CycleActivity's inline
 * new-note handler.
 */
package com.bramenix.cycle;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bramenix.setup.NewNoteDateActivity;

class NewNoteListener implements View.OnClickListener {

    final CycleActivity activity;
    final Dialog dialog;

    NewNoteListener(final CycleActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent newNoteDateIntent = new Intent(activity.getBaseContext(), NewNoteDateActivity.class);
        activity.startActivity(newNoteDateIntent);
        dialog.dismiss();
    }

}
