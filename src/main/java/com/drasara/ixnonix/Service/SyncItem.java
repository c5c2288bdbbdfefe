/*
 * Tracks one record in a data sync run: the stored data, a snapshot of what to upload, syncing and
 * finished flags, and result objects whose failure and warning state decide how it ends. For test
 * results the constructor reads the test, pre-survey and post-survey parameters once, so uploads
 * use that snapshot. finishSync marks the CachedResults synced only when no result failed, so
 * failures must be recorded before it runs.
 */
package com.drasara.ixnonix.Service;

import com.drasara.ixnonix.ModelDB.CachedResults;
import com.drasara.ixnonix.apis.APIConstants;

import java.util.ArrayList;

public class SyncItem {
    public ArrayList<SyncResult> subSyncResults = new ArrayList<SyncResult>();
    Object syncData;
    public int syncType;

    public Object memoryData;

    boolean isSyncing = false;
    boolean syncFinished = false;

    /**
     * Types other than SYNC_TYPE_TEST_RESULTS leave memoryData null; mSyncResult is always created
     * here, not failed.
     */
    public SyncItem(Object syncData, int syncType) {
        this.syncType = syncType;
        this.syncData = syncData;

        if (syncType == DataSyncService.SYNC_TYPE_TEST_RESULTS) {
            memoryData = new SyncTestResultItem();
            CachedResults results = (CachedResults) syncData;
            ((SyncTestResultItem)memoryData).testPageParameter = results.getTestPageParameter();
            ((SyncTestResultItem)memoryData).preSurveyPageParameter = results.readSurveyResultByType(APIConstants.SurveyTypePreTest);
            ((SyncTestResultItem)memoryData).postSurveyPageParameter = results.readSurveyResultByType(APIConstants.SurveyTypePostTest);
        }
        mSyncResult = new SyncResult(this, syncData, false);
    }

    public boolean isSyncing() { return isSyncing; }
    public boolean isSyncFinished() { return syncFinished; }

    public void finishSync() {
        isSyncing = false;
        syncFinished = true;
        if (syncType == DataSyncService.SYNC_TYPE_TEST_RESULTS && !isFailed()) {
            ((CachedResults)syncData).setSynced();
        }
    }

    public void startSync() {
        isSyncing = true;
        syncFinished = false;
    }

    public SyncResult mSyncResult;

    /**
     * Fails if the main result or any sub result failed; a null subSyncResults counts as none.
     */
    public boolean isFailed() {
        if (mSyncResult != null && mSyncResult.didFail)
            return true;
        if (subSyncResults== null)
            return false;
        for (SyncResult result:subSyncResults) {
            if (result.didFail)
                return true;
        }
        return false;
    }

    /**
     * A failed item never counts as a warning, so isFailed and isWarning are never both true.
     */
    public boolean isWarning() {
        if (isFailed())
            return false;
        if (mSyncResult != null && mSyncResult.warnings.size() > 0)
            return true;
        for (SyncResult result:subSyncResults) {
            if (result.warnings.size() > 0)
                return true;
        }
        return false;
    }
}
