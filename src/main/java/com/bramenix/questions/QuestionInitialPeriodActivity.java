/*
 * Asks for a period start date with a date picker, then completes initial setup. Saving rejects a
 * future date. When the day count to today is exactly 32, or 33 or more, it shows an explanatory
 * dialog and saves the date once that dialog is dismissed; otherwise it saves the date at once.
 * Every save also resets alarms. Completing setup records the setup date and flag, enables
 * selectable notifications and opens the main screen in a cleared task. The don't-know button
 * hands off instead to a screen that offers a reminder.
 */
package com.bramenix.questions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.bramenix.DateHelper;
import com.bramenix.DialogHelper;
import com.bramenix.NotificationsHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.WhiteTitlebarActivity;
import com.bramenix.components.RelativeLayoutButton;
import com.bramenix.cycle.BrameNixActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Activity the user will see when asked about their first period
 * 
 * 
 */
public class QuestionInitialPeriodActivity extends WhiteTitlebarActivity {
  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.question_initialperiod);

    setupTitleBar();
    setDefaults();
    setupButtonClickHandlers();
  }

  private void setupButtonClickHandlers() {
    setupSaveButtonClick();
    setupDontKnowButtonClick();
  }

  private void setupSaveButtonClick() {
    View view = findViewById(R.id.save);

    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          handleSaveButtonClick();
        }
      });
    }
  }

  private void setupDontKnowButtonClick() {
    RelativeLayoutButton button = new RelativeLayoutButton(this, R.id.dont_know_button);
    if (button != null) {
      button.setText(R.id.circle_button_text, getString(R.string.dont_know).toUpperCase());

      button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          handleDontKnowButtonClick(v);
        }
      });
    }
  }

  private void handleDontKnowButtonClick(View view) {
    Intent myIntent = new Intent(view.getContext(), QuestionDontKnowDateActivity.class);
    startActivityForResult(myIntent, 0);
  }

  private void setDefaults() {
    // Keep focus away from the picker's input fields
    View view = findViewById(R.id.datePicker);

    if (view != null) {
      DatePicker picker = (DatePicker) view;
      picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    }

  }


  private void handleSaveButtonClick() {
    // Stays true unless a dialog branch defers completion. If the picker view is missing, no date
    // is saved but setup still completes.
    boolean closeActivity = true;
    View view = findViewById(R.id.datePicker);

    if (view != null) {
      DatePicker picker = (DatePicker) view;
      int month = picker.getMonth();
      int day = picker.getDayOfMonth();
      int year = picker.getYear();

      // The Date constructor takes years since 1900 and a zero-based month, which matches
      // DatePicker.getMonth, so a picked year Y is passed as Y - 1900 and the month index is
      // passed unchanged.
      Date date = new Date(picker.getYear() - 1900, picker.getMonth(), picker.getDayOfMonth());
      Calendar dateCal = DateHelper.dateToCalendar(date);

      // Make sure the date is not in the future
      if (dateCal.after(Calendar.getInstance())) {
        String futureDateMessage = getString(R.string.future_date_message);
        DialogHelper.openAlertDialog(futureDateMessage, this);
        // Returning here skips the closeActivity check, so the user stays on the picker to choose
        // again.
        return;
      }
      // Check for a 32 day cycle
      else if (isDate32DaysOut(month, day, year)) {
        // Exactly 32 days: the date is not saved yet. dialogOkClicked saves it when the dialog is
        // dismissed by any means, then completes setup.
        String exactCycleMessage = getString(R.string.question_exactCycleMessage);

        Dialog dialog = DialogHelper.openAlertDialog(exactCycleMessage, this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          public void onDismiss(DialogInterface dialog) {
            dialogOkClicked();
          }
        });
        // Leaving completion to the dismiss listener keeps the activity open while the dialog is
        // shown.
        closeActivity = false;

      }
      // Check for any non-regular cycles
      else if (isDateIsOutside26To32Days(month, day, year)) {
        // Reached only for 33 days or more, since exactly 32 is caught above. For example, 40 days
        // shows this message, while 20 days falls through to a direct save.
        String shortCycleMessage = getString(R.string.question_shortCycleMessage);

        // Open error dialog
        Dialog dialog = DialogHelper.openAlertDialog(shortCycleMessage, this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          public void onDismiss(DialogInterface dialog) {
            dialogOkClicked();
          }
        });
        closeActivity = false;
      }
      // Handle everything else normally
      else {
        // Actually save the date they have entered
        StorageHelper.addDate(month, day, year, this);

        // Since we are adding a date now, we need to reset the calculated dates and alarms
        // if necessary.
        Context context = getApplicationContext();
        NotificationsHelper.resetAlarms(context);

      }
    }

    if (closeActivity) {
      openBrameNixActivity();
    }
  }

  /**
   * Shared end of every path that completes setup. NEW_TASK with CLEAR_TASK starts the main screen
   * as the root of a fresh task, so back cannot return to the question screens, and finish closes
   * this one.
   */
  private void openBrameNixActivity() {
    // Mark the initial setup as done
    StorageHelper.save_setup_date(this);
    StorageHelper.setPerformedInitialSetup(this);

    // Turn on all selectable notifications
    NotificationsHelper.enableAllSelectableNotifications(this);

    Intent myIntent = new Intent(getApplicationContext(), BrameNixActivity.class);
    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivityForResult(myIntent, 0);
    finish();
  }

  private void dialogOkClicked() {
    // Re-reads the picker rather than reusing values from handleSaveButtonClick, so it saves
    // whatever the picker shows when the dialog closes.
    View view = findViewById(R.id.datePicker);

    if (view != null) {
      DatePicker picker = (DatePicker) view;
      int month = picker.getMonth();
      int day = picker.getDayOfMonth();
      int year = picker.getYear();

      // Actually save the date they have entered
      StorageHelper.addDate(month, day, year, this);

      // Since we are adding a date now, we need to reset the calculated dates and alarms
      // if necessary.
      NotificationsHelper.resetAlarms(getApplicationContext());
    }

    openBrameNixActivity();
  }

  /**
   * Returns true only when the DateHelper day count from the picked date to today is 33 or more; a
   * null today yields false.
   */
  private boolean isDateIsOutside26To32Days(int month, int day, int year) {
    Calendar today = DateHelper.getToday();
    Calendar cal = new GregorianCalendar(year, month, day);

    if (today != null) {
      long daysSinceCycleStart = DateHelper.determineDayDifference(cal,
          today);

      if (daysSinceCycleStart >= 33)
        return true;
    }

    return false;
  }

  private boolean isDate32DaysOut(int month, int day, int year) {
    Calendar today = DateHelper.getToday();
    Calendar cal = new GregorianCalendar(year, month, day);

    if (today != null) {
      long daysSinceCycleStart = DateHelper.determineDayDifference(cal, today);

      // Exact match only, so counts of 31 or 33 return false here.
      if (daysSinceCycleStart == 32)
        return true;
    }
    return false;
  }
}
