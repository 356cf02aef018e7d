package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.bramenix.cycle.BrameNixActivity;
import com.bramenix.cycle.CalendarActivity;
import com.bramenix.researchserver.ResearchServer;
import com.bramenix.setup.EnterHistoryActivity;
import com.bramenix.shared.BramenixHttpClient;
import com.bramenix.shared.DevicePropertiesHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app the way its host would: from the launcher, through the activities it starts. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher activity that the manifest names, started as the host starts it. */
	@SuppressWarnings("unchecked")
	public static Activity launch() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		return start(launcher, main);
	}

	/** The main cycle screen, as the welcome screen sends a returning user on to it. */
	public static BrameNixActivity launchMain() throws ClassNotFoundException {
		return follow(launch(), BrameNixActivity.class);
	}

	public static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup() runs the activity through create, start and resume; idle then runs the work
		// those steps posted to the main looper.
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		idle();
		return started;
	}

	/** Starts the activity with an intent that names it. */
	public static <T extends Activity> T start(Class<T> activity) {
		return start(activity, new Intent(app(), activity));
	}

	/** Starts the activity that the given one asked the host to start, and checks which it is. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return open(from, expected).get();
	}

	/** Like follow, keeping the controller so the screen can be left and come back to. */
	public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		// Robolectric hands out each started intent once, so every follow consumes the intent it
		// checks and a second follow sees the next one.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
		idle();
		return controller;
	}

	/** The history screen, started on its own. */
	public static EnterHistoryActivity openHistory() {
		return start(EnterHistoryActivity.class);
	}

	/** The calendar tab, opened from a screen's tab bar and given a second to set itself up. */
	public static CalendarActivity openCalendar(Activity from) {
		from.findViewById(R.id.cycle_calendar).performClick();
		CalendarActivity calendar = follow(from, CalendarActivity.class);
		// Runs the calendar's delayed work due within that second, moving the looper clock on.
		idleFor(Duration.ofSeconds(1));
		return calendar;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper's work due within the given time, moving its clock on. */
	public static void idleFor(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Sleeps and idles, up to 10 s, until the condition holds (async replies); tells whether it does. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s limit; the sleep lets the reply arrive on its own
		// thread and idle runs the callback it posted.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		return condition.getAsBoolean();
	}

	/** A press and a release, for the buttons that act only through an OnTouchListener. */
	public static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// A full press: down and up at the same point, the up 10 ms later, so a listener that
		// waits for the release acts.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** One touch event of the given action at a point of the view. */
	public static void press(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single event with no idle, so the caller can check the screen between the press and
		// the release.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Types the text into the screen's EditText of that id. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The text that the screen's TextView of that id shows. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Every text that a view tree shows, for asserting on what a person would read. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	/** Every text that a dialog shows. */
	public static List<String> texts(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> out) {
		// A hidden view hides its whole subtree, whether INVISIBLE or GONE; empty texts are
		// skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The first view of the given type in a view tree, or null. */
	public static <T extends View> T findView(View view, Class<T> type) {
		// Depth first, the root itself before its children, so the first match in layout order
		// wins.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = findView(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The message of the latest alert dialog. */
	public static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** Checks that the latest dialog is a shown alert with the given message. */
	public static void assertDialog(Activity activity, int message) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
	}

	/** Presses the positive button of the latest alert dialog. */
	public static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks the item at that index of the latest alert dialog's list. */
	public static void chooseItem(int index) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		idle();
	}

	/** A long press on a list row, then the menu entry at that index, as a person picks it. */
	public static void chooseFromMenu(View row, int index) {
		assertTrue(row.performLongClick());
		idle();
		chooseItem(index);
	}

	/** Presses a screen's add button and the given choice in the dialog it opens; returns that dialog. */
	public static Dialog chooseToAdd(Activity screen, int addButton, int choice) {
		screen.findViewById(addButton).performClick();
		// The dialog the click just opened is the latest one; the choice is clicked without
		// idling.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(choice).performClick();
		return dialog;
	}

	/** The alarms that the app has set. */
	public static ShadowAlarmManager alarms() {
		return shadowOf(app().getSystemService(AlarmManager.class));
	}

	/** The SIM's country, one of the device's values the app reads. */
	public static void sim(String iso) {
		shadowOf(app().getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
	}

	/** The app's default preferences, which hold the mode and the survey answers. */
	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Starts the research server's replacement, storing into the file, and points the app at it. */
	public static ResearchServer startServer(File stored) throws IOException {
		// Port 0 lets the server take any free port, and port() gives the one it took. The URL is
		// a static field, so it stays set after this call.
		ResearchServer server = ResearchServer.start(0, stored);
		BramenixHttpClient.serverUrl = "http://127.0.0.1:" + server.port();
		return server;
	}

	/** Clears the app's static caches, which outlive a test's preferences: the notes and the screen size. */
	public static void resetStaticCaches() {
		// Set by field name through reflection, so these names must match the fields in the app
		// exactly.
		ReflectionHelpers.setStaticField(StorageHelper.class, "notesMap", null);
		ReflectionHelpers.setStaticField(DevicePropertiesHelper.class, "DEVICE_HEIGHT", -1);
		ReflectionHelpers.setStaticField(DevicePropertiesHelper.class, "DEVICE_WIDTH", -1);
	}

	/** What a new process starts with: no alarm's PendingIntent held in memory. */
	public static void forgetAlarmIntents() {
		// Each name must match a NotificationsHelper field as it is spelled there, or setting it
		// fails at run time.
		for (String name : new String[] { "DAY_BEFORE_FERTILE_INTENT", "FIRST_DAY_FERTILE_INTENT", "LAST_DAY_FERTILE_INTENT",
				"FIRST_DAY_START_CYCLE_INTENT", "LATE_CYLCE_INTENT", "REMINDER_ENTER_PERIOD_INTENT" }) {
			ReflectionHelpers.setStaticField(NotificationsHelper.class, name, null);
		}
	}

	/** A plain activity, the context the storage helpers take. */
	public static Activity seed() {
		// A plain framework activity, so none of the app's screens run while data is stored.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A returning user: setup done and the mode chosen. */
	public static void seedReturningUser(Activity context, String mode) {
		StorageHelper.setPerformedInitialSetup(context);
		StorageHelper.storeMode(context, mode);
	}

	/** Stores a cycle start date. */
	public static void addDate(Activity context, Calendar date) {
		// The storage helper takes month, day and year in that order, with Calendar's zero-based
		// month.
		StorageHelper.addDate(date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.YEAR), context);
	}

	/** Stores a cycle start date that many days ago. */
	public static void addDate(Activity context, int daysAgo) {
		addDate(context, daysAgo(daysAgo));
	}

	/** Midnight that many days ago (negative: ahead). */
	public static Calendar daysAgo(int days) {
		Calendar cal = DateHelper.dateToCalendar(new Date());
		// A negative count moves the date forward.
		cal.add(Calendar.DATE, -days);
		return cal;
	}

	/** The time of day on the day that many days ago, in milliseconds. */
	public static long daysAgoAt(int days, int hour, int minute) {
		Calendar cal = daysAgo(days);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		return cal.getTimeInMillis();
	}

	/** The date that many days ago as the app writes it in full. */
	public static String longDate(int daysAgo) {
		return DateHelper.dateToString(daysAgo(daysAgo).getTime(), DateHelper.LONG_NAME);
	}

	/** The date that many days ago as the app writes it short. */
	public static String shortDate(int daysAgo) {
		return DateHelper.dateToString(daysAgo(daysAgo).getTime(), DateHelper.SHORT_NAME);
	}

	/** Sets the picker to the day that many days ago, and returns that day. */
	public static Calendar pick(DatePicker picker, int daysAgo) {
		Calendar day = daysAgo(daysAgo);
		// DatePicker takes a zero-based month, as Calendar.MONTH gives it, so it is passed
		// straight through.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		return day;
	}
}
