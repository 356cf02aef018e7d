/*
 * Static helpers for day-based date arithmetic and formatting. Dates become calendars at local
 * midnight through dateToCalendar, so day comparisons ignore time of day. The closest-cycle
 * methods keep only listed dates on or before a given day and pick the one with the fewest days
 * between them, counted by the stepping determineDayDifference. A day count can then be mapped to
 * a probability string.
 */
package com.bramenix;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DateHelper {

	public static final String ABRV_NAME = "MMM. d, yyyy";
	public static final String SHORT_NAME = "MM/dd/yyyy";
	public static final String LONG_NAME = "EEEE, MMMM d, yyyy";
	public static final String ABRV_LONG_NAME = "MMMM d, yyyy";
	public static final String TIME = "h:mm a";

	/**
	 * Any parse failure, including a null text, is caught and gives null instead of an exception.
	 */
	public static Date stringToDate(String dateStr, String format) {
		DateFormat df = new SimpleDateFormat(format);
		Date date = null;

		try {
			date = df.parse(dateStr);
		} catch (Exception e) {
			date = null;
		}

		return date;
	}

	/**
	 * A format failure, such as a null date, yields an empty string rather than an exception.
	 */
	public static String dateToString(Date date, String format) {
		DateFormat df = new SimpleDateFormat(format);
		String dateStr = "";

		try {
			dateStr = df.format(date);
		} catch (Exception e) {
			dateStr = "";
		}

		return dateStr;
	}

	/**
	 * Matches on day, month and year only; Date.getYear counts from 1900, hence the added 1900. An
	 * empty list gives false.
	 */
	public static boolean isDateInList(List<Date> datesInMonth, Calendar cal) {
		boolean result = true;

		for (Date date : datesInMonth) {
			if (cal.get(Calendar.DATE) == date.getDate() && cal.get(Calendar.MONTH) == date.getMonth() && cal.get(Calendar.YEAR) == (date.getYear() + 1900)) {
				return result;
			}
		}

		result = false;
		return result;
	}

	/**
	 * Builds a calendar at local midnight of the date's day, dropping the time of day; null gives
	 * null.
	 */
	public static Calendar dateToCalendar(Date date) {
		return date == null ? null : new GregorianCalendar(date.getYear() + 1900, date.getMonth(), date.getDate());
	}

	/**
	 * Only dates on or before cal count, the first date with the smallest gap wins ties, and null
	 * is returned when none qualifies. E.g. cal March 10 with March 1, February 20 and March 15:
	 * March 15 is skipped, the gaps are 9 and 18, so March 1 is returned.
	 */
	public static Date getClosestCycleStartDay(List<Date> datesInMonth, Calendar cal) {
		int difference = Integer.MAX_VALUE;
		Date closestDate = null;

		for (Date date : datesInMonth) {
			Calendar cycleCal = dateToCalendar(date);

			if (cal.compareTo(cycleCal) >= 0) {
				int dayDiff = DateHelper.determineDayDifference(cal, cycleCal);

				if (dayDiff < difference) {
					difference = dayDiff;
					closestDate = date;
				}
			}
		}

		return closestDate;
	}

	/**
	 * Same search as getClosestCycleStartDay but returns the gap itself, or Integer.MAX_VALUE when
	 * no date is on or before cal.
	 */
	public static int getClosestCycleStartDayDifference(List<Date> datesInMonth, Calendar cal) {
		int difference = Integer.MAX_VALUE;

		for (Date date : datesInMonth) {
			Calendar cycleCal = dateToCalendar(date);

			if (cal.compareTo(cycleCal) >= 0) {
				int dayDiff = DateHelper.determineDayDifference(cal, cycleCal);

				if (dayDiff < difference) {
					difference = dayDiff;
				}
			}
		}

		return difference;
	}

	/**
	 * Either date null gives 0, the same result as a same-day pair.
	 */
	public static int determineDayDifference(Date date1, Date date2) {
		int diff = 0;

		if (date1 != null && date2 != null) {
			Calendar cal1 = DateHelper.dateToCalendar(date1);
			Calendar cal2 = DateHelper.dateToCalendar(date2);
			diff = DateHelper.determineDayDifference(cal1, cal2);
		}

		return diff;
	}

	/**
	 * Counts whole days by stepping a copy one day at a time, so the result is never negative
	 * whichever order the calendars come in, and the work grows with the gap. E.g. March 10 to
	 * March 1, both at midnight, steps back 9 times.
	 */
	public static int determineDayDifference(Calendar cal1, Calendar cal2) {
		Calendar date = (Calendar) cal1.clone();
		int daysBetween = 0;

		if (date.before(cal2)) {
			while (date.before(cal2) && !sameDay(date, cal2)) {
				date.add(Calendar.DAY_OF_MONTH, 1);
				daysBetween++;
			}
		} else if (date.after(cal2)) {

			if (!sameDay(date, cal2)) {
				while (date.after(cal2)) {
					date.add(Calendar.DAY_OF_MONTH, -1);
					daysBetween++;
				}
			}
		}

		return daysBetween;
	}

	public static boolean sameDay(Calendar date, Calendar cal2) {
		return date.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH) && date.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && date.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
	}

	/**
	 * Only 7 to 18 inclusive gives the possible string and anything over 31 gives an empty string;
	 * every other value, including 0, 26 and negatives, gives the unlikely string.
	 */
	public static String determineProbabilityFromDayDifference(int dayDiff, Context context) {
		String probability = "";

		if (dayDiff == 0) {
			probability = context.getString(R.string.bramenix_unlikely);
		} else if (dayDiff > 31) {
			probability = "";
		} else if (dayDiff == 26) {
			probability = context.getString(R.string.bramenix_unlikely);
		} else if (dayDiff > 18) {
			probability = context.getString(R.string.bramenix_unlikely);
		} else if (dayDiff >= 7) {
			probability = context.getString(R.string.bramenix_possible);
		} else if (dayDiff < 7) {
			probability = context.getString(R.string.bramenix_unlikely);
		}

		return probability;
	}

	/**
	 * Today at local midnight, built the same way as dateToCalendar results so day comparisons
	 * line up.
	 */
	public static Date getTodayDate() {
		Calendar currentCal = Calendar.getInstance();
		Calendar today = new GregorianCalendar(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DATE));
		return today.getTime();
	}

	public static Calendar getToday() {
		Calendar currentCal = Calendar.getInstance();
		return new GregorianCalendar(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DATE));
	}
}
