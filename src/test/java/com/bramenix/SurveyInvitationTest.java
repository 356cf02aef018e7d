/*
 * Checks when and how the app invites the user to a survey. returningUser seeds the preferences
 * with a setup date and past cycle dates, and sim sets the country. Then either a cycle date is
 * saved from the cycle, calendar or history screen, or the app is started, and popup waits for the
 * invitation. saveTodayFrom drives the lifecycle by hand and clears recorded dialogs before
 * resuming, so popup sees only dialogs shown after the return. answer picks a row and submits; the
 * tests then read stored answers, participation state and the next started activity.
 */
package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import com.bramenix.cycle.BrameNixActivity;
import com.bramenix.cycle.CalendarActivity;
import com.bramenix.setup.AddHistoryDateActivity;
import com.bramenix.setup.EnterHistoryActivity;
import com.bramenix.surveys.changepreventtotrack2;
import com.bramenix.surveys.survey1question2;
import com.bramenix.surveys.survey3question2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** The survey invitations: after a saved date on the cycle, calendar and history screens, and at start-up. */
@RunWith(RobolectricTestRunner.class)
public class SurveyInvitationTest {

	@Test
	public void survey1IsOfferedOnTheCycleScreenAfterASaveInIndia() throws Exception {
		// One stored date, 29 days ago, so today closes a 29-day cycle. The next test uses 10
		// days, which brings up the short-cycle warning.
		returningUser("prevent", "new_install", 1, 29);
		AppTestSupport.sim("in");

		ActivityController<BrameNixActivity> cycle = open(AppTestSupport.launch(), BrameNixActivity.class);
		// With the SIM country set to in, the location check passes.
		assertTrue(StorageHelper.survey_valid_location(cycle.get()));
		saveTodayFrom(cycle, R.id.cycle_header_add_button);
		// turned before the popup is up: it shows on the new screen
		cycle.recreate();

		Dialog popup = popup();
		// getBaseContext unwraps the dialog's context so it can be compared with the recreated
		// activity.
		assertSame(cycle.get(), ((ContextWrapper) popup.getContext()).getBaseContext());
		assertTrue(AppTestSupport.texts(popup).contains(cycle.get().getString(R.string.cycle_layout_popup_intro)));
		answer(popup, R.id.bullet1);
		// Accepting turns new_install participation into yes and marks survey 1 done before its
		// first question opens.
		assertEquals("1", SurveyHelper.get_str(cycle.get(), "PS1-1"));
		assertEquals("yes", StorageHelper.survey_participation(cycle.get()));
		assertTrue(StorageHelper.survey1_completed(cycle.get()));
		AppTestSupport.follow(cycle.get(), survey1question2.class);
	}

	@Test
	public void survey1IsOfferedAfterASaveThroughTheCycleLengthWarning() throws Exception {
		// The latest date is 10 days ago, so today gives a 10-day cycle and the save first shows
		// the short-cycle warning. The survey must still be offered after OK.
		returningUser("prevent", "new_install", 1, 10);
		AppTestSupport.sim("in");

		ActivityController<BrameNixActivity> cycle = open(AppTestSupport.launch(), BrameNixActivity.class);
		saveTodayFrom(cycle, R.id.cycle_header_add_button, true);

		assertTrue(AppTestSupport.texts(popup()).contains(cycle.get().getString(R.string.cycle_layout_popup_intro)));
	}

	@Test
	public void nothingIsOfferedOutsideIndia() throws Exception {
		returningUser("prevent", "new_install", 1, 29);
		AppTestSupport.sim("us");

		ActivityController<BrameNixActivity> cycle = open(AppTestSupport.launch(), BrameNixActivity.class);
		saveTodayFrom(cycle, R.id.cycle_header_add_button);

		// With the SIM country us, the location check fails.
		assertFalse(StorageHelper.survey_valid_location(cycle.get()));
		AppTestSupport.idleFor(Duration.ofSeconds(3));
		// saveTodayFrom reset the dialog record, so null means no dialog appeared after the save,
		// even after the popup's three seconds.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void survey1MaybeLaterIsOfferedAgainAtTheNextStartWithoutMaybeLater() throws Exception {
		returningUser("prevent", "new_install", 1, 29);
		AppTestSupport.sim("in");
		ActivityController<BrameNixActivity> cycle = open(AppTestSupport.launch(), BrameNixActivity.class);
		saveTodayFrom(cycle, R.id.cycle_header_add_button);
		// Row 2 stores 99 and sets the maybe-later flag.
		answer(popup(), R.id.bullet2);
		assertEquals("99", SurveyHelper.get_str(cycle.get(), "PS1-1"));
		assertTrue(StorageHelper.survey1_maybe_later(cycle.get()));

		// The next start offers survey 1 again on the main screen, now with row 2 hidden.
		BrameNixActivity next = AppTestSupport.launchMain();
		Dialog again = popup();
		assertEquals(View.GONE, again.findViewById(R.id.bullet2).getVisibility());
		assertTrue(AppTestSupport.texts(again).contains(next.getString(R.string.PS_no_thanks)));
		// Row 3 is no thanks: participation becomes no, PS1-1 keeps 99, and the queued start-up
		// survey id drops to 0.
		answer(again, R.id.bullet3);

		assertEquals("no", StorageHelper.survey_participation(next));
		assertEquals("99", SurveyHelper.get_str(next, "PS1-1"));
		assertTrue(AppTestSupport.texts(ShadowDialog.getLatestDialog()).contains(next.getString(R.string.cycle_layout_no_problem)));
		assertEquals(0, StorageHelper.show_startup_survey_id(next));
	}

