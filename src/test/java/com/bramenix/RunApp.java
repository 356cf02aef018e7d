package com.bramenix;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: brings up the launcher activity in its host and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void start() throws Exception {
		// Prints every text in the launcher screen's window and asserts nothing.
		Activity screen = AppTestSupport.launch();
		System.out.println("Started " + screen.getClass().getName() + ", showing:");
		for (String text : AppTestSupport.texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
