package com.bramenix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.bramenix.shared.AnalyticsHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers over the default SharedPreferences. They store survey answers, counters and ids
 * as strings, use "none" to mean absent, and pass analytics events on to AnalyticsHelper.
 */
public class SurveyHelper extends StorageHelper {

    // keys of all stored survey answers
    public final static String [] answer_keys = {
            "User-ID","Install-Date","Country",

            // Main questions, and GS-Pre //
            "A-1", "A-2", "GS-Pre",

            // PS Module 1 questions //
            "PS1-1", "PS1-2", "PS1-2TEXT", "PS1-3", "PS1-3TEXT",

            "PS1-4A_Prevent", "PS1-4B_Prevent", "PS1-4C_Prevent", "PS1-4D_Prevent", "PS1-4E_Prevent", "PS1-4F_Prevent", "PS1-4G_Prevent", "PS1-4TEXT_Prevent",

            "PS1-5A_Prevent", "PS1-5B_Prevent", "PS1-5C_Prevent", "PS1-5D_Prevent", "PS1-5E_Prevent", "PS1-5F_Prevent", "PS1-5G_Prevent",
            "PS1-5H_Prevent", "PS1-5I_Prevent", "PS1-5J_Prevent", "PS1-5K_Prevent", "PS1-5L_Prevent", "PS1-5TEXT_Prevent",

            "PS1-4_Plan", "PS1-4TEXT_Plan",

            "PS1-4A_Track", "PS1-4B_Track", "PS1-4C_Track", "PS1-4D_Track", "PS1-4E_Track", "PS1-4F_Track",
            "PS1-4G_Track", "PS1-4H_Track", "PS1-4I_Track", "PS1-4J_Track", "PS1-4K_Track", "PS1-4L_Track", "PS1-4TEXT_Track",

            // PS Module 2 - 3 questions//
            "PS2-1", "PS2-2", "PS2-3A", "PS2-3B", "PS2-3C", "PS2-3D", "PS2-3E", "PS2-3TEXT", "PS2-4_Prevent",

            "PS3-1", "PS3-2", "PS3-2TEXT", "PS3-3", "PS3-4",

            // PSCP module //
            "PSCP-A-1_PrevTrack",
            "PSCP-A-2_PrevTrack", "PSCP-A-2TEXT_PrevTrack",
            "PSCP-A-3A_PrevTrack", "PSCP-A-3B_PrevTrack", "PSCP-A-3C_PrevTrack", "PSCP-A-3D_PrevTrack", "PSCP-A-3E_PrevTrack",
            "PSCP-A-3F_PrevTrack", "PSCP-A-3G_PrevTrack", "PSCP-A-3H_PrevTrack", "PSCP-A-3I_PrevTrack", "PSCP-A-3J_PrevTrack",
            "PSCP-A-3K_PrevTrack", "PSCP-A-3L_PrevTrack", "PSCP-A-3TEXT_PrevTrack",

            "PSCP-B-1_PrevTrack",
            "PSCP-B-2_PrevTrack", "PSCP-B-2TEXT_PrevTrack",
            "PSCP-B-3A_PrevTrack", "PSCP-B-3B_PrevTrack", "PSCP-B-3C_PrevTrack", "PSCP-B-3D_PrevTrack", "PSCP-B-3E_PrevTrack",
            "PSCP-B-3F_PrevTrack", "PSCP-B-3G_PrevTrack", "PSCP-B-3H_PrevTrack", "PSCP-B-3I_PrevTrack", "PSCP-B-3J_PrevTrack",
            "PSCP-B-3K_PrevTrack", "PSCP-B-3L_PrevTrack", "PSCP-B-3TEXT_PrevTrack",

            "PSCP-A-1_TPPrev",
            "PSCP-A-2A_TPPrev", "PSCP-A-2B_TPPrev", "PSCP-A-2C_TPPrev", "PSCP-A-2D_TPPrev", "PSCP-A-2E_TPPrev", "PSCP-A-2F_TPPrev",
            "PSCP-A-2G_TPPrev", "PSCP-A-2TEXT_TPPrev",
            "PSCP-A-3A_TPPrev", "PSCP-A-3B_TPPrev", "PSCP-A-3C_TPPrev", "PSCP-A-3D_TPPrev", "PSCP-A-3E_TPPrev", "PSCP-A-3F_TPPrev",
            "PSCP-A-3G_TPPrev", "PSCP-A-3H_TPPrev", "PSCP-A-3I_TPPrev", "PSCP-A-3J_TPPrev", "PSCP-A-3K_TPPrev", "PSCP-A-3TEXT_TPPrev",

            "PSCP-B-1_TPPrev",
            "PSCP-B-2A_TPPrev", "PSCP-B-2B_TPPrev", "PSCP-B-2C_TPPrev", "PSCP-B-2D_TPPrev", "PSCP-B-2E_TPPrev", "PSCP-B-2F_TPPrev",
            "PSCP-B-2G_TPPrev", "PSCP-B-2TEXT_TPPrev",
            "PSCP-B-3A_TPPrev", "PSCP-B-3B_TPPrev", "PSCP-B-3C_TPPrev", "PSCP-B-3D_TPPrev", "PSCP-B-3E_TPPrev", "PSCP-B-3F_TPPrev",
            "PSCP-B-3G_TPPrev", "PSCP-B-3H_TPPrev", "PSCP-B-3I_TPPrev", "PSCP-B-3J_TPPrev", "PSCP-B-3K_TPPrev", "PSCP-B-3TEXT_TPPrev",

            // DS4.1
            "DS41-1", "DS41-2",

            "DS41-3Y_Prevent",
            "DS41-3N_Prevent",
            "DS41-3NTEXT_Prevent",
            "DS41-4N_Prevent",
            "DS41-4NTEXT_Prevent",
            "DS41-5N_Prevent",
            "DS41-6N_Prevent",

            "DS41-3Y_Plan",
            "DS41-4Y_Plan",
            "DS41-5Y_Plan",

            "DS41-3N_Plan",

            "DS41-3Y_Track",
            "DS41-3N_Track",
            "DS41-3NTEXT_Track",
            "DS41-4N_Track",
            "DS41-5N_Track",
    };
    
    
	
