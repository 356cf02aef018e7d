/*
 * Robolectric tests of the first-run flow, from the welcome screen through the question screens to
 * the main cycle screen. Each answer is checked where it lands: StorageHelper for regularity,
 * mode, start dates and flags, and SurveyHelper for coded survey answers. Info pages open in
 * WebViewContentActivity. page checks which asset a page loaded, asset reads that asset's HTML,
 * and tapLink hands one of its links to the page's WebViewClient. Later tests start single
 * question screens directly with an empty Intent.
 */
package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.webkit.WebView;

import com.bramenix.cycle.BrameNixActivity;
import com.bramenix.questions.QuestionAge;
import com.bramenix.questions.QuestionDontKnowDateActivity;
import com.bramenix.questions.QuestionHIVInformationalActivity;
import com.bramenix.questions.QuestionInitialPeriodActivity;
import com.bramenix.questions.QuestionMode;
import com.bramenix.questions.QuestionRegularActivity;
import com.bramenix.questions.QuestionSpecialActivity;
import com.bramenix.shared.WebViewContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

	@Test
	public void firstRunAnswersEveryQuestionAndEndsOnMainScreen() throws Exception {
		Activity welcome = AppTestSupport.launch();
		welcome.findViewById(R.id.getStartedButton).performClick();
		QuestionRegularActivity regular = AppTestSupport.follow(welcome, QuestionRegularActivity.class);
		regular.findViewById(R.id.yes_button).performClick();
		assertEquals("yes", StorageHelper.getRegular(regular));
		QuestionHIVInformationalActivity hiv = AppTestSupport.follow(regular, QuestionHIVInformationalActivity.class);
		hiv.findViewById(R.id.continueButton).performClick();

		QuestionMode mode = AppTestSupport.follow(hiv, QuestionMode.class);
		// Continue before a mode is chosen shows the please-select dialog and starts nothing.
		mode.findViewById(R.id.continueButton).performClick();
		AppTestSupport.assertDialog(mode, R.string.question_please_select);
		assertNull(shadowOf(mode).getNextStartedActivity());
		mode.findViewById(R.id.prevent_button).performClick();
		mode.findViewById(R.id.continueButton).performClick();
		// Prevent is stored as the mode and as survey answer A-1 "1".
		assertEquals("prevent", StorageHelper.getMode(mode));
		assertEquals("1", SurveyHelper.get_str(mode, "A-1"));

		QuestionSpecialActivity special = AppTestSupport.follow(mode, QuestionSpecialActivity.class);
		special.findViewById(R.id.non_hormonal_button).performClick();
		special.findViewById(R.id.continueButton).performClick();
		// The non-hormonal choice is stored as GS-Pre "2".
		assertEquals("2", SurveyHelper.get_str(special, "GS-Pre"));

		QuestionAge age = AppTestSupport.follow(special, QuestionAge.class);
		// An empty age shows the invalid-age dialog and records A-2 as "none"; typing 27 then
		// stores "27" and moves on.
		age.findViewById(R.id.continueButton).performClick();
		AppTestSupport.assertDialog(age, R.string.question_age_invalid);
		assertNull(shadowOf(age).getNextStartedActivity());
		assertEquals("none", SurveyHelper.get_str(age, "A-2"));
		AppTestSupport.type(age, R.id.age_field, "27");
		age.findViewById(R.id.continueButton).performClick();
		assertEquals("27", SurveyHelper.get_str(age, "A-2"));

		QuestionInitialPeriodActivity period = AppTestSupport.follow(age, QuestionInitialPeriodActivity.class);
		Calendar start = pickDaysAgo(period, 10);
		// Saving the date opens the main screen, stores the start and marks the first run done.
		period.findViewById(R.id.save).performClick();
		AppTestSupport.follow(period, BrameNixActivity.class);
		assertTrue(isStored(start));
		assertTrue(StorageHelper.hasPerformedInitialStartup(period));
	}

	@Test
	public void regularNoAndDontKnowPagesGoOnToModeAndLearnMoreGoesBack() throws Exception {
		QuestionRegularActivity regular = AppTestSupport.start(QuestionRegularActivity.class, new Intent());

		// No stores "no" as regularity and "track" as the mode, then opens the regular-no page
		// with a go-back button.
		regular.findViewById(R.id.no_button).performClick();
		assertEquals("no", StorageHelper.getRegular(regular));
		assertEquals("track", StorageHelper.getMode(regular));
		WebViewContentActivity no = page(regular, R.string.html_regular_no);
		assertTrue(AppTestSupport.texts(no.findViewById(R.id.webview_button)).contains(no.getString(R.string.go_back)));
		// The learn-more link starts another info page from this one; the continue link then leads
		// to the mode question.
		tapLink(no, "http://bramenix/learnMore");
		page(no, R.string.html_learn_more_link);
		tapLink(no, "http://bramenix/continue");
		AppTestSupport.follow(no, QuestionMode.class);

		// Don't know stores "dontknow", and its page's button leads on to the mode question.
		regular.findViewById(R.id.dont_know_button).performClick();
		assertEquals("dontknow", StorageHelper.getRegular(regular));
		WebViewContentActivity dontKnow = page(regular, R.string.html_regular_dont_know);
		// opened without a continuePage, so the page must hold no continue link
		assertFalse(asset(dontKnow).contains("http://bramenix/continue"));
		dontKnow.findViewById(R.id.webview_button).performClick();
		AppTestSupport.follow(dontKnow, QuestionMode.class);

		// Learn more from the question opens a page with no continue link, and its button only
		// closes the page.
		regular.findViewById(R.id.learnMoreButton).performClick();
		WebViewContentActivity learnMore = page(regular, R.string.html_learn_more_link);
		assertFalse(asset(learnMore).contains("http://bramenix/continue"));
		learnMore.findViewById(R.id.webview_button).performClick();
		assertTrue(learnMore.isFinishing());
	}

	@Test
	public void hormonalAndPregnantShowTheirPagesThenAge() throws Exception {
		QuestionSpecialActivity special = AppTestSupport.start(QuestionSpecialActivity.class, new Intent());

		// Hormonal is GS-Pre "3", and its page's button leads to the age question.
		special.findViewById(R.id.hormonal_button).performClick();
		special.findViewById(R.id.continueButton).performClick();
		assertEquals("3", SurveyHelper.get_str(special, "GS-Pre"));
		WebViewContentActivity hormonal = page(special, R.string.html_special_hormonal);
		hormonal.findViewById(R.id.webview_button).performClick();
		AppTestSupport.follow(hormonal, QuestionAge.class);

		// Pregnant is GS-Pre "1", and its page's continue link leads to the age question.
		special.findViewById(R.id.pregnant_button).performClick();
		special.findViewById(R.id.continueButton).performClick();
		assertEquals("1", SurveyHelper.get_str(special, "GS-Pre"));
		WebViewContentActivity pregnant = page(special, R.string.html_special_pregnant);
		tapLink(pregnant, "http://bramenix/continue");
		AppTestSupport.follow(pregnant, QuestionAge.class);
	}

	@Test
	public void ageNoAnswerStores99() {
		// a touch screen: tapping the button leaves the age field without focus
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		QuestionAge age = AppTestSupport.start(QuestionAge.class, new Intent());
		// No answer stores A-2 as "99" and moves on to the start-date question.
		age.findViewById(R.id.age_no_answer_button).performClick();
		age.findViewById(R.id.continueButton).performClick();
		assertEquals("99", SurveyHelper.get_str(age, "A-2"));
		AppTestSupport.follow(age, QuestionInitialPeriodActivity.class);
	}

	@Test
	public void futureDateIsRefusedAndLongCyclesWarnThenSave() {
		// Tomorrow is refused with the future-date message and is not stored.
		QuestionInitialPeriodActivity future = AppTestSupport.start(QuestionInitialPeriodActivity.class, new Intent());
		Calendar tomorrow = pickDaysAgo(future, -1);
		future.findViewById(R.id.save).performClick();
		AppTestSupport.assertDialog(future, R.string.future_date_message);
		assertNull(shadowOf(future).getNextStartedActivity());
		assertFalse(isStored(tomorrow));

		// Pairs of days ago and the expected dialog: a start 32 days ago gives the exact-cycle
		// message, and 33 days ago the short-cycle message.
		int[][] cases = { { 32, R.string.question_exactCycleMessage }, { 33, R.string.question_shortCycleMessage } };
		for (int[] c : cases) {
			QuestionInitialPeriodActivity period = AppTestSupport.start(QuestionInitialPeriodActivity.class, new Intent());
			Calendar start = pickDaysAgo(period, c[0]);
			// The date is stored only after OK is pressed on the message, and then the main screen
			// opens.
			period.findViewById(R.id.save).performClick();
			AppTestSupport.assertDialog(period, c[1]);
			assertFalse(isStored(start));
			AppTestSupport.pressOk();
			AppTestSupport.follow(period, BrameNixActivity.class);
			assertTrue(isStored(start));
		}
	}

	@Test
	public void dontKnowDateOffersReminderOrNoThanks() {
		QuestionInitialPeriodActivity period = AppTestSupport.start(QuestionInitialPeriodActivity.class, new Intent());
		period.findViewById(R.id.dont_know_button).performClick();
		QuestionDontKnowDateActivity remind = AppTestSupport.follow(period, QuestionDontKnowDateActivity.class);
		// Remind me shows the reminder dialog, schedules an alarm and sets the remind flag; OK
		// then leads to the main screen with the first run done.
		remind.findViewById(R.id.remind_me_button).performClick();
		AppTestSupport.assertDialog(remind, R.string.question_reminder_info);
		assertFalse(AppTestSupport.alarms().getScheduledAlarms().isEmpty());
		assertTrue(StorageHelper.hasBgRemindEnterDateNotificationState(remind));
		AppTestSupport.pressOk();
		AppTestSupport.follow(remind, BrameNixActivity.class);
		assertTrue(StorageHelper.hasPerformedInitialStartup(remind));

		// Both flags are cleared so that no thanks is checked from a fresh state.
		StorageHelper.setPerformedInitialSetup(remind, false);
		StorageHelper.setBgRemindEnterDateNotificationState(false, remind);
		QuestionDontKnowDateActivity noThanks = AppTestSupport.start(QuestionDontKnowDateActivity.class, new Intent());
		// No thanks opens the main screen and marks the first run done, with no reminder flag set.
		noThanks.findViewById(R.id.no_thanks_button).performClick();
		AppTestSupport.follow(noThanks, BrameNixActivity.class);
		assertTrue(StorageHelper.hasPerformedInitialStartup(noThanks));
		assertFalse(StorageHelper.hasBgRemindEnterDateNotificationState(noThanks));
	}

	private static Calendar pickDaysAgo(QuestionInitialPeriodActivity activity, int days) {
		return AppTestSupport.pick(activity.findViewById(R.id.datePicker), days);
	}

	private static boolean isStored(Calendar day) {
		List<Date> dates = StorageHelper.loadDates(AppTestSupport.app());
		for (Date d : dates) {
			// Date.getYear counts from 1900, hence the + 1900; getMonth and Calendar.MONTH both
			// put January at 0, so they compare directly.
			if (d.getYear() + 1900 == day.get(Calendar.YEAR) && d.getMonth() == day.get(Calendar.MONTH) && d.getDate() == day.get(Calendar.DAY_OF_MONTH)) {
				return true;
			}
		}
		return false;
	}

	/** The info page that the given screen opened, checked to show the given asset. */
	private static WebViewContentActivity page(Activity from, int pageName) {
		WebViewContentActivity page = AppTestSupport.follow(from, WebViewContentActivity.class);
		WebView web = page.findViewById(R.id.webview_content);
		// The page must have loaded the asset whose file name the given string resource holds.
		assertEquals("file:///android_asset/" + page.getString(pageName), shadowOf(web).getLastLoadedUrl());
		return page;
	}

	private static String asset(WebViewContentActivity page) throws Exception {
		WebView web = page.findViewById(R.id.webview_content);
		// The asset path is the last loaded URL after the android_asset prefix.
		String name = shadowOf(web).getLastLoadedUrl().substring("file:///android_asset/".length());
		try (InputStream in = page.getAssets().open(name); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next returns the whole file
			// as one token.
			return s.useDelimiter("\\A").next();
		}
	}

	/** Taps a link that the shown page holds, as the WebView hands it to the page's client. */
	private static void tapLink(WebViewContentActivity page, String url) throws Exception {
		// The link must appear in the page's HTML as an exact href before it is tapped.
		assertTrue(asset(page).contains("href=\"" + url + "\""));
		WebView web = page.findViewById(R.id.webview_content);
		// The client must take the URL over by returning true, rather than letting the view load
		// it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		AppTestSupport.idle();
	}
}
