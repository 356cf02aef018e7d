/*
 * Static wrappers that turn app actions into named Flurry events, most with a map of string
 * parameters. Public methods taking a Date format it as MM/dd/yyyy through DateHelper and hand the
 * text to a private String overload that builds the map and logs the event. The note overloads
 * also add today's date in the same format. The remaining methods either log a fixed event name or
 * put the caller's strings into the map unchanged.
 */
package com.bramenix.shared;

import com.bramenix.DateHelper;
import com.flurry.android.FlurryAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
	/**
	 * The public Date entry formats first, so every cycle event carries month/day/year text rather
	 * than a Date, and the private String overload with the same name does the logging.
	 */
	public static void captureCycleEntered(Date date) {
		AnalyticsHelper.captureCycleEntered(DateHelper.dateToString(date,
				"MM/dd/yyyy"));
	}
	
	private static void captureCycleEntered(String date) {
		Map<String,String> types = new HashMap<String, String>();
		types.put("date", date);		
		FlurryAgent.logEvent("cycle_entered", types);	
	}

	public static void captureCycleRemoved(Date date) {
		AnalyticsHelper.captureCycleRemoved(DateHelper.dateToString(date,
				"MM/dd/yyyy"));
	}
	
	private static void captureCycleRemoved(String date) {
		Map<String,String> types = new HashMap<String, String>();
		types.put("date", date);		
		FlurryAgent.logEvent("cycle_removed", types);	
	}
	
	public static void captureNoteEntered(Date date){
		AnalyticsHelper.captureNoteEntered(DateHelper.dateToString(date,
				"MM/dd/yyyy"));
	}
	
	/**
	 * Records two dates: the note's own date, and the day the note was entered, taken from
	 * DateHelper.getTodayDate in the same format.
	 */
	private static void captureNoteEntered(String date) {
		Map<String,String> types = new HashMap<String, String>();
		types.put("note_date", date);
		types.put("added_date",DateHelper.dateToString(DateHelper.getTodayDate(),"MM/dd/yyyy"));		
		FlurryAgent.logEvent("note_entered", types);			
	}

	public static void captureNoteRemoved(Date date){
		AnalyticsHelper.captureNoteRemoved(DateHelper.dateToString(date,
				"MM/dd/yyyy"));
	}
	
	/**
	 * Pairs the note's date with the day of removal, so the event shows how far apart the two days
	 * are.
	 */
	private static void captureNoteRemoved(String date) {
		Map<String,String> types = new HashMap<String, String>();
		types.put("note_date", date);
		types.put("removed_date",DateHelper.dateToString(DateHelper.getTodayDate(),"MM/dd/yyyy"));		
		FlurryAgent.logEvent("note_removed", types);			
	}
	
	public static void captureRecruitmentYes(){
		FlurryAgent.logEvent("recruitment_yes");	
	}
	
	public static void captureRecruitmentNo(){
		FlurryAgent.logEvent("recruitment_no");			
	}
	
	public static void captureRecruitmentMaybe(){
		FlurryAgent.logEvent("recruitment_maybe");			
	}
	
	public static void captureRecruitmentAlready(){
		FlurryAgent.logEvent("recruitment_alreadyParticipating");	
	}
	
	/**
	 * Sends the name and phone strings exactly as given, as event parameters.
	 */
	public static void captureRecruitmentSubmit(String name, String phone){
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("name", name);
		eventParams.put("phone", phone);
		FlurryAgent.logEvent("recruitment_submit", eventParams);
	}
	
	public static void captureNoLocationFound(){
		FlurryAgent.logEvent("no_location_found");
	}
	
	public static void captureGeoCodingFailed(){
		FlurryAgent.logEvent("geo_coding_failed");
	}
	
	public static void captureSimLocationUsed(){
		FlurryAgent.logEvent("sim_location_used");
	}
	/**
	 * Uses the keys "User-ID" and "event" and a spaced event name, unlike the fid-keyed methods
	 * below.
	 */
	public static void capture_survey_event(String userid, String question) {
		Map<String,String> types = new HashMap<String, String>();
		types.put("User-ID", userid);
		types.put("event", question);
		FlurryAgent.logEvent("Survey Event", types);
	}
	public static void capture_location_check(String user_id, String location) {
		Map<String,String> types = new HashMap<String, String>();
        types.put("fid", user_id);
        types.put("location", location);
        FlurryAgent.logEvent("location_check", types);
	}
    /**
     * Only the exact strings "audio" and "video" log an event; any other value logs nothing, and a
     * null type throws NullPointerException from equals.
     */
    public static void report_play(String type) {
        if(type.equals("audio"))
        	FlurryAgent.logEvent("play_audio_instructions");
        else if(type.equals("video"))
        	FlurryAgent.logEvent("play_video_instructions");
    }
	public static void report_mode_session(String fid, String log_date, String mode) {
		Map<String,String> types = new HashMap<String, String>();
		types.put("fid", fid);
		types.put("log_date", log_date);
		types.put("mode", mode);
		FlurryAgent.logEvent("mode_session", types);
	}
	public static void report_mode_change(String fid, String log_date, String old_mode, String new_mode){
		Map<String,String> types = new HashMap<String, String>();
		types.put("fid", fid);
		types.put("log_date", log_date);
		types.put("from_mode", old_mode);
		types.put("to_mode", new_mode);
		FlurryAgent.logEvent("mode_change", types);
	}
	/**
	 * The caller's todays_date is stored as mode_setup_date, while install_date becomes
	 * app_install_date, so the argument order differs from the map order.
	 */
	public static void report_install(String fid, String todays_date, String install_date){
		Map<String,String> types = new HashMap<String, String>();
		types.put("fid", fid);
		types.put("app_install_date", install_date);
		types.put("mode_setup_date", todays_date);
		FlurryAgent.logEvent("installation", types);
	}
	/**
	 * Returns whether Integer.valueOf can parse the input: "42" gives true, "4x" false, and null
	 * also gives false because parsing null throws NumberFormatException.
	 */
	private boolean isInteger(String input)
	{
	   try
	   {
	      Integer.valueOf(input);
	      return true;
	   }
	   catch(NumberFormatException e)
	   {
	      return false;
	   }
	}
	/**
	 * The age string is always sent as a parameter. Only when it parses as an int are the Flurry
	 * user ID and age also set, so "30" sets age 30, while "thirty" skips both setters but still
	 * logs user_age.
	 */
	public static void report_age(String fid, String log_date, String age) {
		int age_int;
		Map<String,String> types = new HashMap<String, String>();
		types.put("fid", fid);
		types.put("log_date", log_date);
		types.put("age", age);
		try {
			age_int = Integer.valueOf(age);
			FlurryAgent.setUserId(fid);
			FlurryAgent.setAge(age_int);
		}
		catch(NumberFormatException e) {}
		FlurryAgent.logEvent("user_age", types);
	}
	/**
	 * The caller's type string becomes the event name itself, and the event string goes under the
	 * data key.
	 */
	public static void report_event(String fid, String log_date, String type, String event) {
		Map<String,String> types = new HashMap<String, String>();
		types.put("fid", fid);
		types.put("log_date", log_date);
		types.put("data", event);
		FlurryAgent.logEvent(type, types);
	}
	/**
	 * Logs desc under the mode key, together with fid and log_date, as a continuation event.
	 */
	public static void report_continuation(String fid, String log_date, String first_recorded_date, String desc) {
		Map<String,String> types = new HashMap<String, String>();
		types.put("fid", fid);
		types.put("log_date", log_date);
		types.put("mode", desc);
		FlurryAgent.logEvent("continuation", types);
	}
}
