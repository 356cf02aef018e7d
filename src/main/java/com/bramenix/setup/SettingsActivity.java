/*
 * Settings screen: builds ten fixed rows, shows them through SettingsListAdapter and reacts to
 * taps by row position. A tap opens the mode, passcode, language or time dialog, or toggles a
 * background notification. Each toggle creates or cancels the matching alarm and stores the new
 * on/off state. A LocationService is bound in onResume and unbound in onStop; once connected, it
 * tells the adapter whether to show the language prompt. With the "survey_flag" extra, the mode
 * picker opens at once and the close button starts BrameNixActivity instead of going back.
 */
package com.bramenix.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.bramenix.CycleSettingItem;
import com.bramenix.NotificationsHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.WhiteTitlebarListActivity;
import com.bramenix.cycle.BrameNixActivity;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.LanguageSelectorHelper;
import com.bramenix.shared.LocationService;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends WhiteTitlebarListActivity {

	/**
	 * Ids for activity-managed dialogs, passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int TIME_DIALOG_ID = 10;

	private static final int LANGUAGE_DIALOG_ID = 11;

	private List<CycleSettingItem> settingItems;

	private SettingsListAdapter settingsAdapter;

	private LocationService locationService = null;
	/**
	 * Stays true from a successful bindService call until onStop unbinds or the service
	 * disconnects; shouldShowLanguagePrompt also reads it.
	 */
	private boolean isBound = false;

	private ServiceConnection myConnection = new ServiceConnection() {

		// The connection arrives after the list already exists, so the prompt flag is pushed into
		// the adapter here and the rows are redrawn.
		public void onServiceConnected(ComponentName className, IBinder service) {
			LocationService.LocationServiceLocalBinder binder = (LocationService.LocationServiceLocalBinder) service;
			locationService = binder.getService();
			isBound = true;
			settingsAdapter.setShouldShowLanguagePrompt(locationService.isIndia());
			settingsAdapter.notifyDataSetChanged();
		}

		public void onServiceDisconnected(ComponentName className) {
			isBound = false;
		}
	};

	private void bindLocationService() {
		Intent intent = new Intent(this, LocationService.class);
		// Bound from here on, so onStop unbinds even before the connection comes up.
		isBound = bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Binds on every resume, and onStop releases the binding, so each visible period holds one
	 * binding.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		bindLocationService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The isBound guard means a stop without a bind, or a repeated stop, never reaches
		// unbindService.
		if (myConnection != null && isBound) {
			unbindService(myConnection);
			isBound = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		setupTitleBar();
		setupSettingItems();
		setupList();
		setupCloseButton();

		// The survey flow opens the mode picker straight away.
		if (getIntent().getBooleanExtra("survey_flag", false)) {
			openModePickerDialog(this);
		}
	}

	private void setupCloseButton() {
		View view = findViewById(R.id.settings_save_and_close);

		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					closeButtonClick();
				}
			});
		}
	}

	private void closeButtonClick() {
		// In the survey flow, CLEAR_TOP with NEW_TASK clears any activities above an existing
		// BrameNixActivity and shows it, instead of returning to whatever launched this screen.
		if (getIntent().getBooleanExtra("survey_flag", false)) {
			Intent myIntent = new Intent(this, BrameNixActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);
			finish();
		} else {
			onBackPressed();
		}
	}

	/**
	 * Activity-managed dialogs are built once per id and then reused by showDialog, so the stored
	 * hour and minute are read when the time picker is first created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case TIME_DIALOG_ID:
			// set time picker to the stored notification time
			int hour = StorageHelper.getBgNotificationHour(this);
			int minute = StorageHelper.getBgNotificationMinute(this);
			final Activity activity = this;
			dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				// A new time is stored, the alarms are reset through NotificationsHelper, and the
				// rows are redrawn so the time row shows the change.
				public void onTimeSet(TimePicker view, int hour, int minute) {
					StorageHelper.setBgNotificationTime(hour, minute, activity);
					NotificationsHelper.resetAlarms(activity);
					settingsAdapter.notifyDataSetChanged();
				}
			}, hour, minute, false);
			break;

		case LANGUAGE_DIALOG_ID:
			dialog = LanguageSelectorHelper.createSpinnerDialog(this);
			break;
		}
		return dialog;
	}

	/**
	 * Row order is the contract for onListItemClick: 0 is mode, 1 passcode, 2 language, 3 alert
	 * time, and 4 to 9 are notification toggles. Inserting or moving a row shifts every case
	 * there.
	 */
	private void setupSettingItems() {
		settingItems = new ArrayList<CycleSettingItem>(17);

		CycleSettingItem settingItem = new CycleSettingItem();
		settingItem.setLabel(getString(R.string.settings_mode_title));
		settingItems.add(settingItem);

		settingItem = new CycleSettingItem();
		settingItem.setLabel(getString(R.string.passcode));
		settingItems.add(settingItem);

		settingItem = new CycleSettingItem();
		settingItem.setLabel(getString(R.string.language));
		settingItems.add(settingItem);

		settingItem = new CycleSettingItem();
		settingItem.setLabel(getString(R.string.alert_time));
		// This header, and the footer on the last row, frame rows 3 to 9 as the background
		// notification group.
		settingItem.setHeader(getString(R.string.settings_background_header));
		settingItems.add(settingItem);

		settingItem = new CycleSettingItem();
		settingItem.setLabel(getString(R.string.initial_period_reminder));
		settingItems.add(settingItem);

		settingItem = new CycleSettingItem();
		settingItem.setLabel(getString(R.string.day_before));
		settingItems.add(settingItem);

		settingItem = new CycleSettingItem();
		settingItem.setLabel(getString(R.string.first_day));
		settingItems.add(settingItem);

		settingItem = new CycleSettingItem();
		settingItem.setLabel(getString(R.string.last_day));
		settingItems.add(settingItem);

		settingItem = new CycleSettingItem();
		settingItem.setLabel(getString(R.string.first_day_new_cycle));
		settingItems.add(settingItem);

		settingItem = new CycleSettingItem();
		settingItem.setLabel(getString(R.string.late_cycle));
		settingItem.setFooter(getString(R.string.settings_background_footer));
		settingItems.add(settingItem);
	}

	/**
	 * When setupList calls this in onCreate, onResume has not yet bound the service, so isBound is
	 * still false and the list starts without the prompt. onServiceConnected supplies the real
	 * value later.
	 */
	private boolean shouldShowLanguagePrompt() {
		return isBound && locationService != null && locationService.isIndia();
	}

	private void setupList() {
		settingsAdapter = new SettingsListAdapter(this, settingItems, this, shouldShowLanguagePrompt());
		setListAdapter(settingsAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The holder comes from the tapped row's tag; isChecked is the checkbox state before this
		// tap.
		SettingsViewHolder viewHolder = (SettingsViewHolder) v.getTag();
		boolean isChecked = viewHolder.getCheckboxItem().isChecked();

		switch (position) {
		case 0:
			openModePickerDialog(this);
			break;
		case 1:
			// A checked passcode box means a passcode exists, so the tap removes it. Otherwise the
			// create dialog decides whether a passcode gets stored.
			if (viewHolder.getCheckboxItem().isChecked()) {
				StorageHelper.removePasscode(this);
				viewHolder.getCheckboxItem().setChecked(false);
			} else {
				openCreatePasscodeDialog(this);
			}
			break;
		case 2:
			openLanguagePickerDialog();
			break;
		case 3:
			openTimePickerDialog();
			break;
		case 4: // initial period reminder, only while no dates are entered

			// Toggles only while no dates are stored; once dates exist, the tap does nothing.
			if (!StorageHelper.hasDates(this)) {
				// The stored state picks cancel or create, and the new state is the opposite of
				// the pre-tap checkbox. For example, with the state stored on and the box checked,
				// the alarm is cancelled, false is stored and the box is unchecked.
				if (StorageHelper.hasBgRemindEnterDateNotificationState(this)) {
					NotificationsHelper.cancelAlarm(NotificationsHelper.REMINDER_ENTER_PERIOD_ID, getApplicationContext());
				} else {
					NotificationsHelper.createAlarm(NotificationsHelper.REMINDER_ENTER_PERIOD_ID, getApplicationContext());
				}

				StorageHelper.setBgRemindEnterDateNotificationState(!isChecked, this);
				viewHolder.getCheckboxItem().setChecked(isChecked ? false : true);
			}

			break;

		case 5: // day before

			// Rows 5 to 9 follow the same toggle pattern, each with its own alarm id and stored
			// state.
			if (StorageHelper.hasBgDayBeforeNotificationState(this)) {
				NotificationsHelper.cancelAlarm(NotificationsHelper.DAY_BEFORE_FERTILE_ID, getApplicationContext());
			} else {
				NotificationsHelper.createAlarm(NotificationsHelper.DAY_BEFORE_FERTILE_ID, getApplicationContext());
			}

			StorageHelper.setBgDayBeforeNotificationState(!isChecked, this);
			viewHolder.getCheckboxItem().setChecked(isChecked ? false : true);
			break;
		case 6: // first day fertile

			if (StorageHelper.hasBgFirstDayFertileNotificationState(this)) {
				NotificationsHelper.cancelAlarm(NotificationsHelper.FIRST_DAY_FERTILE_ID, getApplicationContext());
			} else {
				NotificationsHelper.createAlarm(NotificationsHelper.FIRST_DAY_FERTILE_ID, getApplicationContext());
			}

			StorageHelper.setBgFirstDayFertileNotificationState(!isChecked, this);
			viewHolder.getCheckboxItem().setChecked(isChecked ? false : true);
			break;
		case 7: // last day fertile

			if (StorageHelper.hasBgLastDayFertileNotificationState(this)) {
				NotificationsHelper.cancelAlarm(NotificationsHelper.LAST_DAY_FERTILE_ID, getApplicationContext());
			} else {
				NotificationsHelper.createAlarm(NotificationsHelper.LAST_DAY_FERTILE_ID, getApplicationContext());
			}

			StorageHelper.setBgLastDayFertileNotificationState(!isChecked, this);
			viewHolder.getCheckboxItem().setChecked(isChecked ? false : true);
			break;
		case 8: // new cycle could start

			if (StorageHelper.hasBgNewCycleCouldStartNotificationState(this)) {
				NotificationsHelper.cancelAlarm(NotificationsHelper.FIRST_DAY_START_CYCLE_ID, getApplicationContext());
			} else {
				NotificationsHelper.createAlarm(NotificationsHelper.FIRST_DAY_START_CYCLE_ID, getApplicationContext());
			}

			StorageHelper.setBgNewCycleCouldStartNotificationState(!isChecked, this);
			viewHolder.getCheckboxItem().setChecked(isChecked ? false : true);
			break;
		case 9: // late cycle

			if (StorageHelper.hasBgLateCycleNotificationState(this)) {
				NotificationsHelper.cancelAlarm(NotificationsHelper.LATE_CYCLE_ID, getApplicationContext());
			} else {
				NotificationsHelper.createAlarm(NotificationsHelper.LATE_CYCLE_ID, getApplicationContext());
			}

			StorageHelper.setBgLateCycleNotificationState(!isChecked, this);
			viewHolder.getCheckboxItem().setChecked(isChecked ? false : true);
			break;

		}
	}

	private void openTimePickerDialog() {
		showDialog(TIME_DIALOG_ID);
	}

	private void openLanguagePickerDialog() {
		showDialog(LANGUAGE_DIALOG_ID);
	}

	/**
	 * Labels are listed as prevent, plan, track, so the chosen index maps to those mode strings;
	 * the value from getModeInt preselects the matching entry.
	 */
	private void openModePickerDialog(final Activity activity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.settings_mode_title);
		final String[] types = { activity.getString(R.string.settings_mode_prevent_title), activity.getString(R.string.settings_mode_plan_title),
			activity.getString(R.string.settings_mode_track_title) };

		int defaultChecked = StorageHelper.getModeInt(activity);
		builder.setSingleChoiceItems(types, defaultChecked, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				// This runs before storeMode, so the mode it sees is still the one in effect
				// before this choice.
				StorageHelper.store_previous_mode(activity);
				switch (item) {
				case 0:
					StorageHelper.storeMode(activity, "prevent");
					SurveyHelper.report_mode_change_memory(activity);
					settingsAdapter.notifyDataSetChanged();
					break;
				case 1:
					StorageHelper.storeMode(activity, "plan");
					SurveyHelper.report_mode_change_memory(activity);
					settingsAdapter.notifyDataSetChanged();
					break;
				case 2:
					StorageHelper.storeMode(activity, "track");
					SurveyHelper.report_mode_change_memory(activity);
					settingsAdapter.notifyDataSetChanged();
					break;
				}

			}
		});

		builder.show();
	}

	/**
	 * Save stores the text only when it is non-empty, so an empty save leaves the current passcode
	 * as it was; Cancel removes any stored passcode.
	 */
	private void openCreatePasscodeDialog(final Activity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.settings_passcode_title));

		final EditText input = new EditText(this);

		input.setSingleLine(true);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		alert.setView(input);

		alert.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText();

				if (value != null && !"".equals(value.toString())) {
					StorageHelper.setPasscode(value.toString(), activity);
					settingsAdapter.notifyDataSetChanged();
				}

			}
		});

		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				StorageHelper.removePasscode(activity);

				dialog.dismiss();
			}
		});

		alert.show();
	}

}