	// -----------------------------------------------------------------
	// checks whether the key is one of the known answer keys
	private static void answer_key_OK(Activity activity, String answer_key)
	{
		boolean foundit = false;
		for ( int i = 0; i < answer_keys.length; i++)
		{
			String key = answer_keys[i];
			
			if ( key.equals(answer_key))
				foundit = true;
		}
	}

	
	public static void create_userid(Activity activity)
	{
		long t_stamp = System.currentTimeMillis();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor sp_editor = prefs.edit();
        // The id is the current time in milliseconds as a decimal string, and it overwrites any
        // earlier User-ID. Two installs started in the same millisecond would get the same id.
        sp_editor.putString("User-ID", String.valueOf(t_stamp));
        // apply writes asynchronously, but the in-memory preferences update at once, so a read
        // right after this sees the new value.
        sp_editor.apply();
	}
	
	// -----------------------------------------------------------------
	public static void save_str(Activity activity, String keyName, String keyValue)
	{

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor sp_editor = prefs.edit();
        sp_editor.putString(keyName, keyValue);
        sp_editor.apply();
	
		// Runs after the value is stored, so the value is saved whether or not the key is listed
		// in answer_keys.
		answer_key_OK(activity, keyName);
	}
	
	// -----------------------------------------------------------------
	public static void remove_str(Activity activity, String keyName)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor sp_editor = prefs.edit();

