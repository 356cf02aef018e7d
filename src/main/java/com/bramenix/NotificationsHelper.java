/*
 * Schedules and posts the cycle status notifications and a daily reminder. createAlarm gets a time
 * from determineAlarmTime, which reads the stored cycle start date and the stored notification
 * hour and minute, and sets a wakeup alarm whose broadcast carries the id to NotificationReciever.
 * The receiver calls the matching create method, which recomputes the same day and posts through
 * createStatusNotification. The ids 1 to 6 serve as alarm request codes and as notification ids.
 * resetAlarms and enableAllSelectableNotifications drive scheduling from the on/off states held by
 * StorageHelper.
 */
package com.bramenix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bramenix.setup.NotificationMessageActivity;

import java.util.Calendar;
import java.util.Date;

public class NotificationsHelper {

	/**
	 * Day offsets added to the stored cycle start: 1 gets +6, 2 gets +7, 3 gets +18, 4 gets +26, 5
	 * gets +33; 6 is the reminder, timed from the current clock instead. The same value travels as
	 * the "notificationId" extra.
	 */
	public static final int DAY_BEFORE_FERTILE_ID = 1;
	public static final int FIRST_DAY_FERTILE_ID = 2;
	public static final int LAST_DAY_FERTILE_ID = 3;
	public static final int FIRST_DAY_START_CYCLE_ID = 4;
	public static final int LATE_CYCLE_ID = 5;
	public static final int REMINDER_ENTER_PERIOD_ID = 6;
	/**
	 * These references live only in memory; after the process restarts they are null, and
	 * cancelAlarm finds the alarm's intent again by its request code.
	 */
	private static PendingIntent DAY_BEFORE_FERTILE_INTENT;
	private static PendingIntent FIRST_DAY_FERTILE_INTENT;
	private static PendingIntent LAST_DAY_FERTILE_INTENT;
	private static PendingIntent FIRST_DAY_START_CYCLE_INTENT;
	private static PendingIntent LATE_CYLCE_INTENT;
	private static PendingIntent REMINDER_ENTER_PERIOD_INTENT;

    /**
     * Only the request code and target class identify the PendingIntent, so each id has one and
     * FLAG_UPDATE_CURRENT swaps in the new extra; setting an alarm with that intent replaces any
     * earlier alarm for the id.
     */
    public static void createAlarm(int notificationId, Context context) {
		Intent intent = new Intent(context, NotificationReciever.class);
		intent.putExtra("notificationId", notificationId);
		PendingIntent sender = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long alarmTime = determineAlarmTime(notificationId, context);

		// -1 means a cycle alarm with no stored start date; nothing is set and the remembered
		// intent stays as it was.
		if (alarmTime != -1L) {
			// A past time is skipped, since AlarmManager would fire a past alarm at once; e.g. if
			// day 7 of the cycle is already over, id 1 gets no alarm.
			if(alarmTime > System.currentTimeMillis()){
				switch (notificationId) {
					case DAY_BEFORE_FERTILE_ID:
						DAY_BEFORE_FERTILE_INTENT = sender;
						break;
					case FIRST_DAY_FERTILE_ID:
						FIRST_DAY_FERTILE_INTENT = sender;
						break;
					case LAST_DAY_FERTILE_ID:
						LAST_DAY_FERTILE_INTENT = sender;
						break;
					case FIRST_DAY_START_CYCLE_ID:
						FIRST_DAY_START_CYCLE_INTENT = sender;
						break;
					case LATE_CYCLE_ID:
						LATE_CYLCE_INTENT = sender;
						break;
					case REMINDER_ENTER_PERIOD_ID:
						REMINDER_ENTER_PERIOD_INTENT = sender;
						break;
				}
				
				// Get the AlarmManager service
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP reads the time as wall-clock millis and wakes the device to deliver
				// the broadcast.
				am.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
			}
		}
	}
	
