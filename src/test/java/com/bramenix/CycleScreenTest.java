/*
 * Robolectric tests of the main cycle screen: its header texts, the necklace view's drawing and
 * bead touches, the add dialog, and the tabs and buttons that lead to other screens. The shadow on
 * SurfaceView gives each view one DrawingHolder. Its lockCanvas hands out bitmap canvases, and its
 * unlockCanvasAndPost keeps the last canvas and counts posts, so nextFrame can wait on the count
 * and read the drawn texts through Robolectric's canvas shadow. The tests play the surface
 * lifecycle themselves by calling the holder's registered callbacks in order: created, then
 * changed with the view's size, then destroyed. touchBead maps a bead index to a point on a
 * circle, and each test starts from returningUser, which seeds storage with the mode "prevent".
 */
package com.bramenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenix.cycle.BrameNixActivity;
import com.bramenix.cycle.CalendarActivity;
import com.bramenix.cycle.NecklaceView;
import com.bramenix.information.InfoColorKeyActivity;
import com.bramenix.payItForward.PayItForwardActivity;
import com.bramenix.setup.AddHistoryDateActivity;
import com.bramenix.setup.EnterHistoryActivity;
import com.bramenix.setup.NewNoteDateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The cycle tab: header, necklace, the add dialog and the buttons that lead to the other screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = CycleScreenTest.ShadowDrawingSurfaceView.class)
public class CycleScreenTest {

	/** A surface whose canvas is a bitmap, so what the necklace's draw thread paints can be read. */
	@Implements(SurfaceView.class)
	public static class ShadowDrawingSurfaceView extends ShadowSurfaceView {
		/**
		 * One holder per shadowed view, so every getHolder call, from the view or from a test,
		 * returns the object that holds the callbacks and counters.
		 */
		private final DrawingHolder holder = new DrawingHolder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/**
	 * The draw thread locks and posts canvases while the test thread reads posted and last, so the
	 * counter is atomic and the canvas reference is volatile.
	 */
	static class DrawingHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		final AtomicInteger posted = new AtomicInteger();
		volatile Canvas last;

