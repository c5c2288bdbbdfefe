/*
 * Fills the offline cache in the background: the current baseline, both survey pages, tests up to
 * a fixed count and completed-test scores; an ACTION_UPLOAD_LOCALE intent instead uploads the
 * locale. A cache run checks the static stop flag, network and login, calls the cache steps in
 * order with a five-second pause before scores, then either finishes or schedules another run in
 * 30 seconds when base data or tests are still missing. startPreCache and sendLocaleAction clear
 * the stop flag and stopService sets it; SERVICE_STOPPED is broadcast only while it is set. A
 * changed test config key, seen in the baseline or in a fetched test, wipes cached tests, results
 * and scores.
 */
package com.drasara.ixnonix.Service;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rennoza.serviceclasses.parameters.DoSearchForEmployeeTestsParameter;
import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.rennoza.serviceclasses.results.LoadSurveyPageResult;
import com.rennoza.serviceclasses.results.TestResultPacket;
import com.drasara.ixnonix.ModelDB.CachedBaseData;
import com.drasara.ixnonix.ModelDB.CachedResults;
import com.drasara.ixnonix.ModelDB.CachedScore;
import com.drasara.ixnonix.ModelDB.CachedTests;
import com.drasara.ixnonix.ModelStatic.ModelBase;
import com.drasara.ixnonix.MyApplication;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.apis.ApiResponse;
import com.drasara.ixnonix.apis.SaveLocaleTask;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.UserAuthPreference;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class PreCacheService extends JobIntentService {
    final public static String TEST_CACHED = "com.drasara.ixnonix.PreCacheService.testcached";
    final public static String CACHE_STATUS = "com.drasara.ixnonix.PreCacheService.CACHE_STATUS";
    final private static String AUTO_RESTART = "com.drasara.ixnonix.PreCacheService.AUTO_RESTART";
    public final static String SERVICE_STOPPED = "com.drasara.ixnonix.PreCacheService.stopped";
    public final static String ACTION_UPLOAD_LOCALE = "com.drasara.ixnonix.PreCacheService.ACTION_UPLOAD_LOCALE";

    /**
     * Clears the stop flag like startPreCache, so calling it cancels a pending stop; the locale
     * intent shares the cache job ID.
     */
    static public void sendLocaleAction() {
        serviceToStop = false;
        MyApplication.startIntentService(PreCacheService.class, MyApplication.JOB_INTENT_SERVICE_ID_CACHE, new Intent(PreCacheService.ACTION_UPLOAD_LOCALE));
    }

    /**
     * A null or non-200 response counts as failure. Each failure schedules another full upload,
     * with no limit on attempts, until the service is stopped.
     */
    void uploadLocale() {
        ApiResponse response = SaveLocaleTask.sendLocale();
        if (response != null && response.Code == HttpURLConnection.HTTP_OK)
        {
            Log.d(tag, "PreCacheService upload locale succeed");
        }
        else {
            // retry the upload in 30 seconds
            MyApplication.runLater(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the retry fires, not when it is scheduled.
                    if (!serviceToStop)
                        PreCacheService.sendLocaleAction();
                }
            }, 30 * 1000);
        }
    }

    static String tag = "PreCacheService";
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The restart path never clears this, so it stays true through the 30-second wait until a
        // later run finishes.
        isRunning = true;
        Log.d(tag, "Cache enter");
        // Locale uploads return before the stop, network and login checks.
        if (intent.getAction() != null && intent.getAction().equals(ACTION_UPLOAD_LOCALE)) {
            uploadLocale();
            onServiceFinished();
            return;
        }
        if (checkServiceToStop()) {
            onServiceFinished();
            Log.d(tag, "Cache enter abort for already finished");
            return;
        }
        if (ModelBase.isInternetDisconnected()) {
            onServiceFinished();
            Log.d(tag, "Cache enter abort for no internet");
            return;
        }
        if (!UserAuthPreference.instance().getloginCheck()) {
            onServiceFinished();
            Log.d(tag, "Cache enter abort for not login");
            return;
        }

        // Invalid tests are cleared before cacheTests counts the cache, so their slots are
        // refilled in this run.
        CachedTests.clearInvalidData();

        // The baseline goes first, so a changed config key wipes old data before any new test is
        // saved.
        cacheBaseline();
        cacheSurveyQuestions();

        cacheTests();

        try {
            // Holds the worker thread five seconds between test and score fetches; an interrupt
            // just ends the wait early.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        cacheScore();

        // stop when asked to or when everything is cached, otherwise try again later
        if (checkServiceToStop())
            onServiceFinished();
        else if (CachedBaseData.isBaseDataCached() && !CachedTests.shouldCacheMoreTest()) {
            onServiceFinished();
        } else
            autoRestartService();
        // CACHE_STATUS goes out on every path that gets this far, including the restart path.
        notifyView();
    }
    /**
     * Null or a config key of zero or below is rejected, e.g. key 0 fails and key 3 passes.
     */
    public static boolean isBaselineResultValid(GetCurrentBaselineResult result) {
        if (result == null || result.testConfigKey <= 0)
            return false;
        return true;
    }

    /**
     * Any failure, including a missing or unparsable body, is swallowed and the stored baseline
     * stays; only a valid result is saved and its key checked.
     */
    void cacheBaseline() {
        try {
            ApiResponse resp = IxnonixApi.instance().getBaseline(this);
            GetCurrentBaselineResult result = new GetCurrentBaselineResult(new JSONObject(resp.Body));
            if (isBaselineResultValid(result)) {
                CachedBaseData.saveData(result);
                checkTestConfigKey(result.testConfigKey);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * With a limit of 10, 7 cached tests give 3 requests and 12 give 0. Each pass makes one
     * request whatever its outcome, so skipped or failed fetches are not replaced here;
     * shouldCacheMoreTest later triggers another run to fill them.
     */
    void cacheTests() {
        int cachedTestCount = CachedTests.readTestCount();
        int needToCacheCount = cachedTestCount >= CachedTests.maxTestCacheCount?0: CachedTests.maxTestCacheCount - cachedTestCount;

        // Only the key saved last is remembered; older repeats are caught by isTestKeyCached.
        int lastCachedTestKey = -1;
        for (int i = 0; i < needToCacheCount; i++) {
            Log.d(tag, "Cache enter cache new test");
            try {
                ApiResponse resp = IxnonixApi.instance().GetTest(this);
                LoadNewTestPageResult result = new LoadNewTestPageResult(new JSONObject(resp.Body));
                // skip empty tests and a repeat of the test just cached
                if (result.pageContent == null || result.pageContent.size() <= 0 || result.testKey == lastCachedTestKey)
                    continue;
                // Checking before saving means a changed key wipes the old tests and this one
                // lands in the emptied cache.
                checkTestConfigKey(result.testConfigKey);
                if (!CachedTests.isTestKeyCached(result.testKey)) {
                    CachedTests.saveData(result);
                    lastCachedTestKey = result.testKey;
                }
            } catch (Exception e) {
                System.out.println(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * The pre-test page is stored first; an exception there skips the post-test page too, and both
     * failures are swallowed.
     */
    void cacheSurveyQuestions() {
        try {
            ApiResponse resp = IxnonixApi.instance().loadSurveyPageForType(this, APIConstants.SurveyTypePreTest);
            CachedBaseData.saveSurveyPage(APIConstants.SurveyTypePreTest, new LoadSurveyPageResult(new JSONObject(resp.Body)));

            ApiResponse respPostSurvey = IxnonixApi.instance().loadSurveyPageForType(this, APIConstants.SurveyTypePostTest);
            CachedBaseData.saveSurveyPage(APIConstants.SurveyTypePostTest, new LoadSurveyPageResult(new JSONObject(respPostSurvey.Body)));
        } catch (Exception ignored) {}
    }

    /**
     * Stored 5 and new 7 clear cached tests, results and scores and then wait two seconds; stored
     * 7 and new 7 only rewrite the key. The new key is stored either way.
     */
    public static void checkTestConfigKey(int newConfigKey) {
        int oldConfigKey = AppPreference.getCurrentTestConfigKey();
        if (newConfigKey != oldConfigKey) {
            // clear all temp data
            CachedTests.clearAllOldData();
            CachedResults.clearAllOldData();
            CachedScore.clearAllOldData();

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        AppPreference.setKeyLastTestConfigKey(newConfigKey);
    }

    /**
     * Requests every match in one page, index 0 with size Integer.MAX_VALUE, filtered by the
     * listed status codes; on any exception saveData is skipped and the error printed.
     */
    void cacheScore() {
        try {
            DoSearchForEmployeeTestsParameter param = new DoSearchForEmployeeTestsParameter();
            param.searchMode = 100402;
            param.completedTestOnly = true;
            param.pageIndex = 0;
            param.pageSize = Integer.MAX_VALUE;

            ArrayList<Integer> statusList = new ArrayList<Integer>();
            statusList.add(new Integer(101101));
            statusList.add(new Integer(101103));
            statusList.add(new Integer(101102));
            param.status = statusList;
            ApiResponse resp = IxnonixApi.instance().GetScores(param, getApplicationContext());
            TestResultPacket packet = new TestResultPacket(new JSONObject(resp.Body));
            CachedScore.saveData(packet);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when a stop is already requested; the scheduled start does not recheck the
     * flag, but onHandleWork does.
     */
    public static void autoRestartService() {

        if (serviceToStop)
            return;

        MyApplication.runLater(new Runnable() {
            @Override
            public void run() {
                MyApplication.startIntentService(PreCacheService.class, MyApplication.JOB_INTENT_SERVICE_ID_CACHE, new Intent(PreCacheService.AUTO_RESTART));
            }
        }, 30 * 1000);
    }

    boolean checkServiceToStop() {
        if (serviceToStop) {
            return true;
        }
        return false;
    }

    private static boolean isRunning = false;
    public static boolean isRunning() { return isRunning; }
    /**
     * Shared by every exit path; since notifyFinished depends on the stop flag, a run that simply
     * completes its work broadcasts nothing.
     */
    static void onServiceFinished() {
        isRunning = false;
        notifyFinished();
    }
    void notifyView() {
        Intent intent = new Intent(CACHE_STATUS);
        LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * Starts true, so nothing caches until startPreCache or sendLocaleAction clears it.
     */
    private static boolean serviceToStop = true;
    /**
     * When idle, this notifies at once. A running service sees the flag at its next check.
     */
    public static void stopService() {
        serviceToStop = true;
        if (!isRunning()) {
            onServiceFinished();
        }
    }

    public static void startPreCache() {
        serviceToStop = false;
        MyApplication.startIntentService(PreCacheService.class, MyApplication.JOB_INTENT_SERVICE_ID_CACHE, new Intent());
    }

    static void notifyFinished() {
        if (serviceToStop) {
            Intent intent = new Intent(SERVICE_STOPPED);
            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
        }
    }
}
