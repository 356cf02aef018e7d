/*
 * Reads screen size and language from the device's resources. Height and width share static caches
 * that start at -1, and whichever getter runs first fills both from the activity's DisplayMetrics,
 * so later calls reuse the stored pixels.
 */
package com.bramenix.shared;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DevicePropertiesHelper {
	private static final String INDIA_COUNTRY = "IN";
	private static final String HINDI_LOCALE = "hi";
	/**
	 * -1 marks not yet read; any value at or below zero triggers a fresh read in either getter.
	 */
	private static int DEVICE_HEIGHT = -1;
	private static int DEVICE_WIDTH = -1;

	public static int getDeviceHeight(Activity activity) {
		if (DEVICE_HEIGHT <= 0) {
			DisplayMetrics display = activity.getResources().getDisplayMetrics();
			DEVICE_HEIGHT = display.heightPixels;
			DEVICE_WIDTH = display.widthPixels;
		}
		return DEVICE_HEIGHT;
	}
	
	public static int getDeviceWidth(Activity activity) {
		if (DEVICE_WIDTH <= 0) {
			DisplayMetrics display = activity.getResources().getDisplayMetrics();
			DEVICE_HEIGHT = display.heightPixels;
			DEVICE_WIDTH = display.widthPixels;
		}
		return DEVICE_WIDTH;
	}
	
	private static Locale getLocale(Activity activity){
		return DevicePropertiesHelper.getLocale(activity.getBaseContext());
	}
	
	/**
	 * Falls back to Locale.US when the configuration has no locale, so callers always get a
	 * non-null Locale.
	 */
	private static Locale getLocale(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null) {
			locale = Locale.US;
		}
		return locale;
	}
	public static boolean isHindiLocale(Activity activity) {
		return isHindiLocale(activity.getBaseContext());
	}
	
	/**
	 * Example: a locale with an empty language and country "IN" counts as Hindi, "hi_IN" counts
	 * through its language, and "en_IN" does not.
	 */
	public static boolean isHindiLocale(Context context) {
		Locale locale = getLocale(context);
		// If no language is set, check whether the country is India
		if ("".equals(locale.getLanguage())) {
			return INDIA_COUNTRY.equalsIgnoreCase(locale.getCountry());
		} else {
			// Otherwise check if the language is set to Hindi.
			return HINDI_LOCALE.equalsIgnoreCase(getLocale(context).getLanguage());
		}
	}
	

}
