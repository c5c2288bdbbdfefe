/*
 * Runs practice tests through AMTestActivity, using takeTest to answer pages as a user would while
 * Robolectric's main looper clock is advanced. takeTest is package-static so other tests can reuse
 * it. One test follows a full practice run to the practice score list and checks each row's icon
 * and label, then the Done and Practice buttons. The other quits midway and expects the screen to
 * close with no score screen started.
 */
package com.drasara.ixnonix;

import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasara.ixnonix.util.AMTextView;
import com.drasara.ixnonix.util.FontCache;
import com.ixnonix.R;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PracticeTest extends JobTest {

	/**
	 * Takes the test as a user would, each page answered once after half a second on its timer: a tap
	 * on the first shape of a standard page (mostly wrong), next on a memorise page, the first shape
	 * on a memory answer page.
	 * The main looper's clock runs ahead of real time. Returns when the test screen finishes.
	 */
	static void takeTest(AMTestActivity test) {
		View shape = test.findViewById(R.id.iv_shape1), part1 = test.findViewById(R.id.memory_part_1),
				part2 = test.findViewById(R.id.memory_part_2);
		TextView time = test.findViewById(R.id.tv_time);
		Object answered = null;
		// Each tick advances the main looper by 100 ms, so the 3000-tick guard fails the test
		// after 300 s of looper time.
		for (int tick = 0; !test.isFinishing(); tick++) {
			assertTrue("test screen still open", tick < 3000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Object page = test.currentQuestion;
			// The timer must read at least half a second ("00.49" fails, "00.50" and "01.20"
			// pass), and a page already answered is skipped by identity.
			if (page == null || page == answered || !time.getText().toString().matches("00\\.[5-9]\\d|0[1-9]\\..*")) continue;
			// A shape tap counts only once the animation sub-fragment has enabled clicks; an
			// earlier tap would be ignored.
			if (shape.isShown() && test.mTestNormalSubFragment.amTestNormalAnimationSubFragment.shapeClickEnable) shape.performClick();
			else if (part1.isShown()) part1.findViewById(R.id.bt_next).performClick();
			else if (part2.isShown()) part2.findViewById(R.id.select_shape_memorized_1).performClick();
			else continue;
			// This is reached only after a click, so a page with no clickable control is retried
			// on the next tick.
			answered = page;
		}
	}

	@Test
	public void practiceTestEndsOnThePracticeScoreList() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMStartPracticeActivity start = launch(AMStartPracticeActivity.class);
		start.findViewById(R.id.bt_start).performClick();
		AMTestActivity test = waitForStart(AMTestActivity.class);
		// The start-practice button opens the test screen in practice mode.
		assertTrue(test.forPractice);
		ImageView shape = test.findViewById(R.id.iv_shape1);
		// Answering starts only after the first shape has a drawable, so takeTest's first tap has
		// something to hit.
		waitFor("shape image", () -> shape.isShown() && shape.getDrawable() != null);

		takeTest(test);
		AMPracticeScoreActivity scores = waitForStart(AMPracticeScoreActivity.class);
		ListView list = scores.findViewById(R.id.list_score);
		// The practice score list has one row for each of the 12 recorded answers.
		assertEquals(12, list.getAdapter().getCount());
		Typeface fontAwesome = FontCache.getTypeface("fontawesome-webfont.ttf", app);
		assertNotNull(fontAwesome);
		for (int i = 0; i < 12; i++) {
			View row = list.getAdapter().getView(i, null, list);
			AMTextView glyph = row.findViewById(R.id.score_result);
			assertSame(fontAwesome, glyph.getTypeface());
			// The icon is a check when the stored answer text is "CORRECT!" and a cross otherwise,
			// both drawn in the Font Awesome typeface.
			boolean correct = "CORRECT!".equals(AMTestActivity.testScoreArray.get(i).answer);
			assertEquals(scores.getString(correct ? R.string.fa_check : R.string.fa_times), glyph.getText().toString());
			String label = ((TextView) row.findViewById(R.id.score_text)).getText().toString();
			// Every sixth row (indexes 5 and 11) is labelled as a memory item; for index 5 the
			// label is am_test, " 6 ", then am_memory.
			assertEquals(scores.getString(R.string.am_test) + " " + (i + 1) + (i % 6 == 5 ? " " + scores.getString(R.string.am_memory) : ""), label);
		}

		scores.findViewById(R.id.bt_done).performClick();
		// Done starts AMInfoActivity, which the shadow application records as the next started
		// activity.
		assertEquals(AMInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		scores.findViewById(R.id.bt_practice).performClick();
		waitForStart(AMStartPracticeActivity.class);
		// Practice again reopens the start screen and finishes the score list.
		assertTrue(scores.isFinishing());
	}

	@Test
	public void quittingPracticeClosesItWithoutScores() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMStartPracticeActivity start = launch(AMStartPracticeActivity.class);
		start.findViewById(R.id.bt_start).performClick();
		AMTestActivity test = waitForStart(AMTestActivity.class);
		test.findViewById(R.id.bt_quit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(test.isFinishing());
		// Quitting records no scores, so no next activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
