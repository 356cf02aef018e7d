package com.bramenix;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {
	/**
	 * Applies the stored locale ("en" or "hi") to the default locale and the context's resources,
	 * and returns the stored tag.
	 */
	public static String setActivityLocale(Context context) {
		String localeTag = StorageHelper.getLocale(context);
		Locale locale = new Locale(localeTag);
		// The new default also changes formatting that uses the default locale, such as
		// get_todays_date.
		Locale.setDefault(locale);

		Resources resources = context.getResources();
		// The copy keeps the live configuration unchanged until updateConfiguration applies it.
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		return localeTag;
	}
}
