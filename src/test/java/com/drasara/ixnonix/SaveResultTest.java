package com.drasara.ixnonix;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SaveResultTest extends TakenTestJobTest {

	@Test
	public void firstFinishedTestCountsTowardsTheBaseline() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		answerTest(1000).finishTest(true);
		assertEquals("Thank you for taking the test. You have completed 1 out of 3 tests toward establishing your baseline.", waitForAlert());
		pressOk();
		waitForStart(AMHomeActivity.class);
	}
}
