/*
 * Drives each survey flow end to end. invited seeds the preferences, starts the main screen and
 * accepts its start-up popup. step and write then walk screen by screen, each returning the next
 * activity so the calls chain, and done closes the success screen. assertAnswers reads the stored
 * answers through SurveyHelper, using whichever screen of the flow is at hand. The mode string and
 * the queued start-up id together pick which flow opens: the tests pair 3 with survey 1, 4 with
 * survey 2, 5 with survey 3, 2 with the mode-change surveys and 1 with discontinuation.
 */
package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.bramenix.cycle.BrameNixActivity;
import com.bramenix.setup.AddHistoryDateActivity;
import com.bramenix.setup.SettingsActivity;
import com.bramenix.surveys.changepreventtotrack2;
import com.bramenix.surveys.changepreventtotrack3;
import com.bramenix.surveys.changetoprevent2;
import com.bramenix.surveys.changetoprevent3;
import com.bramenix.surveys.discontinuation2;
import com.bramenix.surveys.discontinuation3_no_plan;
import com.bramenix.surveys.discontinuation3_no_prevent;
import com.bramenix.surveys.discontinuation3_no_track;
import com.bramenix.surveys.discontinuation3_yes_plan;
import com.bramenix.surveys.discontinuation3_yes_prevent;
import com.bramenix.surveys.discontinuation3_yes_prevent_no_cycle_message;
import com.bramenix.surveys.discontinuation3_yes_track;
import com.bramenix.surveys.discontinuation3_yes_track_no_cycle_message;
import com.bramenix.surveys.discontinuation4_no_prevent;
import com.bramenix.surveys.discontinuation4_no_track;
import com.bramenix.surveys.discontinuation4_yes_plan;
import com.bramenix.surveys.discontinuation5_no_prevent;
import com.bramenix.surveys.discontinuation5_no_track;
import com.bramenix.surveys.discontinuation5_yes_plan;
import com.bramenix.surveys.discontinuation6_no_prevent;
import com.bramenix.surveys.survey1question2;
import com.bramenix.surveys.survey1question3;
import com.bramenix.surveys.survey1question4plan;
import com.bramenix.surveys.survey1question4prevent;
import com.bramenix.surveys.survey1question4track;
import com.bramenix.surveys.survey1question5prevent;
import com.bramenix.surveys.survey2question2;
import com.bramenix.surveys.survey2question3;
import com.bramenix.surveys.survey2question4prevent;
import com.bramenix.surveys.survey3question2;
import com.bramenix.surveys.survey3question3;
import com.bramenix.surveys.survey3question4;
import com.bramenix.surveys.surveysuccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Each survey flow, from the invitation the main screen shows at start-up, through its screens to
 * surveysuccess. Every screen is first submitted with no choice (question_please_select), and an
 * answer that needs text is first submitted without it (PS_please_explain).
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyFlowTest {

	@Test
	public void survey1InPreventMode() {
		Activity main = invited("prevent", 3);
		survey1question2 q2 = AppTestSupport.follow(main, survey1question2.class);
		// Row 3 needs text. The assertions below expect PS1-2 = 99 for it, with the text under
		// PS1-2TEXT.
		survey1question3 q3 = step(q2, survey1question3.class, "from a friend", 3);
		// An answer given without text leaves its TEXT key as none, as PS1-3TEXT shows below.
		survey1question4prevent q4 = step(q3, survey1question4prevent.class, null, 2);
		// Several rows on one screen give one 0/1 key per option. Rows 1, 3 and 7 are expected as
		// PS1-4A, C and G set to 1 and B left at 0.
		survey1question5prevent q5 = step(q4, survey1question5prevent.class, "the pill", 1, 3, 7);
		done(step(q5, surveysuccess.class, null, 1, 2, 12));

		// q5 serves only as the context for reading; the keys cover every screen of the flow.
		assertAnswers(q5, "PS1-2", "99", "PS1-2TEXT", "from a friend", "PS1-3", "2", "PS1-3TEXT", "none",
				"PS1-4A_Prevent", "1", "PS1-4B_Prevent", "0", "PS1-4C_Prevent", "1", "PS1-4G_Prevent", "1", "PS1-4TEXT_Prevent", "the pill",
				"PS1-5A_Prevent", "1", "PS1-5B_Prevent", "0", "PS1-5K_Prevent", "1", "PS1-5TEXT_Prevent", "none");
	}

	@Test
	public void survey1InPlanMode() {
		survey1question2 q2 = AppTestSupport.follow(invited("plan", 3), survey1question2.class);
		// The inner step returns survey1question3, which the outer step submits. In plan mode that
		// leads to the plan variant of question 4.
		survey1question4plan q4 = step(step(q2, survey1question3.class, null, 1), survey1question4plan.class, null, 1);
		// PS1-4TEXT_Plan below shows that row 1 on this screen asks for text.
		done(step(q4, surveysuccess.class, "next year", 1));

		assertAnswers(q4, "PS1-2", "1", "PS1-3", "1", "PS1-4_Plan", "1", "PS1-4TEXT_Plan", "next year");
	}

	@Test
	public void survey1InTrackMode() {
		survey1question2 q2 = AppTestSupport.follow(invited("track", 3), survey1question2.class);
		// In track mode the same question 3 leads to the track variant of question 4.
		survey1question4track q4 = step(step(q2, survey1question3.class, null, 2), survey1question4track.class, null, 4);
		done(step(q4, surveysuccess.class, null, 1, 2, 6));

		assertAnswers(q4, "PS1-2", "2", "PS1-3", "4", "PS1-4A_Track", "1", "PS1-4B_Track", "0", "PS1-4E_Track", "1");
	}

	@Test
	public void survey2InPreventModeAsksTheExtraQuestion() {
		survey2question2 q2 = AppTestSupport.follow(invited("prevent", 4), survey2question2.class);
		survey2question3 q3 = step(q2, survey2question3.class, null, 3);
		// In prevent mode question 3 leads on to a fourth question; in track mode it goes straight
		// to surveysuccess, as the next test shows.
		survey2question4prevent q4 = step(q3, survey2question4prevent.class, "my partner", 2, 5);
		done(step(q4, surveysuccess.class, null, 4));

		assertAnswers(q4, "PS2-2", "2", "PS2-3A", "0", "PS2-3B", "1", "PS2-3E", "1", "PS2-3TEXT", "my partner", "PS2-4_Prevent", "3");
	}

	@Test
	public void survey2InTrackModeEndsAfterQuestion3() {
		survey2question2 q2 = AppTestSupport.follow(invited("track", 4), survey2question2.class);
		// Question 3 is submitted with row 1 and no text, so PS2-3TEXT is expected as none.
		done(step(step(q2, survey2question3.class, null, 1), surveysuccess.class, null, 1));

		// PS2-2 is 0 for row 1 here, while row 3 gave 2 in the prevent test.
		assertAnswers(q2, "PS2-2", "0", "PS2-3A", "1", "PS2-3TEXT", "none");
	}

	@Test
	public void survey3() {
		survey3question2 q2 = AppTestSupport.follow(invited("plan", 5), survey3question2.class);
		// Row 1 on question 3 asks for text. Question 4 is free text, so write submits it without
		// the refusal checks that step makes.
		survey3question4 q4 = step(step(q2, survey3question3.class, "it helps", 1), survey3question4.class, null, 2);
		done(write(q4, surveysuccess.class, "keep it simple"));

		assertAnswers(q4, "PS3-2", "1", "PS3-2TEXT", "it helps", "PS3-3", "1", "PS3-4", "keep it simple");
	}

	@Test
	public void preventToTrack() {
		// previous_mode together with the new mode picks the change survey: prevent to track here,
		// plan to prevent in toPrevent.
		AppTestSupport.prefs().edit().putString("previous_mode", "prevent").commit();
		changepreventtotrack2 q2 = AppTestSupport.follow(invited("track", 2), changepreventtotrack2.class);
		// Row 5 on this screen needs text and is stored as 99, with the text under
		// PSCP-A-2TEXT_PrevTrack.
		changepreventtotrack3 q3 = step(q2, changepreventtotrack3.class, "moved away", 5);
		done(step(q3, surveysuccess.class, null, 1, 2, 9));

		assertAnswers(q3, "PSCP-A-1_PrevTrack", "1", "PSCP-A-2_PrevTrack", "99", "PSCP-A-2TEXT_PrevTrack", "moved away",
				"PSCP-A-3A_PrevTrack", "1", "PSCP-A-3B_PrevTrack", "0", "PSCP-A-3H_PrevTrack", "1", "PSCP-A-3TEXT_PrevTrack", "none");
	}

	@Test
	public void toPrevent() {
		AppTestSupport.prefs().edit().putString("previous_mode", "plan").commit();
		changetoprevent2 q2 = AppTestSupport.follow(invited("prevent", 2), changetoprevent2.class);
		// Rows 1 and 4 give the A and D keys set and B left at 0 in the assertions.
		changetoprevent3 q3 = step(q2, changetoprevent3.class, null, 1, 4);
		done(step(q3, surveysuccess.class, "another reason", 1, 3, 12));

		assertAnswers(q3, "PSCP-A-1_TPPrev", "1", "PSCP-A-2A_TPPrev", "1", "PSCP-A-2B_TPPrev", "0", "PSCP-A-2D_TPPrev", "1",
				"PSCP-A-3A_TPPrev", "0", "PSCP-A-3B_TPPrev", "1", "PSCP-A-3K_TPPrev", "1", "PSCP-A-3TEXT_TPPrev", "another reason");
	}

	@Test
	public void discontinuingInPreventMode() {
		// Row 2 on discontinuation2 stores DS41-2 = 0 and takes the no branch for the current
		// mode. Row 1 takes the yes branch, as in continuingInPlanMode.
		discontinuation2 q2 = AppTestSupport.follow(invited("prevent", 1), discontinuation2.class);
		discontinuation3_no_prevent q3 = step(q2, discontinuation3_no_prevent.class, null, 2);
		discontinuation4_no_prevent q4 = step(q3, discontinuation4_no_prevent.class, null, 1);
		discontinuation5_no_prevent q5 = step(q4, discontinuation5_no_prevent.class, null, 1, 4);
		discontinuation6_no_prevent q6 = step(q5, discontinuation6_no_prevent.class, null, 3);
		// discontinuation6_no_prevent is free text, so write is used.
		done(write(q6, surveysuccess.class, "no more"));

		// Finishing the no branch leaves participation at exit.
		assertEquals("exit", StorageHelper.survey_participation(q6));
		assertAnswers(q6, "DS41-2", "0", "DS41-3N_Prevent", "1", "DS41-4N_Prevent", "3", "DS41-4NTEXT_Prevent", "none",
				"DS41-5N_Prevent", "2", "DS41-6N_Prevent", "no more");
	}

	@Test
	public void discontinuingInPreventModeToGetPregnantSkipsTheMethodQuestions() {
		discontinuation2 q2 = AppTestSupport.follow(invited("prevent", 1), discontinuation2.class);
		discontinuation3_no_prevent q3 = step(q2, discontinuation3_no_prevent.class, null, 2);
		// Row 2 on question 3 jumps straight to question 6, so questions 4 and 5 are never shown.
		// The flow is left unfinished.
		step(q3, discontinuation6_no_prevent.class, null, 2);

		assertAnswers(q3, "DS41-3N_Prevent", "2");
	}

	@Test
	public void discontinuingInTrackAndPlanMode() {
		discontinuation2 q2 = AppTestSupport.follow(invited("track", 1), discontinuation2.class);
		discontinuation3_no_track q3 = step(q2, discontinuation3_no_track.class, null, 2);
		discontinuation4_no_track q4 = step(q3, discontinuation4_no_track.class, "other reason", 8);
		done(write(step(q4, discontinuation5_no_track.class, null, 2), surveysuccess.class, "thanks"));
		assertAnswers(q4, "DS41-3N_Track", "8", "DS41-3NTEXT_Track", "other reason", "DS41-4N_Track", "1", "DS41-5N_Track", "thanks");

		// invited rewrites the mode and the start-up id, so a second flow can start in the same
		// test. In plan mode the no branch is a single free-text screen.
		discontinuation2 plan = AppTestSupport.follow(invited("plan", 1), discontinuation2.class);
		done(write(step(plan, discontinuation3_no_plan.class, null, 2), surveysuccess.class, "done"));
		assertAnswers(plan, "DS41-3N_Plan", "done");
	}

	@Test
	public void continuingInPlanMode() {
		discontinuation2 q2 = AppTestSupport.follow(invited("plan", 1), discontinuation2.class);
		discontinuation3_yes_plan q3 = step(q2, discontinuation3_yes_plan.class, null, 1);
		discontinuation4_yes_plan q4 = step(q3, discontinuation4_yes_plan.class, null, 2);
		done(write(step(q4, discontinuation5_yes_plan.class, null, 4), surveysuccess.class, "soon"));

		// Unlike the no branch, the yes branch leaves participation at yes.
		assertEquals("yes", StorageHelper.survey_participation(q4));
		assertAnswers(q4, "DS41-2", "1", "DS41-3Y_Plan", "0", "DS41-4Y_Plan", "3", "DS41-5Y_Plan", "soon");
	}

	@Test
	public void continuingInPreventOrTrackModeAsksForTheNewCycleDate() {
		discontinuation3_yes_prevent prevent = step(AppTestSupport.follow(invited("prevent", 1), discontinuation2.class),
				discontinuation3_yes_prevent.class, null, 1);
		// These screens act on a row click, with no submit. Row 1 starts the date entry with
		// survey_flag set. getNextStartedActivity takes that intent off the queue, so the follow
		// below sees the one started by row 2.
		prevent.findViewById(R.id.bullet1).performClick();
		assertTrue(shadowOf(prevent).getNextStartedActivity().getBooleanExtra("survey_flag", false));
		prevent.findViewById(R.id.bullet2).performClick();
		// Row 2 opens a message screen whose row 1 leads to settings, again with survey_flag.
		discontinuation3_yes_prevent_no_cycle_message message = AppTestSupport.follow(prevent, discontinuation3_yes_prevent_no_cycle_message.class);
		message.findViewById(R.id.bullet1).performClick();
		assertTrue(AppTestSupport.follow(message, SettingsActivity.class).getIntent().getBooleanExtra("survey_flag", false));
		// Of the two clicks, the later one (row 2) is the stored answer.
		assertAnswers(prevent, "DS41-3Y_Prevent", "2");

		discontinuation3_yes_track track = step(AppTestSupport.follow(invited("track", 1), discontinuation2.class),
				discontinuation3_yes_track.class, null, 1);
		track.findViewById(R.id.bullet1).performClick();
		AddHistoryDateActivity add = AppTestSupport.follow(track, AddHistoryDateActivity.class);
		// Cancelling the date entry returns to the main screen, not to the survey.
		add.findViewById(R.id.cancelSave_cancel).performClick();
		AppTestSupport.follow(add, BrameNixActivity.class);
		track.findViewById(R.id.bullet2).performClick();
		discontinuation3_yes_track_no_cycle_message trackMessage = AppTestSupport.follow(track, discontinuation3_yes_track_no_cycle_message.class);
		// Unlike the prevent message, the track message has a submit, and it leads to
		// surveysuccess.
		AppTestSupport.touch(trackMessage.findViewById(R.id.submit));
		AppTestSupport.follow(trackMessage, surveysuccess.class);
		assertAnswers(track, "DS41-3Y_Track", "2");
	}

	// ---------------------------------------------------------------------------------

	/**
	 * The main screen with the start-up survey `startupId` queued in `mode`, as the welcome screen
	 * queues it (StorageHelper.show_startup_survey_id); accepts its popup.
	 */
	private static BrameNixActivity invited(String mode, int startupId) {
		// Mode, participation yes and the queued start-up id are written before the main screen is
		// created, so it finds them when it starts.
		AppTestSupport.prefs().edit().putString("mode", mode)
				.putString("survey_participation", "yes").putInt("show_startup_survey_id", startupId).commit();
		BrameNixActivity main = AppTestSupport.start(BrameNixActivity.class);
		// The popup appears after a delay. Three seconds of idle time let it show before it is
		// read.
		AppTestSupport.idleFor(Duration.ofSeconds(3));
		Dialog popup = ShadowDialog.getLatestDialog();
		// Row 1 accepts, and submitting starts the first survey screen, which the callers then
		// follow.
		popup.findViewById(R.id.bullet1).performClick();
		AppTestSupport.touch(popup.findViewById(R.id.submit));
		return main;
	}

	/**
	 * Submits the screen with nothing chosen (it must ask to choose), taps the rows, submits
	 * without text when `text` is given (it must ask for it) and then with it, and opens the next
	 * screen.
	 */
	private static <T extends Activity> T step(Activity screen, Class<T> next, String text, int... rows) {
		// Nothing is chosen yet, so the submit must be refused with a dialog and no activity
		// start.
		submitRefused(screen, R.string.question_please_select);
		for (int row : rows) {
			// Bullet ids are looked up by name, so each row number is the number in a bullet id.
			// An unknown name resolves to 0, and findViewById then returns null.
			screen.findViewById(id("bullet" + row)).performClick();
		}
		if (text != null) {
			// The text check comes after the rows are chosen: the screen must accept the selection
			// and only then ask for the explanation.
			submitRefused(screen, R.string.PS_please_explain);
			AppTestSupport.type(screen, R.id.please_explain, text);
		}
		AppTestSupport.touch(screen.findViewById(R.id.submit));
		// The final submit must start the expected next screen.
		return AppTestSupport.follow(screen, next);
	}

	/** A free-text screen: types the text and submits. */
	private static <T extends Activity> T write(Activity screen, Class<T> next, String text) {
		// There are no refusal checks here; free-text screens are submitted with their text at
		// once.
		AppTestSupport.type(screen, R.id.please_explain, text);
		AppTestSupport.touch(screen.findViewById(R.id.submit));
		return AppTestSupport.follow(screen, next);
	}

	private static void submitRefused(Activity screen, int message) {
		AppTestSupport.touch(screen.findViewById(R.id.submit));
		Dialog alert = ShadowDialog.getLatestDialog();
		// The screen's class name is the failure message, so a failure names the screen that let
		// the empty submit through.
		assertTrue(screen.getClass().getSimpleName(), alert.isShowing()
				&& AppTestSupport.texts(alert).contains(screen.getString(message)));
		// A later refusal check reads the latest dialog again. An old dialog left showing could
		// pass for a new refusal.
		alert.dismiss();
		// A refused submit must not have started any activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** The success screen's button goes back to the main screen. */
	private static void done(surveysuccess success) {
		// The success screen's submit must lead back to the main screen.
		AppTestSupport.touch(success.findViewById(R.id.submit));
		AppTestSupport.follow(success, BrameNixActivity.class);
	}

	private static void assertAnswers(Activity any, String... keysAndValues) {
		// keysAndValues alternates key and expected value; an odd count throws when reading i + 1.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// Checking the key against answer_keys first turns a misspelt key into a clear failure
			// instead of a value mismatch.
			assertTrue(keysAndValues[i] + " is not an answer key", java.util.Arrays.asList(SurveyHelper.answer_keys).contains(keysAndValues[i]));
			assertEquals(keysAndValues[i], keysAndValues[i + 1], SurveyHelper.get_str(any, keysAndValues[i]));
		}
	}

	private static int id(String name) {
		// getIdentifier returns 0 for a name with no such id.
		return AppTestSupport.app().getResources().getIdentifier(name, "id", AppTestSupport.app().getPackageName());
	}
}
