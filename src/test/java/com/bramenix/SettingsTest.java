package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SettingsTest {

	private static final int MODE = 0, PASSCODE = 1, LANGUAGE = 2, ALERT_TIME = 3, ENTER_PERIOD = 4, DAY_BEFORE = 5, LATE_CYCLE = 9;

	private Activity seed;

	@Before
	public void setUp() {
		seed = Robolectric.buildActivity(Activity.class).setup().get();
		StorageHelper.storeMode(seed, "prevent");
	}

	@Test
	public void modeChangeIsStoredWithThePreviousMode() {
		SettingsActivity settings = openSettings();
		assertEquals("Prevent pregnancy", value(settings, MODE));
		click(settings, MODE);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		AppTestSupport.idle();

		assertEquals("plan", StorageHelper.getMode(seed));
		assertEquals("prevent", StorageHelper.get_previous_mode(seed));
		assertTrue(StorageHelper.check_mode_change_flag(seed));
		assertEquals("Plan a pregnancy", value(settings, MODE));
	}

	@Test
	public void aPasscodeSetHereIsAskedForOnTheWelcomeScreenAndCanBeRemoved() throws Exception {
		SettingsActivity settings = openSettings();
		click(settings, PASSCODE);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		findEditText(dialog.getWindow().getDecorView()).setText("4321");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertTrue(StorageHelper.isPasscode("4321", seed));
		assertTrue(row(settings, PASSCODE).isChecked());

		StorageHelper.setPerformedInitialSetup(seed);
		Activity welcome = AppTestSupport.launch();
		AppTestSupport.follow(welcome, PasscodeActivity.class);

		click(settings, PASSCODE);
		assertFalse(StorageHelper.hasPasscode(seed));
		assertFalse(row(settings, PASSCODE).isChecked());
	}

	@Test
	public void theLanguageRowShowsOnlyInIndia() {
		SettingsActivity elsewhere = openSettings();
		assertEquals(View.GONE, textRow(elsewhere, LANGUAGE).getVisibility());
		assertEquals(View.GONE, row(elsewhere, LANGUAGE).getVisibility());

		shadowOf(AppTestSupport.app().getSystemService(TelephonyManager.class)).setSimCountryIso("in");
		SettingsActivity india = openSettings();
		assertEquals(View.VISIBLE, textRow(india, LANGUAGE).getVisibility());
		assertEquals("English", value(india, LANGUAGE));
		click(india, LANGUAGE);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		AppTestSupport.idle();
		assertEquals("hi", StorageHelper.getLocale(seed));
	}

	@Test
	public void theAlertTimeIsStoredShownAndMovesTheAlarms() {
		addDate(1);
		StorageHelper.setBgDayBeforeNotificationState(true, seed);
		SettingsActivity settings = openSettings();
		assertEquals("9:00 AM", value(settings, ALERT_TIME));

		click(settings, ALERT_TIME);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(20, 5);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();

		assertEquals(20, StorageHelper.getBgNotificationHour(seed));
		assertEquals(5, StorageHelper.getBgNotificationMinute(seed));
		assertEquals("8:05 PM", value(settings, ALERT_TIME));
		Calendar day7 = daysAgo(1 - 6);
		day7.set(Calendar.HOUR_OF_DAY, 20);
		day7.set(Calendar.MINUTE, 5);
		assertEquals(day7.getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void theEnterPeriodReminderTurnsOnAndOffOnlyWhileNoDatesAreStored() {
		SettingsActivity settings = openSettings();
		click(settings, ENTER_PERIOD);
		assertTrue(StorageHelper.hasBgRemindEnterDateNotificationState(seed));
		assertTrue(row(settings, ENTER_PERIOD).isChecked());
		assertEquals(1, alarms().getScheduledAlarms().size());

		click(settings, ENTER_PERIOD);
		assertFalse(StorageHelper.hasBgRemindEnterDateNotificationState(seed));
		assertFalse(row(settings, ENTER_PERIOD).isChecked());
		assertEquals(0, alarms().getScheduledAlarms().size());

		addDate(1);
		SettingsActivity withDates = openSettings();
		assertFalse(row(withDates, ENTER_PERIOD).isEnabled());
		click(withDates, ENTER_PERIOD);
		assertFalse(StorageHelper.hasBgRemindEnterDateNotificationState(seed));
		assertFalse(row(withDates, ENTER_PERIOD).isChecked());
	}

	@Test
	public void theFiveNotificationsTurnOnAndOffWithTheirAlarms() {
		addDate(1);
		SettingsActivity settings = openSettings();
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
		assertEquals(5, alarms().getScheduledAlarms().size());

		for (int position = DAY_BEFORE; position <= LATE_CYCLE; position++) {
			click(settings, position);
			assertFalse(row(settings, position).isChecked());
		}
		assertFalse(StorageHelper.hasBgDayBeforeNotificationState(seed));
		assertFalse(StorageHelper.hasBgFirstDayFertileNotificationState(seed));
		assertFalse(StorageHelper.hasBgLastDayFertileNotificationState(seed));
		assertFalse(StorageHelper.hasBgNewCycleCouldStartNotificationState(seed));
		assertFalse(StorageHelper.hasBgLateCycleNotificationState(seed));
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void saveAndCloseClosesSettings() {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.settings_save_and_close).performClick();
		assertTrue(settings.isFinishing());
	}

	private static SettingsActivity openSettings() {
		EnterHistoryActivity history = AppTestSupport.start(EnterHistoryActivity.class, new Intent(AppTestSupport.app(), EnterHistoryActivity.class));
		history.findViewById(R.id.setup_enterhistory_settings).performClick();
		return AppTestSupport.follow(history, SettingsActivity.class);
	}

	private static void click(SettingsActivity settings, int position) {
		ListView list = settings.getListView();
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
		return ((TextView) settings.getListView().getChildAt(position).findViewById(R.id.settings_text_row_value)).getText().toString();
	}

	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf(AppTestSupport.app().getSystemService(AlarmManager.class));
	}

	private void addDate(int daysAgo) {
		Calendar cal = daysAgo(daysAgo);
		StorageHelper.addDate(cal.get(Calendar.MONTH), cal.get(Calendar.DATE), cal.get(Calendar.YEAR), seed);
	}

	private static Calendar daysAgo(int days) {
		Calendar cal = DateHelper.dateToCalendar(new Date());
		cal.add(Calendar.DATE, -days);
		return cal;
	}
}
