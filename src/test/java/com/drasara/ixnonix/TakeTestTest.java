/*
 * Drives AMTestActivity through whole tests the way a user does. answerView finds the view that
 * answers the current page rightly or wrongly, and answerPages taps it after a think time until
 * the test ends or an alert appears. The tests follow the full path from the home screen to the
 * saved result and both surveys. They also check the three abort alerts with their saved abort
 * reasons, and that quitting or pausing saves the test unfinished. testIntent sets the minimum
 * answer time so that each test's think time is either fast enough to trigger the too-fast abort
 * or slow enough to avoid it.
 */
package com.drasara.ixnonix;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixnonix.R;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.renlevio.CommonLib.GsonHelper;
import com.rennoza.serviceclasses.TestImage;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;

import org.joda.time.DateTime;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TakeTestTest extends TestRunJobTest {

	@Test
	public void aCachedTestIsAnsweredToItsEndAndHandedOnForSaving() throws Exception {
		signInAndCache(COMPANY, EMAIL, PASSWORD);
		AMHomeActivity home = launch(AMHomeActivity.class);
		tap(home.findViewById(R.id.bt_test));
		AMSurveyActivity pre = waitForStart(AMSurveyActivity.class);
		answer(pre, 0, 1);
		answer(pre, 1, 1);
		tap(pre.findViewById(R.id.bt_done));
		tap(waitForStart(AMInfoActivity.class).findViewById(R.id.bt_done));
		tap(waitForStart(AMStartTestActivity.class).findViewById(R.id.bt_start));
		AMTestActivity test = waitForStart(AMTestActivity.class);
		// The page count includes pages whose scores go to mapScoreForMemoryPart1 instead of
		// testScoreArray, which is why the later check adds both sizes.
		int pages = AMTestActivity.questionArray.size();

		// Only the first page is answered here, so the first item's shapes can be checked before
		// the rest.
		answerPages(test, true, 600, 1);
		// The first item's shapes show on the disc and turn.
		idleUntil("the first item", () -> answerView(test, true) != null);
		View disc = test.findViewById(R.id.gray_round_bg);
		waitFor("the shapes on the disc", () -> {
			for (int id : new int[] {R.id.iv_shape1, R.id.iv_shape2, R.id.iv_shape3, R.id.iv_shape4, R.id.iv_shape5}) {
				ImageView shape = test.findViewById(id);
				// A shape counts as shown once it has a drawable and a non-zero rotation and lies
				// wholly within the disc's bounds.
				if (shape.getDrawable() == null || shape.getRotation() == 0 || shape.getX() < disc.getX() || shape.getY() < disc.getY()
						|| shape.getX() + shape.getWidth() > disc.getX() + disc.getWidth() || shape.getY() + shape.getHeight() > disc.getY() + disc.getHeight())
					return false;
			}
			return true;
		});
		// The remaining pages are all answered rightly, each after 600 ms.
		answerPages(test, true, 600);
		assertEquals(pages, AMTestActivity.testScoreArray.size() + AMTestActivity.mapScoreForMemoryPart1.size());
		for (TestScore score : AMTestActivity.testScoreArray)
			assertEquals("CORRECT!", score.answer);

		// The post survey follows, which back does not leave; its Done saves the test and both surveys.
		AMSurveyActivity post = waitForStart(AMSurveyActivity.class);
		// Back on the post survey must leave it open.
		post.onBackPressed();
		assertFalse(post.isFinishing());
		answer(post, 0, 0);
		tap(post.findViewById(R.id.bt_done));
		Object user = serverUser(COMPANY, EMAIL);
		waitFor("the saved test", () -> ((Map<?, ?>) field(user, "results")).containsKey(AMTestActivity.mTestKey));
		assertEquals(true, field(((Map<?, ?>) field(user, "results")).get(AMTestActivity.mTestKey), "completed"));
		Map<?, ?> surveys = (Map<?, ?>) field(user, "surveyAnswers");
		waitFor("the saved surveys", () -> surveys.containsKey("pretest/" + AMTestActivity.mTestKey) && surveys.containsKey("posttest/" + AMTestActivity.mTestKey));
	}

	@Test
	public void wrongAnswersInARowAbortTheTest() throws Exception {
		// The 200 ms minimum is under the 600 ms think time, so only the wrong answers can abort,
		// and they stop the test after three scores.
		AMTestActivity test = startTest(200);
		answerPages(test, false, 600);
		assertEquals(3, AMTestActivity.testScoreArray.size());
		assertAbortAlertAndSave(test, R.string.test_screen_alert_abort_wrong_answers_message, 102802);
	}

	@Test
	public void unansweredItemsTimeOutAndAbortTheTest() throws Exception {
		AMTestActivity test = startTest(200);
		// The memorise page counts down its own time and moves on; each item waits for its limit.
		TextView time = test.findViewById(R.id.tv_time);
		// The countdown starts at 03.00 and reads 02.something after one idled second.
		assertEquals("03.00", time.getText().toString());
		idle(1000);
		assertTrue(time.getText().toString().startsWith("02."));
		// With no taps, items time out one by one until the unanswered abort, leaving three scores
		// with null answers.
		idleUntil("the abort", TakeTestTest::alertShown);
		assertEquals(3, AMTestActivity.testScoreArray.size());
		for (TestScore score : AMTestActivity.testScoreArray)
			assertNull(score.answer);
		assertAbortAlertAndSave(test, R.string.test_screen_alert_abort_unanswered_message, 102803);
	}

	@Test
	public void answersFasterThanTheMinimumAbortTheTest() throws Exception {
		// Answering with no think time against a 1000 ms minimum triggers the too-fast abort.
		AMTestActivity test = startTest(1000);
		answerPages(test, true, 0);
		assertAbortAlertAndSave(test, R.string.test_screen_alert_abort_too_fast_message, 102804);
	}

	@Test
	public void quittingOrLeavingEndsTheTestAndSavesItUnfinished() throws Exception {
		AMTestActivity test = startTest(200);
		// After two answered pages, back is ignored and quit ends the test.
		answerPages(test, true, 600, 2);
		test.onBackPressed();
		assertFalse(test.isFinishing());
		tap(test.findViewById(R.id.bt_quit));
		assertEquals(false, field(savedResult(AMTestActivity.mTestKey), "completed"));
		idleUntil("the test to close", test::isFinishing);

		// A fresh test screen that is paused mid-test finishes itself and again saves an
		// unfinished result.
		ActivityController<AMTestActivity> left = Robolectric.buildActivity(AMTestActivity.class, testIntent(200)).setup();
		left.pause();
		assertTrue(left.get().isFinishing());
		assertEquals(false, field(savedResult(AMTestActivity.mTestKey), "completed"));
	}

	@Test
	public void quittingWhileAnItemWaitsToShowSavesTheTestOnce() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		ActivityController<AMTestActivity> run = Robolectric.buildActivity(AMTestActivity.class, testIntent(200)).setup();
		answerPages(run.get(), true, 600, 1); // the memorise page; the first item waits its delay
		tap(run.get().findViewById(R.id.bt_quit));
		savedResult(AMTestActivity.mTestKey);
		idleUntil("the test to close", run.get()::isFinishing);
		// Pausing after the quit, then running background tasks and three idle seconds, gives any
		// second save its chance; abortCount must still be 1.
		run.pause();
		finishBackgroundTasks();
		idle(3000);
		assertEquals(1, AMSuperActivity.abortCount);
	}

	/** Signs in and starts a test from the server as the start screen does, with its minimum answer time. */
	Intent testIntent(int minAnswerMs) throws Exception {
		LoadNewTestPageResult settings = new LoadNewTestPageResult(new JSONObject(IxnonixApi.instance().GetTest(app).Body));
		// Overrides the server's minimum consecutive answer time that the test screen checks
		// answers against.
		settings.minConsecutiveTimeMilliseconds = minAnswerMs;
		Bundle bundle = new Bundle();
		bundle.putString("test_settings", GsonHelper.stringFromObjectNoPolicy(settings));
		// The test's start time is taken when the intent is built.
		bundle.putSerializable("KEY_TEST_START_TIME", DateTime.now());
		return new Intent(app, AMTestActivity.class).putExtra("KEY_BUNDLENAME", bundle);
	}

	AMTestActivity startTest(int minAnswerMs) throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		// setup moves the activity through create, start and resume, so the first page is running
		// when this returns.
		return Robolectric.buildActivity(AMTestActivity.class, testIntent(minAnswerMs)).setup().get();
	}

	void assertAbortAlertAndSave(AMTestActivity test, int reasonText, int abortReason) throws Exception {
		AlertDialog alert = (AlertDialog) latestDialog();
		// The message is the reason text, a blank line, then the retry text.
		assertEquals(app.getString(reasonText) + "\n\n" + app.getString(R.string.test_screen_alert_abort_retry_message),
				((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After OK is pressed, the saved result must carry the given abort reason code.
		assertEquals(abortReason, field(savedResult(AMTestActivity.mTestKey), "abortReason"));
		idleUntil("the test to close", test::isFinishing);
	}

	Object savedResult(int testKey) throws Exception {
		Map<?, ?> results = (Map<?, ?>) field(serverUser(COMPANY, EMAIL), "results");
		// Polls the same results map until the key appears, since the save arrives asynchronously.
		waitFor("the saved test", () -> results.containsKey(testKey));
		return results.get(testKey);
	}

	static boolean alertShown() {
		// Only a showing AppCompat AlertDialog counts; other dialog types do not.
		return latestDialog() instanceof AlertDialog && latestDialog().isShowing();
	}

	static void answerPages(AMTestActivity test, boolean right, long thinkMs) {
		// Integer.MAX_VALUE as the page limit means answering until the test finishes or an alert
		// appears.
		answerPages(test, right, thinkMs, Integer.MAX_VALUE);
	}

	/** Answers pages as a user who sees the shapes, until the last one is answered or an alert stops the test. */
	static void answerPages(AMTestActivity test, boolean right, long thinkMs, int pages) {
		// The loop stops early once the test is finishing or an abort alert is up.
		for (int n = 0; n < pages && !test.isFinishing() && !alertShown(); n++) {
			idleUntil("a page to answer", () -> test.isFinishing() || answerView(test, right) != null);
			if (test.isFinishing())
				return;
			idle(thinkMs);
			// quesCount is read before the tap so that the wait below can see it advance.
			int page = test.quesCount;
			tap(answerView(test, right));
			// Once the last page is answered there is no next page to wait for.
			if (page == AMTestActivity.questionArray.size())
				return;
			// The wait also ends on finishing or an alert, which the loop condition then catches.
			idleUntil("the next page", () -> test.isFinishing() || test.quesCount > page || alertShown());
		}
	}

	/** The view that answers the page shown, rightly or wrongly, once it takes taps; null while none does. */
	static View answerView(AMTestActivity test, boolean right) {
		AMTestActivity.TestItemHolder page = test.currentQuestion;
		if (page == null)
			return null;
		// This page type is answered by the Next button of memory_part_1 once it is shown, whether
		// the answer is meant to be right or wrong.
		if (page.pageType == 101802) {
			View next = test.findViewById(R.id.memory_part_1).findViewById(R.id.bt_next);
			return next.isShown() ? next : null;
		}
		// Right taps the button at the remembered image's index among the four; wrong taps the
		// next index, wrapping, so a remembered index of 3 gives button 0.
		if (page.pageType == 101803) {
			View part2 = test.findViewById(R.id.memory_part_2);
			int[] ids = {R.id.select_shape_memorized_1, R.id.select_shape_memorized_2, R.id.select_shape_memorized_3, R.id.select_shape_memorized_4};
			int remembered = page.memoryTestItem.imageToRememberIndex;
			return part2.isShown() && test.mTestMemoryPart2SubFragment.buttonEnabled
					? part2.findViewById(ids[right ? remembered : (remembered + 1) % 4]) : null;
		}
		AMTestNormalAnimationSubFragment disc = test.mTestNormalSubFragment.amTestNormalAnimationSubFragment;
		View yes = test.findViewById(R.id.bt_ans_yes);
		// Nothing answers until the disc shows this very page and both the shapes and the yes
		// button accept taps.
		if (disc.mCurrentQuestion != page || !disc.shapeClickEnable || !yes.isEnabled())
			return null;
		// The first image not using the dominant shape, while the dominant and different shapes
		// differ, makes right tap that image's shape view and wrong tap yes.
		for (int i = 0; i < page.testItem.images.size(); i++) {
			TestImage image = page.testItem.images.get(i);
			if (!image.useDominant && page.testItem.dominantShape != page.testItem.differentShape)
				return right ? disc.shapeViewArray[i] : yes;
		}
		// With no such image, right taps yes and wrong taps the first shape.
		return right ? yes : disc.shapeViewArray[0];
	}
}
