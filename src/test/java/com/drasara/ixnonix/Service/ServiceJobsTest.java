/*
 * Runs PreCacheService and DataSyncService directly through onHandleWork against the stub server,
 * then checks the cache model classes, the home screen, JobScheduler and the server's stored
 * results. answeredTest fetches a baseline and a test from the server and builds a fully answered
 * result. It also fills the baseline and test fields that later saveData calls need, so it must
 * run before them. serverTestKeys shows whether an upload reached the server, and idle runs queued
 * main-thread work such as the services' broadcasts.
 */
package com.drasara.ixnonix.Service;

import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drasara.ixnonix.AMHomeActivity;
import com.drasara.ixnonix.AMSurveyActivity;
import com.drasara.ixnonix.HomeTest;
import com.drasara.ixnonix.JobTest;
import com.drasara.ixnonix.ModelDB.CachedBaseData;
import com.drasara.ixnonix.ModelDB.CachedResults;
import com.drasara.ixnonix.ModelDB.CachedScore;
import com.drasara.ixnonix.ModelDB.CachedTests;
import com.drasara.ixnonix.MyApplication;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.ixnonix.R;
import com.rennoza.serviceclasses.EmployeeTestResult;
import com.rennoza.serviceclasses.MemoryTestItem;
import com.rennoza.serviceclasses.MemoryTestItemResult;
import com.rennoza.serviceclasses.SurveyResult;
import com.rennoza.serviceclasses.TestItem;
import com.rennoza.serviceclasses.TestItemResult;
import com.rennoza.serviceclasses.parameters.DoSearchForEmployeeTestsParameter;
import com.rennoza.serviceclasses.parameters.SaveOfflineTestPageParameter;
import com.rennoza.serviceclasses.parameters.SaveSurveyPageParameter;
import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.rennoza.serviceclasses.results.LoadLoginPageResult;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.rennoza.serviceclasses.results.TestResultPacket;
import com.renlevio.CommonLib.DateLib;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceJobsTest extends JobTest {

	/**
	 * Both fields are set only by answeredTest and stay null until it has run.
	 */
	GetCurrentBaselineResult baseline;
	LoadNewTestPageResult test;

	/** Takes a test from the server and answers every item correctly in a second, as the app records it. */
	SaveOfflineTestPageParameter answeredTest() throws Exception {
		// The baseline and the test come from the stub server, so the result matches what the
		// server handed out.
		baseline = new GetCurrentBaselineResult(new JSONObject(IxnonixApi.instance().getBaseline(app).Body));
		test = new LoadNewTestPageResult(new JSONObject(IxnonixApi.instance().GetTest(app).Body));
		SaveOfflineTestPageParameter p = new SaveOfflineTestPageParameter();
		p.testKey = test.testKey;
		p.startTime = DateLib.getCurrentDateString();
		p.baselineAtStartOfTest = baseline.baseline;
		p.results = new ArrayList<>();
		for (TestItem item : test.testItems) {
			TestItemResult r = new TestItemResult();
			r.bin = item.bin;
			// Every test item and memory item gets result 10101 with 1000 ms durations.
			r.result = 10101;
			r.duration = 1000;
			p.results.add(r);
		}
		p.memoryResults = new ArrayList<>();
		for (MemoryTestItem item : test.memoryItems) {
			MemoryTestItemResult r = new MemoryTestItemResult();
			r.result = 10101;
			r.memoriseDuration = 1000;
			r.selectDuration = 1000;
			p.memoryResults.add(r);
		}
		return p;
	}

	ArrayList<Integer> serverTestKeys() throws Exception {
		DoSearchForEmployeeTestsParameter search = new DoSearchForEmployeeTestsParameter();
		search.completedTestOnly = true;
		// Only completed tests are searched, so a key appears here only once an upload has been
		// saved on the server.
		TestResultPacket packet = new TestResultPacket(new JSONObject(IxnonixApi.instance().GetScores(search, app).Body));
		ArrayList<Integer> keys = new ArrayList<>();
		for (EmployeeTestResult r : packet.testResults)
			keys.add(r.testKey);
		return keys;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void preCacheServiceCachesWhatATestNeedsOffline() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		SaveOfflineTestPageParameter earlier = answeredTest();
		earlier.impairmentStatus = 101103;
		// A result posted online beforehand gives the pre-cache a last score to fetch.
		assertEquals(200, IxnonixApi.instance().PostOfflineTest(earlier, app).Code);

		AMHomeActivity home = launch(AMHomeActivity.class);
		// Before the cache is filled, the home screen shows its syncing view.
		assertEquals(View.VISIBLE, home.findViewById(R.id.syncing_view).getVisibility());
		// onHandleWork runs the whole job on the test thread, so its cache writes are finished
		// when the call returns.
		Robolectric.setupService(PreCacheService.class).onHandleWork(new Intent());
		idle();
		// Its broadcast tells the home screen that all is cached.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.syncing_view).getVisibility());
		assertTrue(CachedBaseData.isBaseDataCached());
		// The server's current test config key, 12, is stored locally.
		assertEquals(12, AppPreference.getCurrentTestConfigKey());
		// The test cache is filled up to its maximum, after which it asks for no more.
		assertEquals(CachedTests.maxTestCacheCount, CachedTests.readTestCount());
		assertFalse(CachedTests.shouldCacheMoreTest());
		assertEquals(earlier.testKey, CachedScore.readLastResult().testKey);

		// With a test cached, the test button goes on to the pre-test survey.
		HomeTest.started();
		home.findViewById(R.id.bt_test).performClick();
		waitFor("the survey", () -> HomeTest.started().contains(AMSurveyActivity.class.getName()));
	}

	@Test
	public void resultTakenOfflineIsUploadedAndLeavesTheCache() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		SaveOfflineTestPageParameter result = answeredTest();
		// As AMSuperActivity.saveTestOffline and saveSurveyDataOffline store it.
		CachedResults.saveData(true, result, baseline, 60000, test);
		SaveSurveyPageParameter survey = new SaveSurveyPageParameter();
		survey.results = new ArrayList<>();
		SurveyResult answer = new SurveyResult();
		answer.questKey = 11;
		answer.answerKey = 111;
		survey.results.add(answer);
		CachedResults.saveSurveyData(result.testKey, 1, survey);
		app.onCreate(); // the app starts again, as Android starts it after ending its process
		// The pending row survives the restart.
		assertEquals(1, CachedResults.readDataToSync().size());
		// Before the sync runs, the server has no result with this key.
		assertFalse(serverTestKeys().contains(result.testKey));

		Robolectric.setupService(DataSyncService.class).onHandleWork(new Intent());
		idle();
		assertTrue(serverTestKeys().contains(result.testKey));
		// The upload moves the result onto the server and takes its row out of the sync list.
		assertEquals(0, CachedResults.readDataToSync().size());
	}

	@Test
	public void localeChangeReachesTheServer() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		JobScheduler jobs = HomeTest.jobs();
		// The default locale is saved and restored in the finally block, so later tests run with
		// the original locale.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.FRANCE);
			app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
			idle();
			// The locale broadcast schedules the cache job.
			assertNotNull(jobs.getPendingJob(MyApplication.JOB_INTENT_SERVICE_ID_CACHE));
			// ACTION_UPLOAD_LOCALE sends the current locale, French, to the server.
			Robolectric.setupService(PreCacheService.class).onHandleWork(new Intent(PreCacheService.ACTION_UPLOAD_LOCALE));
			// The server now keeps French for the user: asked in a language it lacks, it answers in French.
			Locale.setDefault(Locale.GERMANY);
			LoadLoginPageResult page = new LoadLoginPageResult(new JSONObject(IxnonixApi.instance().loadLoginPage(app).Body));
			assertEquals(APIConstants.LANG_KEY_French, page.selectedLanguageKey);
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void stoppingTheCacheServiceIsReported() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		// A one-element array lets the anonymous receiver increment the count.
		int[] stopped = {0};
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				stopped[0]++;
			}
		}, new IntentFilter(PreCacheService.SERVICE_STOPPED));
		Robolectric.setupService(PreCacheService.class).onHandleWork(new Intent(PreCacheService.ACTION_UPLOAD_LOCALE));
		// After onHandleWork returns, the service no longer reports itself as running.
		assertFalse(PreCacheService.isRunning());
		PreCacheService.stopService();
		idle();
		// stopService sends exactly one SERVICE_STOPPED broadcast, and it is delivered once the
		// looper idles.
		assertEquals(1, stopped[0]);
	}

	@Test
	public void preCacheDropsTestsOfAnOlderConfig() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		answeredTest();
		// The cached test and the last-known config key are both set to 11, while the server's
		// current key is 12.
		test.testConfigKey = 11;
		CachedTests.saveData(test);
		AppPreference.setKeyLastTestConfigKey(11);
		PreCacheService.startPreCache();
		Robolectric.setupService(PreCacheService.class).onHandleWork(new Intent());
		assertFalse(CachedTests.isTestKeyCached(test.testKey));
		// The old-config test is removed and the cache is refilled to its maximum with tests for
		// config 12.
		assertEquals(CachedTests.maxTestCacheCount, CachedTests.readTestCount());
		assertEquals(12, AppPreference.getCurrentTestConfigKey());
	}

	@Test
	public void failedUploadsStayAndAreRetried() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		SaveOfflineTestPageParameter result = answeredTest();
		CachedResults.saveData(true, result, baseline, 60000, test);
		// Pointing the API URL at an unreachable address makes both services' requests fail.
		UserAuthPreference.instance().putdata("api_url", unreachableUrl("/employeemobileservice"));
		JobScheduler jobs = HomeTest.jobs();
		Robolectric.setupService(DataSyncService.class).onHandleWork(new Intent());
		Robolectric.setupService(PreCacheService.class).onHandleWork(new Intent(PreCacheService.ACTION_UPLOAD_LOCALE));
		// The failed upload leaves the row in the sync list.
		assertEquals(1, CachedResults.readDataToSync().size());
		// Advancing the clock by 180 s lets each service's retry be scheduled as a pending job.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		assertNotNull(jobs.getPendingJob(MyApplication.JOB_INTENT_SERVICE_ID_CACHE));
		assertNotNull(jobs.getPendingJob(MyApplication.JOB_INTENT_SERVICE_ID_SYNC));

		UserAuthPreference.instance().putdata("api_url", apiUrl());
		// With the real URL back, a run started as an automatic restart uploads the result and
		// clears the row.
		Robolectric.setupService(DataSyncService.class).onHandleWork(new Intent(DataSyncService.AUTO_RESTART));
		assertTrue(serverTestKeys().contains(result.testKey));
		assertEquals(0, CachedResults.readDataToSync().size());
	}
}
