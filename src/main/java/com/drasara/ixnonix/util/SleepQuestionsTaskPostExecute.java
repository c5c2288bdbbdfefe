/*
 * Callback that receives the ApiResponse from a sleep-question background task.
 */
package com.drasara.ixnonix.util;

import com.drasara.ixnonix.apis.ApiResponse;

public interface SleepQuestionsTaskPostExecute {

    void onPostExecute(ApiResponse result);
}
