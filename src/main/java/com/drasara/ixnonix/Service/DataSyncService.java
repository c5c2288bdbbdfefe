/*
 * Uploads locally stored test results and their pre-test and post-test survey answers to the
 * server from a background JobIntentService. Each run drops invalid cached results and ends early
 * when the user is not logged in or there is no network. Otherwise it builds one SyncItem per
 * unsynced CachedResults, refreshes both survey pages, then uploads each item's test followed by
 * its surveys. The static item list and flags are read by callers through static getters. Progress
 * goes out as local broadcasts: SYNC_STATUS when the list is rebuilt or an item finishes,
 * SYNC_STOPPED after a run ends. Every failed request schedules a fresh run three minutes later
 * instead of retrying in place.
 */
package com.drasara.ixnonix.Service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rennoza.serviceclasses.parameters.SaveOfflineTestPageParameter;
import com.rennoza.serviceclasses.parameters.SaveSurveyPageParameter;
import com.rennoza.serviceclasses.results.LoadSurveyPageResult;
import com.drasara.ixnonix.ModelDB.CachedBaseData;
import com.drasara.ixnonix.ModelDB.CachedResults;
import com.drasara.ixnonix.ModelStatic.ModelBase;
import com.drasara.ixnonix.MyApplication;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.apis.ApiResponse;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.renlevio.WebService.WebUtil.WebResult;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class DataSyncService extends JobIntentService {
    /**
     * onHandleWork never reads the intent action, so a restarted run does the same work as one
     * from startService.
     */
    static String AUTO_RESTART = "DataSyncService.AUTO_RESTART";
    public static String SYNC_STATUS = "callsyncservice.update";
    public static String SYNC_STOPPED = "callsyncservice.stopped";
    /**
     * Set at the start of onHandleWork and cleared in onSyncFinished before its five-second wait,
     * so it already reads false while SYNC_STOPPED is pending.
     */
    private static boolean isRunning = false;
    /**
     * Starts true; startService clears it and stopSyncService sets it again while a run is active.
     */
    private static boolean syncStoppped = true;

    public static boolean isRunning() { return isRunning; }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        isRunning = true;
        // Invalid cached results are removed even when the login or network check then ends the
        // run.
        clearData();
        // Each early return still goes through onSyncFinished, so listeners get SYNC_STOPPED on
        // every path.
        if (!UserAuthPreference.instance().getloginCheck()) {
            onSyncFinished();
            return;
        }
        if (ModelBase.isInternetDisconnected()) {
            onSyncFinished();
            return;
        }
        syncAllData();
        onSyncFinished();
    }

    void clearData() {
        CachedResults.deleteInvalidData();
    }

    void onSyncFinished() {
        isRunning = false;

        try {
            // The pause holds this worker thread and delays SYNC_STOPPED by five seconds; an
            // interrupt only cuts the wait short.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        notifyFinished();
    }

    public static void startService() {
        syncStoppped = false;
        MyApplication.startIntentService(DataSyncService.class, MyApplication.JOB_INTENT_SERVICE_ID_SYNC, new Intent());
    }

    /**
     * Returns true when no run is active; otherwise it raises the flag that checkSyncStopped
     * reports and returns false.
     */
    public static boolean stopSyncService() {
        if (!isRunning())
            return true;
        syncStoppped = true;
        return false;
    }

    static void notifyFinished() {
        Intent intent = new Intent(SYNC_STOPPED);
        LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * Case-insensitive substring match on the server text; message must not be null since
     * toLowerCase is called on it directly.
     */
    boolean isContactInvalidError(String message) {
        return (message.toLowerCase().contains("contact does not exist"));
    }

    /**
     * Evaluates to 1, and SYNC_TYPE_TEST_RESULTS takes the same value, so a new SyncResultRow's
     * default syncType already equals SYNC_TYPE_TEST_RESULTS.
     */
    private static int SYNC_TYPE_NONE = 0 + 1;
    public static final int SYNC_TYPE_TEST_RESULTS = SYNC_TYPE_NONE;

    void syncAllData() {
        // The list is rebuilt before the survey refresh, so listeners see the pending items even
        // when the refresh fails and nothing is uploaded.
        initAllSyncItems();

        // refresh the survey pages and drop cached results that no longer match them
        if (!cleanUpSurveyResults()) {
            autoRestartService();
        } else {
            // Items go one at a time on this thread; a failure on one item schedules a restart but
            // the loop still moves on to the next.
            for (SyncItem syncItem : syncItemArrayList) {
                if (syncItem.syncType == SYNC_TYPE_TEST_RESULTS) {
                    syncTestResults(syncItem);
                }
            }
        }
    }

    /**
     * A null CachedResults or snapshot finishes the item with nothing sent, and a null test
     * parameter counts as already sent. When the test upload fails the surveys are skipped and the
     * item stays unfinished, so it is not marked synced in this run.
     */
    void syncTestResults(@NonNull SyncItem cur) {

        CachedResults localData = (CachedResults) cur.syncData;
        SyncTestResultItem toSync = (SyncTestResultItem) cur.memoryData;
        if (localData == null || toSync == null) {
            onFinishSyncItem(cur);
            return;
        }
        SaveOfflineTestPageParameter saveTestResultParam = toSync.testPageParameter;
        if (saveTestResultParam == null) {
            localData.setTestResultSynced();
            saveSurveyResults(cur, localData, toSync);
            return;
        }
        if (saveTestResult(saveTestResultParam)) {
            localData.setTestResultSynced();
        } else {
            autoRestartService();
            return;
        }
        saveSurveyResults(cur, localData, toSync);
    }


    boolean saveTestResult(SaveOfflineTestPageParameter param) {
        ApiResponse resp = IxnonixApi.instance().PostOfflineTest(param, getApplicationContext());
        return resp.Code == HttpURLConnection.HTTP_OK;
    }

    /**
     * The post-test survey is sent whatever the pre-test outcome, but only the pre-test result
     * decides the return value and whether the item is finished; a failed post-test upload has
     * already scheduled a restart inside saveSurveyResult.
     */
    boolean saveSurveyResults(@NonNull SyncItem cur, CachedResults localData, @NonNull SyncTestResultItem toSync) {
        boolean testResultsSaved = saveSurveyResult(localData,APIConstants.SurveyTypePreTest, toSync.preSurveyPageParameter);
        saveSurveyResult(localData,APIConstants.SurveyTypePostTest, toSync.postSurveyPageParameter);

        if (testResultsSaved) {
            onFinishSyncItem(cur);
        }
        return testResultsSaved;
    }

    /**
     * Stops at the first failure, so a failed pre-test refresh leaves the post-test page
     * untouched; true needs both.
     */
    boolean cleanUpSurveyResults() {
        boolean cleared = cleanUpSurveyResultsByType(APIConstants.SurveyTypePreTest);
        if (!cleared)
            return cleared;
        return cleanUpSurveyResultsByType(APIConstants.SurveyTypePostTest);
    }

    /**
     * The fresh page is stored before the pruning of cached data that no longer fits it. A null
     * response, a non-200 code or any exception while parsing, saving or pruning yields false.
     */
    boolean cleanUpSurveyResultsByType(int type) {
        try {
        ApiResponse resp = IxnonixApi.instance().loadSurveyPageForType(this, type);
            if (resp == null || resp.Code != HttpURLConnection.HTTP_OK) {
                return false;
            }
            LoadSurveyPageResult result = new LoadSurveyPageResult(new JSONObject(resp.Body));
            CachedBaseData.saveSurveyPage(type, result);
            CachedResults.cleanUpSyncPackageByType(type, result);
            return true;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * A null parameter counts as success without a request. A null or non-200 response schedules a
     * restart and returns false; success flags that survey type synced on localData.
     */
    boolean saveSurveyResult(@NonNull CachedResults localData, int type, SaveSurveyPageParameter param) {
        if (param == null) {
            localData.setTestResultSynced();
            return true;
        }

        ApiResponse resp = IxnonixApi.instance().saveSurveyResults(this, type, param, localData.testKey);
        if (resp == null || resp.Code != HttpURLConnection.HTTP_OK) {
            autoRestartService();
            return false;
        }
        localData.setSurveySynced(type);
        return true;
    }

    /**
     * Each call schedules its own start 180 000 ms later, so two failed uploads in one run queue
     * two restarts.
     */
    public static void autoRestartService() {
        MyApplication.runLater(new Runnable() {
            @Override
            public void run() {
                MyApplication.startIntentService(DataSyncService.class, MyApplication.JOB_INTENT_SERVICE_ID_SYNC, new Intent(AUTO_RESTART));
            }
        }, 180 * 1000);
    }

    /**
     * Records a warning without failing or finishing the item. A WebResult becomes its
     * getErrorString text, a String is kept, and any other type adds nothing.
     */
    void onSyncDataWarning(@NonNull SyncItem cur, Object message) {
        if (message == null)
            return;

        if (cur.mSyncResult == null) {
            cur.mSyncResult = new SyncResult(cur, message, false);
        }

        if (message instanceof WebResult) {
            WebResult result = (WebResult) message;
            cur.mSyncResult.warnings.add(result.getErrorString(MyApplication.getContext()));
        } else if (message instanceof String) {
            cur.mSyncResult.warnings.add((String) message);
        }
    }

    /**
     * Because isFailed is now true, finishSync will not mark the cached results synced. The text
     * is "Error" for null, getErrorString for a WebResult, the String itself, or an empty string
     * for anything else.
     */
    void onSyncDataError(@NonNull SyncItem cur, Object errorMessage) {
        if (cur.mSyncResult == null) {
            cur.mSyncResult = new SyncResult(cur, errorMessage,true);
        } else {
            cur.mSyncResult.didFail = true;
        }
        String error = errorMessage == null ?"Error":
                errorMessage instanceof WebResult ? ((WebResult)errorMessage).getErrorString(MyApplication.getContext()):
                errorMessage instanceof String?
                        (String)errorMessage:"";
        cur.mSyncResult.errors.add(error);

        onFinishSyncItem(cur);
    }

    boolean checkSyncStopped() {
        if(syncStoppped)
            return true;
        return false;
    }

    /**
     * finishSync runs at once; SYNC_STATUS follows five seconds later, only for types
     * canDisplaySyncItem accepts, so it can arrive after the run has ended.
     */
    void onFinishSyncItem(@NonNull final SyncItem syncItem) {
        syncItem.finishSync();

        MyApplication.runLater(new Runnable() {
            @Override
            public void run() {
                if (canDisplaySyncItem(syncItem)) {
                    notifyView();
                }
            }
        }, 5 * 1000);
    }

    void notifyView() {
        Intent intent = new Intent(SYNC_STATUS);
        LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
    }

    static boolean canDisplaySyncItem(SyncItem item) {
        return item.syncType == SYNC_TYPE_TEST_RESULTS;
    }

    /**
     * Display row built by getAllSyncResultsObject, which fills only title, memoryItem and
     * syncType; the flags and level keep their defaults.
     */
    public static class SyncResultRow {
        public String title;
        public Object memoryItem;
        public boolean isError = false;
        public boolean isWarning = false;
        public int level = 0;
        public int syncType = SYNC_TYPE_NONE;
    }

    /**
     * Shared across runs. initAllSyncItems replaces it with a full new list at the start of each
     * sync, so a reader on another thread sees the old list or the new one whole.
     */
    static volatile ArrayList<SyncItem> syncItemArrayList = new ArrayList<>();
    /**
     * Returns the live list, not a copy; initAllSyncItems swaps the reference, so a caller holding
     * it keeps the older run's items.
     */
    public static ArrayList<SyncItem> getSyncItemArrayList() {
        return syncItemArrayList;
    }

    /**
     * One row per test-result item with a SyncResult, titled "Test" plus the key, e.g. key 42
     * gives "Test42"; memoryItem is the parameter SyncResult took from CachedResults.
     */
    public static ArrayList<SyncResultRow> getAllSyncResultsObject() {
        ArrayList<SyncResultRow> arr = new ArrayList<SyncResultRow>();
        for (SyncItem syncItem:syncItemArrayList) {
            if (syncItem.mSyncResult == null)
                continue;
            if (syncItem.syncType == SYNC_TYPE_TEST_RESULTS) {
                SyncResultRow row = new SyncResultRow();
                SaveOfflineTestPageParameter item = (SaveOfflineTestPageParameter) syncItem.mSyncResult.memoryData;
                row.memoryItem = item;
                row.title = "Test" + item.testKey;
                row.syncType = syncItem.syncType;
                arr.add(row);
            }
        }
        return arr;
    }

    // check if realm is dirty
    public static boolean hasSyncItems() {
        // Reads the database, not syncItemArrayList, so results saved after the last run started
        // also count.
        java.util.List<CachedResults> unsyncedTestResults = CachedResults.readDataToSync();
        return unsyncedTestResults.size() > 0;
    }

    /**
     * Looks only at the latest run's items; true as soon as one failed or carries warnings.
     */
    public static boolean hasErrorOrWarning() {
        for (SyncItem item:syncItemArrayList) {
            if (item.isFailed() || item.isWarning())
                return true;
        }
        return false;
    }

    /**
     * Each SyncItem snapshots its upload parameters in its constructor, so this run sends what
     * CachedResults held here; the SYNC_STATUS broadcast lets views show the pending items.
     */
    private void initAllSyncItems() {
        ArrayList<SyncItem> items = new ArrayList<>();
        java.util.List<CachedResults> unsyncedTestResults = CachedResults.readDataToSync();
        for (CachedResults result:unsyncedTestResults) {
            items.add(new SyncItem(result, SYNC_TYPE_TEST_RESULTS));
        }
        syncItemArrayList = items;
        notifyView();
    }
}
