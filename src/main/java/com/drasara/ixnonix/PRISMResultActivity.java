/*
 * Shows a fatigue level and a multi-select list of countermeasures passed in the launching intent,
 * and posts the selected countermeasure ids once enough are chosen. Taps toggle ids in
 * counterMeasureIds, and Done is enabled when at least acceptCount are selected. Done sends the
 * ids on a background AsyncTask; on success it goes to login, closes the task stack or returns
 * home, depending on stored preferences. A login error goes to onLoginError, and other failures
 * show an alert.
 */
package com.drasara.ixnonix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixnonix.R;
import com.rennoza.serviceclasses.parameters.SaveAcceptedCounterMeasuresParameter;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.apis.ApiResponse;
import com.drasara.ixnonix.util.AMTextView;
import com.drasara.ixnonix.util.AppPreference;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class PRISMResultActivity extends AMSuperActivity {

    private ListView resultList;
    /**
     * Minimum number of countermeasures the user must select; it is replaced by the intent extra
     * during setup.
     */
    private int acceptCount = 1;
    /**
     * Ids of the currently checked rows, taken from the row view ids set by
     * PRISMCounterMeasureAdapter; because it is a set, each id counts once.
     */
    public HashSet<Integer> counterMeasureIds;
    private Button done;
    private AMTextView fatigueLevel;
    private int fatigueStatus;

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState);
        counterMeasureIds = new HashSet<>();
        setContentView(R.layout.activity_prism_result);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        int count = extras.getInt("acceptCount");
        ArrayList<String> countermeasures = extras.getStringArrayList("counterMeasureDescriptions");

        // When more acceptances are required than countermeasures are offered, e.g. 3 required
        // from 2 offered, home is requested; the setup below still runs.
        if(count > countermeasures.size()) {
            backToHomeActivity();
        }

        fatigueStatus = extras.getInt("fatigueStatus");
        acceptCount = extras.getInt("acceptCount");
        initializeViews();

        loadResults(true, extras);
    }

    private void initializeViews() {

        this.resultList = (ListView)findViewById(R.id.results_list);
        this.done = (Button)findViewById(R.id.bt_done);
        this.fatigueLevel = (AMTextView)findViewById(R.id.tv_name);
        setFatigueLevel(this.fatigueStatus);
        // Done starts disabled unless acceptCount is zero or less, since no ids are selected yet.
        setDoneButtonState();

        this.done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAcceptedCounterMeasures();
            }
        });
    }

    private void setDoneButtonState() {
        this.done.setEnabled(this.counterMeasureIds.size() >= this.acceptCount);
    }

    private void setFatigueLevel(int level) {
        // Levels 1 to 3 show red, 4 shows yellow and 5 shows green; any other value leaves the
        // text view unchanged.
        switch (level) {
            case 1:
                this.fatigueLevel.setText(this.getResources().getString(R.string.fatigueLevel_1));
                this.fatigueLevel.setTextColor(this.getResources().getColor(R.color.am_red));
                break;
            case 2:
                this.fatigueLevel.setText(this.getResources().getString(R.string.fatigueLevel_2));
                this.fatigueLevel.setTextColor(this.getResources().getColor(R.color.am_red));
                break;
            case 3:
                this.fatigueLevel.setText(this.getResources().getString(R.string.fatigueLevel_3));
                this.fatigueLevel.setTextColor(this.getResources().getColor(R.color.am_red));
                break;
            case 4:
                this.fatigueLevel.setText(this.getResources().getString(R.string.fatigueLevel_4));
                this.fatigueLevel.setTextColor(this.getResources().getColor(R.color.am_yellow));
                break;
            case 5:
                this.fatigueLevel.setText(this.getResources().getString(R.string.fatigueLevel_5));
                this.fatigueLevel.setTextColor(this.getResources().getColor(R.color.am_green));
                break;
        }
    }

    private void saveAcceptedCounterMeasures() {
        // Repeats the Done-button threshold as a guard before posting.
        if( this.counterMeasureIds.size() < this.acceptCount) {
            return;
        }
        new PostAcceptedCounterMeasures().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void finishCounterMeasures() {

        // If kiosk mode, go back to login
        if (AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode")) {

            this.onLoginError();

        } else if (AppPreference.getInstance(this).getBoolean("isExternalLogin")) {

            // The external-login flag is cleared before finishAffinity, so a later call of this
            // method falls through to the home branch.
            AppPreference.getInstance(this).putdata("isExternalLogin", false);
            PRISMResultActivity.this.finishAffinity();

        } else {

            backToHomeActivity();
        }
    }

    /**
     * Copies the set into an array in the set's iteration order, which for a HashSet is not the
     * order of selection.
     */
    private int[] getCheckedItemIds() {
        int index = 0;
        int[] checkedItemIds = new int[this.counterMeasureIds.size()];

        Iterator<Integer> iterator = this.counterMeasureIds.iterator();

        while(iterator.hasNext()) {
            checkedItemIds[index] = iterator.next();
            index ++;
        }

        return checkedItemIds;
    }

    private class PostAcceptedCounterMeasures extends AsyncTask<String, Integer, ApiResponse> {
        @Override
        protected void onPreExecute() {
            displayProgress("");
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            ApiResponse apiResponse = null;

            try {
                SaveAcceptedCounterMeasuresParameter parameter = new SaveAcceptedCounterMeasuresParameter(getCheckedItemIds());
                apiResponse = IxnonixApi.instance().PostAcceptedCounterMeasures(parameter, getApplicationContext());
            } catch (Exception e) {
                // Any exception becomes a response with code 0 and the exception's message, which
                // onPostExecute handles in the default branch as an alert.
                apiResponse = new ApiResponse(0, e.getMessage(), null);
            }

            return apiResponse;
        }

        @Override
        protected void onPostExecute(ApiResponse response) {

            // Progress is dismissed before the destroyed check, so the indicator is removed even
            // when no further UI update follows.
            PRISMResultActivity.this.dismissProgress();

            if(isActivityDestroyed()) return;

            switch (response.Code) {
                case HttpURLConnection.HTTP_OK:
                    try {
                        finishCounterMeasures();
                    } catch (Exception ex) {
                        System.out.println(ex);
                    }
                    break;
                case APIConstants.LOGIN_ERROR:
                    PRISMResultActivity.this.onLoginError();
                    break;
                default:
                    displayError(response.Message);
                    break;
            }
        }

        private void displayError(String reason) {
            displayAlert(PRISMResultActivity.this.getResources().getString(R.string.app_instance_name), reason, false);
        }
    }

    private void loadResults(boolean refresh, Bundle extras)
    {
        final PRISMCounterMeasureAdapter adapter = new PRISMCounterMeasureAdapter(this, extras.getStringArrayList("counterMeasureDescriptions"), extras.getIntegerArrayList("counterMeasureIds"));
        this.resultList.setAdapter(adapter);

        this.resultList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Toggles the tapped row's id: tapping the row with id 7 adds 7, tapping it again
                // removes it, and the Done state is recomputed after each tap.
                Integer viewId = view.getId();
                if(PRISMResultActivity.this.counterMeasureIds.contains(viewId)) {
                    PRISMResultActivity.this.counterMeasureIds.remove(viewId);
                }
                else {
                    PRISMResultActivity.this.counterMeasureIds.add(viewId);
                }

                setDoneButtonState();
            }
        });
    }
}
