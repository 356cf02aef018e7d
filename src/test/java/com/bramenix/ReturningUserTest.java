/*
 * Covers what the welcome screen does for a user who has run the app before. This includes the
 * passcode gate, routing to the mode question or the main screen, and working out the country from
 * the device location or the SIM, followed by the language offer in India. CountryGeocoder
 * replaces Geocoder for the whole class through @Config, and its static address list is the answer
 * to every lookup. noGeocoderAnswer empties that list before each test, so a country comes from
 * the location only where deviceLocation fills it.
 */
package com.bramenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.bramenix.cycle.BrameNixActivity;
import com.bramenix.questions.QuestionMode;
import com.bramenix.questions.QuestionRegularActivity;
import com.bramenix.setup.PasscodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReturningUserTest.CountryGeocoder.class)
public class ReturningUserTest {

	/** The device's geocoder: every location resolves to the addresses set here. */
	@Implements(Geocoder.class)
	public static class CountryGeocoder {
		/**
		 * Static because Robolectric creates the shadow instances itself; tests set the list
		 * through the class.
		 */
		static List<Address> addresses = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Latitude, longitude and maxResults are ignored, so every lookup returns the same
			// list.
			return addresses;
		}
	}

	@Before
	public void noGeocoderAnswer() {
		// Resets the static list so that an address set by one test does not reach the next.
		CountryGeocoder.addresses = Collections.emptyList();
	}

	@Test
	public void passcodeScreenKeepsAWrongCodeAndOpensMainOnTheRightOne() throws Exception {
		Activity first = AppTestSupport.launch();
		AppTestSupport.seedReturningUser(first, "prevent");
		// Stored after seeding, so the next launch of the welcome screen must pass through the
		// passcode screen.
		StorageHelper.setPasscode("1234", first);

		Activity welcome = AppTestSupport.launch();
		PasscodeActivity passcode = AppTestSupport.follow(welcome, PasscodeActivity.class);
		// A wrong code shows the invalid-passcode dialog, starts nothing and keeps the passcode
		// screen open.
		enterPasscode(passcode, "4321");
		AppTestSupport.assertDialog(passcode, R.string.passcode_invalid);
		assertNull(shadowOf(passcode).getNextStartedActivity());
		assertFalse(passcode.isFinishing());
		// nor does the app's own backup passcode open past the user's
		enterPasscode(passcode, passcode.getString(R.string.passcode_backup));
		AppTestSupport.assertDialog(passcode, R.string.passcode_invalid);
		assertNull(shadowOf(passcode).getNextStartedActivity());

		// The stored code leads on to the main screen.
		enterPasscode(passcode, "1234");
		AppTestSupport.follow(passcode, BrameNixActivity.class);
	}

	@Test
	public void welcomeSendsAReturningUserToModeQuestionOrMainScreen() throws Exception {
		// what an earlier run left on the device: setup done, no mode chosen yet
		earlierRun("BrameNixPref", "<boolean name=\"initialSetup\" value=\"true\" />");
		// The default preferences file is named after the package plus _preferences. A mode of
		// none there is what sends the welcome screen to the mode question.
		earlierRun(AppTestSupport.app().getPackageName() + "_preferences", "<string name=\"mode\">none</string>");

		QuestionMode mode = AppTestSupport.follow(AppTestSupport.launch(), QuestionMode.class);
		// Continue with no mode selected shows the please-select message and starts nothing.
		mode.findViewById(R.id.continueButton).performClick();
		assertEquals(mode.getString(R.string.question_please_select), AppTestSupport.dialogMessage());
		assertNull(shadowOf(mode).getNextStartedActivity());

		// With a mode stored, the main screen launches for this user.
		StorageHelper.storeMode(mode, "track");
		AppTestSupport.launchMain();
	}

	@Test
	public void inIndiaTheWelcomeOffersEnglishOrHindiAndAppliesTheChoice() throws Exception {
		// the location is in India, the SIM is not: the location counts
		deviceLocation(new Locale("en", "IN"));
		// The SIM says us while the location resolves to IN. The stored country comes out as IN,
		// so the location takes precedence.
		AppTestSupport.sim("us");

		Activity welcome = AppTestSupport.launch();
		assertEquals("IN", SurveyHelper.get_str(welcome, "Country"));
		assertTrue(StorageHelper.survey_valid_location(welcome));
		// The latest dialog is the language choice, listing English first and Hindi second.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertArrayEquals(new CharSequence[] { "English", "Hindi" }, shadowOf(dialog).getItems());

		// Item 1, Hindi, is stored as the locale code hi.
		AppTestSupport.chooseItem(1);
		assertEquals("hi", StorageHelper.getLocale(welcome));
		// the choice shows on the screens from here on, and is not asked again
		int dialogs = ShadowDialog.getShownDialogs().size();
		Activity again = AppTestSupport.launch();
		// The button text is compared with the Hindi text, which shows that the stored locale is
		// applied on a fresh launch. The next screen's yes button is checked the same way.
		assertTrue(AppTestSupport.texts(again.findViewById(R.id.getStartedButton)).contains("शुरू करें"));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		again.findViewById(R.id.getStartedButton).performClick();
		QuestionRegularActivity regular = AppTestSupport.follow(again, QuestionRegularActivity.class);
		assertTrue(AppTestSupport.texts(regular.findViewById(R.id.yes_button)).contains("हाँ"));
	}

	@Test
	public void withNoLocationTheSimGivesTheCountry() throws Exception {
		// No location permission is granted and the geocoder gives no answer, so the SIM country
		// alone yields IN.
		AppTestSupport.sim("in");

		Activity welcome = AppTestSupport.launch();
		assertEquals("IN", SurveyHelper.get_str(welcome, "Country"));
		assertTrue(StorageHelper.survey_valid_location(welcome));
	}

	@Test
	public void withNoLocationAndNoSimTheWelcomeStaysAndIsNotIndia() throws Exception {
		// With neither source, the country is stored as none, the location is not valid, no
		// language dialog appears and the welcome screen stays open.
		Activity welcome = AppTestSupport.launch();
		assertFalse(welcome.isFinishing());
		assertEquals("none", SurveyHelper.get_str(welcome, "Country"));
		assertFalse(StorageHelper.survey_valid_location(welcome));
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static void deviceLocation(Locale country) {
		// Fine location is granted so that the app may read the GPS fix set below.
		shadowOf(AppTestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// Any coordinates will do, since CountryGeocoder ignores them. The fix is stamped with the
		// current time.
		location.setLatitude(28.6);
		location.setLongitude(77.2);
		location.setTime(System.currentTimeMillis());
		shadowOf(AppTestSupport.app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		// The Address takes the given locale and its country part as the code, so new Locale("en",
		// "IN") gives IN.
		Address address = new Address(country);
		address.setCountryCode(country.getCountry());
		CountryGeocoder.addresses = Collections.singletonList(address);
	}

	/** Preferences as a previous run of the app left them in its data folder. */
	private static void earlierRun(String preferences, String entries) throws Exception {
		// shared_prefs under the data folder is where Android keeps SharedPreferences XML files.
		// Writing one before launch makes the app read it as if a previous run had saved it.
		File dir = new File(AppTestSupport.app().getDataDir(), "shared_prefs");
		dir.mkdirs();
		// Wraps the given entries in the map element of that file format, with the usual XML
		// header.
		String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" + entries + "\n</map>\n";
		Files.write(new File(dir, preferences + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void enterPasscode(PasscodeActivity passcode, String code) {
		AppTestSupport.type(passcode, R.id.passcode, code);
		// The submit button is found by its visible label, not an id, and the first view with that
		// text is clicked.
		ArrayList<View> submit = new ArrayList<>();
		passcode.getWindow().getDecorView().findViewsWithText(submit, passcode.getString(R.string.layout_passcode_submit), View.FIND_VIEWS_WITH_TEXT);
		submit.get(0).performClick();
		// idle lets the outcome, a dialog or a started screen, come through before the caller
		// asserts.
		AppTestSupport.idle();
	}
}
