package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenix.setup.EnterHistoryActivity;
import com.bramenix.setup.NewNoteActivity;
import com.bramenix.setup.NewNoteDateActivity;
import com.bramenix.setup.NoteHistoryActivity;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class NotesTest {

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
	public void newNoteForAPickedDateSavesItsText() {
		EnterHistoryActivity history = openHistory();
		history.findViewById(R.id.setup_enterhistory_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.new_note).performClick();
		NewNoteDateActivity noteDate = AppTestSupport.follow(history, NewNoteDateActivity.class);

		pick(noteDate, 3);
		noteDate.findViewById(R.id.newNoteDate_newNote).performClick();
		NewNoteActivity note = AppTestSupport.follow(noteDate, NewNoteActivity.class);
		assertEquals(longDate(3), ((TextView) note.findViewById(R.id.newNote_date)).getText().toString());
		((EditText) note.findViewById(R.id.newNote_note)).setText("cramps");
		note.findViewById(R.id.newNoteDate_save).performClick();

		assertEquals("cramps", StorageHelper.getNote(daysAgo(3).getTime(), seed));
		assertTrue(note.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
		shadowOf(noteDate).receiveResult(shadowOf(noteDate).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(noteDate.isFinishing());
	}

	@Test
	public void aFutureDateForANoteShowsTheMessage() {
		NewNoteDateActivity noteDate = AppTestSupport.start(NewNoteDateActivity.class, new Intent(AppTestSupport.app(), NewNoteDateActivity.class));
		pick(noteDate, -1);
		noteDate.findViewById(R.id.newNoteDate_newNote).performClick();

		assertEquals(noteDate.getString(R.string.future_date_message), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertNull(shadowOf(noteDate).getNextStartedActivity());
	}

	@Test
	public void aHistoryRowShowsThatCyclesNotesWithDayNumbersAndEarlierNotesTheirOwn() {
		addDate(40);
		addDate(10);
		StorageHelper.addNote(daysAgo(8).getTime(), "tired", seed);
		StorageHelper.addNote(daysAgo(5).getTime(), "headache", seed);
		StorageHelper.addNote(daysAgo(20).getTime(), "other cycle", seed);
		StorageHelper.addNote(daysAgo(50).getTime(), "before", seed);
		EnterHistoryActivity history = openHistory();

		NoteHistoryActivity cycle = tapRow(history, 0);
		assertEquals("Notes for the cycle starting " + shortDate(10), title(cycle));
		assertEquals(View.GONE, cycle.findViewById(R.id.no_notes).getVisibility());
		assertEquals(2, cycle.getListView().getCount());
		assertNoteRow(cycle, 0, longDate(5), "Day 6: headache");
		assertNoteRow(cycle, 1, longDate(8), "Day 3: tired");

		assertEquals(history.getString(R.string.noteHistory_earlierNotes), ((TextView) history.getListView().getChildAt(2).findViewById(R.id.setup_enterhistory_date)).getText().toString());
		NoteHistoryActivity earlier = tapRow(history, 2);
		assertEquals("Earlier notes", title(earlier));
		assertEquals(1, earlier.getListView().getCount());
		assertNoteRow(earlier, 0, longDate(50), "before");
	}

	@Test
	public void editAndDeleteNotesFromTheLongPressMenuKeepToTheirRows() {
		addDate(10);
		StorageHelper.addNote(daysAgo(2).getTime(), "first", seed);
		StorageHelper.addNote(daysAgo(4).getTime(), "second", seed);
		StorageHelper.addNote(daysAgo(6).getTime(), "third", seed);
		NoteHistoryActivity notes = tapRow(openHistory(), 0);

		chooseFromMenu(notes.getListView(), 1, 0);
		NewNoteActivity edit = AppTestSupport.follow(notes, NewNoteActivity.class);
		assertEquals(longDate(4), ((TextView) edit.findViewById(R.id.newNote_date)).getText().toString());
		assertEquals("second", ((EditText) edit.findViewById(R.id.newNote_note)).getText().toString());

		chooseFromMenu(notes.getListView(), 0, 1);
		assertEquals(2, notes.getListView().getCount());
		assertNoteRow(notes, 0, longDate(4), "Day 7: second");
		// after a delete the rows come from the rebuilt list: deleting row 0 again deletes "second"
		chooseFromMenu(notes.getListView(), 0, 1);
		assertEquals(1, notes.getListView().getCount());
		assertNoteRow(notes, 0, longDate(6), "Day 5: third");
		assertEquals(1, StorageHelper.loadNotes(seed).size());
		assertEquals("third", StorageHelper.getNote(daysAgo(6).getTime(), seed));

		// and a tap on the remaining row opens that row's note
		notes.getListView().performItemClick(notes.getListView().getChildAt(0), 0, 0);
		Intent opened = shadowOf(notes).getNextStartedActivity();
		assertEquals(daysAgo(6).get(Calendar.DATE), opened.getIntExtra("day", -1));
	}

	private static NoteHistoryActivity tapRow(EnterHistoryActivity history, int position) {
		ListView list = history.getListView();
		list.performItemClick(list.getChildAt(position), position, position);
		return AppTestSupport.follow(history, NoteHistoryActivity.class);
	}

	/** A long press on a list row, then the menu entry at that index, as a person picks it. */
	private static void chooseFromMenu(ListView list, int position, int index) {
		assertTrue(list.getChildAt(position).performLongClick());
		AppTestSupport.idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		AppTestSupport.idle();
	}

	private static EnterHistoryActivity openHistory() {
		return AppTestSupport.start(EnterHistoryActivity.class, new Intent(AppTestSupport.app(), EnterHistoryActivity.class));
	}

	private static String title(NoteHistoryActivity notes) {
		return ((TextView) notes.findViewById(R.id.setup_notes_title)).getText().toString();
	}

	private static void assertNoteRow(NoteHistoryActivity notes, int position, String date, String text) {
		View row = notes.getListView().getChildAt(position);
		assertEquals(date, ((TextView) row.findViewById(R.id.setup_view_notes_date)).getText().toString());
		assertEquals(text, ((TextView) row.findViewById(R.id.setup_view_notes_note)).getText().toString());
	}

	private static void pick(Activity screen, int daysAgo) {
		Calendar cal = daysAgo(daysAgo);
		((DatePicker) screen.findViewById(R.id.newNoteDate_datePicker)).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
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
