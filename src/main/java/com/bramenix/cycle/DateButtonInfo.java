/*
 * Holds a Calendar and an integer day difference as a mutable pair, read and written through plain
 * accessors.
 */
package com.bramenix.cycle;

import java.util.Calendar;

public class DateButtonInfo {
	private Calendar calendar;
	int dayDiff;
	
	public Calendar getCalendar() {
		return calendar;
	}
	
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}
	
	public int getDayDiff() {
		return dayDiff;
	}
	
	public void setDayDiff(int dayDiff) {
		this.dayDiff = dayDiff;
	}
}
