package com.bramenix.shared;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.bramenix.StorageHelper;
import com.bramenix.SurveyHelper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the country the phone is in: from the last known location through the Geocoder, else from
 * the SIM. The country is looked up on first use and again while it is still unknown, and stored
 * under the answer key "Country". Only India is a valid location for the research surveys.
 */
public class LocationService extends Service {
	private static final String INDIA_COUNTRY = "IN";

	private final IBinder binder = new LocationServiceLocalBinder();
	/**
	 * Once found, the country is kept for the life of this service instance and is not looked up
	 * again, even if the phone moves.
	 */
	private String country = null;

	public class LocationServiceLocalBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public boolean isIndia() {
		// The comparison ignores case, and an unknown country gives false.
		return INDIA_COUNTRY.equalsIgnoreCase(getCountry());
	}

	public void setup1_survey_valid_location() {
		String found = getCountry();
		AnalyticsHelper.capture_location_check(SurveyHelper.service_get_flurry_id(this), found == null ? "none" : found);
		// isIndia calls getCountry again, so when no country was found, the lookups and their
		// analytics events run a second time.
		StorageHelper.service_set_survey_valid_location(this, isIndia());
	}

	// the country code (e.g. "IN"), or null when neither a location nor a SIM tells it
	private String getCountry() {
		if (country == null) {
			country = countryFromLocation();
			if (country == null) {
				country = countryFromSim();
			}
			if (country != null) {
				SurveyHelper.service_save_str(this, "Country", country);
			} else {
				AnalyticsHelper.captureNoLocationFound();
			}
		}
		return country;
	}

	private String countryFromLocation() {
		Location location = lastKnownLocation();
		if (location == null) {
			return null;
		}
		try {
			// This asks for at most one address and blocks the calling thread until the geocoder
			// answers.
			List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
				return addresses.get(0).getCountryCode().toUpperCase(Locale.US);
			}
		} catch (IOException e) {
			// no geocoder service or no network
		}
		// This is reached both when the lookup throws and when it yields no usable country code.
		AnalyticsHelper.captureGeoCodingFailed();
		return null;
	}

	// the newest of the providers' last known locations
	private Location lastKnownLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locationManager.getAllProviders()) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				// The most recent fix wins, whatever its accuracy. Providers whose lookup throws
				// are skipped.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// location permission not granted
			}
		}
		return best;
	}

	private String countryFromSim() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String iso = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
		// An empty ISO code, as when no SIM is present, counts as unknown.
		if (iso == null || iso.length() == 0) {
			return null;
		}
		AnalyticsHelper.captureSimLocationUsed();
		// The code is upper-cased to match "IN" and the geocoder path, so "in" becomes "IN".
		return iso.toUpperCase(Locale.US);
	}
}
