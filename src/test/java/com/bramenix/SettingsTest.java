/*
 * Works through the settings list one row at a time: mode, passcode, language, alert time, the
 * enter-period reminder and five cycle notifications. The list is reached from the enter-history
 * screen. Rows are addressed by list position through the constants, and each click is
 * performItemClick followed by idle. The assertions read stored values, the row's checkbox or
 * value text, and for reminder rows the alarms left in the shadow AlarmManager.
 */
package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenix.setup.EnterHistoryActivity;
import com.bramenix.setup.PasscodeActivity;
import com.bramenix.setup.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The 1200dp-tall screen lets every row up to LATE_CYCLE be laid out at once, which getChildAt
 * needs because it returns only rows that are on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SettingsTest {

	/**
	 * Row positions in the list. Positions 5 through 9 are the five notification switches, which
	 * the loop test walks from DAY_BEFORE to LATE_CYCLE.
	 */
	private static final int MODE = 0, PASSCODE = 1, LANGUAGE = 2, ALERT_TIME = 3, ENTER_PERIOD = 4, DAY_BEFORE = 5, LATE_CYCLE = 9;

	private Activity seed;

	@Before
	public void setUp() {
		seed = AppTestSupport.seed();
		// Every test starts in prevent mode, shown as Prevent pregnancy.
		StorageHelper.storeMode(seed, "prevent");
	}

	@Test
	public void modeChangeIsStoredWithThePreviousMode() {
		SettingsActivity settings = openSettings();
		assertEquals("Prevent pregnancy", value(settings, MODE));
		click(settings, MODE);
		// Item 1 of the mode list is plan. The change also stores prevent as the previous mode and
		// raises the change flag.
		AppTestSupport.chooseItem(1);

		assertEquals("plan", StorageHelper.getMode(seed));
		assertEquals("prevent", StorageHelper.get_previous_mode(seed));
		assertTrue(StorageHelper.check_mode_change_flag(seed));
		assertEquals("Plan a pregnancy", value(settings, MODE));
	}

	@Test
	public void aPasscodeSetHereIsAskedForOnTheWelcomeScreenAndCanBeRemoved() throws Exception {
		SettingsActivity settings = openSettings();
		click(settings, PASSCODE);
		// The first EditText in the passcode dialog is found by type and filled in before OK is
		// pressed.
		AppTestSupport.findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("4321");
		AppTestSupport.pressOk();
		assertTrue(StorageHelper.isPasscode("4321", seed));
		assertTrue(row(settings, PASSCODE).isChecked());

		// Marks setup as done, so the welcome screen treats the user as returning and asks for the
		// passcode.
		StorageHelper.setPerformedInitialSetup(seed);
		Activity welcome = AppTestSupport.launch();
		AppTestSupport.follow(welcome, PasscodeActivity.class);

		// A second click on the row with a passcode set removes it and unchecks the row.
		click(settings, PASSCODE);
		assertFalse(StorageHelper.hasPasscode(seed));
		assertFalse(row(settings, PASSCODE).isChecked());
	}

	@Test
	public void theLanguageRowShowsOnlyInIndia() {
		SettingsActivity elsewhere = openSettings();
		// Outside India, both the row's text part and its checkbox are gone.
		assertEquals(View.GONE, textRow(elsewhere, LANGUAGE).getVisibility());
		assertEquals(View.GONE, row(elsewhere, LANGUAGE).getVisibility());

		// The SIM country is set before the second settings screen opens, and that screen shows
		// the row with English.
		AppTestSupport.sim("in");
		SettingsActivity india = openSettings();
		assertEquals(View.VISIBLE, textRow(india, LANGUAGE).getVisibility());
		assertEquals("English", value(india, LANGUAGE));
		click(india, LANGUAGE);
		AppTestSupport.chooseItem(1);
		assertEquals("hi", StorageHelper.getLocale(seed));
	}

	@Test
	public void theAlertTimeIsStoredShownAndMovesTheAlarms() {
		AppTestSupport.addDate(seed, 1);
		StorageHelper.setBgDayBeforeNotificationState(true, seed);
		SettingsActivity settings = openSettings();
		// With no time stored, the row shows 9:00 AM.
		assertEquals("9:00 AM", value(settings, ALERT_TIME));

		click(settings, ALERT_TIME);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Choosing 20:05 shows as 8:05 PM and moves the next day-before alarm to cycle day 7 at
		// that time: 1 - 6 = -5 days ago, which is five days from now.
		picker.updateTime(20, 5);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();

		assertEquals(20, StorageHelper.getBgNotificationHour(seed));
		assertEquals(5, StorageHelper.getBgNotificationMinute(seed));
		assertEquals("8:05 PM", value(settings, ALERT_TIME));
		assertEquals(AppTestSupport.daysAgoAt(1 - 6, 20, 5), AppTestSupport.alarms().getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void theEnterPeriodReminderTurnsOnAndOffOnlyWhileNoDatesAreStored() {
		SettingsActivity settings = openSettings();
		// With no period dates stored, the row toggles the stored flag and sets or cancels its
		// single alarm.
		click(settings, ENTER_PERIOD);
		assertTrue(StorageHelper.hasBgRemindEnterDateNotificationState(seed));
		assertTrue(row(settings, ENTER_PERIOD).isChecked());
		assertEquals(1, AppTestSupport.alarms().getScheduledAlarms().size());

		click(settings, ENTER_PERIOD);
		assertFalse(StorageHelper.hasBgRemindEnterDateNotificationState(seed));
		assertFalse(row(settings, ENTER_PERIOD).isChecked());
		assertEquals(0, AppTestSupport.alarms().getScheduledAlarms().size());

		// Once a date is stored, a fresh settings screen shows the row disabled, and clicking it
		// leaves the flag and checkbox off.
		AppTestSupport.addDate(seed, 1);
		SettingsActivity withDates = openSettings();
		assertFalse(row(withDates, ENTER_PERIOD).isEnabled());
		click(withDates, ENTER_PERIOD);
		assertFalse(StorageHelper.hasBgRemindEnterDateNotificationState(seed));
		assertFalse(row(withDates, ENTER_PERIOD).isChecked());
	}

	@Test
	public void theFiveNotificationsTurnOnAndOffWithTheirAlarms() {
		AppTestSupport.addDate(seed, 1);
		SettingsActivity settings = openSettings();
		// Each switch starts off and turns on with one click, and five alarms result, one per
		// switch.
		for (int position = DAY_BEFORE; position <= LATE_CYCLE; position++) {
			assertFalse(row(settings, position).isChecked());
			click(settings, position);
			assertTrue(row(settings, position).isChecked());
		}
		assertTrue(StorageHelper.hasBgDayBeforeNotificationState(seed));
		assertTrue(StorageHelper.hasBgFirstDayFertileNotificationState(seed));
		assertTrue(StorageHelper.hasBgLastDayFertileNotificationState(seed));
		assertTrue(StorageHelper.hasBgNewCycleCouldStartNotificationState(seed));
		assertTrue(StorageHelper.hasBgLateCycleNotificationState(seed));
		assertEquals(5, AppTestSupport.alarms().getScheduledAlarms().size());

		// turned off in a later process, which holds none of the alarms' intents
		AppTestSupport.forgetAlarmIntents();
		// Each click turns its switch off again, one position after another.
		for (int position = DAY_BEFORE; position <= LATE_CYCLE; position++) {
			click(settings, position);
			assertFalse(row(settings, position).isChecked());
		}
		assertFalse(StorageHelper.hasBgDayBeforeNotificationState(seed));
		assertFalse(StorageHelper.hasBgFirstDayFertileNotificationState(seed));
		assertFalse(StorageHelper.hasBgLastDayFertileNotificationState(seed));
		assertFalse(StorageHelper.hasBgNewCycleCouldStartNotificationState(seed));
		assertFalse(StorageHelper.hasBgLateCycleNotificationState(seed));
		// All five alarms are gone even though the intents were forgotten first, so cancelling
		// does not depend on intents kept from when the alarms were set.
		assertEquals(0, AppTestSupport.alarms().getScheduledAlarms().size());
	}

	@Test
	public void saveAndCloseClosesSettings() {
		SettingsActivity settings = openSettings();
		// Save and close finishes the settings screen.
		settings.findViewById(R.id.settings_save_and_close).performClick();
		assertTrue(settings.isFinishing());
	}

	private static SettingsActivity openSettings() {
		// Settings are reached through the settings button on the enter-history screen, as a user
		// would reach them.
		EnterHistoryActivity history = AppTestSupport.openHistory();
		history.findViewById(R.id.setup_enterhistory_settings).performClick();
		return AppTestSupport.follow(history, SettingsActivity.class);
	}

	private static void click(SettingsActivity settings, int position) {
		ListView list = settings.getListView();
		// The row's view, its position and the position again as the id go to the item click
		// listener. idle then runs any work the click posted.
		list.performItemClick(list.getChildAt(position), position, position);
		AppTestSupport.idle();
	}

	private static CheckedTextView row(SettingsActivity settings, int position) {
		return settings.getListView().getChildAt(position).findViewById(R.id.settings_checkbox);
	}

	private static View textRow(SettingsActivity settings, int position) {
		return settings.getListView().getChildAt(position).findViewById(R.id.settings_text_row);
	}

	private static String value(SettingsActivity settings, int position) {
		// The value part of a text row, such as the mode name, the language or the alert time.
		return ((TextView) settings.getListView().getChildAt(position).findViewById(R.id.settings_text_row_value)).getText().toString();
	}
}
