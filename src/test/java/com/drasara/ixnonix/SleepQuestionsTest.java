/*
 * Checks that a PRISM company user goes from the pre-test survey to the sleep question screen. Its
 * Done button moves on to AMInfoActivity only after a radio button is checked, and the checked
 * answer is stored on the server user.
 */
package com.drasara.ixnonix;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixnonix.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SleepQuestionsTest extends TestRunJobTest {

	@Test
	public void prismUserPostsTheCheckedSleepAnswer() throws Exception {
		signInAndCache(PRISM_COMPANY, PRISM_EMAIL, PRISM_PASSWORD);
		AMHomeActivity home = launch(AMHomeActivity.class);
		tap(home.findViewById(R.id.bt_test));
		AMSurveyActivity survey = waitForStart(AMSurveyActivity.class);
		answer(survey, 0, 1);
		answer(survey, 1, 1);
		tap(survey.findViewById(R.id.bt_done));

		PRISMSleepQuestionsActivity sleep = waitForStart(PRISMSleepQuestionsActivity.class);
		RadioGroup group = sleep.findViewById(R.id.sleep_questions_radio_group);
		assertEquals(3, group.getChildCount());
		assertEquals("5 to 7 hours", ((RadioButton) group.getChildAt(1)).getText().toString());
		// Done does nothing until an answer is checked.
		tap(sleep.findViewById(R.id.sleep_questions_done_button));
		// No started activity shows that Done was ignored while nothing was checked.
		assertNull(shadowOf(app).getNextStartedActivity());

		tap(group.getChildAt(1));
		tap(sleep.findViewById(R.id.sleep_questions_done_button));
		waitForStart(AMInfoActivity.class);
		// Checking the radio button at child index 1 gives a sleepAnswer of 2 on the server user.
		assertEquals(2, field(serverUser(PRISM_COMPANY, PRISM_EMAIL), "sleepAnswer"));
	}
}
