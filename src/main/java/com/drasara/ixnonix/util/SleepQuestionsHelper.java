/*
 * Runs the sleep-question fetch and the answer post as background tasks and hands each ApiResponse
 * to a callback supplied by the caller. Each public call stores its arguments in fields that the
 * inner task reads later, then starts a new task. The callback runs in onPostExecute on the main
 * thread.
 */
package com.drasara.ixnonix.util;

import android.content.Context;
import android.os.AsyncTask;

import com.rennoza.serviceclasses.parameters.SaveSleepQuestionAnswerParameter;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.apis.ApiResponse;

public class SleepQuestionsHelper {

    /**
     * Each callback slot holds only the latest caller, so two overlapping posts both report to the
     * second callback.
     */
    private SleepQuestionsTaskPostExecute onSleepQuestionsFetched;
    private SleepQuestionsTaskPostExecute onSleepQuestionAnswerPosted;
    private Context context;

    /**
     * Read on the background thread when the post task runs, not when it is created.
     */
    private int checkedId;

    public SleepQuestionsHelper(Context context){
        this.context = context;
    }

    public void postSleepQuestionAnswer(int checkedId, SleepQuestionsTaskPostExecute onSleepQuestionAnswerPosted) {
        this.checkedId = checkedId;
        this.onSleepQuestionAnswerPosted = onSleepQuestionAnswerPosted;
        new SleepQuestionsHelper.PostSleepQuestionTask().execute();
    }

    public void getSleepQuestions(SleepQuestionsTaskPostExecute onSleepQuestionsFetched) {
        this.checkedId = checkedId;
        this.onSleepQuestionsFetched = onSleepQuestionsFetched;
        new SleepQuestionsHelper.GetSleepQuestionsTask().execute();
    }

    private class PostSleepQuestionTask extends AsyncTask<String, Integer, ApiResponse> {
        @Override
        protected void onPreExecute() {

        }

        protected ApiResponse doInBackground(String... args) {
            try {
                SaveSleepQuestionAnswerParameter params = new SaveSleepQuestionAnswerParameter(checkedId);
                return IxnonixApi.instance().PostSleepQuestion(params, context);
            } catch (Exception e) {
                // Any exception becomes a response built with 0 and the exception message, so
                // callers see failures through the callback instead of a throw.
                return new ApiResponse(0, e.getMessage(), null);
            }

        }

        protected void onPostExecute(ApiResponse response) {
            onSleepQuestionAnswerPosted.onPostExecute(response);
        }

    }

    private class GetSleepQuestionsTask extends AsyncTask<String, Integer, ApiResponse> {
        @Override
        protected void onPreExecute() {
        }

        protected ApiResponse doInBackground(String... args) {
            try {
                return IxnonixApi.instance().GetSleepQuestions(context);
            } catch (Exception e) {
                return new ApiResponse(0, e.getMessage(), null);
            }


        }

        protected void onPostExecute(ApiResponse response) {
            onSleepQuestionsFetched.onPostExecute(response);
        }

    }
}
