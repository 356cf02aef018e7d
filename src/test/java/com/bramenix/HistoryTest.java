package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bramenix.cycle.BrameNixActivity;
import com.bramenix.setup.AddHistoryDateActivity;
import com.bramenix.setup.EnterHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HistoryTest {

	private Activity seed;

	@Before
	public void freshStorage() throws Exception {
		// the notes are cached in a static field that outlives a test's preferences
		Field notes = StorageHelper.class.getDeclaredField("notesMap");
		notes.setAccessible(true);
		notes.set(null, null);
		seed = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void historyFromTheCycleScreenListsCyclesNewestFirstWithTheirGaps() {
		EnterHistoryActivity empty = openHistory();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_cycles).getVisibility());
		assertEquals(0, empty.getListView().getCount());

		addDate(70);
		addDate(30);
		addDate(2);
		StorageHelper.storeMode(seed, "prevent");
		BrameNixActivity cycle = AppTestSupport.start(BrameNixActivity.class, new Intent(AppTestSupport.app(), BrameNixActivity.class));
		cycle.findViewById(R.id.cycle_information).performClick();
		EnterHistoryActivity history = AppTestSupport.follow(cycle, EnterHistoryActivity.class);

		assertEquals(View.GONE, history.findViewById(R.id.no_cycles).getVisibility());
		assertEquals(3, history.getListView().getCount());
		assertRow(history, 0, longDate(2), "Current cycle", Color.parseColor("#034585"));
		assertRow(history, 1, longDate(30), "28 days", Color.parseColor("#034585"));
		assertRow(history, 2, longDate(70), "40 days", Color.RED);
	}

	@Test
	public void addingANormalDateSavesAtOnceAndTheAlarmsFollow() {
		addDate(30);
		StorageHelper.setBgDayBeforeNotificationState(true, seed);
		StorageHelper.setBgRemindEnterDateNotificationState(true, seed);

		AddHistoryDateActivity add = openAddDate();
		pick(add, 0);
		add.findViewById(R.id.addHistoryDate_save).performClick();

		assertTrue(add.isFinishing());
		assertEquals(2, StorageHelper.loadDates(seed).size());
		assertEquals(longDate(0), DateHelper.dateToString(StorageHelper.getCurrentCycleDate(seed), DateHelper.LONG_NAME));
		assertFalse(StorageHelper.hasBgRemindEnterDateNotificationState(seed));
		// the day-before-fertile alarm moves to day 7 of the new cycle, at the alert time 9:00
		Calendar day7 = daysAgo(-6);
		day7.set(Calendar.HOUR_OF_DAY, 9);
		List<?> alarms = shadowOf(seed.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(day7.getTimeInMillis(), shadowOf(seed.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void addingAFutureDateShowsTheMessageAndSavesNothing() {
		AddHistoryDateActivity add = openAddDate();
		pick(add, -1);
		add.findViewById(R.id.addHistoryDate_save).performClick();

		assertEquals(add.getString(R.string.future_date_message), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(add.isFinishing());
		assertFalse(StorageHelper.hasDates(seed));
	}

	@Test
	public void aCycleOutside26To32DaysIsWarnedOfAndSavedWhenTheWarningCloses() {
		addDate(10);
		AddHistoryDateActivity add = openAddDate();
		pick(add, 0);
		add.findViewById(R.id.addHistoryDate_save).performClick();

		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(add.getString(R.string.addHistoryDate_shortCycleMessage), shadowOf(warning).getMessage().toString());
		assertEquals(1, StorageHelper.loadDates(seed).size());
		assertFalse(add.isFinishing());

		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertEquals(2, StorageHelper.loadDates(seed).size());
		assertTrue(add.isFinishing());
	}

	@Test
	public void editAndDeleteADateFromTheLongPressMenu() {
		addDate(60);
		addDate(30);
		EnterHistoryActivity history = openHistory();
		chooseFromMenu(history.getListView().getChildAt(0), 0);
		AddHistoryDateActivity edit = AppTestSupport.follow(history, AddHistoryDateActivity.class);
		assertEquals(edit.getString(R.string.addHistoryDate_editTitle), ((TextView) edit.findViewById(R.id.addHistoryDate_title)).getText().toString());
		DatePicker picker = edit.findViewById(R.id.addHistoryDate_datePicker);
		assertEquals(daysAgo(30).get(Calendar.DATE), picker.getDayOfMonth());
		pick(edit, 32);
		edit.findViewById(R.id.addHistoryDate_save).performClick();
		assertTrue(edit.isFinishing());

		history = openHistory();
		assertRow(history, 0, longDate(32), "Current cycle", Color.parseColor("#034585"));
		assertRow(history, 1, longDate(60), "28 days", Color.parseColor("#034585"));

		chooseFromMenu(history.getListView().getChildAt(0), 1);
		assertEquals(1, history.getListView().getCount());
		assertRow(history, 0, longDate(60), "Current cycle", Color.parseColor("#034585"));
		List<Date> dates = StorageHelper.loadDates(seed);
		assertEquals(1, dates.size());
		assertEquals(longDate(60), DateHelper.dateToString(dates.get(0), DateHelper.LONG_NAME));
	}

	@Test
	public void theEarlierNotesRowHasNoMenu() {
		addDate(30);
		StorageHelper.addNote(daysAgo(40).getTime(), "before", seed);
		EnterHistoryActivity history = openHistory();
		Dialog before = ShadowDialog.getLatestDialog();
		history.getListView().getChildAt(1).performLongClick();
		AppTestSupport.idle();
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void emailButtonSendsTheCyclesAndNotes() {
		addDate(40);
		addDate(10);
		StorageHelper.addNote(daysAgo(5).getTime(), "headache", seed);
		StorageHelper.addNote(daysAgo(50).getTime(), "before", seed);
		EnterHistoryActivity history = openHistory();
		history.findViewById(R.id.setup_enterhistory_email).performClick();

		Intent chooser = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("My cycle history", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Here is my cycle history:\n\n"
				+ longDate(10) + " (Current cycle)\n"
				+ "\t" + shortDate(5) + " (day 6) headache\n\n"
				+ longDate(40) + " (30 days)\n\n"
				+ "Earlier Notes:\n"
				+ "\t" + shortDate(50) + ": before\n", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private AddHistoryDateActivity openAddDate() {
		EnterHistoryActivity history = openHistory();
		history.findViewById(R.id.setup_enterhistory_add).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.new_cycle).performClick();
		assertFalse(dialog.isShowing());
		return AppTestSupport.follow(history, AddHistoryDateActivity.class);
	}

	private static EnterHistoryActivity openHistory() {
		return AppTestSupport.start(EnterHistoryActivity.class, new Intent(AppTestSupport.app(), EnterHistoryActivity.class));
	}

	/** A long press on a list row, then the menu entry at that index, as a person picks it. */
	private static void chooseFromMenu(View row, int index) {
		assertTrue(row.performLongClick());
		AppTestSupport.idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		AppTestSupport.idle();
	}

	private static void pick(Activity screen, int daysAgo) {
		Calendar cal = daysAgo(daysAgo);
		((DatePicker) screen.findViewById(R.id.addHistoryDate_datePicker)).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
	}

	private static void assertRow(EnterHistoryActivity history, int position, String date, String gap, int colour) {
		View row = history.getListView().getChildAt(position);
		assertEquals(date, ((TextView) row.findViewById(R.id.setup_enterhistory_date)).getText().toString());
		TextView diff = row.findViewById(R.id.setup_enterhistory_diff);
		assertEquals(gap, diff.getText().toString());
		assertEquals(colour, diff.getCurrentTextColor());
	}

	private void addDate(int daysAgo) {
		Calendar cal = daysAgo(daysAgo);
		StorageHelper.addDate(cal.get(Calendar.MONTH), cal.get(Calendar.DATE), cal.get(Calendar.YEAR), seed);
	}

	private static String longDate(int daysAgo) {
		return DateHelper.dateToString(daysAgo(daysAgo).getTime(), DateHelper.LONG_NAME);
	}

	private static String shortDate(int daysAgo) {
		return DateHelper.dateToString(daysAgo(daysAgo).getTime(), DateHelper.SHORT_NAME);
	}

	private static Calendar daysAgo(int days) {
		Calendar cal = DateHelper.dateToCalendar(new Date());
		cal.add(Calendar.DATE, -days);
		return cal;
	}
}
