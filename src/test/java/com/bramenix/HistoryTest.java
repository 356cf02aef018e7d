/*
 * Robolectric tests of the cycle history: the list of start dates with their gaps, the add and
 * edit date screen with its future-date and cycle-length checks, the long-press row menu and the
 * email export. Dates are stored as days before today through AppTestSupport.addDate. Each test
 * begins from cleared static caches, with seed's activity as the storage context. assertRow reads
 * one list row's date, gap text and gap colour.
 */
package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HistoryTest {

	private Activity seed;

	@Before
	public void freshStorage() {
		AppTestSupport.resetStaticCaches();
		seed = AppTestSupport.seed();
	}

	@Test
	public void historyFromTheCycleScreenListsCyclesNewestFirstWithTheirGaps() {
		// With no dates, the empty-list message shows and the list has no rows.
		EnterHistoryActivity empty = AppTestSupport.openHistory();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_cycles).getVisibility());
		assertEquals(0, empty.getListView().getCount());

		// Starts 70, 30 and 2 days ago give rows newest first: the current cycle, then 30 - 2 = 28
		// days in blue, then 70 - 30 = 40 days in red.
		AppTestSupport.addDate(seed, 70);
		AppTestSupport.addDate(seed, 30);
		AppTestSupport.addDate(seed, 2);
		// storeMode sets "prevent" before the cycle screen starts.
		StorageHelper.storeMode(seed, "prevent");
		BrameNixActivity cycle = AppTestSupport.start(BrameNixActivity.class);
		cycle.findViewById(R.id.cycle_information).performClick();
		EnterHistoryActivity history = AppTestSupport.follow(cycle, EnterHistoryActivity.class);

		assertEquals(View.GONE, history.findViewById(R.id.no_cycles).getVisibility());
		assertEquals(3, history.getListView().getCount());
		assertRow(history, 0, AppTestSupport.longDate(2), "Current cycle", Color.parseColor("#034585"));
		assertRow(history, 1, AppTestSupport.longDate(30), "28 days", Color.parseColor("#034585"));
		assertRow(history, 2, AppTestSupport.longDate(70), "40 days", Color.RED);
	}

	@Test
	public void addingANormalDateSavesAtOnceAndTheAlarmsFollow() {
		// The earlier start is 30 days ago, so adding today makes a 30-day cycle, inside 26 to 32,
		// and no warning appears.
		AppTestSupport.addDate(seed, 30);
		// Both background alarms are switched on, so the test can see the reminder flag cleared
		// and the other alarm moved.
		StorageHelper.setBgDayBeforeNotificationState(true, seed);
		StorageHelper.setBgRemindEnterDateNotificationState(true, seed);

		AddHistoryDateActivity add = openAddDate();
		pick(add, 0);
		add.findViewById(R.id.addHistoryDate_save).performClick();

		assertTrue(add.isFinishing());
		assertEquals(2, StorageHelper.loadDates(seed).size());
		assertEquals(AppTestSupport.longDate(0), DateHelper.dateToString(StorageHelper.getCurrentCycleDate(seed), DateHelper.LONG_NAME));
		assertFalse(StorageHelper.hasBgRemindEnterDateNotificationState(seed));
		// the day-before-fertile alarm moves to day 7 of the new cycle, at the alert time 9:00
		assertEquals(1, AppTestSupport.alarms().getScheduledAlarms().size());
		// With today as day 1, day 7 is six days ahead, hence daysAgoAt(-6, 9, 0).
		assertEquals(AppTestSupport.daysAgoAt(-6, 9, 0), AppTestSupport.alarms().getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void addingAFutureDateShowsTheMessageAndSavesNothing() {
		// Tomorrow is refused with the future-date message, the screen stays open and no date is
		// stored.
		AddHistoryDateActivity add = openAddDate();
		pick(add, -1);
		add.findViewById(R.id.addHistoryDate_save).performClick();

		assertEquals(add.getString(R.string.future_date_message), AppTestSupport.dialogMessage());
		assertFalse(add.isFinishing());
		assertFalse(StorageHelper.hasDates(seed));
	}

	@Test
	public void aCycleOutside26To32DaysIsWarnedOfAndSavedWhenTheWarningCloses() {
		// A start 10 days ago plus today gives a 10-day cycle, below 26, so the short-cycle
		// warning shows and the date waits unsaved.
		AppTestSupport.addDate(seed, 10);
		AddHistoryDateActivity add = openAddDate();
		pick(add, 0);
		add.findViewById(R.id.addHistoryDate_save).performClick();

		assertEquals(add.getString(R.string.addHistoryDate_shortCycleMessage), AppTestSupport.dialogMessage());
		assertEquals(1, StorageHelper.loadDates(seed).size());
		assertFalse(add.isFinishing());

		// Only pressing OK on the warning saves the second date and closes the screen.
		AppTestSupport.pressOk();
		assertEquals(2, StorageHelper.loadDates(seed).size());
		assertTrue(add.isFinishing());
	}

	@Test
	public void editAndDeleteADateFromTheLongPressMenu() {
		AppTestSupport.addDate(seed, 60);
		AppTestSupport.addDate(seed, 30);
		EnterHistoryActivity history = AppTestSupport.openHistory();
		// Menu item 0 on row 0, the newest start 30 days ago, opens the edit screen with the edit
		// title and the picker on that day.
		AppTestSupport.chooseFromMenu(history.getListView().getChildAt(0), 0);
		AddHistoryDateActivity edit = AppTestSupport.follow(history, AddHistoryDateActivity.class);
		assertEquals(edit.getString(R.string.addHistoryDate_editTitle), AppTestSupport.text(edit, R.id.addHistoryDate_title));
		DatePicker picker = edit.findViewById(R.id.addHistoryDate_datePicker);
		assertEquals(AppTestSupport.daysAgo(30).get(Calendar.DATE), picker.getDayOfMonth());
		// Moving the start to 32 days ago leaves a gap of 60 - 32 = 28 days to the older start.
		pick(edit, 32);
		edit.findViewById(R.id.addHistoryDate_save).performClick();
		assertTrue(edit.isFinishing());

		// The list is reopened so that it is built from the edited storage.
		history = AppTestSupport.openHistory();
		assertRow(history, 0, AppTestSupport.longDate(32), "Current cycle", Color.parseColor("#034585"));
		assertRow(history, 1, AppTestSupport.longDate(60), "28 days", Color.parseColor("#034585"));

		// Menu item 1 on row 0 deletes the 32-day start; the older start becomes the current cycle
		// and the only stored date.
		AppTestSupport.chooseFromMenu(history.getListView().getChildAt(0), 1);
		assertEquals(1, history.getListView().getCount());
		assertRow(history, 0, AppTestSupport.longDate(60), "Current cycle", Color.parseColor("#034585"));
		assertOnlyStoredDate(60);
	}

	@Test
	public void editingADateToAFutureDayKeepsTheStoredDate() {
		AppTestSupport.addDate(seed, 30);
		EnterHistoryActivity history = AppTestSupport.openHistory();
		AppTestSupport.chooseFromMenu(history.getListView().getChildAt(0), 0);
		AddHistoryDateActivity edit = AppTestSupport.follow(history, AddHistoryDateActivity.class);
		// Three days ahead is refused, and the stored date stays at 30 days ago.
		pick(edit, -3);
		edit.findViewById(R.id.addHistoryDate_save).performClick();

		assertEquals(edit.getString(R.string.future_date_message), AppTestSupport.dialogMessage());
		assertOnlyStoredDate(30);
	}

	@Test
	public void theEarlierNotesRowHasNoMenu() {
		AppTestSupport.addDate(seed, 30);
		// A note 40 days ago predates the only start, so row 1 is the earlier-notes row.
		StorageHelper.addNote(AppTestSupport.daysAgo(40).getTime(), "before", seed);
		EnterHistoryActivity history = AppTestSupport.openHistory();
		// The newest dialog before the long press; the same dialog afterwards means the row opened
		// no menu.
		Dialog before = ShadowDialog.getLatestDialog();
		history.getListView().getChildAt(1).performLongClick();
		AppTestSupport.idle();
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void emailButtonSendsTheCyclesAndNotes() {
		// The note 5 days ago falls in the cycle starting 10 days ago, as day 10 - 5 + 1 = 6. The
		// one 50 days ago predates both starts and goes under Earlier Notes. The older start shows
		// 40 - 10 = 30 days.
		AppTestSupport.addDate(seed, 40);
		AppTestSupport.addDate(seed, 10);
		StorageHelper.addNote(AppTestSupport.daysAgo(5).getTime(), "headache", seed);
		StorageHelper.addNote(AppTestSupport.daysAgo(50).getTime(), "before", seed);
		EnterHistoryActivity history = AppTestSupport.openHistory();
		history.findViewById(R.id.setup_enterhistory_email).performClick();

		// The email button starts a chooser that wraps an ACTION_SEND intent carrying the subject
		// and the text body.
		Intent chooser = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("My cycle history", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Here is my cycle history:\n\n"
				+ AppTestSupport.longDate(10) + " (Current cycle)\n"
				+ "\t" + AppTestSupport.shortDate(5) + " (day 6) headache\n\n"
				+ AppTestSupport.longDate(40) + " (30 days)\n\n"
				+ "Earlier Notes:\n"
				+ "\t" + AppTestSupport.shortDate(50) + ": before\n", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private AddHistoryDateActivity openAddDate() {
		EnterHistoryActivity history = AppTestSupport.openHistory();
		// The add button offers a choice; picking new cycle must leave that dialog closed before
		// the date screen is followed.
		assertFalse(AppTestSupport.chooseToAdd(history, R.id.setup_enterhistory_add, R.id.new_cycle).isShowing());
		return AppTestSupport.follow(history, AddHistoryDateActivity.class);
	}

	private void assertOnlyStoredDate(int daysAgo) {
		// Exactly one date may remain, and it must format to the long date that many days ago.
		List<Date> dates = StorageHelper.loadDates(seed);
		assertEquals(1, dates.size());
		assertEquals(AppTestSupport.longDate(daysAgo), DateHelper.dateToString(dates.get(0), DateHelper.LONG_NAME));
	}

	private static void pick(Activity screen, int daysAgo) {
		// Sets the picker to the day that many days before today; negative counts are future days.
		AppTestSupport.pick(screen.findViewById(R.id.addHistoryDate_datePicker), daysAgo);
	}

	private static void assertRow(EnterHistoryActivity history, int position, String date, String gap, int colour) {
		// Reads the row at that child position; the gap text and its colour both come from the
		// same diff view.
		View row = history.getListView().getChildAt(position);
		assertEquals(date, ((TextView) row.findViewById(R.id.setup_enterhistory_date)).getText().toString());
		TextView diff = row.findViewById(R.id.setup_enterhistory_diff);
		assertEquals(gap, diff.getText().toString());
		assertEquals(colour, diff.getCurrentTextColor());
	}
}
