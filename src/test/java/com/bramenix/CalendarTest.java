/*
 * Drives the calendar tab through the real launch path for a returning user with three stored
 * cycle starts, then checks its month label, current-day texts, day colours, note stars, note
 * popup and month navigation. The @Before method fixes a reference month two before the current
 * one, and storeCycles places the starts relative to it and to today. Each test calls storeCycles,
 * if it needs dates, before opening the calendar.
 */
package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bramenix.cycle.CalendarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/** The calendar tab: a month of days coloured by cycle day, today pulsing, notes starred. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CalendarTest {

	/**
	 * Six week rows of seven cells, Sunday first, give the 42 cells the grid can show.
	 */
	private static final int[] WEEKS = {R.id.weeklayout_1, R.id.weeklayout_2, R.id.weeklayout_3, R.id.weeklayout_4, R.id.weeklayout_5, R.id.weeklayout_6};
	private static final int[] DAYS = {R.id.cycle_calendar_sunday, R.id.cycle_calendar_monday, R.id.cycle_calendar_tuesday,
			R.id.cycle_calendar_wednesday, R.id.cycle_calendar_thursday, R.id.cycle_calendar_friday, R.id.cycle_calendar_saturday};

	/**
	 * A bare activity, used only as the context that the storage helpers write through.
	 */
	private Activity plain;
	/** First of the month two before this one: its 2nd is a cycle start, as is the 2nd two months earlier. */
	private Calendar older;

	@Before
	public void returningUserWithThreeCycles() {
		// Without this, notes and screen sizes held in static fields from an earlier test would
		// show here.
		AppTestSupport.resetStaticCaches();
		plain = AppTestSupport.seed();
		AppTestSupport.seedReturningUser(plain, "prevent");
		// Setting the 1st before going back two months means Calendar.add has no short month to
		// clamp against.
		older = DateHelper.getToday();
		older.set(Calendar.DAY_OF_MONTH, 1);
		older.add(Calendar.MONTH, -2);
	}

	@Test
	public void opensOnThisMonthWithTodayPulsingStarredNotesAndTheFooter() {
		storeCycles();
		// Today's note is what makes today's star visible below.
		StorageHelper.addNote(DateHelper.getTodayDate(), "Cramps", plain);

		CalendarActivity calendar = openCalendar();
		Calendar today = DateHelper.getToday();
		assertEquals(monthName(today), AppTestSupport.text(calendar, R.id.cycle_calendar_month_label));
		// The latest start is 9 days ago, so today is cycle day 10.
		assertEquals(calendar.getString(R.string.bramenix_currentDayMessage, 10), AppTestSupport.text(calendar, R.id.bramenix_currentday_num));
		assertEquals(calendar.getString(R.string.bramenix_possible), AppTestSupport.text(calendar, R.id.bramenix_likelyhood));

		Button todayButton = day(calendar, today.get(Calendar.DAY_OF_MONTH));
		assertEquals(R.drawable.cycle_calendar_day_possible_animation, shadowOf(todayButton.getBackground()).getCreatedFromResId());
		assertTrue(((AnimationDrawable) todayButton.getBackground()).isRunning());
		assertEquals(View.VISIBLE, star(todayButton).getVisibility());
		// Any day other than today carries no note; the 1st is used unless today is the 1st.
		int otherDay = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
		assertEquals(View.GONE, star(day(calendar, otherDay)).getVisibility());
	}

	@Test
	public void daysAreColouredByCycleDayAndPressingOneShowsItsNote() {
		storeCycles();
		// The 10th of the reference month, which is cycle day 9 of the cycle started on the 2nd.
		Calendar noted = (Calendar) older.clone();
		noted.set(Calendar.DAY_OF_MONTH, 10);
		StorageHelper.addNote(noted.getTime(), "Headache", plain);

		CalendarActivity calendar = openCalendar();
		// Two left presses go from the current month back to the reference month.
		calendar.findViewById(R.id.left_arrow).performClick();
		calendar.findViewById(R.id.left_arrow).performClick();
		assertEquals(monthName(older), AppTestSupport.text(calendar, R.id.cycle_calendar_month_label));

		// The 2nd starts a cycle; the 1st lies 58 or more days after the cycle before.
		int[][] dayAndColour = {
				{1, R.drawable.cycle_calendar_day_unknown},
				{2, R.drawable.cycle_calendar_day_start},
				{8, R.drawable.cycle_calendar_day_unlikely},
				{9, R.drawable.cycle_calendar_day_possible},
				{20, R.drawable.cycle_calendar_day_possible},
				{21, R.drawable.cycle_calendar_day_unlikely},
				{28, R.drawable.cycle_calendar_day_firstday}};
		// Cycle day equals day of month minus one here: the 8th is day 7, the 9th day 8, the 21st
		// day 20, the 28th day 27.
		for (int[] expected : dayAndColour) {
			assertEquals("day " + expected[0], expected[1], shadowOf(day(calendar, expected[0]).getBackground()).getCreatedFromResId());
		}
		assertEquals(View.VISIBLE, star(day(calendar, 10)).getVisibility());
		assertEquals(View.GONE, star(day(calendar, 9)).getVisibility());

		View note = calendar.findViewById(R.id.cycle_note_view);
		Button tenth = day(calendar, 10);
		// The note shows only while the finger is down, and only for a day that has one.
		AppTestSupport.press(tenth, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(View.VISIBLE, note.getVisibility());
		// The popup's visible texts are the full date, then the note text, in that order.
		assertEquals(Arrays.asList(new SimpleDateFormat("EEEE, MMMM d, yyyy").format(noted.getTime()), "Headache"), AppTestSupport.texts(note));
		AppTestSupport.press(tenth, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(View.GONE, note.getVisibility());
		AppTestSupport.press(day(calendar, 9), MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(View.GONE, note.getVisibility());
	}

	@Test
	public void arrowsAndSwipesChangeTheMonth() {
		storeCycles();
		CalendarActivity calendar = openCalendar();
		calendar.findViewById(R.id.left_arrow).performClick();
		calendar.findViewById(R.id.left_arrow).performClick();

		// A rightward stroke goes one month back, a leftward one forward.
		swipe(calendar, 200);
		Calendar month = (Calendar) older.clone();
		month.add(Calendar.MONTH, -1);
		assertEquals(monthName(month), AppTestSupport.text(calendar, R.id.cycle_calendar_month_label));
		swipe(calendar, -200);
		assertEquals(monthName(older), AppTestSupport.text(calendar, R.id.cycle_calendar_month_label));

		calendar.findViewById(R.id.right_arrow).performClick();
		// From the month before the reference month, two months on is the one after it, where one
		// right press leads.
		month.add(Calendar.MONTH, 2);
		assertEquals(monthName(month), AppTestSupport.text(calendar, R.id.cycle_calendar_month_label));

		// The oldest month is the one of the first stored cycle: there the left arrow goes.
		calendar.findViewById(R.id.left_arrow).performClick();
		calendar.findViewById(R.id.left_arrow).performClick();
		calendar.findViewById(R.id.left_arrow).performClick();
		assertEquals(View.INVISIBLE, calendar.findViewById(R.id.left_arrow).getVisibility());
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.right_arrow).getVisibility());
	}

	@Test
	public void withoutDatesTheCalendarShowsNoDays() {
		CalendarActivity calendar = openCalendar();
		assertEquals("", AppTestSupport.text(calendar, R.id.cycle_calendar_month_label));
		assertEquals("", AppTestSupport.text(calendar, R.id.bramenix_currentday_num));
		for (int week : WEEKS) {
			for (int id : DAYS) {
				assertEquals(View.INVISIBLE, calendar.findViewById(week).findViewById(id).getVisibility());
			}
		}
	}

	/**
	 * Starts land on the 2nd of the reference month, on the 2nd two months before that, and 9 days
	 * before today.
	 */
	private void storeCycles() {
		Calendar start = (Calendar) older.clone();
		start.set(Calendar.DAY_OF_MONTH, 2);
		AppTestSupport.addDate(plain, start);
		// The clone moves from the 2nd of the reference month to the 2nd of the month two before
		// it.
		start.add(Calendar.MONTH, -2);
		AppTestSupport.addDate(plain, start);
		AppTestSupport.addDate(plain, 9);
	}

	private static CalendarActivity openCalendar() {
		try {
			// ClassNotFoundException from the launcher lookup becomes a test failure.
			return AppTestSupport.openCalendar(AppTestSupport.launchMain());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String monthName(Calendar month) {
		return new SimpleDateFormat("MMMM").format(month.getTime());
	}

	/** The shown button of a day of the month on screen. */
	private static Button day(Activity calendar, int dayOfMonth) {
		// Only visible cells are matched; the first match in week then weekday order is returned.
		for (int week : WEEKS) {
			for (int id : DAYS) {
				Button button = (Button) calendar.findViewById(week).findViewById(id);
				if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(String.valueOf(dayOfMonth))) {
					return button;
				}
			}
		}
		throw new AssertionError("day " + dayOfMonth + " is not shown");
	}

	private static View star(Button day) {
		// The star is the view at index 1 of the parent that holds the day button.
		return ((ViewGroup) day.getParent()).getChildAt(1);
	}

	/** A quick finger stroke across the weekday names, as a person flicks to another month. */
	private static void swipe(Activity calendar, int dx) {
		int[] at = new int[2];
		View header = calendar.findViewById(R.id.header);
		header.getLocationInWindow(at);
		// The stroke is centred on the header: with dx 200 it runs from the centre minus 100 to
		// the centre plus 100.
		float x = at[0] + header.getWidth() / 2f - dx / 2f;
		float y = at[1] + header.getHeight() / 2f;
		// Down, move and up are 30 ms apart, so the whole stroke takes 60 ms.
		long now = SystemClock.uptimeMillis();
		calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
		AppTestSupport.idle();
	}
}
