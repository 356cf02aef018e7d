/*
 * Checks the first launch under Robolectric. The launcher must open the terms screen, whose
 * get-started button shows its label. Clicking that button must open the first regular question
 * screen.
 */
package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bramenix.questions.QuestionRegularActivity;
import com.bramenix.setup.TermsConditionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensWelcomeAndGetStartedOpensFirstQuestion() throws Exception {
		Activity welcome = AppTestSupport.launch();
		assertEquals(TermsConditionsActivity.class, welcome.getClass());
		assertTrue(AppTestSupport.texts(welcome.findViewById(R.id.getStartedButton)).contains(welcome.getString(R.string.get_started)));

		// The click must start QuestionRegularActivity, which follow then checks and opens.
		welcome.findViewById(R.id.getStartedButton).performClick();
		AppTestSupport.follow(welcome, QuestionRegularActivity.class);
	}
}
