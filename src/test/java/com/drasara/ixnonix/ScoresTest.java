/*
 * Checks the score screen's list, chart and baseline-progress line, and how it behaves offline and
 * when left early. Tests send results to the stub server with sendTests and open scores from the
 * home screen. Because the scores load in the background, the list is awaited. The chart's point
 * count is read by reflection through chartPoints. One test holds the server's monitor so the
 * background fetch and its timeout are still pending when the screen is left.
 */
package com.drasara.ixnonix;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.ixnonix.R;
import com.rennoza.serviceclasses.results.PrismTestResult;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScoresTest extends TakenTestJobTest {

	@Test
	public void scoresListEveryResultAndChartTheLastTen() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		sendTests(13, 1000); // 3 towards the baseline, then 10 passes
		launch(AMHomeActivity.class).findViewById(R.id.bt_score).performClick();
		AMScoreActivity scores = waitForStart(AMScoreActivity.class);
		ListView list = scores.findViewById(R.id.list_score);
		// The results arrive in the background, so the test waits until the adapter exists and
		// holds all 13 rows.
		waitFor("the scores", () -> list.getAdapter() != null && list.getAdapter().getCount() == 13);
		assertEquals("OK", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_score)).getText().toString());
		// Row 0 reads "OK" and row 12 reads "-"; with the three baseline tests sent first, this
		// places the oldest results at the end of the list.
		assertEquals("-", ((TextView) list.getAdapter().getView(12, null, list).findViewById(R.id.tv_score)).getText().toString());
		assertEquals(View.VISIBLE, scores.findViewById(R.id.ll_chart).getVisibility());
		assertEquals(View.VISIBLE, scores.findViewById(R.id.Results_Chart).getVisibility());
		// The chart has 10 points, although the list has 13 results.
		assertEquals(10, chartPoints(scores));

		scores.findViewById(R.id.bt_help).performClick();
		AMInfoScoreActivity info = waitForStart(AMInfoScoreActivity.class);
		info.findViewById(R.id.bt_done).performClick();
		// Done on the help screen finishes it.
		assertTrue(info.isFinishing());
	}

	@Test
	public void offlineScoresComeFromTheCacheWithTheResultsTakenOffline() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		// Opening the scores online once before disconnecting gives the offline screen a cache to
		// read.
		sendTests(4, 1000);
		launch(AMHomeActivity.class).findViewById(R.id.bt_score).performClick();
		ListView online = waitForStart(AMScoreActivity.class).findViewById(R.id.list_score);
		waitFor("the scores", () -> online.getAdapter() != null && online.getAdapter().getCount() == 4);

		disconnect();
		answerTest(1000).finishTest(true);
		waitForAlert();
		pressOk();
		waitForStart(AMHomeActivity.class).findViewById(R.id.bt_score).performClick();
		AMScoreActivity scores = waitForStart(AMScoreActivity.class);
		ListView offline = scores.findViewById(R.id.list_score);
		// Offline, the list shows the 4 cached results plus the one just taken, 5 in all.
		assertEquals(5, offline.getAdapter().getCount());
		assertEquals(2, chartPoints(scores)); // the results with a baseline
		// The chart's container is hidden offline, even though the chart still holds data.
		assertEquals(View.GONE, scores.findViewById(R.id.ll_chart).getVisibility());
		assertEquals("OK", ((TextView) offline.getAdapter().getView(0, null, offline).findViewById(R.id.tv_score)).getText().toString());
	}

	@Test
	public void baselineProgressShowsOnlyWhileTheBaselineIsBeingMade() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMSuperActivity.TestSaveResultHolder result = new AMSuperActivity.TestSaveResultHolder();
		// A hand-made result: 2 of the 3 baseline tests are completed, with an empty PRISM result.
		result.impairmentStatus = 101103;
		result.completedTests = 2;
		result.minimumTestsForBaseline = 3;
		result.prismTestResult = new PrismTestResult();
		AMHomeActivity home = launch(AMHomeActivity.class);
		home.goToNextScreenPostTest(result);
		ActivityController<AMScoreActivity> scores = waitForScreen(AMScoreActivity.class);
		TextView progress = scores.get().findViewById(R.id.tv_baseline_information);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// At 2 of 3 the progress line is shown with both numbers filled in.
		assertEquals("You have completed 2 out of 3 tests toward establishing your baseline", progress.getText().toString());
		scores.pause().stop();

		// Once completedTests (4) is past the minimum (3), the progress line is hidden.
		result.completedTests = 4;
		home.goToNextScreenPostTest(result);
		scores = waitForScreen(AMScoreActivity.class);
		assertEquals(View.GONE, scores.get().findViewById(R.id.tv_baseline_information).getVisibility());
		scores.pause().stop();
	}

	@Test
	public void leavingTheScoresBeforeTheirTimeoutStartsCancelsIt() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMHomeActivity home = launch(AMHomeActivity.class);
		synchronized (server) { // the server is busy: the results fetch, and the timeout queued behind it, wait
			home.goToNextScreenPostTest(new AMSuperActivity.TestSaveResultHolder());
			waitForScreen(AMScoreActivity.class).pause().stop();
		}
		// The held monitor is released at the end of the synchronized block, so the fetch and then
		// the timeout can run here.
		finishBackgroundTasks();
		// The cancelled timeout starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Reads LineChart's private "data" field by reflection and counts the entries in its first
	 * data set; it fails if the chart holds no data.
	 */
	static int chartPoints(AMScoreActivity scores) throws Exception {
		Field data = LineChart.class.getDeclaredField("data");
		data.setAccessible(true);
		return ((LineData) data.get(scores.findViewById(R.id.Results_Chart))).getDataSets().get(0).getEntryCount();
	}
}
