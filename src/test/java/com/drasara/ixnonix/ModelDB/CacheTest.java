/*
 * Writes to CachedTests, CachedResults and CachedBaseData through their static methods and reads
 * the data back. signIn decides whose rows are written and read, so each test signs in before
 * touching the cache. Each test then signs in as a second user to see an empty cache, clears other
 * users' data, and signs back in to find the first user's rows gone. The helpers test, survey and
 * surveyPage build minimal objects with only the keys the cache code compares.
 */
package com.drasara.ixnonix.ModelDB;

import com.drasara.ixnonix.JobTest;
import com.drasara.ixnonix.util.AppPreference;
import com.renlevio.CommonLib.DateLib;
import com.renlevio.CommonLib.GsonHelper;
import com.rennoza.serviceclasses.ChoiceInt;
import com.rennoza.serviceclasses.SurveyQuestion;
import com.rennoza.serviceclasses.SurveyResult;
import com.rennoza.serviceclasses.parameters.SaveOfflineTestPageParameter;
import com.rennoza.serviceclasses.parameters.SaveSurveyPageParameter;
import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.rennoza.serviceclasses.results.LoadSurveyPageResult;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What the program caches, read back through the model classes, each user seeing only their own rows. */
public class CacheTest extends JobTest {

	@Test
	public void testsAreCachedCountedAndServedOldestFirst() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		CachedTests.saveData(test(7));
		// Saving the same key twice keeps both rows, so three saves give a count of 3.
		CachedTests.saveData(test(7));
		CachedTests.saveData(test(8));
		assertEquals(3, CachedTests.readTestCount());
		assertTrue(CachedTests.isTestKeyCached(8));
		assertFalse(CachedTests.isTestKeyCached(9));
		// With three tests cached the cache still wants more, but once kiosk_mode is set it asks
		// for none.
		assertTrue(CachedTests.shouldCacheMoreTest());
		AppPreference.getInstance(app).putdata("kiosk_mode", true);
		assertFalse(CachedTests.shouldCacheMoreTest());

		CachedTests.clearInvalidData();
		// clearInvalidData removes one of the three rows here, leaving 2.
		assertEquals(2, CachedTests.readTestCount());
		// Reading hands back the earliest remaining test, key 7, and removes it from the cache, so
		// the count drops from 2 to 1.
		assertEquals(7, GsonHelper.objectFromString(CachedTests.readStringData(), LoadNewTestPageResult.class).testKey);
		assertEquals(1, CachedTests.readTestCount());