		@Override
		public Canvas lockCanvas() {
			// Each lock gets a fresh 360 by 400 bitmap, so a posted canvas holds the text of that
			// one frame and never of earlier frames.
			return new Canvas(Bitmap.createBitmap(360, 400, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// last is written before the count rises, so once a waiter sees the count reach a
			// value, last refers to that post or a later one.
			last = canvas;
			posted.incrementAndGet();
		}
	}

	/**
	 * The activity that seed returns; the tests pass it as the context for StorageHelper and
	 * AppTestSupport date calls.
	 */
	private Activity plain;

	@Before
	public void returningUser() {
		AppTestSupport.resetStaticCaches();
		plain = AppTestSupport.seed();
		AppTestSupport.seedReturningUser(plain, "prevent");
	}

	@Test
	public void necklaceDrawsTodaysBeadAndTouchedBeadsWithTheirNotes() throws Exception {
		// A start nine days ago makes today day 10, counting the start day as day 1, and the first
		// frame shows that day.
		Calendar start = AppTestSupport.daysAgo(9);
		AppTestSupport.addDate(plain, start);
		// An older start 40 days ago; the header still names the newer start, so the latest date
		// is the current cycle.
		AppTestSupport.addDate(plain, 40);
		Calendar noted = AppTestSupport.daysAgo(6);
		StorageHelper.addNote(noted.getTime(), "Headache", plain);

		BrameNixActivity cycle = AppTestSupport.launchMain();
		assertEquals(cycle.getString(R.string.bramenix_startDate, shortDate(start)), AppTestSupport.text(cycle, R.id.cycle_header_label));
		assertEquals(cycle.getString(R.string.bramenix_todaysDate, shortDate(AppTestSupport.daysAgo(0))), AppTestSupport.text(cycle, R.id.cycle_header_date));

		NecklaceView necklace = necklace(cycle);
		DrawingHolder holder = (DrawingHolder) necklace.getHolder();
		// The pause gives a draw thread that drew before surfaceCreated time to post before the
		// assertion.
		Thread.sleep(300);
		assertEquals("nothing is drawn before the surface exists", 0, holder.posted.get());
		// surfaceChanged gets the view's laid-out width and height, the same size touchBead uses
		// for its coordinates.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, necklace.getWidth(), necklace.getHeight());
		}
		assertEquals(Arrays.asList(cycle.getString(R.string.bramenix_currentDayMessage, 10), cycle.getString(R.string.bramenix_possible)), nextFrame(holder));

		View note = cycle.findViewById(R.id.cycle_note_view);
		// Bead 3 is the fourth slot, day 4 of the cycle, six days ago: the noted day, so the note
		// panel opens with its long date and text, and the frame shows day 4 as unlikely.
		touchBead(necklace, MotionEvent.ACTION_DOWN, 3);
		assertEquals(View.VISIBLE, note.getVisibility());
		assertEquals(Arrays.asList(new SimpleDateFormat("EEEE, MMMM d, yyyy").format(noted.getTime()), "Headache"), AppTestSupport.texts(note));
		assertEquals(Arrays.asList(cycle.getString(R.string.bramenix_allDayMessage, 4), cycle.getString(R.string.bramenix_unlikely)), nextFrame(holder));

		// Dragging to bead 32, day 33, which lies past today, hides the note and draws the unknown
		// message.
		touchBead(necklace, MotionEvent.ACTION_MOVE, 32);
		assertEquals(View.GONE, note.getVisibility());
		assertEquals(cycle.getString(R.string.bramenix_unknownMessage), nextFrame(holder).get(0));

		// Lifting the finger puts the frame back to today's day 10.
		touchBead(necklace, MotionEvent.ACTION_UP, 32);
		assertEquals(cycle.getString(R.string.bramenix_currentDayMessage, 10), nextFrame(holder).get(0));

		// surfaceDestroyed must return within a second, so stopping the draw thread does not
		// block.
		long before = System.currentTimeMillis();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		assertTrue("the draw thread stops promptly", System.currentTimeMillis() - before < 1000);
		// The post count is taken once the callbacks return and must not grow over the next 200
		// ms.
		int frames = holder.posted.get();
		Thread.sleep(200);
		assertEquals("no frame after the surface is gone", frames, holder.posted.get());

		// turned on its side, the necklace is drawn around the new centre
		Canvas landscape = new Canvas(Bitmap.createBitmap(400, 360, Bitmap.Config.ARGB_8888));
		// onDraw is called directly on a 400 by 360 canvas: the first text's y is 360 / 2 - 5 =
		// 175, which is half the height, not half the width, less five.
		necklace.onDraw(landscape);
		assertEquals(360 / 2 - 5, shadowOf(landscape).getDrawnTextEvent(0).y, 0);
	}

