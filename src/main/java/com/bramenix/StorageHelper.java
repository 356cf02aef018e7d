/*
 * Stores and reads the app's state in Android SharedPreferences through static methods. The
 * default preferences hold survey scheduling, modes and session counters, while three named
 * private files hold cycle dates with locale and terms flags, notes keyed by date, and passcode
 * and notification settings. Dates and notes are loaded, edited in memory and written back whole,
 * and after each write the static cache is cleared so the next load rereads storage. Startup
 * survey choice runs as a chain from set_discontinuation_flag down to set_startup_survey3_flag,
 * and the first step that applies stores its id through set_show_startup_survey_id.
 */
package com.bramenix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.bramenix.shared.AnalyticsHelper;
import com.bramenix.shared.DevicePropertiesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class StorageHelper {
	/**
	 * The whole cycle-date list is stored under this one key in BRAMENIX_PREFS as MM/dd/yyyy
	 * values joined by ';', newest first.
	 */
	private static final String DATES_KEY = "dates";
	/**
	 * Used both to write and to parse every stored cycle date and every note key, so changing it
	 * leaves already stored values unreadable by loadDates and loadNotes.
	 */
	private static final String DATE_FORMAT = "MM/dd/yyyy";
	private static final String BRAMENIX_PREFS = "BrameNixPref";
	private static final String PASSCODE_KEY = "passcode";
	private static final String ACCEPTED_TERMS_KEY = "acceptedTerms";
	private static final String LOCALE = "locale";
	private static final String INITIAL_SETUP = "initialSetup";
	/**
	 * Same pattern as DATE_FORMAT; here it only forms, with " h:mm a" appended, the text format of
	 * the recruitment reminder time.
	 */
	private static final String NOTES_FORMAT = "MM/dd/yyyy";
	/**
	 * This file holds nothing but notes: writeNotesMap clears it before each write, and loadNotes
	 * reads every key in it as a date.
	 */
	private static final String NOTES_PREFS = "BrameNixNotesPref";
	/**
	 * File for the md5 passcode value, the background notification toggles and the notification
	 * time.
	 */
	private static final String SETTINGS_PREFS = "BrameNixSettingsPref";
	private static final String BG_DAY_BEFORE_FERTILE_KEY = "bgDayBefore";
	private static final String BG_FIRST_DAY_FERTILE_KEY = "bgFirstDayFertile";
	private static final String BG_LAST_DAY_FERTILE_KEY = "bgLastDayFertile";
	private static final String BG_NEW_CYCLE_COULD_START_KEY = "bgNewCycleCouldStart";
	private static final String BG_LATE_CYCLE_KEY = "bgLateCycle";
	private static final String BG_REMIND_ENTER_DATE_KEY = "bgRemindEnterDate";
	private static final String BG_NOTIFY_TIME_HOUR = "bgNotifyTimeHour";
	/**
	 * Existing installs have stored the minute under this exact key text, so it has to stay as
	 * written or saved minutes are no longer found.
	 */
	private static final String BG_NOTIFY_TIME_MINUTE = "bgNotifyTimMinutee";
	private static final String SKIP_HISTORY_KEY = "skippedHistory";
	private static final String HIDE_KENYA_RECRUITMENT_MESSAGE = "hideKenyaRecruitmentMessage";
	private static final String REMIND_KENYA_RECRUITMENT_MESSAGE = "remindKenyaRecruitmentMessage";
	/**
	 * These keys live in the default shared preferences, not in BRAMENIX_PREFS.
	 */
	public static final String MODE_KEY = "mode";
	public static final String PREVIOUS_MODE_KEY = "previous_mode";
	public static final String MODE_CHANGE_COUNT_KEY = "mode_change_count";
	public static final String MODE_CHANGE_FLAG_KEY = "mode_change";
	public static final String REGULAR_KEY = "cycle_regular";

	/**
	 * Stored values for MODE_KEY; getModeTitle, getModeShort and getModeInt compare against the
	 * same literals, so a new mode needs a branch in each of them.
	 */
	public static final String MODE_PREVENT = "prevent";
	public static final String MODE_PLAN = "plan";
	public static final String MODE_TRACK = "track";
	public static final String MODE_NONE = "none";

	/**
	 * Values passed to storeRegular; getRegular returns "none" when nothing is stored, which
	 * equals R_NONE.
	 */
	public static final String REGULAR_YES = "yes";
	public static final String REGULAR_NO = "no";
	public static final String REGULAR_DONTKNOW = "dontknow";
	public static final String R_NONE = "none";


	/**
	 * The Activity and Context overloads all open a private-mode preferences file by name, using
	 * BRAMENIX_PREFS when no name is given.
	 */
	private static SharedPreferences loadReadablePreferences (Activity origin) {
		return loadReadablePreferences(origin, BRAMENIX_PREFS);
	}


	private static SharedPreferences loadReadablePreferences (Activity origin, String prefFile) {
        return origin.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
    }

	private static SharedPreferences loadReadablePreferences(Context context) {
		return loadReadablePreferences(context, BRAMENIX_PREFS);
	}

    private static SharedPreferences loadReadablePreferences (Context context, String prefFile) {
        return context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
    }

    /**
     * Id of the survey to show at startup, 0 when none has been set; within this class only the
     * flag chain writes it, with values 1 to 5.
     */
    public static int show_startup_survey_id (Activity activity) {

		String keySHOW_SURVEY_ID = "show_startup_survey_id";

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		int result = prefs.getInt (keySHOW_SURVEY_ID, 0);

		return result;
	}

	/**
	 * Uses commit, so the id is on disk before this returns.
	 */
	public static void set_show_startup_survey_id (Activity activity, int val) {
		String keySHOW_SURVEY_ID = "show_startup_survey_id";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt (keySHOW_SURVEY_ID, val);
		editor.commit();
	}

	public static void clear_discontinuation_flag (Activity activity) {
		String keyFLAG = "discontinuation_flag";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(keyFLAG, false);
		editor.commit();
	}

	/**
	 * False until set_discontinuation_survey_completed has run once; nothing in this class sets it
	 * back.
	 */
	public static boolean discontinuation_survey_completed(Activity activity) {
		String keyCOMPLETED = "discontinuation_completed";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean result = prefs.getBoolean(keyCOMPLETED, false);
		return result;
	}

	public static void set_discontinuation_survey_completed(Activity activity) {
		String keyCOMPLETED = "discontinuation_completed";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean (keyCOMPLETED, true);
		editor.commit();
	}

	/**
	 * First step of the startup survey chain: it picks survey id 1 when all three checks pass, and
	 * otherwise hands over to set_startup_mode_change_flag, which can go on down to ids 2 to 5.
	 * Each check runs only while show_it is still true, so once one fails the later reads are
	 * skipped.
	 */
	public static void set_discontinuation_flag(Activity activity) {

		boolean show_it = true;

       // Must be at least 41 days since last period
        if (show_it)
            if (!days_since_last_period_ok(activity, 41))
                show_it = false;

       // Must be continuing
        if (show_it)
            if (!survey_participation(activity).equals ("yes"))
                show_it = false;

       // Must not already have completed the discontinuation survey
        if (show_it)
            if (discontinuation_survey_completed(activity))
                    show_it = false;


        if (show_it) {
			set_show_startup_survey_id(activity, 1);
		} else {
			set_startup_mode_change_flag (activity);
		}
	}

	/**
	 * Reads BRAMENIX_PREFS, or the cached list when one is set. The loop adds one per entry, so
	 * the result equals the list size, and it is 0 when nothing is stored.
	 */
	public static int count_survey_dates(Activity activity){
		int count = 0;
		SharedPreferences prefs = StorageHelper.loadReadablePreferences(activity);
		List<Date> datesToProcess = StorageHelper.loadDates(prefs);
		if(datesToProcess != null)
		{

			for (int x = 0; x < datesToProcess.size(); x++) {
				count += 1;
			}
		}
		return count;
	}

	// Save setup date (today, at local midnight)
	public static void save_setup_date (Activity activity) {

		// The Install-Date text is written from the current moment, while setup_date below holds
		// the epoch millis of local midnight.
		Date now = new Date();
		long nowDate = now.getTime();

		SimpleDateFormat f = new SimpleDateFormat (DATE_FORMAT);
		// log date of setup to install-date
		storeString(activity, "Install-Date", f.format(now));

		// zero out the hh:mm:ss for logged date
		int timezoneOffset = TimeZone.getDefault().getOffset(nowDate); // account for timezone offset
		// Shifts the time to local, drops the time of day with integer division and then shifts
		// back. With an offset of +3 h and a clock of 22:00 UTC, local time is 01:00 of the next
		// day; flooring gives 00:00 of that local day, and subtracting 3 h stores 21:00 UTC, which
		// is local midnight.
		nowDate = ((nowDate + (long)timezoneOffset) / DateUtils.DAY_IN_MILLIS) * DateUtils.DAY_IN_MILLIS;
		nowDate = nowDate - (long)timezoneOffset;

		String keySETUP_DATE = "setup_date";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(keySETUP_DATE, nowDate);
		editor.commit();


	}

	/**
	 * Returns the epoch start when no setup date was saved, because getLong falls back to 0.
	 */
	public static Date get_setup_date (Activity activity) {

		String keySETUP_DATE = "setup_date";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		Date myDate = new Date(prefs.getLong(keySETUP_DATE, 0));

		return myDate;
	}

	/**
	 * Counts whole days since the stored setup midnight, truncated: 13 days and 23 hours count as
	 * 13, so a day_count of 14 is not reached. With no saved setup date the base is the epoch, so
	 * the check passes.
	 */
	public static boolean days_since_setup_ok (Activity activity, int day_count) {
		Date oldDate = get_setup_date (activity);
		Date currentDate = new Date();

		long diff = currentDate.getTime() - oldDate.getTime();
		long seconds = diff / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;

		return days >= day_count;
	}

	/**
	 * Measures from the newest cycle date. With no dates it returns false, which keeps
	 * set_discontinuation_flag from choosing survey 1.
	 */
	public static boolean days_since_last_period_ok (Activity activity, int day_count) {

		Date oldDate = getCurrentCycleDate(activity);
		if (oldDate == null) return false;

		Date currentDate = new Date();

		long diff = currentDate.getTime() - oldDate.getTime();
		long seconds = diff / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;

		return days >= day_count;
	}

	/**
	 * Session counter in the default preferences, 0 until add_session_count first runs.
	 */
	public static int get_session_count (Activity activity) {

		String keySESSION_COUNT = "session_count";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int result = prefs.getInt(keySESSION_COUNT, 0);
		return result;
	}

	/**
	 * Reads, adds one and commits as separate steps; survey_this_session compares the result with
	 * last_survey_session.
	 */
	public static void add_session_count (Activity activity) {
		int currentCount = get_session_count(activity);
		int newCount = currentCount + 1;
		String keySESSION_COUNT = "session_count";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(keySESSION_COUNT, newCount);
		editor.commit();
	}

	public static int get_last_survey_session (Activity activity) {

		String keyLAST_SURVEY_SESSION = "last_survey_session";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int result = prefs.getInt(keyLAST_SURVEY_SESSION, 0);

		return result;
	}

	/**
	 * Marks the current session as surveyed by copying session_count. apply updates memory at once
	 * and writes to disk later, so survey_this_session in the same run already sees the new value.
	 */
	public static void set_last_survey_session (Activity activity) {

		int session_count = get_session_count (activity);

		String keyLAST_SURVEY_SESSION = "last_survey_session";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt (keyLAST_SURVEY_SESSION, session_count);
		editor.apply();
	}

	/**
	 * True from set_last_survey_session until add_session_count next raises the counter. With
	 * neither key stored both read 0, so it also returns true then, and show_survey1, 2 and 3 all
	 * return false before the first add_session_count.
	 */
	public static boolean survey_this_session (Activity activity) {

		int last_survey_session = get_last_survey_session(activity);
		int session_count = get_session_count (activity);

		return last_survey_session == session_count;
	}

	// Save last survey date (today, at local midnight)
	public static void save_last_survey_date (Activity activity) {

		// Same local-midnight rounding as save_setup_date, stored under last_survey_date.
		Date now = new Date();
		long nowDate = now.getTime();

		// zero out the hh:mm:ss for logged date
		int timezoneOffset = TimeZone.getDefault().getOffset(nowDate); // account for timezone offset
		nowDate = ((nowDate + (long)timezoneOffset) / DateUtils.DAY_IN_MILLIS) * DateUtils.DAY_IN_MILLIS;
		nowDate = nowDate - (long)timezoneOffset;

		String keyLAST_SURVEY_DATE = "last_survey_date";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(keyLAST_SURVEY_DATE, nowDate);
		editor.apply();
	}

	public static Date get_last_survey_date (Activity activity) {

		String keyLAST_SURVEY_DATE = "last_survey_date";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		Date myDate = new Date(prefs.getLong(keyLAST_SURVEY_DATE, 0));
		return myDate;
	}

	/**
	 * Counts whole days since the last survey midnight, truncated. With no survey date stored the
	 * base is the epoch, so any normal day_count passes.
	 */
	public static boolean last_survey_date_ok (Activity activity, int day_count) {

		Date oldDate = get_last_survey_date (activity);
		Date currentDate = new Date();

		long diff = currentDate.getTime() - oldDate.getTime();
		long seconds = diff / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;

		return days >= day_count;
	}

	/**
	 * Returns "unknown" when never set; the survey checks compare against "yes" and "new_install".
	 */
	public static String survey_participation (Activity activity) {

		String keySURVEY_PARTICIPATION = "survey_participation";
		String defaultVal = "unknown";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String result = prefs.getString(keySURVEY_PARTICIPATION, defaultVal);
		return result;
	}

	public static void set_survey_participation (Activity activity, String val) {
		String keySURVEY_PARTICIPATION = "survey_participation";
		storeStringApply (activity, keySURVEY_PARTICIPATION, val);
	}

	/**
	 * The service_ variants take a Context for callers without an Activity and share the
	 * valid_location key with the Activity variants.
	 */
	public static void service_set_survey_valid_location(Context context, boolean val) {
		String keySURVEY_VALID_LOCATION = "valid_location";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(keySURVEY_VALID_LOCATION, val);
		editor.apply();
	}

	public static void set_survey_valid_location(Activity activity, boolean val) {
		String keySURVEY_VALID_LOCATION = "valid_location";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(keySURVEY_VALID_LOCATION, val);
		editor.apply();
	}

	public static boolean service_survey_valid_location(Context context) {
		String keySURVEY_VALID_LOCATION = "valid_location";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(keySURVEY_VALID_LOCATION, false);
	}

	public static boolean survey_valid_location(Activity activity) {
		String keySURVEY_VALID_LOCATION = "valid_location";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		return prefs.getBoolean(keySURVEY_VALID_LOCATION, false);
	}

	/**
	 * Committed at once; checkSaveFlag reads false when the flag was never set.
	 */
	public static void setSaveFlag(Activity activity, boolean val) {
		String SAVE_FLAG = "save_flag";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(SAVE_FLAG, val);
		editor.commit();
	}

	public static boolean checkSaveFlag(Activity activity)
	{
		String SAVE_FLAG = "save_flag";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		return prefs.getBoolean(SAVE_FLAG, false);
	}

	/**
	 * commit writes synchronously; storeStringApply below uses apply instead, which returns before
	 * the disk write.
	 */
	public static void storeString(Activity activity, String keyName, String keyValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(keyName, keyValue);
		editor.commit();
	}

	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background.
	 */
	public static void storeStringApply(Activity activity, String keyName, String keyValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(keyName, keyValue);
		editor.apply();
	}

	/**
	 * Returns the literal "none" for a missing key, which getMode, getRegular and the mode helpers
	 * treat as their unset value.
	 */
	public static String getStoredString(Activity activity, String keyName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String defaultVal = "none";
		return prefs.getString(keyName, defaultVal);
	}

	public static void removeStoredString(Activity activity, String keyName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(keyName);
		editor.commit();
	}

   // Cycle regularity
    public static void storeRegular(Activity activity, String keyValue) {
        storeString(activity, REGULAR_KEY, keyValue);
    }

    public static void removeRegular(Activity activity) {
        removeStoredString(activity, REGULAR_KEY);
    }

	public static String getRegular(Activity activity) {
        return getStoredString(activity, REGULAR_KEY);
    }

	/**
	 * Boxed from the int read, so it is never null; a missing key gives 0.
	 */
	public static Integer get_mode_change_count (Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		return prefs.getInt(MODE_CHANGE_COUNT_KEY, 0);
	}

	/**
	 * Returns "none" until store_previous_mode has run.
	 */
	public static String get_previous_mode (Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		return prefs.getString(PREVIOUS_MODE_KEY, "none");
	}

	public static void increment_mode_change_count (Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int change_count = prefs.getInt(MODE_CHANGE_COUNT_KEY, 0);
		int new_count = change_count + 1;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(MODE_CHANGE_COUNT_KEY, new_count);
		editor.commit();
	}

	public static void reset_mode_change_flag (Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean (MODE_CHANGE_FLAG_KEY, false);
		editor.commit();
	}

	public static Boolean check_mode_change_flag (Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		return prefs.getBoolean(MODE_CHANGE_FLAG_KEY, false);
	}


	/**
	 * Copies the current mode into previous_mode, sets the mode change flag that
	 * set_startup_mode_change_flag checks, and resets mode_change_count to 0. It has to run before
	 * storeMode writes the new mode, or previous_mode would receive the new value.
	 */
	public static void store_previous_mode(Activity activity) {

		// extract current mode from shared preferences
		String current_mode = StorageHelper.getMode (activity);

		// write current mode to store_previous_mode
		storeString(activity, PREVIOUS_MODE_KEY, current_mode);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean (MODE_CHANGE_FLAG_KEY, true);
		editor.commit();

		editor.putInt(MODE_CHANGE_COUNT_KEY, 0);
		editor.commit();
	}

	/**
	 * Second step of the chain: it picks survey id 2 when a mode change is pending, the user is
	 * continuing and the mode change survey count is not 2, and otherwise passes on to
	 * set_startup_survey1_flag. The flag is cleared here only when participation is not "yes", so
	 * a pending flag that fails only the count check stays set.
	 */
	public static void set_startup_mode_change_flag (Activity activity) {

		boolean show_it = true;

     	// Must be a mode change.
        if (show_it)
            if (!check_mode_change_flag (activity))
                show_it = false;

        // Must be continuing.
        if (show_it)
            if (!survey_participation (activity).equals ("yes")) {
                show_it = false;
                // Clearing the flag means a later startup does not test this mode change again.
                reset_mode_change_flag (activity);
            }
		// Must be less than 2 mode change surveys
		if(show_it) {
			int mc_count = get_mode_change_survey_count(activity);
			// Only a stored count of exactly 2 stops this survey; the count is raised through
			// increment_mode_change_survey_count.
			if (mc_count == 2) {
				show_it = false;
			}
		}
        if (show_it)
            set_show_startup_survey_id (activity, 2);
		else
			set_startup_survey1_flag (activity);
	}


	public static void set_mode_change_survey_count(Activity activity, int val) {
		String keyMODE_CHANGE_SURVEY_COUNT = "mode_change_survey_count";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(keyMODE_CHANGE_SURVEY_COUNT, val);
		editor.commit();
	}

	public static void increment_mode_change_survey_count(Activity activity) {
		String keyMODE_CHANGE_SURVEY_COUNT = "mode_change_survey_count";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int count = prefs.getInt(keyMODE_CHANGE_SURVEY_COUNT, 0);
		count += 1;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(keyMODE_CHANGE_SURVEY_COUNT, count);
		editor.commit();
	}

	public static int get_mode_change_survey_count (Activity activity) {
		String keyMODE_CHANGE_SURVEY_COUNT = "mode_change_survey_count";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int count = prefs.getInt(keyMODE_CHANGE_SURVEY_COUNT, 0);
		return count;
	}


	public static void clear_survey1_startup(Activity activity) {
		String keySHOW_SURVEY1 = "show_survey1_startup";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(keySHOW_SURVEY1, false);
		editor.commit();
	}

	/**
	 * Third step: if survey 1 was postponed, it clears the postponement and picks id 3; otherwise
	 * it moves on to set_startup_survey2_flag.
	 */
	public static void set_startup_survey1_flag(Activity activity) {

		boolean show_it = true;

		if (show_it)
			if (survey1_maybe_later (activity)) {
				// Clearing the postponement first means that this path picks a postponed survey
				// once, not at every startup.
				set_survey1_maybe_later (activity, false);

				set_show_startup_survey_id(activity, 3);
				show_it = false;
			}

		// If this survey was not postponed, go down the list to the next check-up survey.
		if (show_it)
			set_startup_survey2_flag(activity);
	}

	public static boolean survey1_maybe_later (Activity activity) {

		String keyMAYBE_LATER = "survey1_maybe_later";

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean result = prefs.getBoolean (keyMAYBE_LATER, false);
		return result;
	}

	/**
	 * Uses apply, so survey1_maybe_later sees the value at once and the disk write follows later.
	 */
	public static void set_survey1_maybe_later (Activity activity, boolean val) {
		String keyMAYBE_LATER = "survey1_maybe_later";

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean (keyMAYBE_LATER, val);
		editor.apply();
	}

	public static boolean survey1_completed (Activity activity) {

		String keyCOMPLETED = "survey1_completed";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean result = prefs.getBoolean(keyCOMPLETED, false);
		return result;
	}

	public static void set_survey1_completed (Activity activity) {
		String keyCOMPLETED = "survey1_completed";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean (keyCOMPLETED, true);
		editor.commit();
	}

	/**
	 * Eligibility for survey 1 needs a valid location, survey 1 not yet completed, participation
	 * "new_install", at least two stored cycle dates, no survey yet this session and at least 14
	 * whole days since setup. The checks run in order, and once one fails the rest are not
	 * evaluated.
	 */
	public static boolean show_survey1(Activity activity) {

		boolean show_it = true;

        if (show_it)
            if (!survey_valid_location (activity))
                show_it = false;

		// Must not already have completed survey 1
		if (show_it)
			if (survey1_completed (activity))
				show_it = false;

		// Must be new install
		if (show_it)
			if (!survey_participation (activity).equals ("new_install"))
				show_it = false;

		// Must have at least two cycle dates
		if (show_it)
			if (count_survey_dates(activity) < 2)
				show_it = false;

		// Must not already have had a survey in this session
		if (show_it)
			if (survey_this_session (activity))
				show_it = false;

		// Must be at least 14 days since setup
		if (show_it)
			if (!days_since_setup_ok(activity, 14))
				show_it = false;

		return show_it;
	}

	public static void clear_survey2_startup(Activity activity) {
		String keySHOW_SURVEY2 = "show_survey2_startup";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(keySHOW_SURVEY2, false);
		editor.commit();
	}

	/**
	 * Fourth step: the same pattern as set_startup_survey1_flag for survey 2, using id 4, then it
	 * falls through to set_startup_survey3_flag.
	 */
	public static void set_startup_survey2_flag(Activity activity) {

		boolean show_it = true;

		if (show_it)
			if (survey2_maybe_later (activity)) {
				set_survey2_maybe_later (activity, false);
				set_show_startup_survey_id(activity, 4);
				show_it = false;
			}

		if (show_it)
			set_startup_survey3_flag(activity);
	}

	public static boolean survey2_maybe_later (Activity activity) {

		String keyMAYBE_LATER = "survey2_maybe_later";

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean result = prefs.getBoolean (keyMAYBE_LATER, false);
		return result;
	}

	public static void set_survey2_maybe_later (Activity activity, boolean val) {
		String keyMAYBE_LATER = "survey2_maybe_later";

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean (keyMAYBE_LATER, val);
		editor.apply();
	}

	public static boolean survey2_completed (Activity activity) {

		String keyCOMPLETED = "survey2_completed";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean result = prefs.getBoolean(keyCOMPLETED, false);
		return result;
	}

	public static void set_survey2_completed (Activity activity) {
		String keyCOMPLETED = "survey2_completed";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean (keyCOMPLETED, true);
		editor.commit();
	}

	/**
	 * Eligibility for survey 2 needs survey 2 not yet completed, participation "yes", at least
	 * four cycle dates, no survey this session and at least 14 whole days since the last survey
	 * date.
	 */
	public static boolean show_survey2(Activity activity) {

		boolean show_it = true;

		// Must not already have completed survey 2
		if (show_it)
			if (survey2_completed (activity))
				show_it = false;

		// Must be continuing
		if (show_it)
			if (!survey_participation (activity).equals ("yes"))
				show_it = false;

		// Must have at least 4 cycle dates
		if (show_it)
			if (count_survey_dates(activity) < 4)
				show_it = false;

		// Must not already have had a survey in this session
		if (show_it)
            if (survey_this_session (activity))
				show_it = false;

		// Must be at least 14 days since last survey
		if (show_it)
			if (!last_survey_date_ok(activity, 14))
				show_it = false;

		return show_it;
	}

	public static void clear_survey3_startup(Activity activity) {
		String keySHOW_SURVEY3 = "show_survey3_startup";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(keySHOW_SURVEY3, false);
		editor.commit();
	}

	/**
	 * Last step: it picks id 5 if survey 3 was postponed; if not, nothing is written and
	 * show_startup_survey_id keeps whatever value it held before.
	 */
	public static void set_startup_survey3_flag(Activity activity) {

		boolean show_it = true;

		if (show_it)
			if (survey3_maybe_later (activity)) {
				set_survey3_maybe_later (activity, false);
				set_show_startup_survey_id(activity, 5);
			}
	}

	public static boolean survey3_maybe_later (Activity activity) {

		String keyMAYBE_LATER = "survey3_maybe_later";

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean result = prefs.getBoolean (keyMAYBE_LATER, false);
		return result;
	}

	public static void set_survey3_maybe_later (Activity activity, boolean val) {
		String keyMAYBE_LATER = "survey3_maybe_later";

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean (keyMAYBE_LATER, val);
		editor.apply();
	}

	public static boolean survey3_completed (Activity activity) {

		String keyCOMPLETED = "survey3_completed";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean result = prefs.getBoolean(keyCOMPLETED, false);
		return result;
	}

	public static void set_survey3_completed (Activity activity) {
		String keyCOMPLETED = "survey3_completed";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean (keyCOMPLETED, true);
		editor.commit();
	}

	/**
	 * Eligibility for survey 3 follows show_survey2 but needs six cycle dates and 42 days since
	 * the last survey.
	 */
	public static boolean show_survey3(Activity activity) {

		boolean show_it = true;

		// Must not already have completed survey 3
		if (show_it)
			if (survey3_completed (activity))
				show_it = false;

		// Must be continuing
		if (show_it)
			if (!survey_participation (activity).equals ("yes"))
				show_it = false;

		// Must have at least 6 cycle dates
		if (show_it)
			if (count_survey_dates(activity) < 6)
				show_it = false;

		// Must not already have had a survey in this session
		if (show_it)
			if (survey_this_session (activity))
				show_it = false;

		// Must be at least 42 days since last survey
		if (show_it)
			if (!last_survey_date_ok(activity, 42))
				show_it = false;

		return show_it;
	}

	/**
	 * Overwrites the mode directly; store_previous_mode has to run first if the change should be
	 * recorded.
	 */
	public static void storeMode(Activity activity, String keyValue) {
		storeString(activity, MODE_KEY, keyValue);
	}

	public static void removeMode(Activity activity) {
		removeStoredString(activity, MODE_KEY);
	}

	public static String getMode(Activity activity) {
		return getStoredString(activity, MODE_KEY);
	}

	/**
	 * Maps the stored mode to a localized title through the application context; any other value,
	 * including the "none" default, gets the none title.
	 */
	public static String getModeTitle(Activity activity) {

		Context context = activity.getApplicationContext();

		String mode = getStoredString(activity, MODE_KEY);

		return
				mode.equals ("prevent") ? context.getString(R.string.settings_mode_prevent_title) :
						mode.equals ("plan")    ? context.getString(R.string.settings_mode_plan_title) :
								mode.equals ("track")   ? context.getString(R.string.settings_mode_track_title) :
										context.getString(R.string.settings_mode_none_title);

	}

	/**
	 * Same mapping as getModeTitle, using the shorter strings.
	 */
	public static String getModeShort(Activity activity) {

		Context context = activity.getApplicationContext();

		String mode = getStoredString(activity, MODE_KEY);

		return
				mode.equals ("prevent") ? context.getString(R.string.settings_mode_prevent) :
						mode.equals ("plan")    ? context.getString(R.string.settings_mode_plan) :
								mode.equals ("track")   ? context.getString(R.string.settings_mode_track) :
										context.getString(R.string.settings_mode_none);
	}

	/**
	 * Index order is prevent 0, plan 1, track 2; unknown values and "none" also give 0.
	 */
	public static int getModeInt(Activity activity) {
    	
		String mode = getStoredString(activity, MODE_KEY);
    	
    	int retval = 
    			mode.equals ("prevent") ? 0 :
    				mode.equals ("plan") ? 1 :
    					mode.equals ("track") ? 2 :
    						0;
    	
    	return retval;
    }
    
	/**
	 * Stored in BRAMENIX_PREFS, unlike the mode, which sits in the default preferences.
	 */
	public static void setLocale(Activity activity, String localetag) {
		SharedPreferences prefs = loadReadablePreferences(activity);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(LOCALE, localetag);
			editor.commit();
		}
	}

	/**
	 * Delegates through the base context, so both overloads read the same file.
	 */
	public static String getLocale(Activity activity) {
		return getLocale(activity.getBaseContext());
	}

	public static String getLocale(Context context) {
		SharedPreferences prefs = loadReadablePreferences(context);
		// When nothing is stored, the fallback follows the device: "hi" when
		// DevicePropertiesHelper reports a Hindi locale, otherwise "en".
		String defaultValue = (DevicePropertiesHelper.isHindiLocale(context)) ? "hi" : "en";
		if (prefs != null)
			return prefs.getString(LOCALE, defaultValue);
		else
			return defaultValue;
	}

    /**
     * Uses the sentinel "empty" as the default so that a missing key can be told apart from a
     * stored tag; a stored value equal to "empty" also reads as empty.
     */
    public static boolean isLocaleEmpty(Activity activity) {
    	boolean retval = true;
    	SharedPreferences prefs = loadReadablePreferences(activity);
		if (prefs != null) {
			String test = "empty";
			String val = prefs.getString(LOCALE, test);
			if (test.equals(val) == false) {
				retval = false;
			}
		}
		return retval;
    }

    /**
     * Writes true only when it is not already true, so repeated calls skip the write.
     */
    public static void acceptTerms(Activity activity) {
		SharedPreferences prefs = loadReadablePreferences(activity);
		if (prefs.getBoolean(ACCEPTED_TERMS_KEY, false) == false) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(ACCEPTED_TERMS_KEY, true);
			editor.commit();
		}
    }

    /**
     * Writes false only when the key is absent, so it never overwrites an earlier acceptance;
     * after it runs, contains is true but getBoolean still gives false.
     */
    public static void declineTerms(Activity activity) {
    	SharedPreferences prefs = loadReadablePreferences(activity);
		if (prefs.contains(ACCEPTED_TERMS_KEY) == false) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(ACCEPTED_TERMS_KEY, false);
			editor.commit();
		}
       
    }

    /**
     * True when the terms were accepted or initial setup was marked; either one is enough.
     */
    public static boolean hasPerformedInitialStartup(Activity activity) {
    	boolean retval = false;
    	SharedPreferences prefs = loadReadablePreferences(activity);
		if (prefs != null) {
			if (prefs.getBoolean(ACCEPTED_TERMS_KEY, false) 
					|| prefs.getBoolean(INITIAL_SETUP, false)) {
				retval = true;
			}
		}
		return retval;
    }

    public static void setPerformedInitialSetup(Activity activity) {
		SharedPreferences prefs = loadReadablePreferences(activity);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(INITIAL_SETUP, true);
			editor.commit();
		}
    }

    /**
     * Unlike the one-argument form, this one can also write false.
     */
    public static void setPerformedInitialSetup(Activity activity, boolean value) {
		SharedPreferences prefs = loadReadablePreferences(activity);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(INITIAL_SETUP, value);
			editor.commit();
		}
    }

    /**
     * Writes true only once; a key already present, whatever its value, is left alone.
     */
    public static void setSkippedHistorySetup(Activity activity) {
		SharedPreferences prefs = loadReadablePreferences(activity);
		if (prefs.contains(SKIP_HISTORY_KEY) == false) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(SKIP_HISTORY_KEY, true);
			editor.commit();
		}
    }

    public static boolean hasSkippedHistorySetup(Activity activity) {
    	boolean retval = false;
    	SharedPreferences prefs = loadReadablePreferences(activity);
		if (prefs != null) {
			retval = prefs.getBoolean(SKIP_HISTORY_KEY, false);
		}
		return retval;
    }

    // locally stored (memory) array of dates
	private static List<Date> dateList = null;
    
    /**
     * True when at least one cycle date is stored.
     */
    public static boolean hasDates(Context context) {
    	boolean retval = false;
		List<Date> dates = loadDates(context);
		if (dates != null && dates.isEmpty() == false) {
			retval = true;
		}
		return retval;
    }
    
    /**
     * Returns the cached list when one is set, otherwise parses BRAMENIX_PREFS; the Activity
     * overload below does the same. The returned list may be the cached object, so a caller that
     * edits it also edits the cache.
     */
    public static List<Date> loadDates(Context context) {
		List<Date> list = null;
		
		// do we have existing dates loaded from the start?
		if (dateList != null) {
			list = dateList;
		} else {
			SharedPreferences prefs = loadReadablePreferences(context);
			list = loadDates(prefs);
		}
		return list;
	}
    public static List<Date> loadDates(Activity activity) {
		List<Date> list = null;
		
		// do we have existing dates loaded from the start?
		if (dateList != null) {
			list = dateList;
		} else {
			SharedPreferences prefs = loadReadablePreferences(activity);
			list = loadDates(prefs);
		}
		return list;
	}
    
    /***
     * load in the dates from saved shared preference
     * @param prefs
     * @return a list of Dates
     */
    private static List<Date> loadDates(SharedPreferences prefs) {
		// Starts empty, so with no cache set, a null prefs or no stored dates gives an empty list
		// rather than null.
		List<Date> dates = new ArrayList<Date>(64);
		
		// load from memory (list of dates was already loaded in this app session, no need to reread from shared preferences again)
		if (dateList != null) {
			dates = dateList;
		}
		// load from shared preferences (i.e. user just opened the app, so it looks like a new app run)
		else if (prefs != null) {
			// The stored string is split on ';', and only pieces that DateHelper turns into a Date
			// are kept.
			String datesStr = prefs.getString(DATES_KEY, "");
			String[] datesArray = datesStr.split(";");
			
			for (String d : datesArray) {
				Date loadedDate = DateHelper.stringToDate(d, DATE_FORMAT);
				if (loadedDate != null) {
					dates.add(loadedDate);
				}
			}

			// sort in natural order and reverse to give it descending order (latest dates first)
			Collections.sort(dates);
			Collections.reverse(dates);
		}		
        return dates;
    }

    /***
     * Associates a date to this BrameNix app user
     * @param date
     * @param activity
     */
    private static void addDate(Date date, Activity activity) {
    	// A null date or activity returns without touching storage or analytics.
    	if (date == null || activity == null) {
    		return;
    	}
    	
    	// add a date to the dates list
    	List<Date> datesToProcess = loadDates(activity);
    	// Adds the date to the freshly loaded list. A duplicate day is not added, but the list is
    	// still written back and the analytics event still fires.
    	addDateToDateList(date, datesToProcess);

    	// write the list of dates back to shared preferences of this app
    	writeDatesList(datesToProcess, activity);

    	// analytics
    	AnalyticsHelper.captureCycleEntered(date);
    }

	// write the list of dates back to shared preferences of this app
	private static void writeDatesList(List<Date> datesToProcess, Activity activity) {
		// Replaces the whole stored string; convertDatesListToString also sorts the passed list in
		// place.
		SharedPreferences prefs = loadReadablePreferences(activity);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(DATES_KEY, convertDatesListToString(datesToProcess));
    	editor.commit();
    	
    	// clear out memory because data was refreshed from shared preferences
    	dateList = null;
	}
    
    // helper private method to check the list of unique dates and adds no dupes
    private static void addDateToDateList(Date date, List<Date> datesToProcess) {
		// determine if the new date is already registered
		boolean dateIsDuplicate = false;
    	// The loop does not stop at the first match, so it reads the whole list on every call.
    	for (Date d : datesToProcess) {
			// Matches on local year, month and day only, so a second entry for the same day at
			// another time counts as a duplicate.
			if (d.getYear() == date.getYear() && d.getMonth() == date.getMonth() && d.getDate() == date.getDate()) {
				dateIsDuplicate = true;
			}
		}

    	// handle if the date isn't duplicated
		if (dateIsDuplicate == false) {
			datesToProcess.add(date);
		}
    }
    
    /***
     * A wrapper around addDate method to associate a local date to this user
     * @param month
     * @param day
     * @param year
     * @param activity
     */
    public static void addDate(int month, int day, int year, Activity activity) {
    	// Called before the date is built or checked, so it runs even when the day is already
    	// stored.
    	SurveyHelper.report_continuation (activity, month, day, year);
    	// Date's constructor takes the year minus 1900 and a zero-based month, so month 0 is the
    	// first month, and the time is local midnight.
    	Date date = new Date(year - 1900, month, day); // Date base year is 1900
    	addDate(date, activity);
    }
    
    /***
     * Remove a specified index date from shared prefs
     * @param position
     * @param activity
     */
    public static void removeDate(int position, Activity activity) {
        // position indexes the newest-first list, so 0 is the latest cycle date.
        List<Date> datesToProcess = loadDates(activity);

        Date removedDate = null;
        // An out-of-range position removes nothing, but the list is still written back and no
        // analytics event is sent.
        if (position >= 0 && position < datesToProcess.size()) {
            removedDate = datesToProcess.remove(position);
        }

    	// write the list of dates back to shared preferences of this app
        writeDatesList(datesToProcess, activity);

        // analytics
    	if (removedDate != null) {
    		AnalyticsHelper.captureCycleRemoved(removedDate);
    	}
    }
    
    /***
     * Remove a specified date from shared prefs. All instances of the date will be removed.
     * @param removeDate
     * @param activity
     */
    public static void removeDate(Date removeDate, Activity activity) {
        List<Date> datesToProcess = loadDates(activity);
        // Iterates over a copy, because removing from the list being iterated would throw
        // ConcurrentModificationException.
        List<Date> tmpDatesToProcess = new ArrayList<>(datesToProcess);

        boolean dateRemoved = false;
        for (Date d : tmpDatesToProcess) {
        	// Compares local day, month and year and ignores the time of day, so every entry on
        	// that day is removed.
        	if ((d.getDate() == removeDate.getDate()) 
        			&& (d.getMonth() == removeDate.getMonth()) 
        			&& (d.getYear() == removeDate.getYear())) {
        		// remove(Object) drops the first element that Date.equals matches, which means the
        		// same millisecond value.
        		datesToProcess.remove(d);
        		dateRemoved = true;
        	}
        }
        
    	// write the list of dates back to shared preferences of this app
        writeDatesList(datesToProcess, activity);

        // analytics
        if (dateRemoved) {
        	AnalyticsHelper.captureCycleRemoved(removeDate);
        }
    }
    
    /***
     * Used for saving dates to the shared preferences file.
     * Simple method that converts a list of dates into a string format separated by ';'.
     * @param dates
     * @return String of dates
     */
    private static String convertDatesListToString(List<Date> dates) {
    	// Returns an empty string for a null or empty list.
    	StringBuilder datesStr = new StringBuilder(128);
    	
    	// error
    	if (dates == null || dates.isEmpty()) {
    		return (datesStr.toString());
    	}

    	// sort in natural order
    	Collections.sort(dates);
    	// reverse to give it descending order (latest dates first)
    	Collections.reverse(dates);
    	
    	// Puts a ';' before every written entry except the first, so the string has no leading or
    	// trailing separator.
    	boolean PUT_SEMI_COLON = false;
    	for (Date d : dates) {
    		// Entries that DateHelper turns into null or an empty string are left out, with no
    		// separator added for them.
    		String dStr = DateHelper.dateToString(d, DATE_FORMAT);
    		
    		// add semi colon separator for date entries if needed
        	if (dStr != null && !"".equals(dStr)) {
        		if (PUT_SEMI_COLON) {
        			datesStr.append(';');
        		} else {
        			PUT_SEMI_COLON = true;
        		}
        		datesStr.append(dStr);
        	}
    	}
    	return (datesStr.toString());
    }

    // HANDLE NOTES
    public static boolean hasNotes(Activity activity) {
    	// True when the cache or the notes file gives at least one non-empty note.
    	boolean retval = false;
    	Map<Date,String> notesMap = loadNotes(activity);
    	if (notesMap != null && notesMap.isEmpty() == false) {
    		retval = true;
    	}
    	
    	return retval;
    }
    
    /**
     * load the notes
     * @param context
     * @return
     */
    private static Map<Date,String> loadNotes(Context context) {
		// Context variant of loadNotes(Activity); it also prints a line to standard error each
		// time it reads from storage.
		Map<Date,String> map = null;
		if (notesMap != null) {
			map = notesMap;
		} else {
			SharedPreferences prefs = loadReadablePreferences(context, NOTES_PREFS);
			System.err.println("Loading notes");
			
			map = loadNotes(prefs);
		}
		return map;
	}

	// locally stored (memory) map of notes, date key and a comment
	private static Map<Date,String> notesMap = null;
	/**
	 * Load the notes from persistent storage into a map for use.
	 * @param activity
	 * @return The map of saved notes
	 */
	public static Map<Date,String> loadNotes(Activity activity) {
		// Returns the cached map when one is set; otherwise loadNotes(SharedPreferences) parses
		// the file and fills the cache, so later calls share one map object until a write clears
		// it.
		Map<Date,String> map = null;
		if (notesMap != null) {
			map = notesMap;
		} else {
			SharedPreferences prefs = loadReadablePreferences(activity, NOTES_PREFS);
			
			map = loadNotes(prefs);
		}
		return map;
	}

	/**
	 * The dates are newest first, so the last element is the earliest cycle; with no dates, any
	 * note counts.
	 */
	public static boolean hasEarlierNotes(Activity activity) {
		List<Date> dates = loadDates(activity);
		boolean retval = false;
		if (dates != null && dates.isEmpty() == false) {
			Date earliestCycle = dates.get(dates.size() - 1);
			retval = hasEarlierNotes(activity, earliestCycle);
		} else {
			retval = hasEarlierNotes(activity, null);
		}
		return retval;
	}
	
	/**
	 * True when at least one note key falls strictly before the earliest cycle date.
	 */
	private static boolean hasEarlierNotes(Activity activity, 
			Date earliestCycle) {
		boolean retval = false;
		Map<Date,String> notesMap = loadNotes(activity);
		
		// logic is flipped, because by default if there are no cycle dates, then you have notes
		if (earliestCycle != null) {
			Calendar earliestC = DateHelper.dateToCalendar(earliestCycle);
			for (Date d : notesMap.keySet()) {
				Calendar c = DateHelper.dateToCalendar(d);
				
				// Calendar.after is true only when c is strictly earlier than earliestC; a note at
				// the same instant does not count.
				if (earliestC.after(c)) {
					retval = true;
					break;
				}
			}
		} else {
			// by default, when there is no known cycle start date, then any existing note satisfies the condition
			if (notesMap != null && notesMap.size() > 0) {
				retval = true;
			}
		}
		return retval;
	}
	/***
	 * Iterates over the notes shared preferences and loads them into a Map.
	 * @param prefs shared preference file where the notes are stored
	 * @return a Map of Date and String 
	 */
	private static Map<Date,String> loadNotes(SharedPreferences prefs) {
		// A TreeMap keeps the notes sorted by date, so keySet iteration here and in writeNotesMap
		// runs in ascending date order.
		Map<Date,String> map = new TreeMap<Date,String>();
		if (notesMap != null) {
			map = notesMap;
		} else if (prefs != null) {
			// Every entry in the notes file is read as a note keyed by its date string.
			Map<String, ?> datesPrefs = prefs.getAll();
			
			for (String dPref : datesPrefs.keySet()) {
				// Keys are parsed with DATE_FORMAT, the same pattern writeNotesMap uses to write
				// them.
				Date date = DateHelper.stringToDate(dPref, DATE_FORMAT);
				String note = (String)datesPrefs.get(dPref);
				// Null and empty notes are skipped and never reach the map.
				if (note != null && !"".equals(note)) {
					map.put(date, note);
				}
			}
			// Caches the map, and every later loadNotes returns this object until writeNotesMap or
			// addNote resets the field.
			notesMap = map;
		}		
        return map;
	}

	/***
     * Associates a date with a note to this BrameNix app user
     * @param date associates a note with this date (there is only one note per date)
     * @param note the text of the note to be associated
     * @param activity
     */
    public static void addNote(Date date, String note, Activity activity) {
    	// A null date or activity returns early. A null or empty note is accepted and, once
    	// written, removes that day's note.
    	if (date == null || activity == null) {
    		return;
    	}

    	// add a note to the notes collection
    	Map<Date,String> notesToProcess = loadNotes(activity);
    	// The map edited here may be the cached one; it is written back whole right after.
    	addNoteToNotesMap(date, note, notesToProcess);

    	// write the map of notes back to shared preferences of this app
    	writeNotesMap(notesToProcess, activity);
    	
    	// analytics
    	AnalyticsHelper.captureNoteEntered(date);
    	notesMap = null;
    }
    
    /**
     * A null date, or a date not in the map, removes nothing, yet the whole map is still
     * rewritten; the analytics event fires only when a note was actually removed.
     */
    public static void removeNote(Date date, Activity activity) {
    	Map<Date,String> notesToProcess = loadNotes(activity);
    	
    	boolean hasDate = false;
    	// containsKey on a TreeMap compares with compareTo, so the date must equal the stored key
    	// to the millisecond.
    	if (date != null && notesToProcess.containsKey(date)) {
    		notesToProcess.remove(date);
    		hasDate = true;
    	}
    	
    	writeNotesMap(notesToProcess, activity);
    	
    	// analytics
    	if (hasDate) // only track if a note was removed
    		AnalyticsHelper.captureNoteRemoved(date);
    }

	// write the map of notes back to shared preferences of this app
	private static void writeNotesMap(Map<Date,String> notesToProcess, Activity activity) {
		// Clearing first makes the file mirror the map exactly, so removed notes disappear from
		// storage.
		SharedPreferences prefs = loadReadablePreferences(activity, NOTES_PREFS);
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	// clear out the entire collection of notes
    	editor.clear();
    	
    	for (Date d : notesToProcess.keySet()) {
    		String noteStr = notesToProcess.get(d);
    		// convert the date to String as key
    		String dateStr = DateHelper.dateToString(d, DATE_FORMAT);
    		
    		// store the key/value pair into shared preferences
    		if (noteStr != null && !"".equals(noteStr)) {
    			// Empty notes are not written, which is how addNote with an empty note deletes a
    			// day's entry.
    			editor.putString(dateStr, noteStr);
    		}
    	}
    	// commit writes synchronously, then the cache is dropped so the next load rereads the
    	// file.
    	editor.commit();
    	
    	// clear out memory because data was refreshed from shared preferences
    	notesMap = null;
	}
	
    // helper private method to set the note for a date, replacing any existing one
    private static void addNoteToNotesMap(Date date, String note, Map<Date,String> notesToProcess) {
    	notesToProcess.put(date, note);
    }
    
    /**
     * The Calendar overloads pass calendar.getTime(), so the lookup uses the exact instant,
     * including hours and milliseconds.
     */
    public static boolean hasNote(Calendar calendar, Activity activity) {
    	return hasNote(calendar.getTime(), activity);
    }
    
    public static boolean hasNote(Date date, Activity activity) {
    	boolean retval = false;
    	Map<Date,String> notesMap = loadNotes(activity);
    	// Exact Date match on the TreeMap, as in removeNote.
    	retval = notesMap.containsKey(date);
    	return retval;
    }
    
    public static boolean hasNote(Calendar calendar, Context context) {
    	return hasNote(calendar.getTime(), context);
    }
    
    public static boolean hasNote(Date date, Context context) {
    	boolean retval = false;
    	
    	Map<Date,String> notesMap = loadNotes(context);
    	retval = notesMap.containsKey(date);
    	return retval;
    }
    
    public static String getNote(Calendar calendar, Activity activity) {
    	return getNote(calendar.getTime(), activity);
    }
    
    /**
     * Returns null when there is no note for that exact instant.
     */
    public static String getNote(Date date, Activity activity) {
    	String retval = null;
    	Map<Date,String> notesMap = loadNotes(activity);
    	if (notesMap.containsKey(date)) {
    		retval = notesMap.get(date);
    	}
    	return retval;
    }
    
    public static String getNote(Calendar calendar, Context context) {
    	return getNote(calendar.getTime(), context);
    }
    
    public static String getNote(Date date, Context context) {
    	String retval = null;
    	Map<Date,String> notesMap = loadNotes(context);
    	
    	if (notesMap.containsKey(date)) {
    		retval = notesMap.get(date);
    	}
    	
    	return retval;
    }

    /***
     * Returns the last cycle date entered
     * @param context
     * @return the last cycle date entered (null if there's no dates)
     */
    public static Date getCurrentCycleDate(Context context) {
    	// Index 0 is the newest date because the list is kept newest first; the result is null
    	// when no dates are stored.
    	Date retval = null;
		List<Date> dates = loadDates(context);
		
		if (dates != null && dates.isEmpty() == false) {
			retval = dates.get(0);
		}
		
		return retval;
    }
        
    /***
     * Returns the last cycle date entered
     * @param activity
     * @return the last cycle date entered (null if there's no dates)
     */
    public static Date getCurrentCycleDate(Activity activity) {
    	Date retval = null;
		List<Date> dates = loadDates(activity);
		
		if (dates != null && dates.isEmpty() == false) {
			retval = dates.get(0);
		}
		return retval;
    }
        
    /**
     * Finds the stored cycle date equal to currentCycleCal and returns the next later one, which
     * sits one index earlier in the newest-first list. It returns null for the newest date, for no
     * match, for an empty list or for a null calendar.
     */
    public static Date getDateAfter(Activity activity, Calendar currentCycleCal) {
    	Date retval = null;
    	List<Date> dates = loadDates(activity);
    	
    	if (dates == null 
    			|| dates.size() == 0
    			|| currentCycleCal == null) {
    		return retval;
    	}

    	int totalDates = dates.size();
    	for (int i = 0; i < totalDates; i++) {
    		Date currentDate = dates.get(i);
    		Calendar cal = DateHelper.dateToCalendar(currentDate);

    		// Calendar.equals compares the instant and calendar settings such as the time zone, so
    		// only a calendar built the same way as DateHelper.dateToCalendar matches.
    		if (currentCycleCal.equals(cal)) {
    			// avoid indexoutofbounds
    			if (i - 1 >= 0) {
    				return dates.get(i - 1);
    			}
    		}
    	}
    	
    	return retval;
    }
    
    /**
     * Stores the result of EncryptionHelper.md5 on the passcode, not the passcode itself;
     * isPasscode hashes its input the same way before comparing.
     */
    public static void setPasscode(String passcode, Activity activity) {

		SharedPreferences prefs = loadReadablePreferences(activity, SETTINGS_PREFS);
		if (prefs != null) {
			String encyptedCode = EncryptionHelper.md5(passcode);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PASSCODE_KEY, encyptedCode);
			editor.commit();
		}
    }

	/**
	 * Determines if there is a password code setup yet for the app.
	 * @param activity
	 * @return true if there is a passcode set, false otherwise.
	 */
    public static boolean hasPasscode(Activity activity) {
    	SharedPreferences prefs = loadReadablePreferences(activity, SETTINGS_PREFS);
  		// Only the presence of the key is checked, not its value.
  		return (prefs != null && prefs.contains(PASSCODE_KEY));
    }
    
    public static boolean isPasscode(String testPasscode, Activity activity) {
    	boolean retval = false;
    	
		SharedPreferences prefs = loadReadablePreferences(activity, SETTINGS_PREFS);
		if (prefs != null) {
			String encyptedCodeTest = EncryptionHelper.md5(testPasscode);
			// With no stored code the read gives null and the method returns false.
			String code = prefs.getString(PASSCODE_KEY, null);

			if (code != null && code.equals(encyptedCodeTest)) {
				retval = true;
			}
		}
		
		return retval;
    }
    
    /**
     * Removes and commits only when a passcode is present.
     */
    public static void removePasscode(Activity activity) {
    	SharedPreferences prefs = loadReadablePreferences(activity, SETTINGS_PREFS);
    	if (prefs != null && prefs.contains(PASSCODE_KEY)) {
    		SharedPreferences.Editor editor = prefs.edit();
			editor.remove(PASSCODE_KEY);
			editor.commit();
    	}
    }   

	/**
	 * Each background notification toggle below follows the same pattern: a boolean in
	 * SETTINGS_PREFS, committed at once, which reads false when never set.
	 */
	public static void setBgDayBeforeNotificationState(boolean enabled, Context context) {
		SharedPreferences prefs = loadReadablePreferences(context, SETTINGS_PREFS);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(BG_DAY_BEFORE_FERTILE_KEY, enabled);
			editor.commit();
		}
	}
		
	public static boolean hasBgDayBeforeNotificationState(Context context) {
    	SharedPreferences prefs = loadReadablePreferences(context, SETTINGS_PREFS);
  		return (prefs != null && prefs.getBoolean(BG_DAY_BEFORE_FERTILE_KEY, false));
	}
	
	public static void setBgFirstDayFertileNotificationState(boolean enabled, Context context) {
		SharedPreferences prefs = loadReadablePreferences(context, SETTINGS_PREFS);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(BG_FIRST_DAY_FERTILE_KEY, enabled);
			editor.commit();
		}
	}
		
	public static boolean hasBgFirstDayFertileNotificationState(Context context) {
    	SharedPreferences prefs = loadReadablePreferences(context, SETTINGS_PREFS);
  		return (prefs != null && prefs.getBoolean(BG_FIRST_DAY_FERTILE_KEY, false));
	}
	
	public static void setBgLastDayFertileNotificationState(boolean enabled, Context context) {
		SharedPreferences prefs = loadReadablePreferences(context, SETTINGS_PREFS);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(BG_LAST_DAY_FERTILE_KEY, enabled);
			editor.commit();
		}
	}
		
	public static boolean hasBgLastDayFertileNotificationState(Context context) {
    	SharedPreferences prefs = loadReadablePreferences(context, SETTINGS_PREFS);
  		return (prefs != null && prefs.getBoolean(BG_LAST_DAY_FERTILE_KEY, false));
	}
	
	public static void setBgNewCycleCouldStartNotificationState(boolean enabled, Context context) {
		SharedPreferences prefs = loadReadablePreferences(context, SETTINGS_PREFS);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(BG_NEW_CYCLE_COULD_START_KEY, enabled);
			editor.commit();
		}
	}
		
	public static boolean hasBgNewCycleCouldStartNotificationState(Context context) {
    	SharedPreferences prefs = loadReadablePreferences(context, SETTINGS_PREFS);
  		return (prefs != null && prefs.getBoolean(BG_NEW_CYCLE_COULD_START_KEY, false));
	}

	public static void setBgLateCycleNotificationState(boolean enabled, Context context) {
		SharedPreferences prefs = loadReadablePreferences(context, SETTINGS_PREFS);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(BG_LATE_CYCLE_KEY, enabled);
			editor.commit();
		}
	}
		
	public static boolean hasBgLateCycleNotificationState(Context context) {
    	SharedPreferences prefs = loadReadablePreferences(context, SETTINGS_PREFS);
  		return (prefs != null && prefs.getBoolean(BG_LATE_CYCLE_KEY, false));
	}

	public static void setBgRemindEnterDateNotificationState(boolean enabled, Context context) {
		SharedPreferences prefs = loadReadablePreferences(context, SETTINGS_PREFS);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(BG_REMIND_ENTER_DATE_KEY, enabled);
			editor.commit();
		}
	}
		
	public static boolean hasBgRemindEnterDateNotificationState(Context context) {
    	SharedPreferences prefs = loadReadablePreferences(context, SETTINGS_PREFS);
  		return (prefs != null && prefs.getBoolean(BG_REMIND_ENTER_DATE_KEY, false));
	}
	
	/**
	 * Hour and minute go into one commit, so they are saved together.
	 */
	public static void setBgNotificationTime(int hour, int minute, Activity activity) {
		SharedPreferences prefs = loadReadablePreferences(activity, SETTINGS_PREFS);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(BG_NOTIFY_TIME_HOUR, hour);
			editor.putInt(BG_NOTIFY_TIME_MINUTE, minute);
			editor.commit();
		}
	}
	
	/**
	 * Gets the hour (0-23) of the day to notify user for all background notifications.
	 * @param context
	 * @return
	 */
	public static int getBgNotificationHour(Context context) {
    	SharedPreferences prefs = loadReadablePreferences(context, SETTINGS_PREFS);
    	// Defaults to hour 9, which with the minute default of 0 gives 9:00 when nothing was set.
    	return ((prefs != null) ? prefs.getInt(BG_NOTIFY_TIME_HOUR, 9) : 9);
	}
	public static int getBgNotificationHour(Activity activity) {
    	SharedPreferences prefs = loadReadablePreferences(activity, SETTINGS_PREFS);
    	return ((prefs != null) ? prefs.getInt(BG_NOTIFY_TIME_HOUR, 9) : 9);
	}
	public static int getBgNotificationMinute(Context context) {
    	SharedPreferences prefs = loadReadablePreferences(context, SETTINGS_PREFS);
    	return ((prefs != null) ? prefs.getInt(BG_NOTIFY_TIME_MINUTE, 0) : 0);
	}	
	public static int getBgNotificationMinute(Activity activity) {
    	SharedPreferences prefs = loadReadablePreferences(activity, SETTINGS_PREFS);
    	return ((prefs != null) ? prefs.getInt(BG_NOTIFY_TIME_MINUTE, 0) : 0);
	}

	/**
	 * Stored in BRAMENIX_PREFS and false until setHideKenyaRecruitmentMessage runs.
	 */
	public static boolean isHideKenyaRecruitmentMessage(Context context) {
    	SharedPreferences prefs = loadReadablePreferences(context);
    	return (prefs != null && prefs.getBoolean(HIDE_KENYA_RECRUITMENT_MESSAGE, false));
	}
	
	public static void setHideKenyaRecruitmentMessage(Context context) {
		SharedPreferences prefs = loadReadablePreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(HIDE_KENYA_RECRUITMENT_MESSAGE, true);
		editor.commit();
    }

	/**
	 * Parses with the same "MM/dd/yyyy h:mm a" pattern that setRemindKenyaRecruitmentMessage
	 * writes, and returns null when nothing is stored.
	 */
	public static Date getRemindRecruitmentMessage(Context context) {
		Date retval = null;
		
    	SharedPreferences prefs = loadReadablePreferences(context);
    	if (prefs != null) {
    		String dateStr = prefs.getString(REMIND_KENYA_RECRUITMENT_MESSAGE, "");
    		if (dateStr != null && !"".equals(dateStr)) {
    			retval = DateHelper.stringToDate(dateStr, NOTES_FORMAT+" h:mm a");
    		}
    	}
    	
    	return retval;
	}
	
	public static void setRemindKenyaRecruitmentMessage(Context context, Date date) {
		SharedPreferences prefs = loadReadablePreferences(context);
		
		// A null date gives a null string, and putString with null removes the key, so
		// getRemindRecruitmentMessage then returns null.
		String dateStr = (date == null) ?
				null :
				DateHelper.dateToString(date, NOTES_FORMAT+" h:mm a");
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REMIND_KENYA_RECRUITMENT_MESSAGE, dateStr);
		editor.commit();
    }
}
