/*
 * Holds the key both analytics base activities pass when starting Flurry sessions.
 */
package com.bramenix.shared;

public class AnalyticsConstants {
	public static final String API_KEY = "YOUR_FLURRY_API_KEY";
}
