/*
 * Checks the cycle notification alarms from end to end. The welcome screen schedules them from
 * stored settings, a fired alarm posts its notification, and a tap on that notification opens the
 * message. setUp seeds an Activity, and each test stores a period date and switches through it
 * before AppTestSupport.launch brings up the welcome screen that sets the alarms. Alarms are then
 * read from the shadow AlarmManager and fired by sending their PendingIntents, and idle lets the
 * work they start run. cycleDayAt turns a cycle day into the trigger time the tests expect.
 */
package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.FrameLayout;

import com.bramenix.setup.NotificationMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	/**
	 * The context for storage and system services, prepared afresh by setUp before each test.
	 */
	private Activity seed;

	@Before
	public void setUp() {
		seed = AppTestSupport.seed();
	}

	@Test
	public void theWelcomeScreenSchedulesTheEnabledAlarmsAtTheAlertTimeInANewProcess() throws Exception {
		// Stores a period date one day back, which cycleDayAt counts as cycle day 1.
		AppTestSupport.addDate(seed, 1);
		// Sets the alert time to 8:30, used in every expected trigger below in place of the 9:00
		// seen when no time is stored.
		StorageHelper.setBgNotificationTime(8, 30, seed);
		StorageHelper.setBgDayBeforeNotificationState(true, seed);
		StorageHelper.setBgFirstDayFertileNotificationState(true, seed);
		StorageHelper.setBgLastDayFertileNotificationState(true, seed);
		StorageHelper.setBgNewCycleCouldStartNotificationState(true, seed);
		StorageHelper.setBgLateCycleNotificationState(true, seed);
		StorageHelper.setBgRemindEnterDateNotificationState(true, seed);
		// a new process holds no alarm's PendingIntent, yet resetAlarms cancels each before setting it
		AppTestSupport.forgetAlarmIntents();

		// Launching the welcome screen is what schedules the alarms here.
		AppTestSupport.launch();

		List<Long> times = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : AppTestSupport.alarms().getScheduledAlarms()) {
			times.add(alarm.triggerAtTime);
		}
		List<Long> expected = new ArrayList<>();
		// Six switches are on, but only five alarms are expected, on cycle days 7, 8, 19, 27 and
		// 34. With a date stored, the enter-date reminder is switched off, as the last assertion
		// shows.
		for (int day : new int[] { 7, 8, 19, 27, 34 }) {
			expected.add(cycleDayAt(day, 8, 30));
		}
		// There are five distinct expected times, so equal size plus containsAll means the
		// scheduled times are exactly these, in any order.
		assertEquals(expected.size(), times.size());
		assertTrue(times.containsAll(expected));
		// a stored date ends the enter-period reminder
		assertFalse(StorageHelper.hasBgRemindEnterDateNotificationState(seed));
	}

	@Test
	public void aFiredAlarmPostsTheNotificationAndTappingItShowsTheWholeMessage() throws Exception {
		AppTestSupport.addDate(seed, 1);
		StorageHelper.setBgDayBeforeNotificationState(true, seed);
		AppTestSupport.launch();
		// With only the day-before switch on, the next alarm falls on cycle day 7 at the default
		// 9:00.
		ShadowAlarmManager.ScheduledAlarm alarm = AppTestSupport.alarms().getNextScheduledAlarm();
		assertEquals(cycleDayAt(7, 9, 0), alarm.triggerAtTime);

		// Sending the alarm's PendingIntent does what the system would do at the trigger time.
		// idle then runs the work it started, which posts the notification.
		alarm.operation.send();
		AppTestSupport.idle();

		NotificationManager manager = seed.getSystemService(NotificationManager.class);
		Notification notification = shadowOf(manager).getNotification(NotificationsHelper.DAY_BEFORE_FERTILE_ID);
		String message = seed.getString(R.string.status_notification_content_7);
		// The custom content view is inflated into a throwaway FrameLayout so its texts can be
		// read. Index 0 is the title with the cycle day and index 2 is the message.
		List<String> shown = AppTestSupport.texts(notification.contentView.apply(seed, new FrameLayout(seed)));
		assertEquals("Cycle day 7", shown.get(0));
		assertEquals(message, shown.get(2));

		// The content intent starts an activity. Its Intent is taken from the application shadow
		// to build NotificationMessageActivity, whose done button finishes it.
		notification.contentIntent.send();
		Intent opened = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		NotificationMessageActivity screen = AppTestSupport.start(NotificationMessageActivity.class, opened);
		assertEquals(message, AppTestSupport.text(screen, R.id.status_notification_message));
		screen.findViewById(R.id.status_notification_done).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void twoWaitingNotificationsEachOpenTheirOwnMessage() throws Exception {
		AppTestSupport.addDate(seed, 1);
		StorageHelper.setBgDayBeforeNotificationState(true, seed);
		StorageHelper.setBgFirstDayFertileNotificationState(true, seed);
		AppTestSupport.launch();
		// Every scheduled alarm is fired, not only the next one, so both notifications are waiting
		// before either is tapped.
		for (ShadowAlarmManager.ScheduledAlarm alarm : AppTestSupport.alarms().getScheduledAlarms()) {
			alarm.operation.send();
		}
		AppTestSupport.idle();

		NotificationManager manager = seed.getSystemService(NotificationManager.class);
		// Each tap must open its own notification's message, read from the started Intent's
		// message extra.
		assertEquals(seed.getString(R.string.status_notification_content_7), tap(shadowOf(manager).getNotification(NotificationsHelper.DAY_BEFORE_FERTILE_ID)));
		// the day-8 message is posted under the last-fertile-day id
		assertEquals(seed.getString(R.string.status_notification_content_8), tap(shadowOf(manager).getNotification(NotificationsHelper.LAST_DAY_FERTILE_ID)));
	}

	@Test
	public void theEnterPeriodReminderPostsItsNotificationAndSetsItselfAgain() throws Exception {
		// No date is added here, so only the enter-period switch is on.
		StorageHelper.setBgRemindEnterDateNotificationState(true, seed);
		AppTestSupport.launch();
		ShadowAlarmManager.ScheduledAlarm alarm = AppTestSupport.alarms().getNextScheduledAlarm();
		// The alarm is cancelled before it is fired, so the single alarm found afterwards must
		// have been set again by the firing itself.
		seed.getSystemService(AlarmManager.class).cancel(alarm.operation);

		alarm.operation.send();
		AppTestSupport.idle();

		Notification notification = shadowOf(seed.getSystemService(NotificationManager.class)).getNotification(NotificationsHelper.REMINDER_ENTER_PERIOD_ID);
		List<String> shown = AppTestSupport.texts(notification.contentView.apply(seed, new FrameLayout(seed)));
		assertEquals(seed.getString(R.string.status_notification_title), shown.get(0));
		assertEquals(seed.getString(R.string.status_notification_enter_period), shown.get(2));
		assertEquals(1, AppTestSupport.alarms().getScheduledAlarms().size());
		// The alarm set again keeps the same trigger time as the one that fired.
		assertEquals(alarm.triggerAtTime, AppTestSupport.alarms().getNextScheduledAlarm().triggerAtTime);
	}

	/** The message that tapping the notification opens. */
	private static String tap(Notification notification) throws Exception {
		// Sending the content intent starts an activity whose Intent carries the text under the
		// message extra.
		notification.contentIntent.send();
		return shadowOf(AppTestSupport.app()).getNextStartedActivity().getStringExtra("message");
	}

	private static long cycleDayAt(int day, int hour, int minute) {
		// Cycle day 1 is the date added one day ago, so cycle day d is 1 - (d - 1) days ago. Day 7
		// gives 1 - 6 = -5, which is five days ahead, at the given time.
		return AppTestSupport.daysAgoAt(1 - (day - 1), hour, minute);
	}
}
