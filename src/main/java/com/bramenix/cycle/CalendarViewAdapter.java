/*
 * Renders each Date in a list as one calendar month: a month label plus up to six week rows of
 * seven day buttons, each with a note star. getView builds or reuses a CalenderViewHolder holding
 * the week views, then walks one Calendar forward through the month, and populateWeek hands each
 * weekday slot to updateDateButton, which draws the day and advances that shared Calendar. A day's
 * background and text colour come from its distance to the nearest cycle start among the stored
 * cycle dates near that month. Pressing a day shows its saved note in an activity-level note view
 * and hides the cycle header until release, so setCurrentActivity must run before rows are drawn
 * or touched.
 */
package com.bramenix.cycle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenix.DateHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * List adapter that renders one calendar month per row, each row holding up to six week rows of
 * seven day buttons and note stars.
 */
public class CalendarViewAdapter extends ArrayAdapter<Date> {

	/**
	 * Used for storage lookups and for finding the note and header views; it is null until
	 * setCurrentActivity is called, and getNoteView and getCycleDateView dereference it directly.
	 */
	private Activity currentActivity;
	/**
	 * One Date per month row; getCount and getView read this field rather than the superclass's
	 * list, so setDates changes what is drawn.
	 */
	private List<Date> dates;
	/**
	 * Found lazily through currentActivity by getNoteView and getCycleDateView, and cached only
	 * once a lookup returns non-null.
	 */
	private View noteView = null;
	private View cycleDateView = null;
	/**
	 * Set whenever a drawn button is today, so it holds the background of the most recently drawn
	 * today button, or null if none has been drawn.
	 */
	private AnimationDrawable animation;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return dates.size();
	}

	public CalendarViewAdapter(Context context, int textViewResourceId,
			List<Date> items) {
		// The same list is kept in dates so getCount, getView and the earliest and most-recent
		// getters read what the superclass was given, until setDates swaps it.
		super(context, textViewResourceId, items);
		this.dates = items;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Builds the row's view structure once, then redraws every week from the row's Date each
		// time the row is shown, because a recycled view still shows the previous month's days.
		CalenderViewHolder holder;
		View currentView = convertView;
		// A recycled row already carries its holder in its tag, so inflation and the six week
		// lookups run only for new rows.
		if (currentView == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentView = vi.inflate(R.layout.cycle_calendar_listitem, null);
			holder = new CalenderViewHolder();

			// 6 weeks per month, each with its own stars and buttons
			addWeek1ToHolder(currentView, holder);

			addWeek2ToHolder(currentView, holder);

			addWeek3ToHolder(currentView, holder);

			addWeek4ToHolder(currentView, holder);

			addWeek5ToHolder(currentView, holder);

			addWeek6ToHolder(currentView, holder);

			// Storing the holder as the tag is what lets the else branch below reuse it.
			currentView.setTag(holder);
		} else {
			holder = (CalenderViewHolder) currentView.getTag();
		}

		// A null entry skips all drawing, leaving whatever a recycled view last showed.
		Date date = dates.get(position);
		if (date != null) {

			// Cycle dates from the month before, this month and the month after, so days near the
			// month's edges can measure their distance to a cycle start outside it.
			List<Date> datesInMonth = getCycleDatesThatAffectThisMonth(date);
			Calendar cal = DateHelper.dateToCalendar(date);
			// Rows other than position 0 start drawing from day 1; the row at position 0 keeps the
			// stored date's own day, so the days before it in that month are left blank.
			if (position != 0 && position != dates.size()) {
				cal.set(Calendar.DAY_OF_MONTH, 1); // always reset to first day
			}
			View monthView = currentView.findViewById(R.id.cycle_calendar_month);
			if (monthView != null) {
				((TextView) monthView).setText(DateHelper.dateToString(date, "MMM"));
			}
			// Trace for a 31-day month whose day 1 is a Saturday: week 1 draws only day 1, weeks 2
			// to 5 draw days 2 to 29, and week 6 draws 30 and 31, which is why six week rows are
			// needed.
			int counter = 1;
			// Each pass fills one week and populateWeek moves cal past every day it draws, so the
			// loop ends when cal leaves the month or six weeks are used.
			for (; cal.get(Calendar.MONTH) == date.getMonth() && counter <= 6; counter++) {
				// The week view is used here without a null check, so every week row a month
				// reaches must exist in the layout.
				View weekView = getWeekViewByCounter(counter, holder);
				List<Button> weekButtons = getWeekButtonsForCounter(counter, holder);
				List<ImageView> stars = getStarsForCounter(counter, holder);
				weekView.setVisibility(View.VISIBLE);
				// Passing the month lets each slot tell whether cal has already moved into the
				// next month.
				populateWeek(datesInMonth, cal, date.getMonth(), weekButtons, stars);
			}

			// counter continues from where filling stopped, so only the unused trailing weeks are
			// hidden; GONE collapses their space, so shorter months take less height.
			for (; counter <= 6; counter++) {
				View weekView = getWeekViewByCounter(counter, holder);
				if (weekView != null) {
					weekView.setVisibility(View.GONE);
				}
			}

		}
		return currentView;
	}

	/**
	 * Returns null for a counter outside 1 to 6, and populateWeek would then fail on get.
	 */
	private List<Button> getWeekButtonsForCounter(int counter,
			CalenderViewHolder holder) {
		List<Button> buttonList = null;
		switch (counter) {
		case 1:
			buttonList = holder.getWeek1Buttons();
			break;
		case 2:
			buttonList = holder.getWeek2Buttons();
			break;
		case 3:
			buttonList = holder.getWeek3Buttons();
			break;
		case 4:
			buttonList = holder.getWeek4Buttons();
			break;
		case 5:
			buttonList = holder.getWeek5Buttons();
			break;
		case 6:
			buttonList = holder.getWeek6Buttons();
			break;
		default:
			break;
		}
		return buttonList;
	}

	/**
	 * Must map each counter to the same week as getWeekButtonsForCounter, since populateWeek pairs
	 * button i with star i; returns null outside 1 to 6.
	 */
	private List<ImageView> getStarsForCounter(int counter,
			CalenderViewHolder holder) {
		List<ImageView> starsList = null;
		switch (counter) {
		case 1:
			starsList = holder.getWeek1Stars();
			break;
		case 2:
			starsList = holder.getWeek2Stars();
			break;
		case 3:
			starsList = holder.getWeek3Stars();
			break;
		case 4:
			starsList = holder.getWeek4Stars();
			break;
		case 5:
			starsList = holder.getWeek5Stars();
			break;
		case 6:
			starsList = holder.getWeek6Stars();
			break;
		default:
			break;
		}
		return starsList;
	}

	// sets up the week 1 layout
	private void addWeek1ToHolder(View currentView, CalenderViewHolder holder) {
		// When the layout has no weeklayout_1 the getter returns null and the button and star
		// lists stay empty.
		holder.setWeek1(currentView.findViewById(R.id.weeklayout_1));

		if (holder.getWeek1() != null) {
			View week1View = holder.getWeek1();
			List<Button> buttons = holder.getWeek1Buttons();
			// Added Sunday to Saturday because populateWeek reads index 0 as Sunday through index
			// 6 as Saturday; the same day ids repeat in every week, so the search starts from the
			// week view and not from the whole row.
			buttons.add((Button) week1View
					.findViewById(R.id.cycle_calendar_sunday));
			buttons.add((Button) week1View
					.findViewById(R.id.cycle_calendar_monday));
			buttons.add((Button) week1View
					.findViewById(R.id.cycle_calendar_tuesday));
			buttons.add((Button) week1View
					.findViewById(R.id.cycle_calendar_wednesday));
			buttons.add((Button) week1View
					.findViewById(R.id.cycle_calendar_thursday));
			buttons.add((Button) week1View
					.findViewById(R.id.cycle_calendar_friday));
			buttons.add((Button) week1View
					.findViewById(R.id.cycle_calendar_saturday));

			// Star i belongs to button i, so this list follows the same weekday order.
			List<ImageView> stars = holder.getWeek1Stars();
			stars.add((ImageView) week1View
					.findViewById(R.id.cycle_calendar_star_sunday));
			stars.add((ImageView) week1View
					.findViewById(R.id.cycle_calendar_star_monday));
			stars.add((ImageView) week1View
					.findViewById(R.id.cycle_calendar_star_tuesday));
			stars.add((ImageView) week1View
					.findViewById(R.id.cycle_calendar_star_wednesday));
			stars.add((ImageView) week1View
					.findViewById(R.id.cycle_calendar_star_thursday));
			stars.add((ImageView) week1View
					.findViewById(R.id.cycle_calendar_star_friday));
			stars.add((ImageView) week1View
					.findViewById(R.id.cycle_calendar_star_saturday));
		}
	}

	// sets up the week 2 layout
	private void addWeek2ToHolder(View currentView, CalenderViewHolder holder) {
		// Same steps as addWeek1ToHolder against weeklayout_2; the order of the adds is the
		// weekday index populateWeek relies on.
		holder.setWeek2(currentView.findViewById(R.id.weeklayout_2));

		if (holder.getWeek2() != null) {
			View week2View = holder.getWeek2();
			List<Button> buttons = holder.getWeek2Buttons();
			buttons.add((Button) week2View
					.findViewById(R.id.cycle_calendar_sunday));
			buttons.add((Button) week2View
					.findViewById(R.id.cycle_calendar_monday));
			buttons.add((Button) week2View
					.findViewById(R.id.cycle_calendar_tuesday));
			buttons.add((Button) week2View
					.findViewById(R.id.cycle_calendar_wednesday));
			buttons.add((Button) week2View
					.findViewById(R.id.cycle_calendar_thursday));
			buttons.add((Button) week2View
					.findViewById(R.id.cycle_calendar_friday));
			buttons.add((Button) week2View
					.findViewById(R.id.cycle_calendar_saturday));

			List<ImageView> stars = holder.getWeek2Stars();
			stars.add((ImageView) week2View
					.findViewById(R.id.cycle_calendar_star_sunday));
			stars.add((ImageView) week2View
					.findViewById(R.id.cycle_calendar_star_monday));
			stars.add((ImageView) week2View
					.findViewById(R.id.cycle_calendar_star_tuesday));
			stars.add((ImageView) week2View
					.findViewById(R.id.cycle_calendar_star_wednesday));
			stars.add((ImageView) week2View
					.findViewById(R.id.cycle_calendar_star_thursday));
			stars.add((ImageView) week2View
					.findViewById(R.id.cycle_calendar_star_friday));
			stars.add((ImageView) week2View
					.findViewById(R.id.cycle_calendar_star_saturday));
		}
	}

	// sets up the week 3 layout
	private void addWeek3ToHolder(View currentView, CalenderViewHolder holder) {
		// Same steps as addWeek1ToHolder against weeklayout_3, with the same Sunday-first order.
		holder.setWeek3(currentView.findViewById(R.id.weeklayout_3));

		if (holder.getWeek3() != null) {
			View week3View = holder.getWeek3();
			List<Button> buttons = holder.getWeek3Buttons();
			buttons.add((Button) week3View
					.findViewById(R.id.cycle_calendar_sunday));
			buttons.add((Button) week3View
					.findViewById(R.id.cycle_calendar_monday));
			buttons.add((Button) week3View
					.findViewById(R.id.cycle_calendar_tuesday));
			buttons.add((Button) week3View
					.findViewById(R.id.cycle_calendar_wednesday));
			buttons.add((Button) week3View
					.findViewById(R.id.cycle_calendar_thursday));
			buttons.add((Button) week3View
					.findViewById(R.id.cycle_calendar_friday));
			buttons.add((Button) week3View
					.findViewById(R.id.cycle_calendar_saturday));

			List<ImageView> stars = holder.getWeek3Stars();
			stars.add((ImageView) week3View
					.findViewById(R.id.cycle_calendar_star_sunday));
			stars.add((ImageView) week3View
					.findViewById(R.id.cycle_calendar_star_monday));
			stars.add((ImageView) week3View
					.findViewById(R.id.cycle_calendar_star_tuesday));
			stars.add((ImageView) week3View
					.findViewById(R.id.cycle_calendar_star_wednesday));
			stars.add((ImageView) week3View
					.findViewById(R.id.cycle_calendar_star_thursday));
			stars.add((ImageView) week3View
					.findViewById(R.id.cycle_calendar_star_friday));
			stars.add((ImageView) week3View
					.findViewById(R.id.cycle_calendar_star_saturday));
		}
	}

	// sets up the week 4 layout
	private void addWeek4ToHolder(View currentView, CalenderViewHolder holder) {
		// Same steps as addWeek1ToHolder against weeklayout_4, with the same Sunday-first order.
		holder.setWeek4(currentView.findViewById(R.id.weeklayout_4));

		if (holder.getWeek4() != null) {
			View week4View = holder.getWeek4();
			List<Button> buttons = holder.getWeek4Buttons();
			buttons.add((Button) week4View
					.findViewById(R.id.cycle_calendar_sunday));
			buttons.add((Button) week4View
					.findViewById(R.id.cycle_calendar_monday));
			buttons.add((Button) week4View
					.findViewById(R.id.cycle_calendar_tuesday));
			buttons.add((Button) week4View
					.findViewById(R.id.cycle_calendar_wednesday));
			buttons.add((Button) week4View
					.findViewById(R.id.cycle_calendar_thursday));
			buttons.add((Button) week4View
					.findViewById(R.id.cycle_calendar_friday));
			buttons.add((Button) week4View
					.findViewById(R.id.cycle_calendar_saturday));

			List<ImageView> stars = holder.getWeek4Stars();
			stars.add((ImageView) week4View
					.findViewById(R.id.cycle_calendar_star_sunday));
			stars.add((ImageView) week4View
					.findViewById(R.id.cycle_calendar_star_monday));
			stars.add((ImageView) week4View
					.findViewById(R.id.cycle_calendar_star_tuesday));
			stars.add((ImageView) week4View
					.findViewById(R.id.cycle_calendar_star_wednesday));
			stars.add((ImageView) week4View
					.findViewById(R.id.cycle_calendar_star_thursday));
			stars.add((ImageView) week4View
					.findViewById(R.id.cycle_calendar_star_friday));
			stars.add((ImageView) week4View
					.findViewById(R.id.cycle_calendar_star_saturday));
		}
	}

	// sets up the week 5 layout
	private void addWeek5ToHolder(View currentView, CalenderViewHolder holder) {
		// Same steps as addWeek1ToHolder against weeklayout_5, with the same Sunday-first order.
		holder.setWeek5(currentView.findViewById(R.id.weeklayout_5));

		if (holder.getWeek5() != null) {
			View week5View = holder.getWeek5();
			List<Button> buttons = holder.getWeek5Buttons();
			buttons.add((Button) week5View
					.findViewById(R.id.cycle_calendar_sunday));
			buttons.add((Button) week5View
					.findViewById(R.id.cycle_calendar_monday));
			buttons.add((Button) week5View
					.findViewById(R.id.cycle_calendar_tuesday));
			buttons.add((Button) week5View
					.findViewById(R.id.cycle_calendar_wednesday));
			buttons.add((Button) week5View
					.findViewById(R.id.cycle_calendar_thursday));
			buttons.add((Button) week5View
					.findViewById(R.id.cycle_calendar_friday));
			buttons.add((Button) week5View
					.findViewById(R.id.cycle_calendar_saturday));

			List<ImageView> stars = holder.getWeek5Stars();
			stars.add((ImageView) week5View
					.findViewById(R.id.cycle_calendar_star_sunday));
			stars.add((ImageView) week5View
					.findViewById(R.id.cycle_calendar_star_monday));
			stars.add((ImageView) week5View
					.findViewById(R.id.cycle_calendar_star_tuesday));
			stars.add((ImageView) week5View
					.findViewById(R.id.cycle_calendar_star_wednesday));
			stars.add((ImageView) week5View
					.findViewById(R.id.cycle_calendar_star_thursday));
			stars.add((ImageView) week5View
					.findViewById(R.id.cycle_calendar_star_friday));
			stars.add((ImageView) week5View
					.findViewById(R.id.cycle_calendar_star_saturday));
		}
	}

	// sets up the week 6 layout
	private void addWeek6ToHolder(View currentView, CalenderViewHolder holder) {
		// Same steps as addWeek1ToHolder against weeklayout_6; this row is only reached by months
		// that spill into a sixth week.
		holder.setWeek6(currentView.findViewById(R.id.weeklayout_6));

		if (holder.getWeek6() != null) {
			View week6View = holder.getWeek6();
			List<Button> buttons = holder.getWeek6Buttons();
			buttons.add((Button) week6View
					.findViewById(R.id.cycle_calendar_sunday));
			buttons.add((Button) week6View
					.findViewById(R.id.cycle_calendar_monday));
			buttons.add((Button) week6View
					.findViewById(R.id.cycle_calendar_tuesday));
			buttons.add((Button) week6View
					.findViewById(R.id.cycle_calendar_wednesday));
			buttons.add((Button) week6View
					.findViewById(R.id.cycle_calendar_thursday));
			buttons.add((Button) week6View
					.findViewById(R.id.cycle_calendar_friday));
			buttons.add((Button) week6View
					.findViewById(R.id.cycle_calendar_saturday));

			List<ImageView> stars = holder.getWeek6Stars();
			stars.add((ImageView) week6View
					.findViewById(R.id.cycle_calendar_star_sunday));
			stars.add((ImageView) week6View
					.findViewById(R.id.cycle_calendar_star_monday));
			stars.add((ImageView) week6View
					.findViewById(R.id.cycle_calendar_star_tuesday));
			stars.add((ImageView) week6View
					.findViewById(R.id.cycle_calendar_star_wednesday));
			stars.add((ImageView) week6View
					.findViewById(R.id.cycle_calendar_star_thursday));
			stars.add((ImageView) week6View
					.findViewById(R.id.cycle_calendar_star_friday));
			stars.add((ImageView) week6View
					.findViewById(R.id.cycle_calendar_star_saturday));
		}
	}

	// gets the week view for a particular counter
	private View getWeekViewByCounter(int counter, CalenderViewHolder holder) {
		// Returns null outside 1 to 6; getView's hiding loop checks for that, while its filling
		// loop uses the result directly.
		View view = null;
		switch (counter) {
		case 1:
			view = holder.getWeek1();
			break;
		case 2:
			view = holder.getWeek2();
			break;
		case 3:
			view = holder.getWeek3();
			break;
		case 4:
			view = holder.getWeek4();
			break;
		case 5:
			view = holder.getWeek5();
			break;
		case 6:
			view = holder.getWeek6();
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * Visits the seven slots Sunday first, and each call advances cal only when it draws a day.
	 * Example: in a month starting on a Wednesday, Sunday to Tuesday stay blank because cal's
	 * weekday does not match, then Wednesday to Saturday get days 1 to 4, leaving cal on Sunday
	 * the 5th for the next row.
	 */
	private void populateWeek(List<Date> datesInMonth, Calendar cal, int month,
			List<Button> buttons, List<ImageView> stars) {
		updateDateButton(buttons.get(0), stars.get(0), Calendar.SUNDAY, month,
				datesInMonth, cal);
		updateDateButton(buttons.get(1), stars.get(1), Calendar.MONDAY, month,
				datesInMonth, cal);
		updateDateButton(buttons.get(2), stars.get(2), Calendar.TUESDAY, month,
				datesInMonth, cal);
		updateDateButton(buttons.get(3), stars.get(3), Calendar.WEDNESDAY,
				month, datesInMonth, cal);
		updateDateButton(buttons.get(4), stars.get(4), Calendar.THURSDAY,
				month, datesInMonth, cal);
		updateDateButton(buttons.get(5), stars.get(5), Calendar.FRIDAY, month,
				datesInMonth, cal);
		updateDateButton(buttons.get(6), stars.get(6), Calendar.SATURDAY,
				month, datesInMonth, cal);
	}

	/**
	 * updates the start of cycle icons for the calendar view
	 * 
	 * @param button
	 *            the button for the day
	 * @param star
	 *            the note marker for the day
	 * @param buttonDayOfWeek
	 *            the day of the week (SUNDAY, MONDAY, etc)
	 * @param month
	 *            the month
	 * @param datesInMonth
	 *            the highlighted dates for the month
	 * @param cal
	 *            the calendar object, advanced by one day when the button is used
	 */
	private void updateDateButton(Button button, ImageView star,
			int buttonDayOfWeek, int month, List<Date> datesInMonth, Calendar cal) {
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		// Stays false unless this slot draws a day, so the stars of blank slots are always hidden.
		boolean hasNote = false;
		if (button != null) {
			// A slot draws a day only when its weekday equals cal's and cal is still in the month
			// being drawn.
			if (buttonDayOfWeek == dayOfWeek
					&& cal.get(Calendar.MONTH) == month) {
				// A new listener is attached each time the row is drawn, replacing the one from
				// the last draw.
				button.setOnTouchListener(getDayButtonTouchListener());
				button.setVisibility(View.VISIBLE);
				button.setText(DateHelper.dateToString(cal.getTime(), "d"));
				// DateHelper's distance between this day and the cycle starts in datesInMonth; it
				// picks the colour tier below and is stored on the tag so the note view can match
				// the colour.
				int dayDiff = DateHelper.getClosestCycleStartDayDifference(
						datesInMonth, cal);

				// cal keeps moving through the month, so the tag gets a clone; without it every
				// button's tag would share one calendar left past the last drawn day.
				Calendar newCal = (Calendar) cal.clone();
				DateButtonInfo info = new DateButtonInfo();
				info.setCalendar(newCal);
				info.setDayDiff(dayDiff);
				// find whether the date is before/after today
				Calendar currentCal = Calendar.getInstance();
				//make a cal for today since all we need is the year/month/date
				Calendar today = new GregorianCalendar(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));
				// Zero marks today, which picks the animated variant of each background below.
				int daysFromToday = DateHelper.determineDayDifference(cal, today);
				// Uses currentActivity for the lookup, so setCurrentActivity must have run before
				// rows are drawn.
				if (StorageHelper.hasNote(cal, currentActivity)) {
					hasNote = true;
				}

				button.setTag(info);

				// The tiers are tested in order, and the order matters: 26 is matched before the
				// broader over-18 test, and the final under-7 test catches everything left,
				// negatives included. Examples: 0 is a start day, 40 unknown, 26 its own style, 20
				// unlikely, 10 possible, 3 or -2 unlikely.
				if (dayDiff == 0) {
					// this is a start-of-cycle day
					if (daysFromToday == 0) {
						button.setBackgroundResource(R.drawable.cycle_calendar_day_start_animation);
					} else {
						button.setBackgroundResource(R.drawable.cycle_calendar_day_start);
					}
					button.setTextColor(Color.WHITE);
				} else if (dayDiff > 31) {
					//unpredictable cycle days
					if (daysFromToday == 0) {
						button.setBackgroundResource(R.drawable.cycle_calendar_day_unknown_animation);
					} else {
						button.setBackgroundResource(R.drawable.cycle_calendar_day_unknown);
					}
					button.setTextColor(Color.DKGRAY);
				} else if (dayDiff == 26) {
					if (daysFromToday == 0) {
						button.setBackgroundResource(R.drawable.cycle_calendar_day_firstday_animation);
					} else {
						button.setBackgroundResource(R.drawable.cycle_calendar_day_firstday);
					}
					button.setTextColor(Color.WHITE);
				} else if (dayDiff > 18) {
					//unlikely days later in the cycle
					if (daysFromToday == 0) {
						button.setBackgroundResource(R.drawable.cycle_calendar_day_unlikely_animation);
					} else {
						button.setBackgroundResource(R.drawable.cycle_calendar_day_unlikely);
					}
					button.setTextColor(Color.WHITE);
				} else if (dayDiff >= 7) {
					//possible days
					if (daysFromToday == 0) {
						button.setBackgroundResource(R.drawable.cycle_calendar_day_possible_animation);
					} else {
						button.setBackgroundResource(R.drawable.cycle_calendar_day_possible);
					}
					button.setTextColor(Color.DKGRAY);
				} else if (dayDiff < 7) {
					//unlikely days early in the cycle
					if (daysFromToday == 0) {
						button.setBackgroundResource(R.drawable.cycle_calendar_day_unlikely_animation);
					} else {
						button.setBackgroundResource(R.drawable.cycle_calendar_day_unlikely);
					}
					button.setTextColor(Color.WHITE);
				}
				// The cast relies on every animated background above inflating to an
				// AnimationDrawable.
				if (daysFromToday == 0) {
					//keep today's animated background so it can be started
					animation = (AnimationDrawable) button.getBackground();
				}
				// Advancing only after drawing is what lines up the next slot's weekday test with
				// the next calendar day.
				cal.add(Calendar.DAY_OF_MONTH, 1);
			} else {
				// INVISIBLE keeps the slot's width, so the later days stay under the right weekday
				// column.
				button.setVisibility(View.INVISIBLE);
			}
		}
		if (star != null) {
			if (hasNote) {
				star.setVisibility(View.VISIBLE);
			} else {
				star.setVisibility(View.GONE);
			}
		}
	}

	// listens for the Button press action (DOWN or UP)
	private View.OnTouchListener getDayButtonTouchListener() {
		// DOWN and UP or CANCEL form a press-and-hold: the note shows while the finger is down and
		// is hidden again when it lifts or the gesture is cancelled.
		return new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showNoteIfNeeded(view.getTag());
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					toggleNoteView();
					toggleCycleDateView(true);
					break;
				default:
					// Do nothing
					break;
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		};
	}

	private void showNoteIfNeeded(Object tag) {
		// With no note for the day it still hides any open note and restores the header, so
		// pressing a plain day leaves the default state.
		if (tag != null && tag instanceof DateButtonInfo) {
			DateButtonInfo info = (DateButtonInfo) tag;
			Date date = info.getCalendar().getTime();
			if (StorageHelper.hasNote(date, getContext())) {
				String note = StorageHelper.getNote(date, getContext());
				toggleCycleDateView(false);
				// The note panel takes the pressed day's colour tier from the dayDiff stored on
				// its tag.
				toggleNoteView(true, note, date, info.dayDiff);
			} else {
				toggleNoteView();
				toggleCycleDateView(true);
			}
		}
	}

	private void toggleCycleDateView(boolean visible) {
		View view = getCycleDateView();
		if (view != null) {
			view.setVisibility((visible ? View.VISIBLE : View.GONE));
		}
	}

	private void toggleNoteView() {
		// -1 only fills the signature; the colour tiers run only when the view is shown.
		toggleNoteView(false, null, null, -1);
	}

	/**
	 * Uses the same tiers and order as updateDateButton but never the animated variants; changing
	 * the thresholds in one place without the other makes note colours disagree with day colours.
	 */
	private void toggleNoteView(boolean visible, String note, Date date,
			int daysSinceCycle) {
		View view = getNoteView();
		if (view != null) {
			view.setVisibility((visible ? View.VISIBLE : View.GONE));
			if (visible) {
				TextView noteDate = (TextView) view
						.findViewById(R.id.cycle_note_date);
				noteDate.setText(DateHelper.dateToString(date, "EEEE, MMMM d, yyyy"));
				TextView noteNote = (TextView) view
						.findViewById(R.id.cycle_note_note);
				noteNote.setText(note);
				if (daysSinceCycle == 0) {
					view.setBackgroundResource(R.drawable.cycle_calendar_day_start);
					noteDate.setTextColor(Color.WHITE);
					noteNote.setTextColor(Color.WHITE);
				} else if (daysSinceCycle > 31) {
					view.setBackgroundResource(R.drawable.cycle_calendar_day_unknown);
					noteDate.setTextColor(Color.DKGRAY);
					noteNote.setTextColor(Color.DKGRAY);
				} else if (daysSinceCycle == 26) {
					view.setBackgroundResource(R.drawable.cycle_calendar_day_firstday);
					noteDate.setTextColor(Color.WHITE);
					noteNote.setTextColor(Color.WHITE);
				} else if (daysSinceCycle > 18) {
					view.setBackgroundResource(R.drawable.cycle_calendar_day_unlikely);
					noteDate.setTextColor(Color.WHITE);
					noteNote.setTextColor(Color.WHITE);
				} else if (daysSinceCycle >= 7) {
					view.setBackgroundResource(R.drawable.cycle_calendar_day_possible);
					noteDate.setTextColor(Color.DKGRAY);
					noteNote.setTextColor(Color.DKGRAY);
				} else if (daysSinceCycle < 7) {
					view.setBackgroundResource(R.drawable.cycle_calendar_day_unlikely);
					noteDate.setTextColor(Color.WHITE);
					noteNote.setTextColor(Color.WHITE);
				}
			}
		}
	}

	private Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	/**
	 * First element of dates, or null when dates is null or empty.
	 */
	protected Date getEarliestDate() {
		return ((dates == null || dates.isEmpty()) ? null : dates.get(0));
	}

	//caches the note view popup
	private View getNoteView() {
		// Null results are not cached, so the lookup repeats on every call until the view exists.
		if (noteView != null) {
			return noteView;
		}
		noteView = currentActivity.findViewById(R.id.cycle_note_view);
		return noteView;
	}
	
	//caches the cycle date view popup
	private View getCycleDateView() {
		// Same caching rule as getNoteView: only a non-null header view is kept.
		if (cycleDateView != null) {
			return cycleDateView;
		}
		cycleDateView = currentActivity.findViewById(R.id.cycle_header_wrapper);
		return cycleDateView;
	}

	/**
	 * Last element of dates, with the same null rule as getEarliestDate.
	 */
	protected Date getMostRecentDate() {
		return ((dates == null || dates.isEmpty()) ? null : dates
				.get(dates.size() - 1));
	}

	/**
	 * Keeps each stored cycle date that lies in the shown month or the month on either side: a
	 * date that lands in the shown month after one month is subtracted sits in the next month, and
	 * one that lands there after one month is added sits in the previous month. Comparing years
	 * too handles the wrap, so a January date minus one month counts for December of the previous
	 * year.
	 */
	private List<Date> getCycleDatesThatAffectThisMonth(Date date) {
		List<Date> allCycleDates = StorageHelper.loadDates(getCurrentActivity());
		List<Date> cycleDates = new ArrayList<Date>(16);
		Calendar matchingDate = DateHelper.dateToCalendar(date);

		for (Date cycleDate : allCycleDates) {
			Calendar currDate = DateHelper.dateToCalendar(cycleDate);
			Calendar prevMonthDate = DateHelper.dateToCalendar(cycleDate);
			prevMonthDate.add(Calendar.MONTH, -1);
			Calendar nextMonthDate = DateHelper.dateToCalendar(cycleDate);
			nextMonthDate.add(Calendar.MONTH, 1);

			if (currDate.get(Calendar.MONTH) == matchingDate.get(Calendar.MONTH)
					&& currDate.get(Calendar.YEAR) == matchingDate
							.get(Calendar.YEAR)) {
				// The else-if chain adds each cycle date at most once.
				cycleDates.add(cycleDate);
			} else if (prevMonthDate.get(Calendar.MONTH) == matchingDate
					.get(Calendar.MONTH)
					&& prevMonthDate.get(Calendar.YEAR) == matchingDate
							.get(Calendar.YEAR)) {
				cycleDates.add(cycleDate);
			} else if (nextMonthDate.get(Calendar.MONTH) == matchingDate
					.get(Calendar.MONTH)
					&& nextMonthDate.get(Calendar.YEAR) == matchingDate
							.get(Calendar.YEAR)) {
				cycleDates.add(cycleDate);
			}
		}
		return cycleDates;
	}

	public void setDates(List<Date> dates) {
		// Replaces the list that getCount and getView read without calling notifyDataSetChanged,
		// and leaves the superclass's list unchanged.
		this.dates = dates;
	}
	
	public AnimationDrawable getAnimation() {
		// Null until a drawn row contains today, or after setAnimation clears it.
		return animation;
	}

	public void setAnimation(AnimationDrawable animation) {
		this.animation = animation;
	}

}