	@Test
	public void withoutDatesTheHeaderSaysNoneAndTheNecklaceShowsAnUnknownDay() throws Exception {
		BrameNixActivity cycle = AppTestSupport.launchMain();
		// With no stored dates, the start label takes the string "none" in place of a date.
		assertEquals(cycle.getString(R.string.bramenix_startDate, cycle.getString(R.string.none)), AppTestSupport.text(cycle, R.id.cycle_header_label));

		NecklaceView necklace = necklace(cycle);
		DrawingHolder holder = (DrawingHolder) necklace.getHolder();
		// Only surfaceCreated is called here, with no surfaceChanged, and a frame is still drawn.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertEquals(cycle.getString(R.string.bramenix_unknownMessage), nextFrame(holder).get(0));
		// Touching day 4 without any cycle leaves the note panel hidden.
		touchBead(necklace, MotionEvent.ACTION_DOWN, 3);
		assertEquals(View.GONE, cycle.findViewById(R.id.cycle_note_view).getVisibility());
		// Destroying the surface ends the lifecycle the test began, so the draw thread posts
		// nothing after the test.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	@Test
	public void addDialogOpensNewCycleAndNewNoteAndEditStoresTheChosenMode() throws Exception {
		BrameNixActivity cycle = AppTestSupport.launchMain();

		// The new-cycle and new-note choices each close the dialog and start their screen; a fresh
		// dialog is opened for each step.
		Dialog dialog = openAddDialog(cycle);
		dialog.findViewById(R.id.new_cycle).performClick();
		assertFalse(dialog.isShowing());
		AppTestSupport.follow(cycle, AddHistoryDateActivity.class);

		dialog = openAddDialog(cycle);
		dialog.findViewById(R.id.new_note).performClick();
		assertFalse(dialog.isShowing());
		AppTestSupport.follow(cycle, NewNoteDateActivity.class);

		dialog = openAddDialog(cycle);
		// The label shows the seeded "prevent" mode; edit reveals the mode bullets and relabels
		// itself as done.
		assertEquals(cycle.getString(R.string.settings_mode_prevent), ((TextView) dialog.findViewById(R.id.textView2)).getText().toString());
		dialog.findViewById(R.id.edit).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.bullet_container).getVisibility());
		assertEquals(cycle.getString(R.string.setup_enterhistory_done), ((TextView) dialog.findViewById(R.id.edit)).getText().toString());
		// Picking the third bullet stores "track" at once, keeps "prevent" as the previous mode,
		// relabels the dialog and moves the on image from the first bullet to the third.
		dialog.findViewById(R.id.bullet3).performClick();
		assertEquals("track", StorageHelper.getMode(cycle));
		assertEquals("prevent", StorageHelper.get_previous_mode(cycle));
		assertEquals(cycle.getString(R.string.settings_mode_track), ((TextView) dialog.findViewById(R.id.textView2)).getText().toString());
		assertEquals(R.drawable.bluebutton_on, shadowOf(((ImageView) dialog.findViewById(R.id.bullet_img3)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.bluebutton, shadowOf(((ImageView) dialog.findViewById(R.id.bullet_img1)).getDrawable()).getCreatedFromResId());

		// Closing with the icon dismisses the dialog and starts no screen.
		dialog.findViewById(R.id.close_icon).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(cycle).getNextStartedActivity());
	}

	@Test
	public void tabsAndButtonsOpenTheirScreensWithTheCurrentTabSelected() throws Exception {
		BrameNixActivity cycle = AppTestSupport.launchMain();
		// The cycle screen opens with its own tab selected; the calendar and pay-it-forward
		// screens are checked the same way.
		assertTabSelected(cycle, R.id.cycle_brameNix);

		CalendarActivity calendar = AppTestSupport.openCalendar(cycle);
		assertTabSelected(calendar, R.id.cycle_calendar);
		calendar.findViewById(R.id.cycle_brameNix).performClick();
		AppTestSupport.follow(calendar, BrameNixActivity.class);

		cycle.findViewById(R.id.cycle_information).performClick();
		AppTestSupport.follow(cycle, EnterHistoryActivity.class);

		cycle.findViewById(R.id.color_key_button).performClick();
		AppTestSupport.follow(cycle, InfoColorKeyActivity.class);

		cycle.findViewById(R.id.cycle_questionMark).performClick();
		InfoColorKeyActivity key = AppTestSupport.follow(cycle, InfoColorKeyActivity.class);
		List<String> meanings = AppTestSupport.texts(key.getWindow().getDecorView());
		// Every colour meaning in this list must appear among the key screen's texts.
		for (int meaning : new int[] {R.string.colorkey_start, R.string.bramenix_unlikely, R.string.bramenix_possible,
				R.string.first_day_new_cycle, R.string.bramenix_unknownMessage, R.string.colorkey_today, R.string.colorkey_note}) {
			assertTrue(meanings.contains(key.getString(meaning)));
		}
		// The today sample on the key screen must be animating.
		assertTrue(((AnimationDrawable) ((ImageView) key.findViewById(R.id.colorKey_today)).getDrawable()).isRunning());

		cycle.findViewById(R.id.cycle_payItForward).performClick();
		PayItForwardActivity pay = AppTestSupport.follow(cycle, PayItForwardActivity.class);
		assertTabSelected(pay, R.id.cycle_payItForward);
		assertTrue(AppTestSupport.texts(pay.getWindow().getDecorView()).contains(pay.getString(R.string.payitforward_text)));
		pay.findViewById(R.id.cycle_calendar).performClick();
		AppTestSupport.follow(pay, CalendarActivity.class);
	}