	@Test
	public void survey2NoThanksOnTheCalendarScreenShowsNoProblem() throws Exception {
		// Three dates and participation already yes: the calendar save offers survey 2, with the
		// popup_more text.
		returningUser("plan", "yes", 3, 29);
		AppTestSupport.sim("in");
		BrameNixActivity cycle = AppTestSupport.launchMain();
		cycle.findViewById(R.id.cycle_calendar).performClick();
		ActivityController<CalendarActivity> calendar = open(cycle, CalendarActivity.class);
		saveTodayFrom(calendar, R.id.cycle_header_add_button);

		Dialog popup = popup();
		assertTrue(AppTestSupport.texts(popup).contains(cycle.getString(R.string.cycle_layout_popup_more)));
		// Row 2 declines: PS2-1 is 0, and survey 2 still counts as completed.
		answer(popup, R.id.bullet2);
		assertEquals("0", SurveyHelper.get_str(cycle, "PS2-1"));
		assertTrue(StorageHelper.survey2_completed(cycle));
		Dialog noProblem = ShadowDialog.getLatestDialog();
		assertTrue(AppTestSupport.texts(noProblem).contains(cycle.getString(R.string.cycle_layout_no_problem)));
		AppTestSupport.touch(noProblem.findViewById(R.id.submit));
		assertFalse(noProblem.isShowing());
		// Closing the no-problem dialog stays on the calendar and starts nothing.
		assertNull(shadowOf(calendar.get()).getNextStartedActivity());
	}

	@Test
	public void survey3IsOfferedOnTheHistoryScreenAndEndsParticipation() throws Exception {
		// Five dates in track mode lead to survey 3, offered on the history screen.
		returningUser("track", "yes", 5, 29);
		AppTestSupport.sim("in");
		BrameNixActivity cycle = AppTestSupport.launchMain();
		cycle.findViewById(R.id.cycle_information).performClick();
		ActivityController<EnterHistoryActivity> history = open(cycle, EnterHistoryActivity.class);
		saveTodayFrom(history, R.id.setup_enterhistory_add);
		// As on the cycle screen, a recreate before the popup moves it to the new history screen.
		history.recreate();

		Dialog popup = popup();
		assertSame(history.get(), ((ContextWrapper) popup.getContext()).getBaseContext());
		answer(popup, R.id.bullet1);
		assertEquals("1", SurveyHelper.get_str(cycle, "PS3-1"));
		// Accepting survey 3 ends participation at exit, whereas accepting survey 1 gives yes.
		assertEquals("exit", StorageHelper.survey_participation(cycle));
		AppTestSupport.follow(history.get(), survey3question2.class);
	}

	@Test
	public void discontinuationIsOfferedAtStartUpAfter41DaysAndNoEndsParticipation() throws Exception {
		// Two dates, the latest 45 days ago: the invitation comes at start-up, with no save.
		returningUser("prevent", "yes", 2, 45);
		AppTestSupport.sim("in");
		BrameNixActivity cycle = AppTestSupport.launchMain();

		// Row 2 declines the discontinuation survey. DS41-1 is 0, participation is exit, and no
		// survey screen is started.
		answer(popup(), R.id.bullet2);
		assertEquals("0", SurveyHelper.get_str(cycle, "DS41-1"));
		assertEquals("exit", StorageHelper.survey_participation(cycle));
		assertTrue(StorageHelper.discontinuation_survey_completed(cycle));
		assertTrue(AppTestSupport.texts(ShadowDialog.getLatestDialog()).contains(cycle.getString(R.string.cycle_layout_no_problem)));
		assertNull(shadowOf(cycle).getNextStartedActivity());
	}

