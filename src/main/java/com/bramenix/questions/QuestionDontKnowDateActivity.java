package com.bramenix.questions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bramenix.DialogHelper;
import com.bramenix.NotificationsHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.WhiteTitlebarActivity;
import com.bramenix.components.RelativeLayoutButton;
import com.bramenix.cycle.BrameNixActivity;

/**
 * Activity the user will see if they do not know their beginning period date
 *
 */
public class QuestionDontKnowDateActivity extends WhiteTitlebarActivity {

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.question_dont_know_date);
    setupTitleBar();
    setupQuestionButtons();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private void setupQuestionButtons() {
    setupRemindMeButton();
    setupNoThanksButton();
  }

  private void setupRemindMeButton() {
    RelativeLayoutButton button = new RelativeLayoutButton(this, R.id.remind_me_button);
    if (button != null) {
      button.setText(R.id.horizontal_circle_button_text, getString(R.string.daily_reminder));

      button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          handleRemindMeButtonClick();
        }
      });
    }
  }

  /**
   * Schedules the enter-date reminder alarm and records that it is on. Closing the info dialog in
   * any way then continues to the main screen.
   */
  private void handleRemindMeButtonClick() {
    NotificationsHelper.createAlarm(NotificationsHelper.REMINDER_ENTER_PERIOD_ID, this);
    StorageHelper.setBgRemindEnterDateNotificationState(true, this);

    String reminderMessage = getString(R.string.question_reminder_info);

    // Open reminder dialog
    Dialog dialog = DialogHelper.openAlertDialog(reminderMessage, this);
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      public void onDismiss(DialogInterface dialog) {
        dialogOkClicked();
      }
    });
  }

  private void dialogOkClicked() {
    openBrameNixActivity();
  }

  /**
   * Both buttons end here. Setup is recorded as done and notifications are enabled before the main
   * screen starts.
   */
  private void openBrameNixActivity() {
    // Mark the initial setup as done
    StorageHelper.save_setup_date(this);
    StorageHelper.setPerformedInitialSetup(this);

    // Turn on all selectable notifications
    NotificationsHelper.enableAllSelectableNotifications(this);

    Intent myIntent = new Intent(getApplicationContext(), BrameNixActivity.class);
    // NEW_TASK with CLEAR_TASK removes the question screens from the back stack, so Back cannot
    // return to them. finish() ends this one as well.
    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivityForResult(myIntent, 0);
    finish();
  }

  private void setupNoThanksButton() {
    RelativeLayoutButton button = new RelativeLayoutButton(this, R.id.no_thanks_button);
    if (button != null) {
      button.setText(R.id.horizontal_circle_button_text, getString(R.string.no_daily_reminder));

      button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          handleNoThanksButtonClick();
        }
      });
    }
  }

  private void handleNoThanksButtonClick() {
    openBrameNixActivity();
  }
}
