/*
 * Drives the tutorial screen through Robolectric by tapping its buttons and shapes, then checking
 * the header text, images and panel visibility that each tap leads to. One test signs in, opens
 * the tutorial from the info screen, and goes through the standard part, the first memory part, a
 * demo standard run and the second memory part to the completed panel. The other builds the screen
 * straight from an intent with the memory part turned off, and checks that wrong answers ask the
 * user to look again. Both use JobTest's waitFor to let the screen catch up after a tap.
 */
package com.drasara.ixnonix;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnonix.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TutorialTest extends JobTest {

	/** Clicks the view, then waits until the header starts with the given text. */
	static void clickAndWaitFor(View button, TextView header, int text) {
		button.performClick();
		String want = header.getResources().getString(text);
		waitFor("header " + want, () -> header.getText().toString().startsWith(want));
	}

	static void waitForImage(ImageView view) {
		// A step is tapped only once its shape image is on the view, which is shown by a drawable
		// being set.
		waitFor("shape image", () -> view.getDrawable() != null);
	}

	@Test
	public void tutorialRunsThroughEveryStepToTheCompletedPanel() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMInfoActivity info = launch(AMInfoActivity.class);
		info.findViewById(R.id.bt_tutorial).performClick();
		// The tap starts the tutorial activity, and the test takes it from waitForStart rather
		// than building it here.
		AMTutorialActivity t = waitForStart(AMTutorialActivity.class);

		View standard = t.findViewById(R.id.tutorial_standard_test);
		TextView header = standard.findViewById(R.id.header_text);
		View button1 = standard.findViewById(R.id.button_1), button2 = standard.findViewById(R.id.button_2);
		waitForImage(standard.findViewById(R.id.iv_shape1));
		clickAndWaitFor(button1, header, R.string.am_determine_same);
		clickAndWaitFor(button1, header, R.string.am_correct_same_shape);
		// This tap has no header check; it moves on past the same-shape answer to the
		// different-shape question.
		button1.performClick();
		clickAndWaitFor(button2, header, R.string.am_correct_different_shape);
		clickAndWaitFor(standard.findViewById(R.id.iv_shape3), header, R.string.am_correct_well_done);
		// After the well-done header, button 1 leaves the standard part and, as the next assertion
		// shows, opens memory part 1.
		button1.performClick();

		View memory1 = t.findViewById(R.id.memory_part_1);
		assertEquals(View.VISIBLE, memory1.getVisibility());
		waitForImage(memory1.findViewById(R.id.shape_memorize));
		memory1.findViewById(R.id.bt_next).performClick();

		// The demo run of the standard test: "all the same" ends it.
		assertEquals(View.VISIBLE, standard.getVisibility());
		button1.performClick();
		View memory2 = t.findViewById(R.id.memory_part_2);
		waitFor("memory part 2", () -> memory2.getVisibility() == View.VISIBLE);
		ImageView answer = memory2.findViewById(R.id.select_shape_memorized_4);
		waitForImage(answer);
		TextView header2 = memory2.findViewById(R.id.header_text);
		View wrong = memory2.findViewById(R.id.select_shape_memorized_1), next = memory2.findViewById(R.id.bt_next);
		clickAndWaitFor(wrong, header2, R.string.am_memory_test_help_5);
		// A wrong pick is marked, then its background is cleared for another try. The next button
		// stays hidden until the right shape is picked.
		waitFor("another try", () -> wrong.getBackground() == null);
		assertEquals(View.INVISIBLE, next.getVisibility());
		clickAndWaitFor(answer, header2, R.string.am_memory_test_help_7);
		waitFor("next", () -> next.getVisibility() == View.VISIBLE);
		next.performClick();

		assertEquals(View.VISIBLE, t.findViewById(R.id.completed_layout).getVisibility());
		assertEquals(View.VISIBLE, t.findViewById(R.id.bt_practice).getVisibility());
	}

	@Test
	public void wrongAnswersAskToLookAgainAndATestWithoutMemoryPartEndsAfterTheStandardPart() {
		// Built straight from an intent without signing in, with no memory part and with baseline
		// data already present.
		Intent intent = new Intent(app, AMTutorialActivity.class).putExtra(AMTutorialActivity.MEMORY_TEST_KEY, false)
				.putExtra(AMTutorialActivity.HAS_BASELINE_DATA, true);
		AMTutorialActivity t = Robolectric.buildActivity(AMTutorialActivity.class, intent).setup().get();
		View standard = t.findViewById(R.id.tutorial_standard_test);
		TextView header = standard.findViewById(R.id.header_text);
		View button1 = standard.findViewById(R.id.button_1), button2 = standard.findViewById(R.id.button_2);
		clickAndWaitFor(button1, header, R.string.am_determine_same);
		clickAndWaitFor(button2, header, R.string.am_look_again);
		clickAndWaitFor(button1, header, R.string.am_correct_same_shape);
		button1.performClick();
		// Each wrong answer, whether a button or the wrong shape, changes the header to look again
		// without moving on. The right answer then gives its own correct header.
		clickAndWaitFor(button1, header, R.string.am_look_again);
		clickAndWaitFor(button2, header, R.string.am_correct_different_shape);
		clickAndWaitFor(standard.findViewById(R.id.iv_shape1), header, R.string.am_look_again);
		clickAndWaitFor(standard.findViewById(R.id.iv_shape3), header, R.string.am_correct_well_done);
		button1.performClick();

		assertEquals(View.GONE, t.findViewById(R.id.memory_part_1).getVisibility());
		assertEquals(View.VISIBLE, t.findViewById(R.id.completed_layout).getVisibility());
		// Unlike the signed-in run, the practice button stays gone with these extras, and done
		// finishes the screen.
		assertEquals(View.GONE, t.findViewById(R.id.bt_practice).getVisibility());
		t.findViewById(R.id.bt_done).performClick();
		assertTrue(t.isFinishing());
	}
}
