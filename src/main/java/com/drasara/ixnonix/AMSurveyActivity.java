/*
 * Shows a pre-test or post-test survey as a list of questions with radio-button answers, revealing
 * the next question as each one is answered. Questions come from AMTestActivity's static
 * preSurveyPage or postSurveyPage. Answers collect in a SaveSurveyPageParameter whose reference is
 * also stored in AMTestActivity's matching static result field, so that activity reads the same
 * object as answers change. The done button appears once every question has an answer. It then
 * fetches sleep questions or starts the test for a pre-test survey, and saves results for a
 * post-test survey. In kiosk mode, an unexpected pause triggers a partial logout.
 */
package com.drasara.ixnonix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonix.R;
import com.rennoza.serviceclasses.SurveyQuestion;
import com.rennoza.serviceclasses.SurveyResult;
import com.rennoza.serviceclasses.parameters.SaveSurveyPageParameter;
import com.rennoza.serviceclasses.results.LoadSurveyPageResult;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.apis.APIResponseConstants;
import com.drasara.ixnonix.apis.ApiResponse;
import com.drasara.ixnonix.util.AppConstants;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.SleepQuestionsHelper;
import com.drasara.ixnonix.util.SleepQuestionsTaskPostExecute;
import com.drasara.ixnonix.util.StringConstants;

import java.util.ArrayList;

import org.json.JSONException;

public class AMSurveyActivity extends AMSuperActivity implements StringConstants, APIResponseConstants {

    /**
     * Read once when the activity object is built, before initActivity, so later preference
     * changes are not seen by this instance.
     */
    boolean isKioskOn = AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode");

    private ListView listView;

    // 1: pre 2: post
    private int surveyType;

    SaveSurveyPageParameter saveSurveyPageParameter;

    // Models
    LoadSurveyPageResult surveyPage;

    // Adapters
    AMSurveyAdapter surveyAdapter;

    View bt_done;
    /**
     * In kiosk mode, onLoginError runs and the survey-type check still follows. A pre-test survey
     * closes on back; a post-test survey ignores back, since the superclass is not called.
     */
    public void onBackPressed() {
        if(isKioskOn){
            onLoginError();
        }
        if (surveyType == APIConstants.SurveyTypePreTest) {
            finish();
        }
    }

    /**
     * The catch is needed because JSONException is checked, which means this constructor declares
     * it; on failure the stack trace is printed and the field may not be set.
     */
    void initSaveSurveyPageParameter() {

        try {
            saveSurveyPageParameter = new SaveSurveyPageParameter();
            saveSurveyPageParameter.results = new ArrayList<SurveyResult>();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState);

        setContentView(R.layout.activity_survey);

        Bundle extras = this.getIntent().getExtras();
        int type = 0;

        // Assumes the intent has extras. Without the nested bundle, type stays 0, and the branch
        // below treats any value other than SurveyTypePreTest as a post-test survey.
        Bundle surveyTypebundle = extras.getBundle("KEY_BUNDLENAME");

        if (surveyTypebundle != null) {
            boolean isPreSurvey = surveyTypebundle.getBoolean("pre_survey");
            type = isPreSurvey ? APIConstants.SurveyTypePreTest : APIConstants.SurveyTypePostTest;
        }

        surveyType = type;

        initSaveSurveyPageParameter();

        // Sharing the reference means answers saved by the adapter land directly in
        // AMTestActivity's static result.
        if (surveyType == APIConstants.SurveyTypePreTest) {
            AMTestActivity.preSurveyPageResult = saveSurveyPageParameter;
            surveyPage = AMTestActivity.preSurveyPage;
        } else {
            AMTestActivity.postSurveyPageResult = saveSurveyPageParameter;
            surveyPage = AMTestActivity.postSurveyPage;
        }

        initializeViews();
    }

    /**
     * Sets pauseOk so the pause caused by the next screen or dialog does not count as an
     * unexpected kiosk pause.
     */
    void saveTestOrStartTest(){
        pauseOk=true;
        if (surveyType == APIConstants.SurveyTypePreTest) {
            if(AppConstants.isPrismCompany){

                // Progress stays up until the sleep-question request returns, then
                // handleSleepQuestionsFetched takes over.
                displayProgress("");
                SleepQuestionsHelper sleepQuestionsHelper = new SleepQuestionsHelper(getApplicationContext());
                sleepQuestionsHelper.getSleepQuestions(new SleepQuestionsTaskPostExecute() {
                    @Override
                    public void onPostExecute(ApiResponse apiResponse) {
                        handleSleepQuestionsFetched(apiResponse);
                    }
                });

            }
            else{
                startTestOrHelp(true);
            }

        } else {
            saveTestResult(true);
        }
    }

