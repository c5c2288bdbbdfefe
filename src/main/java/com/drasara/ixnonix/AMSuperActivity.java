/*
 * Base activity for the app's test screens: it loads practice and real tests in background tasks,
 * saves finished test results to the server or to a local cache, and picks the alert or screen
 * that follows from the saved outcome. Each AsyncTask shows a progress dialog in onPreExecute,
 * does network or parsing work in doInBackground, and hands its result back to methods on this
 * activity that subclasses reuse or override, such as onGetCurrentBaselineResult and
 * updateSyncStatus. Test content and scores are read from static fields on AMTestActivity. Abort
 * and fail counters are static, so they carry over between activity instances. onCreate runs
 * initActivity, which sets appPreference, and this must happen before startTestOrHelp reads it.
 */
package com.drasara.ixnonix;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixnonix.R;
import com.rennoza.serviceclasses.MemoryTestItemResult;
import com.rennoza.serviceclasses.TestItemResult;
import com.rennoza.serviceclasses.parameters.SaveImpairmentTestPageParameter;
import com.rennoza.serviceclasses.parameters.SaveOfflineTestPageParameter;
import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.rennoza.serviceclasses.results.PrismTestResult;
import com.rennoza.serviceclasses.results.SaveImpairmentTestPageResult;
import com.rennoza.serviceclasses.results.SleepQuestionPacket;
import com.drasara.ixnonix.ModelDB.CachedBaseData;
import com.drasara.ixnonix.ModelDB.CachedResults;
import com.drasara.ixnonix.ModelDB.CachedTests;
import com.drasara.ixnonix.ModelStatic.ModelBase;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.apis.ApiResponse;
import com.drasara.ixnonix.imageloader.ImageShapeLoader;
import com.drasara.ixnonix.util.AbortedTestHelper;
import com.drasara.ixnonix.util.AppConstants;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.AppUtils;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.renlevio.CommonLib.DateLib;
import com.renlevio.CommonLib.GsonHelper;
import com.renlevio.Component.BaseActivity;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class AMSuperActivity extends BaseActivity {

    /**
     * Shared by every instance because it is static. Each counted abort adds one, and on reaching
     * maxFails it is reset and one fail is added instead. Example: starting at 1, another abort
     * makes it 2, so it drops to 0 and failCount goes up by 1.
     */
    public static int  abortCount = 0;
    /**
     * hasReachedMaxFailCount compares this against a fixed 2. Nothing in this class sets it back
     * to zero.
     */
    public static int failCount= 0;

    /**
     * Number of aborts that onTestResultSaved turns into one fail. This is separate from the
     * server-provided maxAborts that hasReachedMaxAbortCount uses.
     */
    private static int maxFails = 2;
    public Integer secondsScreenDisplayed = 0;
    private DateTime timeEnteredScreen = null;

    /**
     * Both preference fields are assigned in initActivity and stay null until it runs.
     */
    UserAuthPreference userAuthPreference;
    AppPreference appPreference;

    /**
     * Receives the cached baseline and test page once they are loaded.
     */
    public static class LoadTestCallback {
        /**
         * Does nothing by default. loadCachedTest calls it with both arguments null when the
         * cached baseline or cached test is missing, so overrides must handle nulls.
         */
        public void onTestDataLoaded(GetCurrentBaselineResult baselineResult, LoadNewTestPageResult testPageResult) {

        }
    }

    // practice test
    public void onStartPracticeTest(boolean isFinish) {
        // When isFinish is true this activity closes after the practice start screen opens, so
        // going back does not return here.
        startActivity(new Intent(this, AMStartPracticeActivity.class));

        if (isFinish) finish();
    }

    public void launchPracticeTest() {
        loadPracticeTest();
    }

    /**
     * Runs on the UI thread from GetPracticeTestTask. On success it opens AMTestActivity in
     * practice mode with the parsed page. On failure it shows a non-finishing alert built from two
     * joined message strings.
     */
    public void onPracticeTestLoaded(boolean success, LoadNewTestPageResult practiceTestResult) {
        if (success) {
            AMTestActivity.startActivityForPractice(this, practiceTestResult);
        } else {
            String message = getString(R.string.am_load_practice_test_failed) + "\n" + getString(R.string.am_webservice_error_other);
            displayAlert(getResources().getString(R.string.am_error_title), message, false);
        }
    }

    public void loadPracticeTest() {
        new GetPracticeTestTask().execute();
    }

    /**
     * Fetches the practice test off the UI thread. doInBackground turns any exception into an
     * ApiResponse with code 0 and the exception message, so onPostExecute always gets a response
     * object to branch on.
     */
    private class GetPracticeTestTask extends AsyncTask<String, Integer, ApiResponse> {

        @Override
        protected void onPreExecute() {
            displayProgress("");
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            try{
                return IxnonixApi.instance().GetPracticeTest(MyApplication.getContext());
            }catch(Exception ex){
                return new ApiResponse(0, ex.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            dismissProgress();

            // A login error clears the stored credentials and goes to the login screen without
            // calling onPracticeTestLoaded at all.
            if(result.Code == APIConstants.LOGIN_ERROR)
            {
                onLoginError();
            }
            else if (result.Code == HttpURLConnection.HTTP_OK){

                // Stays null if the body is not valid JSON, and control then falls through to the
                // failure call below.
                LoadNewTestPageResult practiceTestResult = null;
                try {
                    JSONObject jsonPack = new JSONObject(result.Body);
                    practiceTestResult = new LoadNewTestPageResult(jsonPack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (practiceTestResult != null) {
                    onPracticeTestLoaded(true, practiceTestResult);
                    return;
                }
            }
            // Reached for any code other than HTTP_OK or the login error, and for an OK response
            // whose body failed to parse.
            onPracticeTestLoaded(false, null);
        }
    }

    /**
     * Fetches and caches the baseline first, then requests the test. The baseline response code is
     * not checked before parsing, so a non-JSON body throws, the test request is never sent, and
     * the result is a code-0 response carrying the exception message.
     */
    protected class GetTestTask extends AsyncTask<String, Integer, ApiResponse> {
        @Override
        protected void onPreExecute() {
            displayProgress("");
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            try{
                ApiResponse baseline =  IxnonixApi.instance().getBaseline(getApplicationContext());

                JSONObject jObject = new JSONObject(baseline.Body);
                GetCurrentBaselineResult baselineResult = new GetCurrentBaselineResult(jObject);
                // The baseline is cached before the test is requested, so canStartTest and
                // loadCachedTest can see it even when the test request fails.
                CachedBaseData.saveData(baselineResult);
                return IxnonixApi.instance().GetTest(getApplicationContext());
            }catch(Exception ex){
                return new ApiResponse(0, ex.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            dismissProgress();
            // Passes the raw test response to a hook that is empty here. Subclasses that start
            // this task must override it to act on the result.
            onGetCurrentBaselineResult(result);
        }
    }


    protected void onGetCurrentBaselineResult(ApiResponse result){

    }

    /**
     * Progress is dismissed before the destroyed check, so the dialog is closed even when the rest
     * is skipped. A non-OK response shows the server message. A non-empty question list opens the
     * sleep questions screen, and an empty list goes straight to startTestOrHelp. Parse exceptions
     * are only printed, leaving the user on this screen.
     */
    protected void handleSleepQuestionsFetched(ApiResponse response){
        dismissProgress();
        if (isActivityDestroyed()) {
            return;
        }
        if (response.Code != HttpURLConnection.HTTP_OK) {
            displayAlert(this.getResources().getString(R.string.app_instance_name), response.Message, false);
        } else {
            try {

                JSONObject jsonPack = new JSONObject(response.Body);
                SleepQuestionPacket packet = new SleepQuestionPacket(jsonPack);
                    if ( packet.getSleepQuestions().size() > 0  )
                    {
                        Bundle bundle = new Bundle();
                        // Questions and their ids are sent as two parallel lists and are paired by
                        // position.
                        bundle.putStringArrayList("sleepQuestions", packet.getSleepQuestions());
                        bundle.putIntegerArrayList("sleepQuestionIds", packet.getSleepQuestionIds());

                        Intent intent = new Intent(getApplicationContext(), PRISMSleepQuestionsActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    else {
                        startTestOrHelp(false);
                    }
                }
            catch(Exception ex){
                System.out.println(ex);
            }
        }

    }
    /**
     * Same guard order as handleSleepQuestionsFetched. After the answers are posted successfully
     * the flow continues to the test or the info screen without finishing this activity.
     */
    protected void handleSleepQuestionAnswerPosted(ApiResponse response){
        dismissProgress();
        if (isActivityDestroyed()) {
            return;
        }
        if (response.Code != HttpURLConnection.HTTP_OK) {
            displayAlert(this.getResources().getString(R.string.app_instance_name), response.Message, false);
        } else {
            try {
                startTestOrHelp(false);
            }
            catch(Exception ex){
                System.out.println(ex);
            }
        }

    }

    /**
     * Carries a save outcome from a background thread to onTestResultSaved. A fresh holder has
     * succeed false, abortReason null, numeric fields 0 and BigDecimals null, and that is exactly
     * what is returned when no save parameter could be built.
     */
    public static class TestSaveResultHolder {
        public boolean succeed;
        public boolean impaired;
        public boolean showStatus;
        public boolean isSurveySaveSucceed;

        /**
         * null means no abort reason was reported. onTestResultSaved treats null, 0 and positive
         * values differently.
         */
        public Integer abortReason = null;
        /**
         * In an online save this gets the same value as percentageResult.
         */
        public BigDecimal score;

        public BigDecimal percentageResult;
        public int minimumTestsForBaseline;
        public int completedTests;
        public int impairmentStatus;
        // Invalid until a server result replaces it, so a result saved offline has none to show.
        public PrismTestResult prismTestResult = new PrismTestResult();
    }
    /**
     * Callers set the two public flags before execute, as saveTestResult does. The survey is saved
     * only after the test save succeeds. onPostExecute hands the holder to afterTestSaved on the
     * UI thread.
     */
    public class PostTestTask extends AsyncTask<String, Integer, TestSaveResultHolder> {
        public boolean showScoreAfterTest = true;
        public boolean kioskPauseFlag = false;

        @Override
        protected void onPreExecute() {
            displayProgress(getResources().getString(R.string.am_saving_test));
        }

        @Override
        protected TestSaveResultHolder doInBackground(String... params) {
            SaveImpairmentTestPageParameter parameter = getSaveTestParameter();
            if (parameter != null) {
                // With no connection, the test and survey go to the local cache instead of the
                // server.
                if(ModelBase.isInternetDisconnected()){
                    TestSaveResultHolder resultHolder = saveTestOffline(parameter);
                    // If the test save failed, the survey is not attempted and isSurveySaveSucceed
                    // stays false.
                    if(!resultHolder.succeed){
                        return resultHolder;
                    }
                    resultHolder.isSurveySaveSucceed = saveSurveyDataOffline();
                    return resultHolder;
                }
                else{
                    // saveTestOnline falls back to saveTestOffline on a non-OK response, so
                    // succeed can be true even when nothing reached the server.
                    TestSaveResultHolder resultHolder = saveTestOnline(parameter);
                    if(!resultHolder.succeed){
                        return resultHolder;
                    }

                    resultHolder.isSurveySaveSucceed = saveSurveyDataOnline();
                    return resultHolder;
                }
            } else {
                // Happens when getSaveTestParameter returned null because the parameter
                // constructor threw.
                return new TestSaveResultHolder();
            }
        }

        @Override
        protected void onPostExecute(TestSaveResultHolder resultHolder) {
            afterTestSaved(resultHolder, showScoreAfterTest, kioskPauseFlag);
        }
    }

    /**
     * kiosk_mode is read when the save starts, and the UI decisions after the save use this
     * snapshot. onTestResultSaved reads the preference again on its own.
     */
    void saveTestResult(boolean showScoreAfterTest) {
        PostTestTask task = new PostTestTask();
        task.showScoreAfterTest = showScoreAfterTest;
        task.kioskPauseFlag = AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode");
        task.execute();
    }

    /**
     * The skip_info_before_test preference chooses between opening the start screen directly and
     * showing the info screen first. This needs appPreference from initActivity.
     */
    void startTestOrHelp(boolean shouldFinishCurrentActivity) {
        if (appPreference.getBoolean("skip_info_before_test")) {
            launchActivity(getApplicationContext(), AMStartTestActivity.class, shouldFinishCurrentActivity, new Bundle());
        } else {
            showInfoActivity(shouldFinishCurrentActivity, true);
        }
    }

    void showInfoActivity(boolean shouldFinishCurrentActivity, boolean startTestAfterInfoActivity) {
        // The flag is passed through a static field rather than the Bundle, so it has to be set
        // before the launch below.
        AppConstants.startTestAfterInfoActivity = startTestAfterInfoActivity;
        launchActivity(getApplicationContext(), AMInfoActivity.class, shouldFinishCurrentActivity, new Bundle());
    }

    /**
     * Shows the sync dialog under the tag "sync". The given listener runs when it is dismissed.
     */
    void onNoCachedTest(DialogInterface.OnDismissListener listener) {
        SyncDialog syncDialog = SyncDialog.newInstance(listener);
        syncDialog.show(getCurrentFragmentManager(), "sync");
    }

    /**
     * Both a cached baseline and at least one cached test are required. A count of 0 or less
     * returns false.
     */
    boolean canStartTest() {
        if (!CachedBaseData.isBaseDataCached()) {
            return false;
        }

        int count = CachedTests.readTestCount();
        return count > 0;
    }

    /**
     * Cached baseline and test text are read on the calling thread, and only the Gson parse runs
     * in the background. The callback receives both values, or null for both when the test text is
     * null or empty or when no baseline is cached.
     */
    void loadCachedTest(final LoadTestCallback callback) {
        final GetCurrentBaselineResult baselineResult = CachedBaseData.readBaselineData();
        final String testStr = CachedTests.readStringData();
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                displayProgress("");
            }

            @Override
            protected Object doInBackground(Object... params) {
                if (testStr == null || testStr.length() == 0) {
                    return null;
                } else {
                    return GsonHelper.objectFromString(testStr, LoadNewTestPageResult.class);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                // A parsed test without a baseline is treated the same as no test at all.
                if (o != null && baselineResult != null) {
                    LoadNewTestPageResult testResult = (LoadNewTestPageResult) o;
                    if (callback != null) {
                        callback.onTestDataLoaded(baselineResult, testResult);
                    }
                } else {
                    callback.onTestDataLoaded(null, null);
                }
            }
        }.execute();
    }

    /**
     * Clears the image cache and the stored login, then opens the init screen. It passes a null
     * bundle and does not finish this activity.
     */
    void onExitDemo() {
        /* Clear the cache for the current user before logout */
        ImageShapeLoader.clear();
        /** Remove login/baseline cached data */
        UserAuthPreference.deleteInstance(getApplicationContext());
        launchActivity(getApplicationContext(), AMInitActivity.class, false, null);
    }

    /**
     * Demo users are logged out at once, without the confirmation dialog.
     */
    void onLogout() {
        if (isDemoUser()) {
            onExitDemo();
            return;
        }

        String message = getString(R.string.am_logout_confirm_1) + "\n\n" + getString(R.string.am_logout_confirm_2);
        ChoiceDialog choiceDialog = ChoiceDialog.newInstance(getString(R.string.am_logout), message,
                getString(R.string.am_logout), getString(R.string.am_cancel), new ChoiceDialog.Callback() {
                    @Override
                    public void onAcceptPress() {
                        /* Clear the cache for the current user before logout */
                        ImageShapeLoader.clear();
                        // Accepting reuses the login-error path, which deletes the stored login
                        // and returns to the login screen.
                        onLoginError();
                    }

                    @Override
                    public void onDeclinePress() {
                    }
                });
        choiceDialog.show(getCurrentFragmentManager(), "logout");
    }

    /**
     * Credentials are deleted before navigating, so the login screen starts with no stored
     * session.
     */
    void onLoginError() {
        UserAuthPreference.deleteInstance(getApplicationContext());

        backToLoginActivity();
    }

    /**
     * Only deletes credentials. Navigation is done separately by onPartialLogoutResume, so callers
     * can perform the two steps at different times.
     */
    void onPartialLogout() {
        UserAuthPreference.deleteInstance(getApplicationContext());
    }

    void onPartialLogoutResume() {
        backToLoginActivity();
    }

    /**
     * Clears the stored result for the survey kind being opened, so answers from an earlier run
     * are not picked up by saveSurveyDataOnline or saveSurveyDataOffline. The pre_survey flag
     * tells the survey screen which kind it is.
     */
    void launchSurvey(boolean isPre, boolean shouldFinishCurrentActivity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("pre_survey", isPre);
        if (isPre) {
            AMTestActivity.preSurveyPageResult = null;
        } else {
            AMTestActivity.postSurveyPageResult = null;
        }
        launchActivity(getApplicationContext(), AMSurveyActivity.class, shouldFinishCurrentActivity, bundle);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing login screen in the task,
     * instead of stacking a second one.
     */
    void backToLoginActivity() {
        Intent intent = new Intent(getApplicationContext(), AMLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    void backToHomeActivity() {
        Intent intent = new Intent(getApplicationContext(), AMHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Refreshes the sync indicator, which is empty here and overridden by subclasses, whenever
     * connectivity changes.
     */
    @Override
    public void onNetworkConnected() {

        super.onNetworkConnected();
        updateSyncStatus();
    }

    @Override
    public void onNetworkDisconnected() {

        // Unlike onNetworkConnected, this does not call the superclass method.
        updateSyncStatus();
    }

    @Override
    protected void showOfflineView() {
        // Any request to show the offline view immediately hides it instead.
        hideOfflineView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches end in initActivity, because onRecover below calls it, so the preference
        // fields are set either way.
        if (savedInstanceState != null) {
            onRecover(savedInstanceState);
        } else {
            initActivity(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSyncStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the local broadcast receiver. It is registered outside this class.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onRecover(Bundle savedInstanceState) {
        initActivity(savedInstanceState);
    }

    boolean isDemoUser() {
        // Reads the demo flag from the login details held by the UserAuthPreference singleton.
        return UserAuthPreference.instance().getloginDetails().isDemoUser;
    }

    /**
     * Forwards every local broadcast it is registered for to onSyncStatusChanged, which by default
     * refreshes the sync status.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSyncStatusChanged(intent);
        }
    };

    protected void onSyncStatusChanged(Intent intent) {
        updateSyncStatus();
    }

    public void updateSyncStatus() {

    }

    /**
     * Saves the pre-test survey first, then the post-test survey, each only when its page has
     * questions and a result exists. A pre-survey failure returns false before the post-survey is
     * tried. For the post-survey, only an OK response returns true. Example: pre-survey saved OK
     * and no post-survey result gives true.
     */
    boolean saveSurveyDataOnline() {
        /** Save pre test survey if not empty */
        if (AMTestActivity.preSurveyPage != null && AMTestActivity.preSurveyPage.questions.size() > 0) {
            if (AMTestActivity.preSurveyPageResult != null) {
                try {
                    ApiResponse response = IxnonixApi.instance().saveSurveyResults(this, APIConstants.SurveyTypePreTest, AMTestActivity.preSurveyPageResult, AMTestActivity.mTestKey);
                    if (response == null || response.Code != HttpURLConnection.HTTP_OK) {

                        return false;
                    }

                } catch (Exception ex) {

                    return false;
                }
            }
        }

        /** Save post test survey if not empty */
        if (AMTestActivity.postSurveyPage != null && AMTestActivity.postSurveyPage.questions.size() > 0) {
            if (AMTestActivity.postSurveyPageResult != null) {
                try {
                    ApiResponse response = IxnonixApi.instance().saveSurveyResults(this, APIConstants.SurveyTypePostTest, AMTestActivity.postSurveyPageResult, AMTestActivity.mTestKey);
                    if (response != null && response.Code == HttpURLConnection.HTTP_OK) {
                        return true;
                    }
                } catch (Exception ex) {

                    return false;
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Each survey with questions and a result is cached under the current test key. This method
     * always reports success.
     */
    boolean saveSurveyDataOffline() {
        /** Save the survey data to cache */
        if (AMTestActivity.preSurveyPage != null && AMTestActivity.preSurveyPage.questions.size() > 0) {
            if (AMTestActivity.preSurveyPageResult != null)
                CachedResults.saveSurveyData(AMTestActivity.mTestKey, APIConstants.SurveyTypePreTest, AMTestActivity.preSurveyPageResult);
        }

        if (AMTestActivity.postSurveyPage != null && AMTestActivity.postSurveyPage.questions.size() > 0) {
            if (AMTestActivity.postSurveyPageResult != null)
                CachedResults.saveSurveyData(AMTestActivity.mTestKey, APIConstants.SurveyTypePostTest, AMTestActivity.postSurveyPageResult);
        }

        return true;
    }

    /**
     * Builds the upload from the static score list. Items of page type 101803 become memory
     * results, with the memorise time taken from the matching part-one score by memoryTestIndex.
     * All other items become regular results keyed by bin. Returns null only when the parameter
     * constructor throws.
     */
    SaveImpairmentTestPageParameter getSaveTestParameter() {
        SaveImpairmentTestPageParameter parameter;
        try {
            parameter = new SaveImpairmentTestPageParameter();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        parameter.testKey = AMTestActivity.mTestKey;
        parameter.results = new ArrayList<TestItemResult>();
        parameter.memoryResults = new ArrayList<MemoryTestItemResult>();
		/* Check for aborted parts in results to capture the abort reason */
        for (int i = 0; i < AMTestActivity.testScoreArray.size(); i++) {
            TestScore score = AMTestActivity.testScoreArray.get(i);
            short res = AppUtils.getResultCode(score);

            if (score.testItemHolder.pageType == 101803) {
                MemoryTestItemResult mresult = new MemoryTestItemResult();
                mresult.result = res;
                // If no part-one score is mapped for this index, getResultTime receives null and
                // returns the current item's maximum time.
                mresult.memoriseDuration = getResultTime(AMTestActivity.mapScoreForMemoryPart1.get(score.testItemHolder.memoryTestIndex));
                mresult.selectDuration = getResultTime(score);
                mresult.selectedImageOrder = score.selectedImageOrder;
                parameter.memoryResults.add(mresult);
            } else {
                TestItemResult result = new TestItemResult();
                result.bin = score.testItemHolder.bin;
                result.result = res;
                // A null answer records the item's maximum time. A "CORRECT!" or "INCORRECT!"
                // answer records the measured duration. Any other answer leaves duration at its
                // default.
                if (score.answer == null) {
                    result.duration = (short) score.maxTime;
                } else if (score.answer.toString().equalsIgnoreCase("CORRECT!")) {
                    result.duration = score.duration;
                } else if (score.answer.toString().equalsIgnoreCase("INCORRECT!")) {
                    result.duration = score.duration;
                }
                result.selectedImageOrder = score.selectedImageOrder;
                parameter.results.add(result);
            }
        }

        // Regular results are checked first, and memory results are checked only when those give
        // no abort reason.
        parameter.abortReason = AbortedTestHelper.abortReasonForTestResults(parameter.results);

        if (parameter.abortReason == null) {
            parameter.abortReason = AbortedTestHelper.abortReasonForMemoryTestResults(parameter.memoryResults);
        }

        // startTime stays unset when the test has no recorded start.
        if (AMTestActivity.startDateTime != null) {
            parameter.startTime = DateLib.dateToString(AMTestActivity.startDateTime);
        }
        return parameter;
    }

    /**
     * Same duration rule as for regular results, except that an unmatched answer also gets the
     * maximum time. The short cast keeps the low 16 bits of the milliseconds, so 30000 stays 30000
     * while 40000 becomes -25536.
     */
    short getResultTime(TestScore score) {
        if (score == null) {
            return (short) AMTestActivity.maxTimeForCurrentItemInMilliSecond;
        }
        if (score.answer == null) {
            return (short) score.maxTime;
        } else {
            if (score.answer.equalsIgnoreCase("CORRECT!")) {
                return score.duration;
            } else if (score.answer.equalsIgnoreCase("INCORRECT!")) {
                return score.duration;
            } else {
                return (short) score.maxTime;
            }
        }
    }

    /**
     * Counts only items of page types 101801 and 101803. saveTestOffline compares this count with
     * the number of scores. Returns 0 when no question list is loaded.
     */
    int getRealQuestionNumber() {
        if (AMTestActivity.questionArray == null) return 0;
        int questionRealNumber = 0;
        for (AMTestActivity.TestItemHolder item : AMTestActivity.questionArray) {
            if (item.pageType == 101801 || item.pageType == 101803)
                questionRealNumber++;
        }
        return questionRealNumber;
    }

    /**
     * Copies the online parameter into an offline one, adds the baseline held at test start and
     * caches it. Returns a holder with succeed false only if the offline parameter cannot be
     * constructed.
     */
    TestSaveResultHolder saveTestOffline(SaveImpairmentTestPageParameter parameter) {
        TestSaveResultHolder resultHolder = new TestSaveResultHolder();
        resultHolder.impaired = false;

        SaveOfflineTestPageParameter offlineParameter;
        try {
            offlineParameter = new SaveOfflineTestPageParameter();
        } catch (JSONException e) {
            e.printStackTrace();
            return resultHolder;
        }
        offlineParameter.results = parameter.results;
        offlineParameter.memoryResults = parameter.memoryResults;
        offlineParameter.testKey = parameter.testKey;
        offlineParameter.startTime = parameter.startTime;
        offlineParameter.baselineAtStartOfTest = AMTestActivity.mBaselineResult.baseline;
        offlineParameter.abortReason = parameter.abortReason;

        // The first argument is true when every counted question has a score. Example: 20 scores
        // and 20 items of the counted page types give true, and 18 scores give false.
        CachedResults.saveData((AMTestActivity.testScoreArray.size() == this.getRealQuestionNumber()), offlineParameter, AMTestActivity.mBaselineResult,
                (AMTestActivity.maxTimeForAllInMilliSecond), AMTestActivity.mTestPageResult);
		/* The test is saved to cache so it can always succeed. */
        resultHolder.succeed = true;
        // impaired is set only when the cached parameter reports impairment status 101101 after
        // saveData.
        if (offlineParameter.impairmentStatus == 101101) {
            resultHolder.impaired = true;
        }

        resultHolder.abortReason = offlineParameter.abortReason;
        return resultHolder;
    }

    /**
     * An OK response counts as a successful save even if the body then fails to parse, in which
     * case the zero and false defaults set above are kept. A null or non-OK response is saved to
     * the cache instead.
     */
    TestSaveResultHolder saveTestOnline(SaveImpairmentTestPageParameter parameter) {
        ApiResponse response = IxnonixApi.instance().PostTest(parameter, getApplicationContext());

        if (response != null && response.Code == HttpURLConnection.HTTP_OK) {
            TestSaveResultHolder resultHolder = new TestSaveResultHolder();
            resultHolder.impaired = false;
            resultHolder.succeed = true;
            resultHolder.percentageResult = null;
            resultHolder.minimumTestsForBaseline = 0;
            resultHolder.completedTests = 0;
            resultHolder.impairmentStatus = 0;

            try {
                JSONObject jObject = new JSONObject(response.Body);
                SaveImpairmentTestPageResult saveImpairmentTestPageResult = new SaveImpairmentTestPageResult(jObject);

                if (saveImpairmentTestPageResult.impairmentStatus == 101101) {
                    resultHolder.impaired = true;
                }

                resultHolder.impairmentStatus = saveImpairmentTestPageResult.impairmentStatus;
                resultHolder.abortReason = saveImpairmentTestPageResult.abortReason;
                // score and percentageResult receive the same server value.
                resultHolder.score = saveImpairmentTestPageResult.percentageResult;

                resultHolder.showStatus = saveImpairmentTestPageResult.showStatus;
                resultHolder.percentageResult = saveImpairmentTestPageResult.percentageResult;
                resultHolder.minimumTestsForBaseline = saveImpairmentTestPageResult.minimumTestsForBaseline;
                resultHolder.completedTests = saveImpairmentTestPageResult.completedTests;
                resultHolder.prismTestResult = saveImpairmentTestPageResult.prismTestResult;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resultHolder;
        } else {
            return saveTestOffline(parameter);
        }
    }

    void afterTestSaved(final TestSaveResultHolder resultHolder, final boolean showScoreAfterTest, final boolean kioskModeFlag) {
        // Waits 2000 ms before handling the result, and onTestResultSaved dismisses the progress
        // dialog only then.
        runLaterNoCheck(new Runnable() {
            @Override
            public void run() {
                onTestResultSaved(resultHolder, showScoreAfterTest);
            }
        }, 2000);
    }

    /**
     * When the server's abort limit is reached, an alert must be acknowledged first, then kiosk
     * mode logs out and normal mode returns home. Below the limit, kiosk mode logs out at once and
     * normal mode just closes this screen.
     */
    void onTestResultWithAbort() {
        final boolean isKioskOn = AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode");
        if (hasReachedMaxAbortCount()) {
            displayAlert("", this.getResources().getString(R.string.test_screen_alert_max_retry_attempts_reached_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isKioskOn) {
                        onLoginError();
                    } else {
                        backToHomeActivity();
                    }
                }
            });
            return;
        } else {
            if (isKioskOn) {
                onLoginError();
            } else {
                finish();
            }
            return;
        }
    }

    /**
     * saveTestOffline leaves prismTestResult at its invalid default. PRISM extras are added only
     * when that result is valid.
     */
    void goToNextScreenPostTest(TestSaveResultHolder resultHolder){
        // Pass the result details on to the score screen
        Bundle bundle = new Bundle();
        // minimumTestsForBaseline and completedTests are always sent. baselining is true only for
        // impairment status 101103.
        bundle.putInt("minimumTestsForBaseline", resultHolder.minimumTestsForBaseline);
        bundle.putInt("completedTests", resultHolder.completedTests);
        bundle.putBoolean("baselining", (resultHolder.impairmentStatus == 101103));

        if (resultHolder.prismTestResult.isValid())
        {
            bundle.putBoolean("isInPrismFlow", true);
            bundle.putInt("fatigueStatus", resultHolder.prismTestResult.getFatigueStatus());
            bundle.putInt("acceptCount", resultHolder.prismTestResult.getAcceptCount());
            bundle.putStringArrayList("counterMeasureDescriptions", resultHolder.prismTestResult.getCounterMeasureDescriptions());
            bundle.putIntegerArrayList("counterMeasureIds", resultHolder.prismTestResult.getCounterMeasureIds());
        }
        // Always asks the score screen to time out, whether or not PRISM extras were added.
        bundle.putBoolean("shouldTimeout", true);
        Intent myIntent = new Intent(AMSuperActivity.this, AMScoreActivity.class);
        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }

    void onTestResultSaved(final TestSaveResultHolder resultHolder, final boolean showScoreAfterTest) {
        // Decides what follows a save, in order: count a plain abort, handle abort reasons and
        // impairment, then pick a closing message or the score screen. Some branches open an alert
        // or finish and then execution continues into the checks below, so more than one branch
        // can act on the same result.
        dismissProgress();

        final boolean isKioskOn = AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode");
        // A save with no score to show and no abort reason (null or 0) counts as one abort and
        // closes the screen, or logs out in kiosk mode. Example: abortCount 1 becomes 2, reaches
        // maxFails, resets to 0 and failCount goes up by 1.
        if (!showScoreAfterTest && (resultHolder.abortReason == null || resultHolder.abortReason == 0)) {
            //count the abort test
            abortCount++;
            if (abortCount >= maxFails) {
                abortCount = 0;
                failCount++;
            }
            if (!isKioskOn) {
                finish();
            } else {
                onLoginError();
            }
        }

        // Entered for a positive abort reason other than 101103, or for any impaired result.
        if (resultHolder != null && ((resultHolder.abortReason != null && resultHolder.abortReason > 0 && resultHolder.abortReason != 101103) || resultHolder.impaired)) {
            // A local abort without impairment is handled by onTestResultWithAbort and skips the
            // fail counting below.
            if (!AbortedTestHelper.isAbortFromServer(resultHolder.abortReason) && resultHolder.impaired == false) {
                onTestResultWithAbort();
            } else {
                // the incorrectTestScore will "win"
                // if the abortReason was NOT from the server && it was impaired
                if (resultHolder.impaired) {
                    // Impairment resets the abort streak and counts one fail.
                    abortCount = 0;
                    failCount++;
                } else {
                    if (AbortedTestHelper.isAbortFromServer(resultHolder.abortReason)) {
                        abortCount++;
                        if (abortCount >= maxFails) {
                            abortCount = 0;
                            failCount++;
                        }
                    }
                }

                // At the fail limit with status shown, the memory-abort alert leads to the score
                // screen. Below the limit, an impaired result with status shown gets the low-score
                // alert, then logout in kiosk mode or home otherwise.
                if (this.hasReachedMaxFailCount() && resultHolder.showStatus) {
                    this.displayAlert("", this.getResources().getString(R.string.test_screen_alert_incorrect_memory_answers_abort_message), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToNextScreenPostTest(resultHolder);
                        }
                    });
                } else if (this.hasReachedMaxFailCount() == false && resultHolder.showStatus && resultHolder.impaired) {
                    this.displayAlert("", this.getResources().getString(R.string.test_screen_alert_score_too_low_message), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isKioskOn) {
                                onLoginError();
                            } else {
                                backToHomeActivity();
                            }
                        }
                    });
                }
            }
        }

        // No abort reason was returned, so there is no further status to show
        if (resultHolder.abortReason == null) {
            // Everything below compares abortReason with numbers, so it needs a non-null value.
            return;
        }

        // Adds a fail even if one was already counted above. Example: an impaired result with
        // reason 102801 raises failCount by 2. The score screen follows only when the PRISM result
        // is valid and the fail limit is reached, and otherwise the retake message is shown.
        if (resultHolder.abortReason == 102801) {
            failCount++;
            if (resultHolder.prismTestResult.isValid() && this.hasReachedMaxFailCount()) {
                this.displayAlert("", this.getResources().getString(R.string.test_screen_alert_incorrect_memory_answers_abort_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToNextScreenPostTest(resultHolder);
                    }
                });
            } else {
                this.displayAlert("", "You have scored below the minimum required score. Please retake the test.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isKioskOn) {
                            onLoginError();
                        } else {
                            backToHomeActivity();
                        }
                    }
                });
            }
        } else if (showScoreAfterTest && resultHolder.impairmentStatus == 101103 && !resultHolder.showStatus && (resultHolder.abortReason == 0)) {
            // Baseline progress message shown when no status is shown. Example: completedTests 3
            // and minimumTestsForBaseline 5 read as "completed 3 out of 5".
            this.displayAlert("", "Thank you for taking the test. You have completed " + resultHolder.completedTests + " out of " + resultHolder.minimumTestsForBaseline + " tests toward establishing your baseline.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isKioskOn) {
                        onLoginError();
                    } else {
                        backToHomeActivity();
                    }
                }
            });
        } else if (!resultHolder.showStatus && showScoreAfterTest && (resultHolder.abortReason == 0)) {
            // A clean result with no status to show gets only a thank-you before logout or home.
            this.displayAlert("", "Thank you for taking the test.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isKioskOn) {
                        onLoginError();
                    } else {
                        backToHomeActivity();
                    }
                }
            });
        } else if (resultHolder.impaired == false && resultHolder.abortReason == 0 && showScoreAfterTest) {
            // Otherwise a clean, unimpaired result with its score requested goes straight to the
            // score screen.
            goToNextScreenPostTest(resultHolder);
        }
    }

    boolean hasReachedMaxAbortCount() {
        // With no cached baseline the limit is Integer.MAX_VALUE, so the limit is never reported
        // as reached. Example: maxAborts 3 and abortCount 3 gives true.
        int maxTestFailureCount = Integer.MAX_VALUE;
        GetCurrentBaselineResult baselineResult = CachedBaseData.readBaselineData();
        if (baselineResult != null) {
            maxTestFailureCount = baselineResult.maxAborts;
        }
        return abortCount >= maxTestFailureCount;
    }

    boolean canRetryAfterAbortTest() {
        return !hasReachedMaxAbortCount();
    }

    boolean hasReachedMaxFailCount() {
        // Fixed limit: two fails reach it.
        return failCount >= 2;
    }

    boolean canRetryAfterFailTest() {
        return !hasReachedMaxFailCount();
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // The superclass runs first. Then the preference fields are set and AppUtils refreshes its
        // URLs for this context.
        super.initActivity(savedInstanceState);
        userAuthPreference = UserAuthPreference.instance();
        appPreference = AppPreference.getInstance(this);
        AppUtils.getInstance().updateUrls(this);
    }

    void setExternalLogin() {

    }

    void showToastCenter(String message) {
        // Shows a short toast centered on screen instead of at the default position.
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(this, message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void launchActivity(Context packageContext, Class<?> cls, boolean isFinish, Bundle mBundle) {
        Intent intent = new Intent(packageContext, cls);
        // The whole bundle is nested as one extra under KEY_BUNDLENAME and not merged into the
        // intent's extras. The bundle may be null, as onExitDemo passes.
        intent.putExtra("KEY_BUNDLENAME", mBundle);
        startActivity(intent);
        if (isFinish) {
            finish();
        }
        // Fade transition applied after finish, which also fades again through the overridden
        // finish.
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    protected void launchActivity(boolean isFinish, Intent intent) {
        startActivity(intent);
        if (isFinish) {
            finish();
        }
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Non-cancelable, so only the OK button closes it. On SDK levels above 11 the AppCompat alert
     * theme is used. When isFinish is true, OK also finishes this activity.
     */
    public void displayAlert(String title, String message, final boolean isFinish) {
        AlertDialog.Builder alertBuilder;
        if (android.os.Build.VERSION.SDK_INT > 11) {
            alertBuilder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        } else {
            alertBuilder = new AlertDialog.Builder(this);
        }

        alertBuilder.setPositiveButton(getString(R.string.am_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinish) {
                            finish();
                        }
                    }
                });
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setCancelable(false);
        AlertDialog alert1 = alertBuilder.create();
        alert1.show();
    }

    /**
     * Same dialog, but OK runs the given listener, and a null listener just closes it.
     */
    public void displayAlert(String title, String message, final DialogInterface.OnClickListener myOnClick) {
        AlertDialog.Builder alertBuilder;
        if (android.os.Build.VERSION.SDK_INT > 11) {
            alertBuilder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        } else {
            alertBuilder = new AlertDialog.Builder(this);
        }

        alertBuilder.setPositiveButton(getString(R.string.am_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (myOnClick != null) {
                            myOnClick.onClick(dialog, which);
                        }
                    }
                });
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setCancelable(false);
        AlertDialog alert1 = alertBuilder.create();
        alert1.show();
    }

    /**
     * When the flag is set, OK returns to the home screen with FLAG_ACTIVITY_CLEAR_TOP instead of
     * finishing this activity.
     */
    public void displayAlert_popTopscreen(String title, String message, final boolean isFinish) {
        AlertDialog.Builder alertBuilder;
        if (android.os.Build.VERSION.SDK_INT > 11) {
            alertBuilder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        } else {
            alertBuilder = new AlertDialog.Builder(this);
        }

        alertBuilder.setPositiveButton(getString(R.string.am_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinish) {
                            Intent intent = new Intent(getApplicationContext(),AMHomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                });
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setCancelable(false);
        AlertDialog alert1 = alertBuilder.create();
        alert1.show();
    }

    /**
     * Holds a single progress dialog shared by all tasks in this activity.
     */
    private ProgressDialog pd;

    public void displayProgress(String title) {
        // Any existing dialog is dismissed first, so repeated calls from back-to-back tasks do not
        // stack dialogs.
        dismissProgress();

        if (android.os.Build.VERSION.SDK_INT > 11) {
            pd = new ProgressDialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        } else {
            pd = new ProgressDialog(this);
        }

        pd.setMessage(title);
        pd.setCancelable(false);
        pd.show();
    }

    public void dismissProgress() {
        // Dismisses without clearing the reference, so later calls dismiss the same dialog again.
        if (pd != null) pd.dismiss();
    }

    @Override
    public void finish() {
        // Every finish, including those from alerts and launchActivity, uses the fade transition.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    public boolean isNetworkAvailable(Context context) {
        // Uses the active network from ConnectivityManager. No active network returns false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        if (activeNetworkInfo != null) {
            return activeNetworkInfo.isConnected();
        }
        return false;
    }


}