	private static void assertTabSelected(Activity screen, int selected) {
		// The selected tab must be selected and not clickable, and every other tab unselected and
		// clickable.
		for (int tab : new int[] {R.id.cycle_calendar, R.id.cycle_brameNix, R.id.cycle_payItForward}) {
			View view = screen.findViewById(tab);
			assertEquals(tab == selected, view.isSelected());
			assertEquals(tab != selected, view.isClickable());
		}
	}

	private static Dialog openAddDialog(Activity cycle) {
		// The header's add button shows the dialog; ShadowDialog.getLatestDialog returns the
		// newest one, which must be showing.
		cycle.findViewById(R.id.cycle_header_add_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String shortDate(Calendar date) {
		// The pattern puts a literal dot after the month abbreviation; replacing ".." drops the
		// second dot when the abbreviation already ends in one.
		return new SimpleDateFormat("MMM. d, yyyy").format(date.getTime()).replace("..", ".");
	}

	private static NecklaceView necklace(Activity screen) {
		// Looks up the necklace by class in the screen's view tree.
		return AppTestSupport.findView(screen.getWindow().getDecorView(), NecklaceView.class);
	}

	/** Touches bead k of the 33 slots, which sit clockwise from the top of the necklace. */
	private static void touchBead(NecklaceView necklace, int action, int k) {
		// Slot k lies k * 2π / 33 past the top, about 10.9 degrees per slot; screen y grows
		// downward, so growing angles run clockwise. For k = 3 the angle is about -1.0 radians.
		double angle = -Math.PI / 2 + k * 2 * Math.PI / 33;
		// The point sits a third of the smaller side from the view centre, where the test expects
		// bead hits.
		float radius = Math.min(necklace.getWidth(), necklace.getHeight()) / 3f;
		float x = (float) (necklace.getWidth() / 2f + radius * Math.cos(angle));
		float y = (float) (necklace.getHeight() / 2f + radius * Math.sin(angle));
		AppTestSupport.press(necklace, action, x, y);
	}

	/** The texts of a frame the draw thread began after this call. */
	private static List<String> nextFrame(DrawingHolder holder) throws InterruptedException {
		// Two more posts are needed: the first may be a frame begun before this call, so only the
		// second surely began after it; with seen at 4, the loop waits for 6.
		int seen = holder.posted.get();
		long end = System.currentTimeMillis() + 5000;
		// Polls every 10 ms for up to 5 seconds, then fails if the count never rose by two.
		while (holder.posted.get() < seen + 2 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue("the necklace drew no frame", holder.posted.get() >= seen + 2);
		// last may be newer than the second post, and such a frame still began after the call.
		Canvas frame = holder.last;
		List<String> texts = new ArrayList<>();
		// Reads the posted canvas's text history through its Robolectric shadow, in drawing order.
		for (int i = 0; i < shadowOf(frame).getTextHistoryCount(); i++) {
			texts.add(shadowOf(frame).getDrawnTextEvent(i).text);
		}
		return texts;
	}
}
