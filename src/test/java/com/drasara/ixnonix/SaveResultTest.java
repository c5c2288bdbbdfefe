/*
 * Checks what happens after a test is finished or aborted: the alert shown, the score or home
 * screen that follows, the failCount and abortCount, and what is cached for upload when offline.
 * Tests build baselines with sendTests, take tests with answerTest or TakeTestTest.answerPages,
 * cut the connection with disconnect, and then read the alert, the stub server state and the
 * CachedResults rows. Some tests set AMSuperActivity's static counters or AMTestActivity's static
 * survey fields directly, standing in for the screens that would normally set them.
 */
package com.drasara.ixnonix;

import com.drasara.ixnonix.ModelDB.CachedResults;
import com.drasara.ixnonix.ModelDB.CachedScore;
import com.ixnonix.R;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.rennoza.serviceclasses.EmployeeTestResult;
import com.rennoza.serviceclasses.SurveyResult;
import com.rennoza.serviceclasses.parameters.SaveSurveyPageParameter;
import com.rennoza.serviceclasses.results.LoadSurveyPageResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SaveResultTest extends TakenTestJobTest {

	@Test
	public void firstFinishedTestCountsTowardsTheBaseline() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		answerPreSurvey();
		answerTest(1000).finishTest(true);
		// With no earlier results, the first finished test is 1 of the 3 needed for a baseline.
		assertEquals("Thank you for taking the test. You have completed 1 out of 3 tests toward establishing your baseline.", waitForAlert());
		// The pre-test survey answer is stored on the server under "pretest/" plus the test key.
		assertEquals(1, ServerState.surveyAnswers(server, COMPANY, EMAIL, "pretest/" + AMTestActivity.mTestKey).size());
		pressOk();
		waitForStart(AMHomeActivity.class);
	}

	@Test
	public void offlineResultIsScoredOnTheDeviceAndKeptForUpload() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		sendTests(3, 1000); // baseline 12 right answers in 14 s
		// Each answer takes four times as long as in the baseline runs, so the score falls to a
		// quarter.
		AMTestActivity test = answerTest(4000);
		answerPreSurvey();
		disconnect();
		test.finishTest(true);
		assertEquals("Thank you for taking the test.", waitForAlert());
		EmployeeTestResult result = CachedScore.readLastResult();
		assertEquals(new BigDecimal("0.21428571"), result.score); // 12 in 56 s, under the minimum pass score 0.25
		// The device-scored status 101101 is stored both on the cached score and, below, on the
		// upload package, and it adds one to failCount.
		assertEquals(101101, result.status.key);
		assertEquals(1, AMSuperActivity.failCount);
		CachedResults upload = CachedResults.readDataToSync().first();
		assertEquals(101101, upload.getTestPageParameter().impairmentStatus);
		// The pre-survey was answered while still online, yet its answer travels as type 1 in the
		// offline package.
		assertEquals(1, upload.readSurveyResultByType(1).results.size());
		pressOk();
		waitForStart(AMHomeActivity.class);
	}

	@Test
	public void offlinePostSurveyAnswersAreKeptWhenThereIsNoPreSurvey() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMTestActivity test = answerTest(1000);
		// The post-survey page and a single answer to its first question are set directly in
		// AMTestActivity's static fields.
		AMTestActivity.postSurveyPage = new LoadSurveyPageResult(new JSONObject(IxnonixApi.instance().loadSurveyPageForType(app, 2).Body));
		SurveyResult answer = new SurveyResult();
		answer.questKey = AMTestActivity.postSurveyPage.questions.get(0).key;
		answer.answerKey = AMTestActivity.postSurveyPage.questions.get(0).answers.get(0).key;
		AMTestActivity.postSurveyPageResult = new SaveSurveyPageParameter();
		AMTestActivity.postSurveyPageResult.results = new ArrayList<>(Collections.singletonList(answer));
		disconnect();
		test.saveTestResult(true); // as the post survey's Done saves
		assertEquals("Thank you for taking the test.", waitForAlert());
		// With no pre-survey taken, the post-survey answer is still kept as type 2.
		assertEquals(1, CachedResults.readDataToSync().first().readSurveyResultByType(2).results.size());
	}

	@Test
	public void aResultWithNoPrismPartAndTheMemoryAnswersAbortReasonIsAlerted() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMSuperActivity.TestSaveResultHolder result = new AMSuperActivity.TestSaveResultHolder(); // as saveTestOffline makes it
		result.succeed = true;
		// The result is marked as succeeded but carries abort reason 102801 and no
		// prismTestResult.
		result.abortReason = 102801;
		launch(AMHomeActivity.class).onTestResultSaved(result, true);
		assertEquals("You have scored below the minimum required score. Please retake the test.", waitForAlert());
		// The alert also counts as a fail.
		assertEquals(1, AMSuperActivity.failCount);
	}

	@Test
	public void impairedResultsAlertAndTheSecondEndsTheRetries() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		sendTests(3, 1000);
		answerTest(4000).finishTest(true);
		// The first impaired result shows the score-too-low alert and returns home.
		assertEquals(app.getString(R.string.test_screen_alert_score_too_low_message), waitForAlert());
		pressOk();
		waitForStart(AMHomeActivity.class);

		answerTest(4000).finishTest(true);
		// The second impaired result shows the memory-answers abort alert, and after OK it goes to
		// the score screen instead of home.
		assertEquals(app.getString(R.string.test_screen_alert_incorrect_memory_answers_abort_message), waitForAlert());
		pressOk();
		ActivityController<AMScoreActivity> scores = waitForScreen(AMScoreActivity.class);
		// The default of true makes this check fail if the extra is missing, so it passes only
		// when baselining is explicitly false.
		assertFalse(scores.get().getIntent().getBooleanExtra("baselining", true));
		scores.pause().stop();

		answerTest(1000).finishTest(true); // a pass goes straight to the scores
		waitForScreen(AMScoreActivity.class).pause().stop();
	}

	@Test
	public void abortsCloseTheTestUntilTheLimitIsReached() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		for (int quit = 0; quit < 2; quit++) { // two quits make one fail
			AMTestActivity test = answerTest(1000);
			// Keeping only the first 3 score entries makes the finish an early abort.
			AMTestActivity.testScoreArray.subList(3, AMTestActivity.testScoreArray.size()).clear();
			test.finishTest(false);
			waitFor("the test screen to close", test::isFinishing);
		}
		// The two quits together add one to failCount.
		assertEquals(1, AMSuperActivity.failCount);

		AMTestActivity test = answerTest(1000, 0, 1, 2); // three wrong answers in a row
		AMSuperActivity.abortCount = 1; // as the abort alert counted it
		test.finishTest(false);
		waitFor("the test screen to close", test::isFinishing);

		test = answerTest(1000, 0, 1, 2);
		AMSuperActivity.abortCount = 3; // the server's MaxAborts
		test.finishTest(false);
		assertEquals(app.getString(R.string.test_screen_alert_max_retry_attempts_reached_message), waitForAlert());
		// At the abort limit an alert appears and the test screen stays open until OK is pressed.
		assertFalse(test.isFinishing());
		pressOk();
		waitForStart(AMHomeActivity.class);
	}

	@Test
	public void aTestRunToItsEndIsSavedAsCompletedThoughWrongAnswersSpannedAMemorySelect() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		sendTests(3, 1000);
		AMTestActivity test = startTestScreen();
		// The memorise page and items 1 to 3 right, items 4 and 5 wrong, the memory select right, item 6 wrong, the rest right.
		TakeTestTest.answerPages(test, true, 600, 4);
		TakeTestTest.answerPages(test, false, 600, 2);
		TakeTestTest.answerPages(test, true, 600, 2);
		TakeTestTest.answerPages(test, false, 600, 1);
		TakeTestTest.answerPages(test, true, 600);
		ActivityController<AMScoreActivity> scores = waitForScreen(AMScoreActivity.class);
		// Three baseline tests were already sent, so this completed run is scored as an ordinary
		// test.
		assertFalse(scores.get().getIntent().getBooleanExtra("baselining", true));
	}

	@Test
	public void timeoutsSpanningAMemorySelectAreSavedOfflineAsTheAbortThatStoppedTheTest() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMTestActivity test = startTestScreen();
		disconnect();
		// Items 4 and 5 and the memory select after them unanswered.
		TakeTestTest.answerPages(test, true, 600, 4);
		// The alert joins the unanswered-abort message and the retry message with a blank line
		// between them.
		assertEquals(app.getString(R.string.test_screen_alert_abort_unanswered_message) + "\n\n"
				+ app.getString(R.string.test_screen_alert_abort_retry_message), waitForAlert());
		pressOk();
		waitFor("the test screen to close", test::isFinishing);
		// The offline package records the abort reason 102803, and the abort adds one to
		// abortCount.
		assertEquals(Integer.valueOf(102803), CachedResults.readDataToSync().first().getTestPageParameter().abortReason);
		assertEquals(1, AMSuperActivity.abortCount);
	}
}
