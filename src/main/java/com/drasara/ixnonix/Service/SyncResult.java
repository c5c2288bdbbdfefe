/*
 * Holds one sync item's outcome: its owner, the source data, warnings, errors and a fail flag. A
 * CachedResults source has its test page parameter copied into memoryData; any other source leaves
 * it null.
 */
package com.drasara.ixnonix.Service;

import com.drasara.ixnonix.ModelDB.CachedResults;

import java.util.ArrayList;

public class SyncResult {
    public SyncResult(SyncItem syncItem, Object cachedData, boolean didFail) {
        this.syncItem = syncItem;
        this.cachedData = cachedData;
        if (cachedData instanceof CachedResults) {
            memoryData = ((CachedResults)cachedData).getTestPageParameter();
        }
        this.didFail = didFail;
    }

    public Object syncItem;
    public Object cachedData;
    public Object memoryData;

    public ArrayList<String> warnings = new ArrayList<String>();
    public ArrayList<String> errors = new ArrayList<String>();

    public boolean didFail;
}
