package com.drasara.ixnonix;

import android.view.View;

import com.ixnonix.R;
import com.rennoza.serviceclasses.TestImage;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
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
		int pages = AMTestActivity.questionArray.size();

		takeTest(test);
		assertEquals(pages, AMTestActivity.testScoreArray.size() + AMTestActivity.mapScoreForMemoryPart1.size());
		for (TestScore score : AMTestActivity.testScoreArray)
			assertEquals("CORRECT!", score.answer);

		// The post survey follows; its Done saves the test and both surveys.
		AMSurveyActivity post = waitForStart(AMSurveyActivity.class);
		answer(post, 0, 0);
		tap(post.findViewById(R.id.bt_done));
		Object user = serverUser(COMPANY, EMAIL);
		waitFor("the saved test", () -> ((Map<?, ?>) field(user, "results")).containsKey(AMTestActivity.mTestKey));
		assertEquals(true, field(((Map<?, ?>) field(user, "results")).get(AMTestActivity.mTestKey), "completed"));
		waitFor("the saved surveys", () -> ((Map<?, ?>) field(user, "surveyAnswers")).size() == 2);
	}

	/** Answers each page as a user who sees the shapes, until the test ends. */
	static void takeTest(AMTestActivity test) {
		while (true) {
			idleUntil("a page to answer", () -> test.isFinishing() || rightAnswer(test) != null);
			if (test.isFinishing())
				return;
			idle(600);
			int page = test.quesCount;
			tap(rightAnswer(test));
			idleUntil("the next page", () -> test.isFinishing() || test.quesCount > page);
		}
	}

	/** The view that answers the page shown, once it takes taps; null while none does. */
	static View rightAnswer(AMTestActivity test) {
		AMTestActivity.TestItemHolder page = test.currentQuestion;
		if (page == null)
			return null;
		if (page.pageType == 101802) {
			View next = test.findViewById(R.id.memory_part_1).findViewById(R.id.bt_next);
			return next.isShown() ? next : null;
		}
		if (page.pageType == 101803) {
			View part2 = test.findViewById(R.id.memory_part_2);
			int[] ids = {R.id.select_shape_memorized_1, R.id.select_shape_memorized_2, R.id.select_shape_memorized_3, R.id.select_shape_memorized_4};
			return part2.isShown() && test.mTestMemoryPart2SubFragment.buttonEnabled
					? part2.findViewById(ids[page.memoryTestItem.imageToRememberIndex]) : null;
		}
		AMTestNormalAnimationSubFragment disc = test.mTestNormalSubFragment.amTestNormalAnimationSubFragment;
		View yes = test.findViewById(R.id.bt_ans_yes);
		if (disc.mCurrentQuestion != page || !disc.shapeClickEnable || !yes.isEnabled())
			return null;
		for (int i = 0; i < page.testItem.images.size(); i++) {
			TestImage image = page.testItem.images.get(i);
			if (!image.useDominant && page.testItem.dominantShape != page.testItem.differentShape)
				return disc.shapeViewArray[i];
		}
		return yes;
	}
}
