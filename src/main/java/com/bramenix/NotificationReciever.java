/*
 * Receives the broadcasts that NotificationsHelper.createAlarm schedules and turns each into a
 * status notification. The int extra "notificationId" picks which one; a missing extra (-1) or an
 * unknown id does nothing. The locale is set before any string resource is read.
 */
package com.bramenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int notificationId = intent.getIntExtra("notificationId", -1);

		LocaleHelper.setActivityLocale(context);

		switch (notificationId) {
			case NotificationsHelper.DAY_BEFORE_FERTILE_ID:
				NotificationsHelper.createDayBeforeFertileStatusNotification(context);
				break;
			case NotificationsHelper.FIRST_DAY_FERTILE_ID:
				NotificationsHelper.createFirstDayFertileStatusNotification(context);
				break;
			case NotificationsHelper.LAST_DAY_FERTILE_ID:
				NotificationsHelper.createLastDayFertileStatusNotification(context);
				break;
			case NotificationsHelper.FIRST_DAY_START_CYCLE_ID:
				NotificationsHelper.createNewCycleCouldStartStatusNotification(context);
				break;
			case NotificationsHelper.LATE_CYCLE_ID:
				NotificationsHelper.createLateCycleStatusNotification(context);
				break;
			// Only the reminder re-arms itself: determineAlarmTime puts it at the stored hour and
			// minute, moving to tomorrow once today's moment has passed, so it repeats daily.
			case NotificationsHelper.REMINDER_ENTER_PERIOD_ID:
				NotificationsHelper.createRemindEnterPeriodNotification(context);
				NotificationsHelper.createAlarm(NotificationsHelper.REMINDER_ENTER_PERIOD_ID, context);
				break;
		}
	}
}
