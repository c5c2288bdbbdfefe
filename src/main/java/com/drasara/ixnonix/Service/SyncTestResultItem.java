/*
 * Holds the three upload parameters for one test result; DataSyncService treats a null field as
 * nothing to send.
 */
package com.drasara.ixnonix.Service;

import com.rennoza.serviceclasses.parameters.SaveOfflineTestPageParameter;
import com.rennoza.serviceclasses.parameters.SaveSurveyPageParameter;

public class SyncTestResultItem {
    public SaveOfflineTestPageParameter testPageParameter;
    public SaveSurveyPageParameter preSurveyPageParameter;
    public SaveSurveyPageParameter postSurveyPageParameter;
}