		signIn(PRISM_COMPANY, PRISM_EMAIL, PRISM_PASSWORD);
		assertEquals(0, CachedTests.readTestCount());
		// With no rows for the signed-in user, readStringData returns null rather than an empty
		// string.
		assertNull(CachedTests.readStringData());
		// This runs while the second user is signed in, so it deletes the first user's remaining
		// row; signing back in then shows 0.
		CachedTests.clearDataOfOtherUsers();
		signIn(COMPANY, EMAIL, PASSWORD);
		assertEquals(0, CachedTests.readTestCount());
	}

	@Test
	public void resultsWaitForSyncUntilEveryPartIsSent() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		SaveOfflineTestPageParameter result = new SaveOfflineTestPageParameter();
		result.testKey = 7;
		result.startTime = DateLib.getCurrentDateString();
		LoadNewTestPageResult test = test(7);
		test.questionTimeLimitMilliseconds = 3000;
		// The test's questionTimeLimitMilliseconds of 3000 is copied into the cached row, as the
		// check on realmGet$questionTimeLimitMilliseconds below shows.
		CachedResults.saveData(false, result, null, 60000, test);
		// Two survey-type-1 answers are saved against test key 7: question 1 with answer 2, and
		// question 5 with answer 9.
		CachedResults.saveSurveyData(7, 1, survey(new int[] {1, 2}, new int[] {5, 9}));

		List<CachedResults> toSync = CachedResults.readDataToSync();
		assertEquals(1, toSync.size());
		CachedResults row = toSync.get(0);
		assertEquals(7, row.getTestPageParameter().testKey);
		assertEquals(3000, row.realmGet$questionTimeLimitMilliseconds());
		assertEquals(2, row.readSurveyResultByType(1).results.size());
		// No type-2 survey was saved, so that lookup gives null.
		assertNull(row.readSurveyResultByType(2));
		assertFalse(row.isStale());

		// The survey page has changed: only answers it still offers are sent; with none left the survey is dropped.
		CachedResults.cleanUpSyncPackageByType(1, surveyPage(1, 2));
		// The page offers only question 1 with answer 2, so (1, 2) stays and (5, 9) is removed,
		// taking the results from 2 to 1.
		assertEquals(1, row.readSurveyResultByType(1).results.size());
		row.setTestResultSynced();
		// Marking the test part synced is not enough, because the row still waits on its survey
		// part.
		assertEquals(1, CachedResults.readDataToSync().size());
		// The page now offers answer 3 for question 1, so the last answer (1, 2) goes, the survey
		// is dropped, and the row leaves the sync list.
		CachedResults.cleanUpSyncPackageByType(1, surveyPage(1, 3));
		assertEquals(0, CachedResults.readDataToSync().size());
	}

	@Test
	public void baselineAndSurveysAreCachedPerUser() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		GetCurrentBaselineResult baseline = new GetCurrentBaselineResult();
		baseline.testConfigKey = 3;
		baseline.baseline = new BigDecimal("61.25");
		CachedBaseData.saveData(baseline);
		// Only the baseline is stored so far; both survey pages are still needed.
		assertFalse("surveys still missing", CachedBaseData.isBaseDataCached());
		CachedBaseData.saveSurveyPage(1, surveyPage(1, 2));
		CachedBaseData.saveSurveyPage(2, surveyPage(4, 1));
		// With survey pages for types 1 and 2 present, the base data counts as cached.
		assertTrue(CachedBaseData.isBaseDataCached());

		baseline.baseline = new BigDecimal("70.5");
		// Saving a baseline again replaces the value (61.25 becomes 70.5), keeps testConfigKey 3,
		// and leaves the cached surveys in place.
		CachedBaseData.saveData(baseline);
		assertTrue(CachedBaseData.isBaseDataCached());
		assertEquals(new BigDecimal("70.5"), CachedBaseData.readBaselineData().baseline);
		assertEquals(3, CachedBaseData.readBaselineData().testConfigKey);
		// Survey pages are kept as JSON strings; parsing the type-2 page gives back its first
		// question key, 4.
		assertEquals(4, GsonHelper.objectFromString(CachedBaseData.readSurveyString(2), LoadSurveyPageResult.class).questions.get(0).key);

		signIn(PRISM_COMPANY, PRISM_EMAIL, PRISM_PASSWORD);
		// The second user has no baseline of their own, so the read returns null.
		assertNull(CachedBaseData.readBaselineData());
		CachedBaseData.clearDataOfOtherUsers();
		signIn(COMPANY, EMAIL, PASSWORD);
		assertFalse(CachedBaseData.isBaseDataCached());
	}

	private static LoadNewTestPageResult test(int key) {
		LoadNewTestPageResult test = new LoadNewTestPageResult();
		test.testKey = key;
		return test;
	}

	/** Answers as question, answer pairs. */
	private static SaveSurveyPageParameter survey(int[]... answers) throws Exception {
		// Each array gives a question key at index 0 and an answer key at index 1; survey(new
		// int[] {1, 2}) yields one result with questKey 1 and answerKey 2.
		SaveSurveyPageParameter survey = new SaveSurveyPageParameter();
		survey.results = new ArrayList<>();
		for (int[] answer : answers) {
			SurveyResult result = new SurveyResult();
			result.questKey = answer[0];
			result.answerKey = answer[1];
			survey.results.add(result);
		}
		return survey;
	}

	/** A page with one question offering one answer. */
	private static LoadSurveyPageResult surveyPage(int question, int answer) {
		// The cleanup and cache checks compare only question and answer keys, so both are the only
		// fields set.
		LoadSurveyPageResult page = new LoadSurveyPageResult();
		page.questions = new ArrayList<>();
		page.questions.add(new SurveyQuestion());
		page.questions.get(0).key = question;
		page.questions.get(0).answers = new ArrayList<>();
		page.questions.get(0).answers.add(new ChoiceInt());
		page.questions.get(0).answers.get(0).key = answer;
		return page;
	}
}
