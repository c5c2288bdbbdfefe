/*
 * Walks the cached pre-test survey opened from the home screen's test button. Answering a question
 * again replaces its result, and the next question and the Done button appear only as answers come
 * in. Done finishes the survey and moves on to the info screen.
 */
package com.drasara.ixnonix;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonix.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SurveyTest extends TestRunJobTest {

	@Test
	public void preSurveyFromTheCachedQuestionsGoesOnToHelp() throws Exception {
		signInAndCache(COMPANY, EMAIL, PASSWORD);
		AMHomeActivity home = launch(AMHomeActivity.class);
		tap(home.findViewById(R.id.bt_test));
		AMSurveyActivity survey = waitForStart(AMSurveyActivity.class);
		View done = survey.findViewById(R.id.bt_done);
		ListView list = survey.findViewById(R.id.list_questions);

		answer(survey, 0, 0);
		// A changed answer replaces the first one; the next question shows, Done not yet.
		answer(survey, 0, 1);
		// Answering question 0 twice leaves one result, whose answerKey 112 is the key of the
		// second choice.
		assertEquals(1, AMTestActivity.preSurveyPageResult.results.size());
		assertEquals(112, AMTestActivity.preSurveyPageResult.results.get(0).answerKey);
		assertEquals(View.INVISIBLE, done.getVisibility());
		answer(survey, 1, 1);
		// getChildAt counts from the first visible row, so the position is offset by
		// getFirstVisiblePosition.
		assertEquals("Are you taking medicine that can make you drowsy?",
				((TextView) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, done.getVisibility());

		tap(done);
		assertTrue(survey.isFinishing());
		waitForStart(AMInfoActivity.class);
		// The second result carries key 122, the second question's chosen answer.
		assertEquals(122, AMTestActivity.preSurveyPageResult.results.get(1).answerKey);
	}
}
