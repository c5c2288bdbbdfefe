/*
 * Covers the PRISM result screen that follows a scored test. The first test takes a real test as
 * the PRISM user, follows Continue from the score screen to PRISMResultActivity, checks the
 * fatigue label and its colour, accepts one countermeasure, and verifies that the stub server
 * recorded it. The second test builds the score screen and result screen from hand-made intents to
 * show that both go straight home when there is nothing to accept.
 */
package com.drasara.ixnonix;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.ServerState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrismResultTest extends TakenTestJobTest {

	@Test
	public void acceptedCountermeasuresReachTheServer() throws Exception {
		signIn(PRISM_COMPANY, PRISM_EMAIL, PRISM_PASSWORD);
		// Three one-second tests first build the baseline that the next result is compared
		// against.
		sendTests(3, 1000);
		answerTest(1000).finishTest(true); // a pass after the baseline, with no sleep answer: fatigue level 3
		ActivityController<AMScoreActivity> scores = waitForScreen(AMScoreActivity.class);
		View next = scores.get().findViewById(R.id.bt_continue);
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		// The score screen is paused and stopped once left, so it takes no further part in the
		// test.
		scores.pause().stop();
		PRISMResultActivity prism = waitForStart(PRISMResultActivity.class);
		TextView level = prism.findViewById(R.id.tv_name);
		assertEquals(app.getString(R.string.fatigueLevel_3), level.getText().toString());
		assertEquals(app.getColor(R.color.am_red), level.getCurrentTextColor());
		Button done = prism.findViewById(R.id.bt_done);
		// Done stays disabled until a countermeasure is picked from the list.
		assertFalse(done.isEnabled());
		ListView list = prism.findViewById(R.id.results_list);
		shadowOf(list).performItemClick(1);
		assertTrue(done.isEnabled());
		done.performClick();
		waitForStart(AMHomeActivity.class);
		// The stub server ends up with exactly one accepted countermeasure, 302.
		assertArrayEquals(new int[] {302}, ServerState.acceptedCounterMeasures(server, PRISM_COMPANY, PRISM_EMAIL));
	}

	@Test
	public void nothingToAcceptGoesHome() throws Exception {
		signIn(PRISM_COMPANY, PRISM_EMAIL, PRISM_PASSWORD);
		// The PRISM flow is entered with empty countermeasure lists, so Continue on the score
		// screen leads straight home.
		Intent prismFlow = new Intent(app, AMScoreActivity.class).putExtra("isInPrismFlow", true).putExtra("shouldTimeout", false)
				.putStringArrayListExtra("counterMeasureDescriptions", new ArrayList<>()).putIntegerArrayListExtra("counterMeasureIds", new ArrayList<>());
		Robolectric.buildActivity(AMScoreActivity.class, prismFlow).setup().get().findViewById(R.id.bt_continue).performClick();
		waitForStart(AMHomeActivity.class);

		// The intent asks for 2 acceptances but offers only one countermeasure, and the screen
		// then goes home as soon as it is set up.
		Intent tooFew = new Intent(app, PRISMResultActivity.class).putExtra("fatigueStatus", 2).putExtra("acceptCount", 2)
				.putStringArrayListExtra("counterMeasureDescriptions", new ArrayList<>(Arrays.asList("Take a break")))
				.putIntegerArrayListExtra("counterMeasureIds", new ArrayList<>(Arrays.asList(301)));
		Robolectric.buildActivity(PRISMResultActivity.class, tooFew).setup();
		waitForStart(AMHomeActivity.class);
	}
}
