/*
 * Checks that changed survey answers are uploaded at most once per session. Each test starts a
 * local server that records requests into a temporary file, seeds one answer and the country,
 * opens sessions from the launcher and runs the transmit service by hand. lines reads the recorded
 * requests, one per line. The tests wait until that count and the changed flag settle. A failed
 * send raises the attempt count and leaves the data marked changed, so it is tried again.
 */
package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bramenix.cycle.BrameNixActivity;
import com.bramenix.researchserver.ResearchServer;
import com.bramenix.shared.BramenixHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

/** The upload of changed survey answers by the transmit service to the research server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The file the server writes received requests to, one per line. The TemporaryFolder rule
	 * gives a fresh one for each test.
	 */
	private File received;
	private ResearchServer server;

	@Before
	public void startServer() throws IOException {
		received = folder.newFile("received.txt");
		server = AppTestSupport.startServer(received);
		AppTestSupport.sim("in");
		AppTestSupport.prefs().edit().putString("mode", "prevent")
				.putString("PS1-1", "1").commit();
		AppTestSupport.app().getSharedPreferences("BrameNixPref", 0).edit().putBoolean("acceptedTerms", true).commit();
	}

	@After
	public void stopServer() {
		server.stop();
		// serverUrl is static, so it is cleared to keep one test's server address from carrying
		// into the next.
		BramenixHttpClient.serverUrl = null;
	}

	@Test
	public void changedAnswersAreSentOnceASessionAndMarkedSent() throws Exception {
		ActivityController<BrameNixActivity> main = session();
		assertTrue(runTransmit());
		assertTrue("timed out", AppTestSupport.await(() -> lines().size() == 1 && !SurveyHelper.survey_data_changed(main.get())));
		String upload = lines().get(0);
		assertTrue(upload, upload.startsWith("{\"path\": \"/survey\"") && upload.contains("\"User-ID\": \"" + SurveyHelper.get_str(main.get(), "User-ID") + "\""));
		// The country comes from the SIM set to in.
		assertTrue(upload, upload.contains("\"Country\": \"IN\"") && upload.contains("\"PS1-1\": \"1\""));
		// After a send, the sent value is kept under PS1-1_copy.
		assertEquals("1", SurveyHelper.get_str(main.get(), "PS1-1_copy"));

		SurveyHelper.save_str(main.get(), "PS1-2", "2");
		main.pause().resume();
		// A change within the same session is not sent; the service stops itself at once.
		assertFalse("sent again in the same session", runTransmit());

		// A new session sends the change, which arrives as the second line.
		ActivityController<BrameNixActivity> next = session();
		assertTrue(runTransmit());
		assertTrue("timed out", AppTestSupport.await(() -> lines().size() == 2 && !SurveyHelper.survey_data_changed(next.get())));
		assertTrue(lines().get(1).contains("\"PS1-2\": \"2\""));

		session();
		// A third session with nothing changed sends nothing, and the attempt count is back to 0.
		assertFalse("sent with no answer changed", runTransmit());
		assertEquals(2, lines().size());
		assertEquals(0, SurveyHelper.get_transmission_attempt_count(next.get()));
	}

	@Test
	public void aFailedSendIsCountedAndTriedAgain() throws Exception {
		// The server is stopped first, so the send fails.
		server.stop();
		ActivityController<BrameNixActivity> main = session();
		assertTrue(runTransmit());
		// The failure is counted once, and the data stays marked changed.
		assertTrue("timed out", AppTestSupport.await(() -> SurveyHelper.get_transmission_attempt_count(main.get()) == 1));
		assertTrue(SurveyHelper.survey_data_changed(main.get()));

		server = AppTestSupport.startServer(received);
		// After a failed send, a resume in the same session sends again, unlike after a successful
		// one.
		main.pause().resume();
		assertTrue(runTransmit());
		assertTrue("timed out", AppTestSupport.await(() -> !SurveyHelper.survey_data_changed(main.get())));
		assertEquals(1, lines().size());
	}

	// ---------------------------------------------------------------------------------

	/** A new session (the welcome screen counts it): the app started from its launcher, on to the main screen. */
	private static ActivityController<BrameNixActivity> session() throws Exception {
		return AppTestSupport.open(AppTestSupport.launch(), BrameNixActivity.class);
	}

	/**
	 * The host's part: runs the transmit service that the main screen started when it resumed.
	 * True when the service went on to send (it stops itself at once when there is nothing to send).
	 */
	private static boolean runTransmit() {
		Intent started = shadowOf(AppTestSupport.app()).getNextStartedService();
		// Skips any other services that started before transmit; if none matches, started ends up
		// null.
		while (started != null && !transmit.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(AppTestSupport.app()).getNextStartedService();
		}
		transmit service = Robolectric.buildService(transmit.class, started).create().get();
		// called directly, so the server's reply cannot be handled (and the service stopped) before the check
		service.onStartCommand(started, 0, 1);
		return !shadowOf(service).isStoppedBySelf();
	}

	private List<String> lines() {
		// The IOException is wrapped so lines can be used inside the await conditions without
		// checked exceptions.
		try {
			return Files.readAllLines(received.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