        // After removal, get_str returns "none" for this key.
        sp_editor.remove(keyName);
        sp_editor.apply();
	}
	
	// -----------------------------------------------------------------	
	public static String get_str(Activity activity, String keyName)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		// Absent keys read back as the string "none", so a value actually stored as "none" cannot
		// be told apart from a missing one by any caller of this class.
		String key_val = prefs.getString(keyName, "none");
		
		return key_val;
	}
	
	// -----------------------------------------------------------------
	public static boolean str_exists(Activity activity, String keyName)
	{
		boolean exists = true;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		// A key counts as present only if its stored string is not "none"; storing the literal
		// "none" makes this return false.
		String key_val = prefs.getString(keyName, "none");
		
		if ( key_val.equals("none"))
			exists = false;
		
		return exists;
	}


	
	
	
	
	
	// ---------------------------------------------------------
	// use only inside a service
	//
	public static String service_get_str(Context context, String keyName)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String key_val = prefs.getString(keyName, "none");
		
		return key_val;
	}
	

	// ---------------------------------------------------------
	// use only inside a service
	//
	public static void service_save_str(Context context, String keyName, String keyValue)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp_editor = prefs.edit();
        sp_editor.putString(keyName, keyValue);
        sp_editor.apply();
	}


	// ---------------------------------------------------------
	// use only inside a service
	//
	public static int service_get_session_count(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Defaults to 0 when no count has been stored.
		int session_count = prefs.getInt("session_count",0);
		
		return session_count;
	}
	
	
	// ---------------------------------------------------------
	// use only inside a service
	//
	public static int get_transmission_attempt_count(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Defaults to 0 when no attempts have been stored.
		int transmission_attempt_count = prefs.getInt("transmission_attempt_count",0);
		
		return transmission_attempt_count;
	}
	
	// ---------------------------------------------------------
	// use only inside a service
	//
	public static void set_transmission_attempt_count(Context context, int attempt_count)
	{
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp_editor = prefs.edit();
        // The given count replaces the stored one; it is not added to it.
        sp_editor.putInt("transmission_attempt_count", attempt_count);
        sp_editor.apply();
	}

	// ---------------------------------------------------------
	// use only inside a service
	//
	public static int get_transmission_session_id(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Defaults to 0 before set_transmission_session_id has run.
		int transmission_session_id = prefs.getInt("transmission_session_id",0);
		
		return transmission_session_id;
	}
	
	
	// ---------------------------------------------------------
	// use only inside a service
	//
	public static void set_transmission_session_id(Context context)
	{
		// The transmission session id is set to the current session count, which reads as 0 if no
		// count has been stored yet.
		int current_sesion_id = service_get_session_count(context);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp_editor = prefs.edit();
        sp_editor.putInt("transmission_session_id", current_sesion_id);
		sp_editor.apply();
	}
	
	
	// ---------------------------------------------------------
	// use only inside a service
	//
	public static String get_userid(Context context)
	{
		
		// This always makes and stores a new timestamp id, replacing any User-ID already saved. It
		// never returns the initial "-1".
		String userid = "-1";
		
		long t_stamp = System.currentTimeMillis();
		service_save_str(context,"User-ID", String.valueOf(t_stamp));
		userid = String.valueOf(t_stamp);
	
		return userid;
		
	}
	
	// -----------------------------------------------------------------
	public static void set_userid(Activity activity)
	{
		long t_stamp = System.currentTimeMillis();
		storeStringApply(activity,"User-ID", String.valueOf(t_stamp));
	}
	
	
	
	// -----------------------------------------------------------------
	public static void copy_survey_data(Context context)
	{
		// the copy of each key gets updated if it differs from the key
		
		for ( int i = 0; i < answer_keys.length; i++)
		{
			String key = answer_keys[i];
			// Each answer is mirrored under its own key plus "_copy". For example, "A-1" is
			// mirrored as "A-1_copy". survey_data_changed compares against these copies.
			String key_copy = answer_keys[i] + "_copy";
			String key_val = service_get_str(context,key);
			String key_copy_val = service_get_str(context,key_copy);
			
			// Both reads default to "none", so a key with no answer and no copy compares equal and
			// is not copied. A removed answer whose copy still holds a value gets "none" written
			// into the copy.
			if ( key_val.equals(key_copy_val) == false)
			{
				service_save_str(context, key_copy, key_val);
			}
		}		
	}
	
	// -----------------------------------------------------------------
	// finds out if this person has answered new questions or not
	public static boolean survey_data_changed(Context context)
	{	
		boolean data_has_changed = false;;
		
		for ( int i = 0; i < answer_keys.length; i++)
		{
			String key = answer_keys[i];
			String key_copy = answer_keys[i] + "_copy";
			String key_val = service_get_str(context,key);
			String key_copy_val = service_get_str(context,key_copy);
			
			// Every key is read, with no early exit once a difference is found. An answer that was
			// never given and never copied does not count as a change.
			if ( key_val.equals(key_copy_val) == false)
			{
				data_has_changed = true;
			}
		}
		
		return data_has_changed;
	}
	
	
	//---------------------------------------------------------
	// exclude all none data   
	public static Map<String, String> get_survey_data(Context context)
	{
		// The result holds only answered keys, with User-ID always present.
		Map<String, String> survey_data_map = new LinkedHashMap<String, String>();
		
		for ( int i = 0; i < answer_keys.length; i++)
		{
			String key = answer_keys[i];
			String key_val = service_get_str(context,key);
			
			// Handle User-ID going missing
			if ( key.equals("User-ID") && key_val.equals("none") == true)
				key_val = get_userid(context);

			// Unanswered keys are left out, so the map size varies. LinkedHashMap keeps the
			// entries in answer_keys order.
			if ( key_val.equals("none") == false)
				survey_data_map.put(key, key_val);
		}

		return survey_data_map;
	}
	
		
	
	public static void report_play( String play_type ) {
		AnalyticsHelper.report_play( play_type );
	}
	
	
	//-----------------------------------------------
	// only call this function when a session starts

	public static void report_session_mode(Activity activity)
	{		
		String mode = getMode(activity);
		String log_date = get_todays_date();
		String fid = get_flurry_id(activity);

		// No session is reported until a mode has been stored.
		if ( mode.equals("none") == false )
        {
			AnalyticsHelper.report_mode_session( fid, log_date, mode );
        }
	}

	
	//----------------------------------------------------------
	public static void report_mode_change(Activity activity, String from_mode, String to_mode )
	{

		String log_date = get_todays_date();
		String fid = get_flurry_id(activity);

		AnalyticsHelper.report_mode_change( fid, log_date, from_mode, to_mode );

	}


	//----------------------------------------------------------
	// only call this operation when mode changes

	public static void report_mode_change_memory(Activity activity)
	{
		String log_date = get_todays_date();
		String fid = get_flurry_id(activity);
		String from_mode = StorageHelper.getStoredString(activity, "previous_mode");
		String to_mode = getMode(activity);
	
		// A mode change is reported only if a previous mode was stored. On the first mode ever
		// set, nothing is sent.
		if ( from_mode.equals("none") == false)
        {
			AnalyticsHelper.report_mode_change( fid, log_date, from_mode, to_mode );
        }
	}
	
	
	//----------------------------------------------------------
	public static void report_install_date(Activity activity)
	{
		String todays_date = get_todays_date();
		String install_date = get_install_date(activity);
		String fid = get_flurry_id(activity);
		
		AnalyticsHelper.report_install(fid, todays_date, install_date );

	}
	
	// ----------------------------------------------------
	public static void report_age(Activity activity, String age )
	{
		String log_date = get_todays_date();
		String fid = get_flurry_id(activity);
		
		AnalyticsHelper.report_age( fid, log_date, age );
	}
	
	// access the flurry analytics
	public static void flurry_report_event(Activity activity, String name, String event )
	{
		String log_date = get_todays_date();
		String fid = get_flurry_id(activity);
		
		AnalyticsHelper.report_event( fid, log_date, name, event );
		
	}
	
	
	// ----------------------------------------------------
	// report a recorded date (MM/dd/yyyy) together with the current mode
	public static void report_continuation(Activity activity, int month, int day, int year)
	{

		String mm = String.valueOf(month);
		String dd = String.valueOf(day);
		String yyyy = String.valueOf(year);

		// Month and day are zero-padded to two digits, so month 3 and day 7 give "03/07/" followed by
		// the year. Values of two or more characters, such as 12 or -1, pass through unchanged,
		// and the year is not padded.
		if (mm.length() == 1)
			mm = "0" + mm;
		if (dd.length() == 1)
			dd = "0" + dd;

		String recorded_date = mm + "/" + dd + "/" + yyyy;
		String log_date = get_todays_date();
		String fid = get_flurry_id(activity);
        String mode = getMode(activity);

        AnalyticsHelper.report_continuation(fid, log_date, recorded_date, mode);

	}
	
	// -----------------------------------------------------------------
	public static String get_todays_date()
	{
		// get time and date
		
		Date date_today = new Date(); 
				
		// This uses the device's default locale, while get_app_install_date formats with
		// Locale.US. In locales with other digits the two strings can differ in form.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		
		return sdf.format(date_today);
				
	}

	// -----------------------------------------------------------------
	public static String get_flurry_id(Activity activity)
	{
		// get flurry id if it exists, otherwise, create one and store it
		
		String flurry_id = get_str(activity,"flurry_id");
		
		
		// The id is created once on first use from the current millisecond time and stored. Later
		// calls return the stored value.
		if ( flurry_id.equals("none"))
		{
			long t_stamp = System.currentTimeMillis(); 
			flurry_id = String.valueOf(t_stamp);
			StorageHelper.storeString(activity, "flurry_id", flurry_id);
		}
		
		return flurry_id;
	}
	
	// -----------------------------------------------------------------
	// same as get_flurry_id but using service's context
	public static String service_get_flurry_id(Context context)
	{
		// get flurry id if it exists, otherwise, create one and store it
		
		String flurry_id = service_get_str(context,"flurry_id");
		
		
		// Uses the same "flurry_id" key as get_flurry_id, so activity code and service code share
		// one id.
		if ( flurry_id.equals("none"))
		{
			long t_stamp = System.currentTimeMillis(); 
			flurry_id = String.valueOf(t_stamp);
			service_save_str(context,"flurry_id", flurry_id);
		}
		
		return flurry_id;
	}
	
	
	
	// --------------------------------------------------
	public static String get_install_date(Activity activity)
	{
		String install_date = "none";
		
        // Before the first startup is recorded, the install date is reported as today. After it,
        // the package install time is used when it can be read.
        if ( StorageHelper.hasPerformedInitialStartup(activity) )
        {
            install_date = get_app_install_date(activity);

            // fall back to today if the install time can't be read
            if ( install_date.equals("none"))
            {
                install_date = get_todays_date();
            }
        }
        else {

            // initial startup not done yet, use today
            install_date = get_todays_date();
        }

		return install_date;
	}

	// ---------------------------------------------------------------------------------------
	// uses the apk file time on old API levels; returns "none" on any error
	private static String get_app_install_date(Activity activity)
	{
		long tDate = 0;
		String install_date = "none";
		// The base context is used to look up this app's own package by name.
		Context c = activity.getBaseContext();

		try
		{
			// PackageInfo.firstInstallTime exists from API 9 on. Earlier levels use the apk file's
			// modification time, which moves whenever the app is updated.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			{
				PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
				tDate = packageInfo.firstInstallTime;
			}
			else
			{
				ApplicationInfo appInfo = c.getPackageManager().getApplicationInfo(c.getPackageName(), 0);
				String sAppFile = appInfo.sourceDir;
				// File.lastModified returns 0 when the file cannot be read, which formats as the
				// epoch date rather than "none".
				tDate = new File(sAppFile).lastModified();
			}

			Date installDate = new Date(tDate);
			install_date = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(installDate);
		}
		catch (Exception e)
		{

		}
		// Any exception leaves "none", which get_install_date replaces with today's date.
		return install_date;
	}


}
