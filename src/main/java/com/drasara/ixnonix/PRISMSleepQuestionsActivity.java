/*
 * Shows a list of sleep questions as radio buttons and posts the one the user picks. The question
 * texts and their ids arrive as parallel string and integer lists in the launching intent's
 * extras. Each text becomes an inflated RadioButton whose view id is the matching question id, so
 * the checked id the group reports is the question id itself. Tapping done with a choice sends
 * that id through SleepQuestionsHelper and passes the ApiResponse to
 * handleSleepQuestionAnswerPosted.
 */
package com.drasara.ixnonix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixnonix.R;
import com.drasara.ixnonix.apis.ApiResponse;
import com.drasara.ixnonix.util.SleepQuestionsHelper;
import com.drasara.ixnonix.util.SleepQuestionsTaskPostExecute;

import java.util.ArrayList;

public class PRISMSleepQuestionsActivity extends AMSuperActivity {

    private RadioGroup radioGroup;
    private Button done;
    private int checkedId;


    @Override
    public void initActivity(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState);

        setContentView(R.layout.activity_prism_sleep_questions);

        radioGroup = findViewById(R.id.sleep_questions_radio_group);
        done = findViewById(R.id.sleep_questions_done_button);
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // -1 is RadioGroup's value for no selection, so tapping done with nothing chosen
                // shows no progress and sends no request.
                if (radioGroup.getCheckedRadioButtonId() != -1) {
                    displayProgress("");
                    checkedId = radioGroup.getCheckedRadioButtonId();
                    SleepQuestionsHelper sleepQuestionsHelper =
                            new SleepQuestionsHelper(getApplicationContext());
                    sleepQuestionsHelper.postSleepQuestionAnswer(checkedId,
                            new SleepQuestionsTaskPostExecute() {
                                @Override
                                public void onPostExecute(ApiResponse result) {
                                    handleSleepQuestionAnswerPosted(result);
                                }
                            });
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, and both lists are read
        // without a check, so the launching code must supply both keys.
        ArrayList<String> sleepQuestions = extras.getStringArrayList("sleepQuestions");
        ArrayList<Integer> sleepQuestionIds = extras.getIntegerArrayList("sleepQuestionIds");

        // The validity check runs first, but displaySleepQuestions is still called afterwards;
        // with an empty list its loop adds nothing.
        checkSleepQuestionsValidity(sleepQuestions);
        displaySleepQuestions(sleepQuestions, sleepQuestionIds);
    }

    /**
     * Any exception from startTestOrHelp is printed and swallowed, so initActivity carries on.
     */
    private void checkSleepQuestionsValidity(ArrayList<String> sleepQuestions) {
        if (sleepQuestions.size() == 0) {
            try {
                startTestOrHelp(true);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    private void displaySleepQuestions(ArrayList<String> sleepQuestions, ArrayList<Integer> sleepQuestionIds) {
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < sleepQuestions.size(); i++) {
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.prism_sleep_question, null);
            radioButton.setText(sleepQuestions.get(i));
            // The two lists are indexed together, so sleepQuestionIds must be at least as long as
            // sleepQuestions. For example, texts [A, B] with ids [7, 9] give buttons with ids 7
            // and 9, and those are the values checkedId later holds.
            radioButton.setId(sleepQuestionIds.get(i));
            // Inserting at index i keeps the buttons in list order, ahead of any children the
            // layout already places in the group.
            radioGroup.addView(radioButton, i);
        }
    }
}
