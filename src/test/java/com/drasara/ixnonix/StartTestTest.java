/*
 * Tests AMStartTestActivity: Start with a cached test, Start with none cached while online and
 * while offline, and the info button. cacheTest fills the baseline and test caches from the server
 * the way the test download does, so a test can find the cached test consumed afterwards. Offline
 * without a cached test, Start is expected to show the sync dialog instead of opening the test
 * screen.
 */
package com.drasara.ixnonix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import com.drasara.ixnonix.ModelDB.CachedBaseData;
import com.drasara.ixnonix.ModelDB.CachedTests;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.ixnonix.R;
import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTestTest extends JobTest {

	/** Caches the baseline and one test from the server, as the download of tests does. */
	LoadNewTestPageResult cacheTest() throws Exception {
		// The baseline is cached along with the test, because the test screen reads it too; the
		// first test checks mBaselineResult.
		CachedBaseData.saveData(new GetCurrentBaselineResult(new JSONObject(IxnonixApi.instance().getBaseline(app).Body)));
		LoadNewTestPageResult test = new LoadNewTestPageResult(new JSONObject(IxnonixApi.instance().GetTest(app).Body));
		CachedTests.saveData(test);
		return test;
	}

	@Test
	public void startTakesTheCachedTest() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		LoadNewTestPageResult cached = cacheTest();
		AMStartTestActivity start = launch(AMStartTestActivity.class);
		start.findViewById(R.id.bt_start).performClick();
		AMTestActivity test = waitForStart(AMTestActivity.class);
		assertFalse(test.forPractice);
		// The started test is the cached one, and its cache entry is used up, leaving a count of
		// zero.
		assertEquals(cached.testKey, AMTestActivity.mTestKey);
		assertNotNull(AMTestActivity.mBaselineResult);
		assertEquals(0, CachedTests.readTestCount());
	}

	@Test
	public void withoutACachedTestOnlineFetchesOneAndOfflineOffersTheDownload() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMStartTestActivity start = launch(AMStartTestActivity.class);
		start.findViewById(R.id.bt_start).performClick();
		AMTestActivity test = waitForStart(AMTestActivity.class);
		assertFalse(test.forPractice);
		// With nothing cached, Start fetches a test online and caches the baseline on the way.
		assertTrue(AMTestActivity.questionArray.size() > 0);
		assertNotNull(CachedBaseData.readBaselineData());
		assertNotNull(AMTestActivity.mBaselineResult);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network and still nothing cached, Start must show the dialog tagged sync and
		// start no activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		start = launch(AMStartTestActivity.class);
		start.findViewById(R.id.bt_start).performClick();
		// A separate final variable is needed because the lambda below cannot capture the
		// reassigned start.
		AMStartTestActivity offline = start;
		waitFor("sync dialog", () -> offline.getSupportFragmentManager().findFragmentByTag("sync") instanceof SyncDialog);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void infoFromTheStartScreenOnlyCloses() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMStartTestActivity start = launch(AMStartTestActivity.class);
		start.findViewById(R.id.bt_info).performClick();
		AMInfoActivity info = waitForStart(AMInfoActivity.class);
		// Opened from the start screen, info offers Close and hides the show-once option; Done
		// only finishes it and starts nothing.
		assertEquals(info.getString(R.string.am_close), ((Button) info.findViewById(R.id.bt_done)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.show_once_layout).getVisibility());
		info.findViewById(R.id.bt_done).performClick();
		assertTrue(info.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
