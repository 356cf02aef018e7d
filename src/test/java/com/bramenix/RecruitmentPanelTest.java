/*
 * Drives the research recruitment panel on the main cycle screen through each of its answers: yes
 * with a form sent to a local research server, maybe, no, already participating, and the back key.
 * Each test stores a reminder date through openMainScreen before the main activity starts, then
 * opens the panel and taps its buttons by id. After every tap, settle advances both the looper and
 * the panel's slide, so that a state change has finished before the assertions read it. The static
 * BramenixHttpClient.serverUrl is changed by one test, and restoreServer puts it back and stops
 * any server after each test.
 */
package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bramenix.cycle.BrameNixActivity;
import com.bramenix.researchserver.ResearchServer;
import com.bramenix.shared.BramenixHttpClient;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

/** The research recruitment panel at the foot of the main cycle screen. */
@RunWith(RobolectricTestRunner.class)
public class RecruitmentPanelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Read when the test instance is built, before any test changes the static URL, so
	 * restoreServer can restore the app's own value.
	 */
	private final String appServerUrl = BramenixHttpClient.serverUrl;
	/**
	 * Stays null in tests that start no server, which is why restoreServer checks it before
	 * stopping.
	 */
	private ResearchServer server;
	private BrameNixActivity main;
	private SlidingUpPanelLayout layout;

	/**
	 * Runs after every test, whether it passes or fails. Without it, a changed static URL or a
	 * running server would carry into later tests.
	 */
	@After
	public void restoreServer() {
		BramenixHttpClient.serverUrl = appServerUrl;
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void reminderShowsShadowAndYesSendsFormToServer() throws Exception {
		// The form the server receives ends up in this temporary file, which is read back as UTF-8
		// below.
		File stored = folder.newFile();
		server = AppTestSupport.startServer(stored);
		// A reminder two days ahead still lets the panel start collapsed, with its strip showing
		// rather than hidden.
		openMainScreen(inDays(2));
		assertEquals(PanelState.COLLAPSED, layout.getPanelState());

		openPanel();
		tap(R.id.slideup_yes);
		AppTestSupport.type(main, R.id.slideup_nameInput, "Asha");
		AppTestSupport.type(main, R.id.slideup_phoneInput, "0712345678");
		tap(R.id.slideup_submit);
		// the server's reply comes on the main looper after the client's own thread
		AppTestSupport.await(() -> main.findViewById(R.id.slideup_success_container).getVisibility() == View.VISIBLE);

		// Once the success container is visible, the strip shows the success text and no longer
		// offers the participate prompt.
		assertTrue(shown().contains(main.getString(R.string.cycle_layout_success1)));
		assertFalse(shown().contains(main.getString(R.string.research_participate)));
		// The check matches the exact JSON spacing of key, colon, space and quoted value, so a
		// change in how the form is written breaks it. The whole form becomes the failure message.
		String form = new String(Files.readAllBytes(stored.toPath()), "UTF-8");
		assertTrue(form, form.contains("\"name\": \"Asha\"") && form.contains("\"phone\": \"0712345678\""));

		// Continue puts the panel away for good: hidden, switched off, and no reminder left.
		tap(R.id.slideup_continue);
		assertEquals(PanelState.HIDDEN, layout.getPanelState());
		assertFalse(layout.isEnabled());
		assertTrue(StorageHelper.isHideKenyaRecruitmentMessage(main));
		assertNull(StorageHelper.getRemindRecruitmentMessage(main));
	}

	@Test
	public void formNeedsBothFieldsAndServerErrorLetsUserRetryOrGoBack() throws Exception {
		server = AppTestSupport.startServer(folder.newFile());
		// Appending a path the server does not serve makes the submit fail while the server itself
		// is running, which leads into the error branch.
		BramenixHttpClient.serverUrl += "/no-such-path";
		openMainScreen(inDays(2));
		openPanel();
		tap(R.id.slideup_yes);
		// Yes swaps the question for a form with name and phone fields.
		assertTrue(shown().contains(main.getString(R.string.cycle_layout_name)));
		assertTrue(shown().contains(main.getString(R.string.cycle_layout_phone)));
		View submit = main.findViewById(R.id.slideup_submit);

		AppTestSupport.type(main, R.id.slideup_nameInput, "Asha");
		// With only the name filled in, submit sends nothing. The description turns to the oops
		// text and the button stays enabled.
		tap(R.id.slideup_submit);
		assertEquals(main.getString(R.string.research_oopsTitle), inputDesc());
		assertTrue(submit.isEnabled());

		AppTestSupport.type(main, R.id.slideup_phoneInput, "0712345678");
		tap(R.id.slideup_submit);
		// A complete form disables submit while the request is out. The button comes back enabled
		// once the failing reply is handled, which is the moment await waits for.
		assertFalse(submit.isEnabled());
		AppTestSupport.await(submit::isEnabled);
		assertEquals(main.getString(R.string.research_errorTitle), inputDesc());
		assertTrue(submit.isEnabled());

		// Go back returns to the question, clears the typed name and resets the description to the
		// participate text.
		tap(R.id.slideup_goBack);
		assertTrue(shown().contains(main.getString(R.string.cycle_layout_slideup_question)));
		assertFalse(shown().contains(main.getString(R.string.cycle_layout_name)));
		assertEquals("", AppTestSupport.text(main, R.id.slideup_nameInput));
		assertEquals(main.getString(R.string.research_participate), inputDesc());
	}

	@Test
	public void maybeRemindsInTwoDaysAndCollapsesThenNoHides() throws Exception {
		// The stored reminder lies one day in the past here, and the panel can still be opened.
		openMainScreen(inDays(-1));
		openPanel();

		tap(R.id.slideup_maybe);
		assertTrue(shown().contains(main.getString(R.string.research_maybe_response)));
		// Maybe stores a new reminder at local midnight two days from today, the same value that
		// inDays(2) builds.
		assertEquals(inDays(2), StorageHelper.getRemindRecruitmentMessage(main));
		tap(R.id.thank_you_close_button);
		// Closing the thanks after maybe only collapses the panel back to its question, so it can
		// be answered again.
		assertEquals(PanelState.COLLAPSED, layout.getPanelState());
		assertTrue(shown().contains(main.getString(R.string.cycle_layout_slideup_question)));

		openPanel();
		// Unlike maybe, no hides the panel and sets the hide flag.
		tap(R.id.slideup_no);
		assertTrue(shown().contains(main.getString(R.string.research_no_response)));
		tap(R.id.thank_you_close_button);
		assertEquals(PanelState.HIDDEN, layout.getPanelState());
		assertTrue(StorageHelper.isHideKenyaRecruitmentMessage(main));
	}

	@Test
	public void alreadyParticipatingThanksAndHides() throws Exception {
		openMainScreen(inDays(2));
		openPanel();

		// Already participating leads to its own thanks, and closing that hides the panel just as
		// no does.
		tap(R.id.slideup_alreadyParticipating);
		assertTrue(shown().contains(main.getString(R.string.research_already_response)));
		tap(R.id.thank_you_close_button);
		assertEquals(PanelState.HIDDEN, layout.getPanelState());
	}

	@Test
	public void backCollapsesAnOpenPanelAndLeavesFromTheShadow() throws Exception {
		openMainScreen(inDays(2));
		openPanel();

		// The first back press only collapses the expanded panel. settle lets the slide finish
		// before the state is read.
		main.onBackPressed();
		settle();
		assertEquals(PanelState.COLLAPSED, layout.getPanelState());
		assertFalse(main.isFinishing());

		// With the panel collapsed, back falls through to the activity and finishes it.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void withoutReminderPanelStaysHiddenEvenInIndia() throws Exception {
		// The SIM country is set to in, yet with no reminder stored the panel stays hidden.
		AppTestSupport.sim("in");
		openMainScreen(null);

		// Three seconds of idle time give any delayed showing of the panel a chance to run before
		// the state is checked.
		AppTestSupport.idleFor(Duration.ofSeconds(3));
		settle();
		assertEquals(PanelState.HIDDEN, layout.getPanelState());
	}

	/** A returning user in track mode, with the given reminder stored, opens the app. */
	private void openMainScreen(Date reminder) throws Exception {
		// The welcome activity supplies a context to seed storage through. The reminder is stored
		// before launchMain so that the main screen starts with it.
		Activity welcome = AppTestSupport.launch();
		AppTestSupport.seedReturningUser(welcome, StorageHelper.MODE_TRACK);
		StorageHelper.setRemindKenyaRecruitmentMessage(welcome, reminder);
		main = AppTestSupport.launchMain();
		layout = main.findViewById(R.id.sliding_layout);
		settle();
	}

	/** A tap on the collapsed strip, as a person opens the panel. */
	private void openPanel() {
		// Child 1 of a SlidingUpPanelLayout is the sliding panel and child 0 is the main content.
		// A click on the strip opens the panel, which must reach EXPANDED once settled.
		layout.getChildAt(1).performClick();
		settle();
		assertEquals(PanelState.EXPANDED, layout.getPanelState());
	}

	private void tap(int id) {
		main.findViewById(id).performClick();
		settle();
	}

	/**
	 * Robolectric does not draw, so the panel's slide, which moves on each drawn frame, is moved
	 * here a frame at a time for a second.
	 */
	private void settle() {
		// Fifty steps of 20 ms make the one second. Each computeScroll follows an idle step, so
		// the slide advances between them.
		for (int i = 0; i < 50; i++) {
			AppTestSupport.idleFor(Duration.ofMillis(20));
			layout.computeScroll();
		}
	}

	private List<String> shown() {
		// Collects every text under the panel strip, which the tests then search for string
		// resources.
		return AppTestSupport.texts(layout.getChildAt(1));
	}

	private String inputDesc() {
		// The description text view, which switches between the participate, oops and error texts.
		return AppTestSupport.text(main, R.id.slideup_input_desc);
	}

	private static Date inDays(int days) {
		// Returns local midnight, days from today, in the system zone. For example, inDays(2) on a
		// Monday gives Wednesday at 00:00, and inDays(-1) gives yesterday at 00:00.
		return Date.from(LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}
}