    private void initializeViews() {

        bt_done = findViewById(R.id.bt_done);
        // Hidden until the answer count reaches the question count; see the check-change listener
        // in the adapter.
        bt_done.setVisibility(View.INVISIBLE);
        bt_done.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTestOrStartTest();
            }
        });
        listView = (ListView) findViewById(R.id.list_questions);
        // The adapter writes answers into the same saveSurveyPageParameter shared with
        // AMTestActivity; surveyPage and its questions must be non-null here.
        surveyAdapter = new AMSurveyAdapter(this, surveyPage.questions, saveSurveyPageParameter);
        listView.setAdapter(surveyAdapter);

    }

    /**
     * pauseFlag marks a partial logout waiting for its resume; pauseOk exempts pauses started by
     * the done button or by that resume.
     */
    boolean pauseFlag = false;
    boolean pauseOk = false;

    /**
     * pauseOk is never reset here, so once a button sets it, later pauses no longer log out.
     * pauseFlag is not checked, so each unexpected pause calls onPartialLogout again. The resume
     * after a partial logout runs once and sets pauseOk.
     */
    protected void onPause() {
        super.onPause();
        if (isKioskOn) {
            if (!pauseOk) {
                pauseFlag = true;
                onPartialLogout();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // Clearing pauseFlag here keeps onPartialLogoutResume to one call per logout.
        if (pauseFlag) {
            pauseFlag = false;
            pauseOk = true;
            onPartialLogoutResume();
        }
    }

    /**
     * Lists only the answered questions plus the next unanswered one, and keeps answers in the
     * shared parameter object.
     */
    public class AMSurveyAdapter extends ArrayAdapter<SurveyQuestion> {

        SaveSurveyPageParameter saveSurveyPageParameter;

        private ArrayList<SurveyQuestion> modelItems = new ArrayList<SurveyQuestion>();
        private LayoutInflater inflator;

        public AMSurveyAdapter(AppCompatActivity context, ArrayList<SurveyQuestion> modelItems,
                               SaveSurveyPageParameter saveSurveyPageParameter) {
            super(context, R.layout.list_item_survey, modelItems);
            this.modelItems = modelItems;

            this.saveSurveyPageParameter = saveSurveyPageParameter;
            inflator = context.getLayoutInflater();
        }

        /**
         * Linear search over saved results by question key; returns -1 for a missing parameter, a
         * null question or an unanswered question.
         */
        int getAnswerKey(SurveyQuestion modelData) {

            if (saveSurveyPageParameter == null)
                return -1;

            if (modelData == null)
                return -1;

            for (SurveyResult result : saveSurveyPageParameter.results) {
                if (result.questKey == modelData.key) {
                    return result.answerKey;
                }
            }

            return -1;
        }

        /**
         * Answered count plus one, capped at the number of questions. For example, with 5
         * questions and 2 answers it shows 3 rows; with 5 answers, 6 is capped to 5.
         */
        @Override
        public int getCount() {
            int modelItemsCount = saveSurveyPageParameter.results.size() + 1;
            if (modelItemsCount > modelItems.size()) {
                modelItemsCount = modelItems.size();
            }
            return modelItemsCount;
        }

        /**
         * Rows are recycled through ViewHolder, so the choices container is emptied and rebuilt on
         * every call; otherwise a reused row would keep another question's buttons.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView = convertView;

            // Inflate the views from xml
            if (rowView == null) {
                rowView = inflator.inflate(R.layout.list_item_survey, null);

                holder = new ViewHolder();
                holder.title = (TextView) rowView.findViewById(R.id.title);
                holder.survey_choices = (LinearLayout) rowView
                        .findViewById(R.id.survey_choices);


                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // Set data to views
            final SurveyQuestion modelData = modelItems.get(position);

            holder.title.setText(modelData.desc);

            holder.survey_choices.removeAllViews();

            final int key = getAnswerKey(modelData);

            // Choices sit in a LinearLayout, not a RadioGroup. Only the saved answer shows as
            // checked, because notifyDataSetChanged rebuilds the row from the stored key.
            for (int index = 0; index < modelData.answers.size(); index++) {
                RadioButton st_view = (RadioButton) inflator.inflate(
                        R.layout.list_item_survey_choice, null);

                int answkey = modelData.answers.get(index).key;
                // The view id carries the answer key so the listener can read it back with getId.
                st_view.setId(answkey);
                st_view.setText(modelData.answers.get(index).desc);
                // The checked state is set before the listener is attached below, so restoring a
                // saved answer does not save it again.
                if (key == answkey) {
                    st_view.setChecked(true);
                }
                else {
                    st_view.setChecked(false);

                }
                holder.survey_choices.addView(st_view);

                st_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Read before saving, to tell a first answer from a changed one.
                        int previousAnswerKey = getAnswerKey(modelData);
                        saveResult(modelData, buttonView.getId());
                        // Done appears once every question has a result, e.g. 4 results for 4
                        // questions.
                        if (saveSurveyPageParameter.results.size() == modelItems.size()) {
                            bt_done.setVisibility(View.VISIBLE);
                        }

                        notifyDataSetChanged();
                        // Only a first answer (no stored key, -1) scrolls to the last row, which
                        // is the question just revealed; changing an answer does not scroll.
                        if (previousAnswerKey <= 0) {
                            listView.smoothScrollToPositionFromTop(getCount() - 1, 10);
                        }
                    }

                });
            }

            return rowView;
        }

        /**
         * Replaces the answer for a question already answered, otherwise appends one. answerKey
         * receives the button id, which is the answer key.
         */
        void saveResult(SurveyQuestion modelData, int answerKey) {
            for (SurveyResult result : saveSurveyPageParameter.results) {
                if (result.questKey == modelData.key) {
                    result.answerKey = answerKey;
                    return;
                }
            }

            SurveyResult surveyResult = new SurveyResult();
            surveyResult.questKey = modelData.key;
            surveyResult.answerKey = answerKey;
            saveSurveyPageParameter.results.add(surveyResult);
        }

        /**
         * Caches the title and choices container of an inflated row so recycling skips
         * findViewById.
         */
        class ViewHolder {
            protected TextView title;
            LinearLayout survey_choices;
        }



    }
}