	@Test
	public void aModeChangeFromPreventToTrackIsSurveyedAtTheNextStart() throws Exception {
		returningUser("prevent", "yes", 1, 29);
		AppTestSupport.sim("in");
		BrameNixActivity cycle = AppTestSupport.launchMain();
		cycle.findViewById(R.id.cycle_header_add_button).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		// The add dialog's edit row, then its row 3, switch the mode to track, as the assertion
		// checks.
		add.findViewById(R.id.edit).performClick();
		add.findViewById(R.id.bullet3).performClick();
		assertEquals("track", StorageHelper.getMode(cycle));

		// The change survey is offered at the next start, not right away.
		BrameNixActivity next = AppTestSupport.launchMain();
		answer(popup(), R.id.bullet1);
		assertEquals("1", SurveyHelper.get_str(next, "PSCP-A-1_PrevTrack"));
		assertEquals(1, StorageHelper.get_mode_change_survey_count(next));
		Intent survey = shadowOf(next).getNextStartedActivity();
		assertEquals(changepreventtotrack2.class.getName(), survey.getComponent().getClassName());
		// The survey screen receives save_count 1 as an extra.
		assertEquals(1, survey.getIntExtra("save_count", 0));
	}

	// ---------------------------------------------------------------------------------

	/**
	 * A returning user (terms accepted, mode chosen) who set the app up 20 days ago, with `dates`
	 * cycle dates 29 days apart, the latest `latestDaysAgo` days ago.
	 */
	private static void returningUser(String mode, String participation, int dates, int latestDaysAgo) {
		// setup_date is stored as epoch milliseconds for 20 days before now.
		Calendar setup = Calendar.getInstance();
		setup.add(Calendar.DAY_OF_MONTH, -20);
		AppTestSupport.prefs().edit().putString("mode", mode)
				.putString("survey_participation", participation).putLong("setup_date", setup.getTimeInMillis()).commit();
		StringBuilder stored = new StringBuilder();
		Calendar date = Calendar.getInstance();
		// date starts 29 - latestDaysAgo days ahead because the loop subtracts 29 before each
		// entry. With dates 3 and latestDaysAgo 29, the list is today minus 29, 58 and 87 days,
		// newest first.
		date.add(Calendar.DAY_OF_MONTH, 29 - latestDaysAgo);
		for (int i = 0; i < dates; i++) {
			date.add(Calendar.DAY_OF_MONTH, -29);
			// The dates use MM/dd/yyyy in Locale.US and are joined by semicolons, with none before
			// the first.
			stored.append(i == 0 ? "" : ";").append(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date.getTime()));
		}
		// Accepted terms and the dates go to the BrameNixPref file in private mode (0), apart from
		// the preferences that prefs returns.
		AppTestSupport.app().getSharedPreferences("BrameNixPref", 0).edit().putBoolean("acceptedTerms", true)
				.putString("dates", stored.toString()).commit();
	}

	/** AppTestSupport.open, then the 300 ms in which the calendar sets itself up (250 ms after resume). */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		ActivityController<T> controller = AppTestSupport.open(from, expected);
		AppTestSupport.idleFor(Duration.ofMillis(300));
		return controller;
	}

	private static void saveTodayFrom(ActivityController<? extends Activity> screen, int addButton) {
		saveTodayFrom(screen, addButton, false);
	}

	/** Adds today as a new cycle date through the screen's add button, and comes back to the screen. */
	private static void saveTodayFrom(ActivityController<? extends Activity> screen, int addButton, boolean warned) {
		// Chooses the new-cycle option behind the screen's add button.
		AppTestSupport.chooseToAdd(screen.get(), addButton, R.id.new_cycle);
		// Robolectric does not move the caller through its lifecycle when another activity starts,
		// so the test pauses and stops it itself.
		screen.pause().stop();
		AddHistoryDateActivity add = AppTestSupport.follow(screen.get(), AddHistoryDateActivity.class);
		AppTestSupport.pick(add.findViewById(R.id.addHistoryDate_datePicker), 0);
		add.findViewById(R.id.addHistoryDate_save).performClick();
		if (warned) {
			AppTestSupport.assertDialog(add, R.string.addHistoryDate_shortCycleMessage);
			AppTestSupport.pressOk();
		}
		// A successful save finishes the add screen.
		assertTrue(add.isFinishing());
		// Forgets the dialogs recorded so far, so popup and the no-dialog check see only dialogs
		// from after the return.
		ShadowDialog.reset();
		// Brings the screen back as a return from the add screen would; the 300 ms idle again
		// covers the calendar's set-up after resume.
		screen.restart().start().resume();
		AppTestSupport.idleFor(Duration.ofMillis(300));
	}

	/** The survey popup, shown three seconds after the screen came up. */
	private static Dialog popup() {
		// The dialog that was latest before waiting is kept, so one already on screen cannot pass
		// as the popup.
		Dialog before = ShadowDialog.getLatestDialog();
		AppTestSupport.idleFor(Duration.ofSeconds(3));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue("no survey popup", popup != null && popup != before && popup.isShowing());
		return popup;
	}

	private static void answer(Dialog popup, int bullet) {
		popup.findViewById(bullet).performClick();
		AppTestSupport.touch(popup.findViewById(R.id.submit));
		// Submitting must close the popup.
		assertFalse(popup.isShowing());
	}
}
