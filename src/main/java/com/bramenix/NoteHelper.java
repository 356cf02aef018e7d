/*
 * Selects which note dates belong to one cycle. The map's keys are taken as dates and sorted
 * newest first, then filtered either to dates before the given cycle start or to dates from that
 * start up to the next stored start, which StorageHelper supplies. The result keeps the
 * newest-first order.
 */
package com.bramenix;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NoteHelper {

	/**
	 * useBeforeDates picks dates strictly before the cycle start (every date when it is null);
	 * otherwise dates from the cycle start up to the next stored start.
	 */
	public static List<Date> getNotesValuesForCycle(Map<Date, String> notes, boolean useBeforeDates, Calendar currentCycleCal, Activity activity) {
		List<Date> noteDatesForCycle;
		List<Date> allNotesValues = getNotesValues(notes);

		if (useBeforeDates) {
			noteDatesForCycle = getNotesValuesForCycleBeforeDate(allNotesValues, currentCycleCal);
		} else {
			noteDatesForCycle = getNotesValuesForCycleAfterDate(allNotesValues, currentCycleCal, activity);
		}

		return noteDatesForCycle;
	}

	/**
	 * The start day itself is excluded because before is strict; 64 is only an initial capacity.
	 */
	private static List<Date> getNotesValuesForCycleBeforeDate(List<Date> allNotesValues, Calendar currentCycleCal) {
		List<Date> noteDatesForCycle = new ArrayList<Date>(64);

		for (Date date : allNotesValues) {
			Calendar cal = DateHelper.dateToCalendar(date);

			if (currentCycleCal == null || cal.before(currentCycleCal)) {
				noteDatesForCycle.add(date);
			}
		}

		return noteDatesForCycle;
	}

	/**
	 * getDateAfter gives the stored start that follows this one; when there is none, every note
	 * after the start belongs to the cycle.
	 */
	private static List<Date> getNotesValuesForCycleAfterDate(List<Date> allNotesValues, Calendar currentCycleCal, Activity activity) {
		List<Date> noteDatesForCycle = new ArrayList<Date>(64);
		Date nextCycleDate = StorageHelper.getDateAfter(activity, currentCycleCal);
		Calendar nextCal = DateHelper.dateToCalendar(nextCycleDate);

		for (Date date : allNotesValues) {
			Calendar cal = DateHelper.dateToCalendar(date);

			// Calendar.equals compares the exact instant and calendar settings, not merely the
			// day.
			if (cal.equals(currentCycleCal)) {
				noteDatesForCycle.add(date);
			} else if (nextCal == null && cal.after(currentCycleCal)) {
				noteDatesForCycle.add(date);
			} else if (cal.before(nextCal) && cal.after(currentCycleCal)) {
				noteDatesForCycle.add(date);
			}
		}

		return noteDatesForCycle;
	}

	/**
	 * Dates sort ascending and the reverse makes the list newest first; a null map yields an
	 * unmodifiable empty list.
	 */
	private static List<Date> getNotesValues(Map<Date, String> notes) {
		List notesValues;

		if (notes == null) {
			notesValues = Collections.emptyList();
		} else {
			notesValues = ListHelper.convertMapKeysToList(notes);
			Collections.sort(notesValues);
			Collections.reverse(notesValues);
		}

		return notesValues;
	}
}