	/**
	 * Builds a notification from the status_notification layout and posts it under id; notifyTime
	 * gives both the notification's time and the date shown. The text is shortened for display,
	 * while the full content goes as the "message" extra to NotificationMessageActivity.
	 */
	private static void createStatusNotification(String title, String content, Calendar notifyTime, int id, Context context){		
		String notificationService = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(notificationService);
		String description;
		
		// A text of 130 chars or more keeps the first 130 plus "...", so 200 chars show as 133 and
		// exactly 130 also gets the dots; null passes through unchanged.
		if(content != null && content.length() >= 130){
			description = content.substring(0, 130) + "...";
		}
		else{
			description = content;
		}
		
		CharSequence tickerText = context.getString(R.string.status_notification_title);
		int icon = R.drawable.bramenix_icon;
		long when = notifyTime.getTimeInMillis();

		Notification notification = new Notification(icon, tickerText,
				when);
		
		// DEFAULT_ALL asks for the default sound, vibration and lights, and FLAG_AUTO_CANCEL
		// removes the notification when tapped; this assignment replaces any flags set before it.
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = icon;

		RemoteViews contentView = new RemoteViews(
				context.getPackageName(), R.layout.status_notification);
		contentView.setImageViewResource(R.id.icon, icon);
		contentView.setTextViewText(R.id.title, title);
		// The date row uses LONG_NAME: full weekday, month name, day and year.
		contentView.setTextViewText(R.id.date, DateHelper.dateToString(notifyTime.getTime(), DateHelper.LONG_NAME));
		contentView.setTextViewText(R.id.description, description);
				
		notification.contentView = contentView;
		
		Intent notificationIntent = new Intent(context, NotificationMessageActivity.class);
		notificationIntent.setAction("notification");
		notificationIntent.putExtra("message", content);

		// The notification's id is the request code, so each waiting notification keeps its own message.
		notification.contentIntent = android.app.PendingIntent.getActivity(context,
				id, notificationIntent,
				  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Posting under an id that is already showing replaces it, so each id shows at most one
		// notification.
		mNotificationManager.notify(id, notification);
	}

	/**
	 * Only the reminder alarm is cancelled here.
	 */
	public static void cancelAlarm(Activity activity) {
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        cancelAlarm(REMINDER_ENTER_PERIOD_ID, am, activity);
	}
	
	public static void cancelAlarm(int id, Context context) {		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		cancelAlarm(id, am, context);
	}
	
	private static void cancelAlarm(int id, AlarmManager am, Context context) {
		// The same request code and receiver as createAlarm give the alarm's own intent, if one is set.
		PendingIntent sender = PendingIntent.getBroadcast(context, id, new Intent(context, NotificationReciever.class), PendingIntent.FLAG_NO_CREATE);
		if (sender != null) am.cancel(sender);
		// The remembered intent is cancelled too when this process set one; cancelling an alarm
		// that is already gone does nothing.
		switch (id) {
			case DAY_BEFORE_FERTILE_ID:
				if (DAY_BEFORE_FERTILE_INTENT != null) am.cancel(DAY_BEFORE_FERTILE_INTENT);
				break;
			case FIRST_DAY_FERTILE_ID:
				if (FIRST_DAY_FERTILE_INTENT != null) am.cancel(FIRST_DAY_FERTILE_INTENT);
				break;
			case LAST_DAY_FERTILE_ID:
				if (LAST_DAY_FERTILE_INTENT != null) am.cancel(LAST_DAY_FERTILE_INTENT);
				break;
			case FIRST_DAY_START_CYCLE_ID:
				if (FIRST_DAY_START_CYCLE_INTENT != null) am.cancel(FIRST_DAY_START_CYCLE_INTENT);
				break;
			case LATE_CYCLE_ID:
				if (LATE_CYLCE_INTENT != null) am.cancel(LATE_CYLCE_INTENT);
				break;
			case REMINDER_ENTER_PERIOD_ID:
				if (REMINDER_ENTER_PERIOD_INTENT != null) am.cancel(REMINDER_ENTER_PERIOD_INTENT);
				break;
		}
	}
	
	/**
	 * Each of the five cycle alarms whose stored state is on is cancelled and computed again from
	 * the current stored start; alarms that are switched off are left untouched.
	 */
	public static void resetAlarms(Context context){
		if(StorageHelper.hasBgDayBeforeNotificationState(context)){
			NotificationsHelper.cancelAlarm(DAY_BEFORE_FERTILE_ID, context);
			NotificationsHelper.createAlarm(DAY_BEFORE_FERTILE_ID, context);
		}
		if(StorageHelper.hasBgFirstDayFertileNotificationState(context)){
			NotificationsHelper.cancelAlarm(FIRST_DAY_FERTILE_ID, context);
			NotificationsHelper.createAlarm(FIRST_DAY_FERTILE_ID, context);
		}
		if(StorageHelper.hasBgLastDayFertileNotificationState(context)){
			NotificationsHelper.cancelAlarm(LAST_DAY_FERTILE_ID, context);
			NotificationsHelper.createAlarm(LAST_DAY_FERTILE_ID, context);
		}
		if(StorageHelper.hasBgNewCycleCouldStartNotificationState(context)){
			NotificationsHelper.cancelAlarm(FIRST_DAY_START_CYCLE_ID, context);
			NotificationsHelper.createAlarm(FIRST_DAY_START_CYCLE_ID, context);
		}
		if(StorageHelper.hasBgLateCycleNotificationState(context)){
			NotificationsHelper.cancelAlarm(LATE_CYCLE_ID, context);
			NotificationsHelper.createAlarm(LATE_CYCLE_ID, context);
		}
		
		// The reminder runs only while no dates are stored. Once any exist it is cancelled if on
		// and its state is set to false, so later resets skip it. Without dates and with the state
		// on, it is scheduled again.
		if(StorageHelper.hasDates(context)){
			if(StorageHelper.hasBgRemindEnterDateNotificationState(context)){
				NotificationsHelper.cancelAlarm(REMINDER_ENTER_PERIOD_ID, context);
			}
			
			StorageHelper.setBgRemindEnterDateNotificationState(false, context);
		}
		else if(StorageHelper.hasBgRemindEnterDateNotificationState(context)){
			NotificationsHelper.cancelAlarm(REMINDER_ENTER_PERIOD_ID, context);
			NotificationsHelper.createAlarm(REMINDER_ENTER_PERIOD_ID, context);
		}
	}


	/**
	 * Day 7 notice: the stored start plus 6 days at the stored hour and minute, the same offset as
	 * alarm id 1; e.g. a start of March 1 gives March 7. A stored start date is required, since
	 * the calendar is used without a null check.
	 */
	public static void createDayBeforeFertileStatusNotification(Context context) {
		Date cycleStartDate = StorageHelper.getCurrentCycleDate(context);
		Calendar cycleStartCal = DateHelper.dateToCalendar(cycleStartDate);
		int hour = StorageHelper.getBgNotificationHour(context);
		int minute = StorageHelper.getBgNotificationMinute(context);
		String titleStr = context.getString(R.string.status_notification_content_title);
		
		cycleStartCal.add(Calendar.DAY_OF_MONTH, 6);
		cycleStartCal.set(Calendar.HOUR_OF_DAY, hour);
		cycleStartCal.set(Calendar.MINUTE, minute);
						
		String title =  String.format(titleStr, "7");
		String content = context.getString(R.string.status_notification_content_7);
		
		NotificationsHelper.createStatusNotification(title, content, cycleStartCal, DAY_BEFORE_FERTILE_ID, context);
	}
	
	/**
	 * Day 19 notice: the start plus 18 days, the same offset as alarm id 3.
	 */
	public static void createLastDayFertileStatusNotification(Context context){
		Date cycleStartDate = StorageHelper.getCurrentCycleDate(context);
		Calendar cycleStartCal = DateHelper.dateToCalendar(cycleStartDate);
		int hour = StorageHelper.getBgNotificationHour(context);
		int minute = StorageHelper.getBgNotificationMinute(context);
		String titleStr = context.getString(R.string.status_notification_content_title);
		
		cycleStartCal.add(Calendar.DAY_OF_MONTH, 18);
		cycleStartCal.set(Calendar.HOUR_OF_DAY, hour);
		cycleStartCal.set(Calendar.MINUTE, minute);
						
		String title =  String.format(titleStr, "19");
		String content = context.getString(R.string.status_notification_content_19);
		
		NotificationsHelper.createStatusNotification(title, content, cycleStartCal, FIRST_DAY_FERTILE_ID, context);
	}
	
	/**
	 * Day 8 notice: the start plus 7 days, the same offset as alarm id 2.
	 */
	public static void createFirstDayFertileStatusNotification(Context context){
		Date cycleStartDate = StorageHelper.getCurrentCycleDate(context);
		Calendar cycleStartCal = DateHelper.dateToCalendar(cycleStartDate);
		int hour = StorageHelper.getBgNotificationHour(context);
		int minute = StorageHelper.getBgNotificationMinute(context);
		String titleStr = context.getString(R.string.status_notification_content_title);
	
		cycleStartCal.add(Calendar.DAY_OF_MONTH, 7);
		cycleStartCal.set(Calendar.HOUR_OF_DAY, hour);
		cycleStartCal.set(Calendar.MINUTE, minute);
						
		String title =  String.format(titleStr, "8");
		String content = context.getString(R.string.status_notification_content_8);
		
		NotificationsHelper.createStatusNotification(title, content, cycleStartCal, LAST_DAY_FERTILE_ID, context);
	}
	
	/**
	 * The start plus 26 days, the first day of the 27 - 32 window named in the title.
	 */
	public static void createNewCycleCouldStartStatusNotification(Context context){
		Date cycleStartDate = StorageHelper.getCurrentCycleDate(context);
		Calendar cycleStartCal = DateHelper.dateToCalendar(cycleStartDate);
		int hour = StorageHelper.getBgNotificationHour(context);
		int minute = StorageHelper.getBgNotificationMinute(context);
		String titleStr = context.getString(R.string.status_notification_content_title);
	
		cycleStartCal.add(Calendar.DAY_OF_MONTH, 26);
		cycleStartCal.set(Calendar.HOUR_OF_DAY, hour);
		cycleStartCal.set(Calendar.MINUTE, minute);
						
		String title =  String.format(titleStr, "27 - 32");
		String content = context.getString(R.string.status_notification_content_27);	
		
		NotificationsHelper.createStatusNotification(title, content, cycleStartCal, FIRST_DAY_START_CYCLE_ID, context);
	}
	
	/**
	 * Day 34 notice: the start plus 33 days.
	 */
	public static void createLateCycleStatusNotification(Context context){
		Date cycleStartDate = StorageHelper.getCurrentCycleDate(context);
		Calendar cycleStartCal = DateHelper.dateToCalendar(cycleStartDate);
		int hour = StorageHelper.getBgNotificationHour(context);
		int minute = StorageHelper.getBgNotificationMinute(context);
		String titleStr = context.getString(R.string.status_notification_content_title);
		
		cycleStartCal.add(Calendar.DAY_OF_MONTH, 33);
		cycleStartCal.set(Calendar.HOUR_OF_DAY, hour);
		cycleStartCal.set(Calendar.MINUTE, minute);
						
		String title =  String.format(titleStr, "34");
		String content = context.getString(R.string.status_notification_content_34);
		
		NotificationsHelper.createStatusNotification(title, content, cycleStartCal, LATE_CYCLE_ID, context);
	}
	
	
	/**
	 * Needs no cycle date; it uses the generic status title and the current time.
	 */
	public static void createRemindEnterPeriodNotification(Context context){
		String titleStr = context.getString(R.string.status_notification_title);
		String content = context.getString(R.string.status_notification_enter_period);
		NotificationsHelper.createStatusNotification(titleStr, content, Calendar.getInstance(), REMINDER_ENTER_PERIOD_ID, context);
	}
	
	/**
	 * Returns the alarm time in epoch millis, or -1 when a cycle alarm has no stored start. A
	 * cycle alarm takes the start day at midnight, adds the id's offset, then sets the stored hour
	 * and minute: start March 1, id 3, 20:30 gives March 19 at 20:30. An id outside the switch,
	 * with a start stored, gets the start day itself.
	 */
	private static long determineAlarmTime(int notificationId, Context context){
		Date cycleStartDate = StorageHelper.getCurrentCycleDate(context);
		Calendar cycleStartCal = DateHelper.dateToCalendar(cycleStartDate);
		int hour = StorageHelper.getBgNotificationHour(context);
		int minute = StorageHelper.getBgNotificationMinute(context);
		long alarmTime;
		
		// The reminder ignores the start date, so it still gets a time when none is stored.
		if(notificationId != REMINDER_ENTER_PERIOD_ID && cycleStartCal == null){
			alarmTime = -1L;
		}
		else{
			switch (notificationId) {
				case	DAY_BEFORE_FERTILE_ID:
					cycleStartCal.add(Calendar.DAY_OF_MONTH, 6);
					break;
				case	FIRST_DAY_FERTILE_ID:
					cycleStartCal.add(Calendar.DAY_OF_MONTH, 7);
					break;
				case	LAST_DAY_FERTILE_ID:
					cycleStartCal.add(Calendar.DAY_OF_MONTH, 18);
					break;
				case	FIRST_DAY_START_CYCLE_ID:
					cycleStartCal.add(Calendar.DAY_OF_MONTH, 26);
					break;
				case	LATE_CYCLE_ID:
					cycleStartCal.add(Calendar.DAY_OF_MONTH, 33);
					break;
				case	REMINDER_ENTER_PERIOD_ID:
					// Today at the stored hour and minute, with seconds and millis zeroed, moved
					// to tomorrow once that moment has passed: at 21:00 with a 20:30 setting it
					// becomes tomorrow at 20:30.
					cycleStartCal = Calendar.getInstance();
					cycleStartCal.set(Calendar.MILLISECOND, 0);
					cycleStartCal.set(Calendar.SECOND, 0);
					cycleStartCal.set(Calendar.HOUR_OF_DAY, hour);
					cycleStartCal.set(Calendar.MINUTE, minute);
					
					if(cycleStartCal.before(Calendar.getInstance())){
						cycleStartCal.add(Calendar.DAY_OF_MONTH, 1);
					}
					
					break;
			}
	
			// Applied for every id; for the reminder it repeats values already set.
			cycleStartCal.set(Calendar.HOUR_OF_DAY, hour);
			cycleStartCal.set(Calendar.MINUTE, minute);
			
			alarmTime = cycleStartCal.getTimeInMillis();
		}
		
		return alarmTime;
	}
	
	/**
	 * Stores each of the five cycle states as on before scheduling its alarm, and leaves the
	 * reminder untouched; alarms whose day has already passed are not set.
	 */
	public static void enableAllSelectableNotifications(Context context){
		StorageHelper.setBgDayBeforeNotificationState(true, context);
		createAlarm(DAY_BEFORE_FERTILE_ID, context);
		
		StorageHelper.setBgFirstDayFertileNotificationState(true, context);
		createAlarm(FIRST_DAY_FERTILE_ID, context);
		
		StorageHelper.setBgLastDayFertileNotificationState(true, context);
		createAlarm(LAST_DAY_FERTILE_ID, context);
		
		StorageHelper.setBgNewCycleCouldStartNotificationState(true, context);
		createAlarm(FIRST_DAY_START_CYCLE_ID, context);
		
		StorageHelper.setBgLateCycleNotificationState(true, context);
		createAlarm(LATE_CYCLE_ID, context);
	}
}
