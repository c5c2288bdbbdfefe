package com.drasara.ixnonix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.drasara.ixnonix.ModelDB.CachedBaseData;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.rennoza.serviceclasses.SurveyResult;
import com.rennoza.serviceclasses.parameters.SaveSurveyPageParameter;
import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.rennoza.serviceclasses.results.LoadSurveyPageResult;
import com.renlevio.CommonLib.GsonHelper;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the result job tests: a test from the server, started as AMStartTestActivity starts it and
 * answered as AMTestActivity records the answers, ready for finishTest to hand on to saveTestResult.
 */
public abstract class TakenTestJobTest extends JobTest {

	@Before
	public void clearTestState() throws Exception {
		server.stop(); // each test has a server of its own, whose users have taken no test yet
		server = StubServer.start(0);
		pointAppAtServer();
		AMSuperActivity.abortCount = AMSuperActivity.failCount = 0;
		AMTestActivity.preSurveyPage = AMTestActivity.postSurveyPage = null;
		AMTestActivity.mapScoreForMemoryPart1.clear();
	}

	private int taken;

	/** Answers every page in the given time; answers are right except at the listed answer indexes. */
	protected AMTestActivity answerTest(int millis, int... wrong) throws Exception {
		AMTestActivity activity = startTestScreen();
		activity.stopTest();
		int answer = 0;
		for (AMTestActivity.TestItemHolder page : AMTestActivity.questionArray) {
			TestScore score = new TestScore();
			score.testItemHolder = page;
			score.duration = (short) millis;
			score.answer = "CORRECT!";
			if (page.pageType == 101802) {
				AMTestActivity.mapScoreForMemoryPart1.put(page.memoryTestIndex, score);
				continue;
			}
			for (int w : wrong)
				if (w == answer)
					score.answer = "INCORRECT!";
			answer++;
			AMTestActivity.testScoreArray.add(score);
		}
		return activity;
	}

	/** The test screen with a test from the server, started as AMStartTestActivity starts it. */
	protected AMTestActivity startTestScreen() throws Exception {
		GetCurrentBaselineResult baseline = new GetCurrentBaselineResult(new JSONObject(IxnonixApi.instance().getBaseline(app).Body));
		CachedBaseData.saveData(baseline);
		LoadNewTestPageResult test = new LoadNewTestPageResult(new JSONObject(IxnonixApi.instance().GetTest(app).Body));
		Bundle bundle = new Bundle();
		bundle.putString("test_settings", GsonHelper.stringFromObjectNoPolicy(test));
		bundle.putSerializable("KEY_TEST_START_TIME", DateTime.now().minusSeconds(60 - 2 * taken++)); // one second each
		bundle.putString("KEY_BASELINE", GsonHelper.stringFromObjectNoPolicy(baseline));
		return Robolectric.buildActivity(AMTestActivity.class,
				new Intent(app, AMTestActivity.class).putExtra("KEY_BUNDLENAME", bundle)).setup().get();
	}

	/** The pre-test survey with its first question answered, as AMSurveyActivity leaves it for the save. */
	protected void answerPreSurvey() throws Exception {
		LoadSurveyPageResult survey = new LoadSurveyPageResult(new JSONObject(IxnonixApi.instance().loadSurveyPageForType(app, 1).Body));
		SurveyResult answer = new SurveyResult();
		answer.questKey = survey.questions.get(0).key;
		answer.answerKey = survey.questions.get(0).answers.get(0).key;
		AMTestActivity.preSurveyPage = survey;
		AMTestActivity.preSurveyPageResult = new SaveSurveyPageParameter();
		AMTestActivity.preSurveyPageResult.results = new ArrayList<>(Collections.singletonList(answer));
	}

	/** Completed tests sent straight to the server, as saveTestResult sends them. */
	protected void sendTests(int count, int millis) throws Exception {
		for (int i = 0; i < count; i++)
			IxnonixApi.instance().PostTest(answerTest(millis).getSaveTestParameter(), app);
	}

	protected void disconnect() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** Waits for the app to start the activity and creates it; the controller leaves it as Android would. */
	protected <T extends Activity> ActivityController<T> waitForScreen(Class<T> activityClass) {
		Intent[] next = new Intent[1];
		waitFor("start of " + activityClass.getSimpleName(), () -> {
			while ((next[0] = shadowOf(app).getNextStartedActivity()) != null)
				if (next[0].getComponent().getClassName().equals(activityClass.getName()))
					return true;
			return false;
		});
		return Robolectric.buildActivity(activityClass, next[0]).setup();
	}

	protected static void pressOk() {
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
