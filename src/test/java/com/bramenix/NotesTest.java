/*
 * Robolectric tests of notes: adding one through the note-date and note screens, listing a cycle's
 * notes with day numbers or the notes that predate every start, and editing or deleting notes from
 * the long-press menu. Dates and notes are stored as days before today. Each test starts from
 * cleared static caches, with seed's activity as the storage context. tapRow opens a history row's
 * note list, and assertNoteRow checks one row's date and text.
 */
package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenix.setup.EnterHistoryActivity;
import com.bramenix.setup.NewNoteActivity;
import com.bramenix.setup.NewNoteDateActivity;
import com.bramenix.setup.NoteHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class NotesTest {

	private Activity seed;

	@Before
	public void freshStorage() {
		AppTestSupport.resetStaticCaches();
		seed = AppTestSupport.seed();
	}

	@Test
	public void newNoteForAPickedDateSavesItsText() {
		EnterHistoryActivity history = AppTestSupport.openHistory();
		// The history add button, then its new-note choice, leads to the note-date screen.
		AppTestSupport.chooseToAdd(history, R.id.setup_enterhistory_add, R.id.new_note);
		NewNoteDateActivity noteDate = AppTestSupport.follow(history, NewNoteDateActivity.class);

		// Three days ago is picked, and the note screen then shows that day as its long date.
		pick(noteDate, 3);
		noteDate.findViewById(R.id.newNoteDate_newNote).performClick();
		NewNoteActivity note = AppTestSupport.follow(noteDate, NewNoteActivity.class);
		assertEquals(AppTestSupport.longDate(3), AppTestSupport.text(note, R.id.newNote_date));
		AppTestSupport.type(note, R.id.newNote_note, "cramps");
		note.findViewById(R.id.newNoteDate_save).performClick();

		// The note is stored under its date, and the note screen finishes with RESULT_OK.
		assertEquals("cramps", StorageHelper.getNote(AppTestSupport.daysAgo(3).getTime(), seed));
		assertTrue(note.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
		// Robolectric does not hand results back by itself, so the result is replayed to the date
		// screen with the intent it started for result; the date screen then finishes too.
		shadowOf(noteDate).receiveResult(shadowOf(noteDate).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(noteDate.isFinishing());
	}

	@Test
	public void aFutureDateForANoteShowsTheMessage() {
		NewNoteDateActivity noteDate = AppTestSupport.start(NewNoteDateActivity.class);
		// Tomorrow shows the future-date message and starts no note screen.
		pick(noteDate, -1);
		noteDate.findViewById(R.id.newNoteDate_newNote).performClick();

		assertEquals(noteDate.getString(R.string.future_date_message), AppTestSupport.dialogMessage());
		assertNull(shadowOf(noteDate).getNextStartedActivity());
	}

	@Test
	public void aHistoryRowShowsThatCyclesNotesWithDayNumbersAndEarlierNotesTheirOwn() {
		// Starts are 40 and 10 days ago: the notes 8 and 5 days ago fall in the current cycle, the
		// one 20 days ago in the older cycle, and the one 50 days ago before both.
		AppTestSupport.addDate(seed, 40);
		AppTestSupport.addDate(seed, 10);
		StorageHelper.addNote(AppTestSupport.daysAgo(8).getTime(), "tired", seed);
		StorageHelper.addNote(AppTestSupport.daysAgo(5).getTime(), "headache", seed);
		StorageHelper.addNote(AppTestSupport.daysAgo(20).getTime(), "other cycle", seed);
		StorageHelper.addNote(AppTestSupport.daysAgo(50).getTime(), "before", seed);
		EnterHistoryActivity history = AppTestSupport.openHistory();

		// Row 0's list holds only its own cycle's two notes, newest first: 5 days ago is day 10 -
		// 5 + 1 = 6, and 8 days ago is day 3.
		NoteHistoryActivity cycle = tapRow(history, 0);
		assertEquals("Notes for the cycle starting " + AppTestSupport.shortDate(10), AppTestSupport.text(cycle, R.id.setup_notes_title));
		assertEquals(View.GONE, cycle.findViewById(R.id.no_notes).getVisibility());
		assertEquals(2, cycle.getListView().getCount());
		assertNoteRow(cycle, 0, AppTestSupport.longDate(5), "Day 6: headache");
		assertNoteRow(cycle, 1, AppTestSupport.longDate(8), "Day 3: tired");

		// Row 2, after the two cycle rows, is the earlier-notes row; its notes carry no day
		// number.
		assertEquals(history.getString(R.string.noteHistory_earlierNotes), ((TextView) history.getListView().getChildAt(2).findViewById(R.id.setup_enterhistory_date)).getText().toString());
		NoteHistoryActivity earlier = tapRow(history, 2);
		assertEquals("Earlier notes", AppTestSupport.text(earlier, R.id.setup_notes_title));
		assertEquals(1, earlier.getListView().getCount());
		assertNoteRow(earlier, 0, AppTestSupport.longDate(50), "before");
	}

	@Test
	public void withNoCycleDateEveryNoteIsAnEarlierNote() {
		// With no start stored, the only row is the earlier-notes row, holding the one note.
		StorageHelper.addNote(AppTestSupport.daysAgo(3).getTime(), "spotting", seed);
		EnterHistoryActivity history = AppTestSupport.openHistory();
		assertEquals(1, history.getListView().getCount());

		NoteHistoryActivity earlier = tapRow(history, 0);
		assertEquals("Earlier notes", AppTestSupport.text(earlier, R.id.setup_notes_title));
		assertEquals(1, earlier.getListView().getCount());
		assertNoteRow(earlier, 0, AppTestSupport.longDate(3), "spotting");
	}

	@Test
	public void editAndDeleteNotesFromTheLongPressMenuKeepToTheirRows() {
		// In the cycle starting 10 days ago, the notes 2, 4 and 6 days ago are days 9, 7 and 5,
		// listed newest first.
		AppTestSupport.addDate(seed, 10);
		StorageHelper.addNote(AppTestSupport.daysAgo(2).getTime(), "first", seed);
		StorageHelper.addNote(AppTestSupport.daysAgo(4).getTime(), "second", seed);
		StorageHelper.addNote(AppTestSupport.daysAgo(6).getTime(), "third", seed);
		NoteHistoryActivity notes = tapRow(AppTestSupport.openHistory(), 0);

		// Menu item 0 on row 1 opens "second" for editing, with its date and text filled in.
		AppTestSupport.chooseFromMenu(notes.getListView().getChildAt(1), 0);
		NewNoteActivity edit = AppTestSupport.follow(notes, NewNoteActivity.class);
		assertEquals(AppTestSupport.longDate(4), AppTestSupport.text(edit, R.id.newNote_date));
		assertEquals("second", AppTestSupport.text(edit, R.id.newNote_note));

		// Menu item 1 on row 0 deletes "first", so "second" moves up to row 0 as day 10 - 4 + 1 =
		// 7.
		AppTestSupport.chooseFromMenu(notes.getListView().getChildAt(0), 1);
		assertEquals(2, notes.getListView().getCount());
		assertNoteRow(notes, 0, AppTestSupport.longDate(4), "Day 7: second");
		// after a delete the rows come from the rebuilt list: deleting row 0 again deletes "second"
		AppTestSupport.chooseFromMenu(notes.getListView().getChildAt(0), 1);
		assertEquals(1, notes.getListView().getCount());
		assertNoteRow(notes, 0, AppTestSupport.longDate(6), "Day 5: third");
		// Storage keeps only "third", under the date six days ago.
		assertEquals(1, StorageHelper.loadNotes(seed).size());
		assertEquals("third", StorageHelper.getNote(AppTestSupport.daysAgo(6).getTime(), seed));

		// and a tap on the remaining row opens that row's note
		notes.getListView().performItemClick(notes.getListView().getChildAt(0), 0, 0);
		Intent opened = shadowOf(notes).getNextStartedActivity();
		// The started intent's "day" extra is the day of month of the tapped note's date.
		assertEquals(AppTestSupport.daysAgo(6).get(Calendar.DATE), opened.getIntExtra("day", -1));
	}

	private static NoteHistoryActivity tapRow(EnterHistoryActivity history, int position) {
		ListView list = history.getListView();
		// The position is passed as both the row position and its id.
		list.performItemClick(list.getChildAt(position), position, position);
		return AppTestSupport.follow(history, NoteHistoryActivity.class);
	}

	private static void assertNoteRow(NoteHistoryActivity notes, int position, String date, String text) {
		// Reads the row at that child position of the list.
		View row = notes.getListView().getChildAt(position);
		assertEquals(date, ((TextView) row.findViewById(R.id.setup_view_notes_date)).getText().toString());
		assertEquals(text, ((TextView) row.findViewById(R.id.setup_view_notes_note)).getText().toString());
	}

	private static void pick(Activity screen, int daysAgo) {
		AppTestSupport.pick(screen.findViewById(R.id.newNoteDate_datePicker), daysAgo);
	}
}
