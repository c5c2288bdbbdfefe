/*
 * Shows the signed-in user's completed test scores as a list and, when there are more than ten
 * results, as a line chart, then leaves the screen by button or by timeout. initActivity builds
 * the screen and calls loadScores. When offline, loadScores reads the cached results and baseline;
 * when online, it runs GetResultsTask, which fetches, caches and hands the results to
 * onTestResultsLoaded. onTestResultsLoaded turns each result into a percent string via getScore,
 * feeds AMScoreAdapter and plots the first numOfItemsInGraph results. ScoreTimeoutTask polls the
 * time since timeEnteredScreen and, once past timeToDisplayScreen, goes home, calls onLoginError
 * or continues the PRISM flow; a finished sync reloads the scores.
 */
package com.drasara.ixnonix;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixnonix.R;
import com.rennoza.serviceclasses.EmployeeTestResult;
import com.rennoza.serviceclasses.parameters.DoSearchForEmployeeTestsParameter;
import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.rennoza.serviceclasses.results.TestResultPacket;
import com.drasara.ixnonix.ModelDB.CachedBaseData;
import com.drasara.ixnonix.ModelDB.CachedResults;
import com.drasara.ixnonix.ModelDB.CachedScore;
import com.drasara.ixnonix.ModelStatic.ModelBase;
import com.drasara.ixnonix.ModelStatic.TestResultWrapper;
import com.drasara.ixnonix.Service.DataSyncService;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.apis.APIResponseConstants;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.apis.ApiResponse;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.DateUtil;
import com.drasara.ixnonix.util.LocaleUtil;
import com.drasara.ixnonix.util.StringConstants;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class AMScoreActivity extends AMSuperActivity implements APIResponseConstants, StringConstants {

    /**
     * Set from the login details in initActivity; a demo user sees a fixed demo name and the
     * contact button instead of done.
     */
    boolean isDemo = false;

    /**
     * Read from the "isInPrismFlow" extra; when true, both the continue button and the timeout
     * route through launchNextActivityForPrismCompany, which relies on the PRISM fields read
     * alongside it.
     */
    boolean isInPrismFlow = false;
    /**
     * Set only when the help screen is opened; it stops the kiosk-mode timeout from firing but not
     * the non-kiosk one.
     */
    boolean pauseOk = false;
    /**
     * Caps how many results are plotted and fixes the chart's x range: with 10, points sit at x 0
     * to 9 and the axis spans -1 to 9.95.
     */
    int numOfItemsInGraph = 10;

    /**
     * Whole seconds since timeEnteredScreen, rewritten on every pass of ScoreTimeoutTask's loop.
     */
    public Integer secondsScreenDisplayed = 0;
    /**
     * Timeout in seconds; the check is strictly greater, and the seconds are truncated, so with 10
     * it fires once 11 whole seconds have elapsed.
     */
    private int timeToDisplayScreen = 10;
    /**
     * Stamped in initActivity right after loadScores starts and before ScoreTimeoutTask is queued,
     * so the task always finds it set.
     */
    private DateTime timeEnteredScreen = null;

    /**
     * The timeout task from when it is queued, so onStop/onDestroy cancel it even before it
     * starts (it waits behind the results fetch).
     */
    AsyncTask backgroundTask = null;

    /**
     * The PRISM values are only filled when isInPrismFlow is true and are passed on unchanged to
     * PRISMResultActivity.
     */
    private int fatigueStatus;
    private int acceptCount;
    private ArrayList<String> counterMeasureDescriptions;
    private ArrayList<Integer> counterMeasureIds;

    /**
     * Rebuilt on each onTestResultsLoaded; onResume refreshes it only if one already exists.
     */
    AMScoreAdapter adapter;
    private ListView mlv_scorelist;

    /**
     * Looked up in initActivity, so updateSyncStatus checks it for null before touching it.
     */
    View syncing_view;

    private DetailLineChart chart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same action as the back key: kiosk mode goes through onLoginError, otherwise the user
        // returns home.
        findViewById(R.id.bt_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHomeButton();
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the screen ends the timeout so it cannot navigate away from a screen that is no
        // longer visible; a running loop exits at its next isCancelled check.
        if (backgroundTask != null)
            backgroundTask.cancel(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeated for the destroy path; cancelling a task that is already cancelled or finished
        // has no effect.
        if (backgroundTask != null)
            backgroundTask.cancel(true);
    }

    @Override
    public void onBackPressed() {
        // The back key never simply finishes this screen; it goes through the same kiosk check as
        // the home button.
        onHomeButton();
    }


    @Override
    protected void onSyncStatusChanged(Intent intent) {
        // Only the end of a sync matters here. Scores reload silently, with no progress dialog,
        // and only when online with an empty sync queue.
        if (intent.getAction() != null && intent.getAction().equals(DataSyncService.SYNC_STOPPED)) {
            updateSyncStatus();
            if (intent.getAction().equals(DataSyncService.SYNC_STOPPED) && !ModelBase.isInternetDisconnected() && CachedResults.readDataToSync().size() == 0)
                loadScores(false);
        }
    }



    void initBroadcast() {
        // Registers the inherited broadcastReceiver for SYNC_STOPPED so that onSyncStatusChanged
        // runs when a sync ends.
        IntentFilter intentSyncStopped = new IntentFilter(DataSyncService.SYNC_STOPPED);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentSyncStopped);
    }





    @Override
    protected void initActivity(Bundle savedInstanceState)
    {
        super.initActivity(savedInstanceState);
        // Any exception during setup is printed and swallowed, leaving the screen partly built
        // instead of crashing.
        try {
        setContentView(R.layout.activity_score);
        // Offline the scores are shown before initActivity returns, so the chart is needed by then.
        chart = (DetailLineChart) findViewById(R.id.Results_Chart);
        initBroadcast();
        // The bundle is read without a null check by initBaseliningUser, initPrismFlow and the
        // shouldTimeout test below, so extras must be supplied.
        Bundle extras = getIntent().getExtras();
         syncing_view = findViewById(R.id.syncing_view);

        initBaseliningUser(extras);
        initPrismFlow(extras);

        // A name that is null or empty falls back to the login email; demo users get a fixed
        // string resource instead.
        final UserDetails userDetails = UserAuthPreference.instance().getloginDetails();
        String username;
        isDemo = userDetails.isDemoUser;

        if (!isDemo){
            username = userDetails.getName();
            if (username == null || username.length() == 0)
                username = UserAuthPreference.instance().getloginDetails().getEmail();
        }
        else{
            username = getString(R.string.am_demo_user_name);
        }

        ((TextView)findViewById(R.id.tv_name)).setText(username);

        // Three exclusive button layouts: demo shows contact only, the PRISM flow shows continue
        // and hides home and help, and every other user gets done.
        if (isDemo) {
            findViewById(R.id.bt_contact).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_done).setVisibility(View.GONE);
            findViewById(R.id.bt_continue).setVisibility(View.GONE);
        }
        else if (isInPrismFlow){
            findViewById(R.id.bt_contact).setVisibility(View.GONE);
            findViewById(R.id.bt_done).setVisibility(View.GONE);
            findViewById(R.id.bt_continue).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_home).setVisibility(View.GONE);
            findViewById(R.id.bt_help).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.bt_contact).setVisibility(View.GONE);
            findViewById(R.id.bt_done).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_continue).setVisibility(View.GONE);
        }

        findViewById(R.id.bt_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onHomeButton: kiosk mode goes through onLoginError, otherwise the
                // user returns home.
                if (AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode")) {
                    onLoginError();
                } else {
                    backToHomeActivity();
                }
            }
        });

        findViewById(R.id.bt_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(getApplicationContext(), AMContactActivity.class, false, new Bundle());
            }
        });

        findViewById(R.id.bt_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNextActivityForPrismCompany();
            }
        });

        mlv_scorelist = (ListView)findViewById(R.id.list_score);

        findViewById(R.id.bt_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the exit as intended so the kiosk timeout does not fire while help is
                // open; nothing here sets it back to false.
                pauseOk = true;
                launchActivity(getApplicationContext(), AMInfoScoreActivity.class, false, new Bundle());
            }
        });


        // When online this only queues the fetch and shows a progress dialog. timeEnteredScreen is
        // stamped after this call, so the timeout counts from screen entry even though the task
        // runs only after the fetch.
        loadScores(true);
        timeEnteredScreen = new DateTime();
        // Callers can pass shouldTimeout=false to stop the screen from leaving on its own; a
        // missing key means the timeout runs.
        if (extras.getBoolean("shouldTimeout", true)) {
            backgroundTask = new ScoreTimeoutTask().execute();
        }
        }catch (Exception ex)
        {
            System.out.println(ex);
        }
    }

    /**
     * Shows progress text only for a baselining user who has not passed the target. With
     * completedTests 3 and minimumTestsForBaseline 5 it reads "You have completed 3 out of 5 ...".
     * A count of 6 of 5, or a minimum of 0, shows nothing, while 5 of 5 still shows the text.
     */
    private void initBaseliningUser(Bundle bundle){
        boolean baselining = bundle.getBoolean("baselining");
        if (baselining) {
            int completedTests = bundle.getInt("completedTests");
            int minimumTestForBaseline = bundle.getInt("minimumTestsForBaseline");

            if ((completedTests > minimumTestForBaseline) || (minimumTestForBaseline == 0))
                return;

            TextView tvBaselineInformation = (TextView)findViewById(R.id.tv_baseline_information);
            tvBaselineInformation.setVisibility(View.VISIBLE);
            tvBaselineInformation.setText( "You have completed " + completedTests + " out of " + minimumTestForBaseline + " tests toward establishing your baseline");
        }
    }

    private void initPrismFlow(Bundle bundle){
        // A missing key reads as false, so the PRISM fields stay unset outside that flow.
        isInPrismFlow = bundle.getBoolean("isInPrismFlow");
        if (isInPrismFlow){
            fatigueStatus = bundle.getInt("fatigueStatus");
            acceptCount = bundle.getInt("acceptCount");
            counterMeasureDescriptions = bundle.getStringArrayList("counterMeasureDescriptions");
            counterMeasureIds = bundle.getIntegerArrayList("counterMeasureIds");
        }
    }

    /**
     * With no countermeasures, an external-login session clears its flag and closes the whole task
     * stack via finishAffinity; otherwise the user goes home. With countermeasures, the four PRISM
     * values go to PRISMResultActivity. counterMeasureIds must have come in the extras.
     */
    private void launchNextActivityForPrismCompany(){
        if (counterMeasureIds.size() <= 0){
            if (AppPreference.getInstance(this).getBoolean("isExternalLogin")) {
                AppPreference.getInstance(this).putdata("isExternalLogin", false);
                finishAffinity();
            }

            else
                backToHomeActivity();
        }
        else {
            Bundle extras = new Bundle();
            extras.putInt("fatigueStatus", fatigueStatus);
            extras.putInt("acceptCount", acceptCount);
            extras.putStringArrayList("counterMeasureDescriptions", counterMeasureDescriptions);
            extras.putIntegerArrayList("counterMeasureIds", counterMeasureIds);
            Intent intent = new Intent(getApplicationContext(), PRISMResultActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }


    /**
     * Reads the cached result packet from CachedScore, which GetResultsTask overwrites after each
     * successful fetch.
     */
    public static TestResultPacket readAllOfflineTestResults(){
        return CachedScore.readTestResults();
    }

    void loadScores(boolean showProgressDialog) {
        // When offline, cached results are shown at once with the cached current baseline, which
        // getScore applies to results flagged offline. When online, results appear only when
        // GetResultsTask completes, and no separate baseline is passed.
        if (ModelBase.isInternetDisconnected()) {
            GetCurrentBaselineResult baseline = CachedBaseData.readBaselineData(); //pass this to the scores list: onTestResultsLoaded
            onTestResultsLoaded(readAllOfflineTestResults().testResults, baseline);
        } else {
            if (showProgressDialog) {
                displayProgress("");
            }
            new GetResultsTask().execute();
        }
    }

    @Override
    public void updateSyncStatus()
    {
        // The syncing indicator is visible only when online with at least one cached item waiting;
        // when offline it is hidden even if items are queued.
        if (ModelBase.isInternetDisconnected()) {
            if (syncing_view != null) {
                syncing_view.setVisibility(View.INVISIBLE);
            }
        }
        else {
            int dataToSync = CachedResults.readDataToSync().size();
            if (dataToSync > 0) {
                if (syncing_view != null) {
                    syncing_view.setVisibility(View.VISIBLE);
                }
            } else {
                if (syncing_view != null) {
                    syncing_view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    void onHomeButton(){
        if (AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode")) {
            onLoginError();
        } else {
            backToHomeActivity();
        }
    }

    void onTestResultsLoaded(ArrayList<EmployeeTestResult> employeeTestResults, GetCurrentBaselineResult baseline){
        ArrayList<ScoreData> scoreslist;
        // The chart container is made visible only for more than 10 results, but the chart data
        // below is built for any count.
        if(employeeTestResults.size() > 10){
            findViewById(R.id.ll_chart).setVisibility(View.VISIBLE);
            chart.setVisibility(View.VISIBLE);
        }
        scoreslist = new ArrayList<ScoreData>();
        ArrayList<Entry> chartData = new ArrayList<>();
        // Each result becomes one list row; only indexes below numOfItemsInGraph also become chart
        // points. A result that throws before it is added is printed and skipped. One that throws
        // after being added, such as when its score fails to parse, keeps its row but gets no
        // point.
        if( employeeTestResults != null && employeeTestResults.size() != 0){
            for(int i = 0 ; i < employeeTestResults.size() ; i++){
                EmployeeTestResult  employeTestResult = employeeTestResults.get(i);
                ScoreData scoreData = new ScoreData();
                try {
                    DateTime testtime;
                    boolean isOfflineTest = false;
                    // Offline results arrive wrapped; the wrapper's flag decides which baseline
                    // getScore uses, and the inner result carries the data.
                    if (employeTestResult instanceof TestResultWrapper) {
                        isOfflineTest = ((TestResultWrapper) employeTestResult).isOffline;
                        employeTestResult = ((TestResultWrapper) employeTestResult).employeeTestResult;
                    }
                    testtime = DateUtil.parseIsoDateString(employeTestResult.testDate);
                    Log.d("AMScore", "Test date: " + employeTestResult.testDate);
                    scoreData.dateTime = testtime;
                    String sScore = getScore(employeTestResult, isOfflineTest, baseline);
                    scoreData.setTestscore(sScore);
                    scoreslist.add(scoreData);
                    // Drops the trailing percent sign, parses the score with the locale helper and
                    // rounds it, so "86.4%" plots as 86. The x value counts down: with 10 items,
                    // index 0 lands at x 9 and index 9 at x 0.
                    if(i < numOfItemsInGraph){
                        sScore = sScore.substring(0, sScore.length()-1);
                        float iScore = (float) LocaleUtil.parseDecimal(sScore);
                        iScore = Math.round(iScore);
                        chartData.add(new Entry(numOfItemsInGraph - i - 1, iScore));
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
        adapter = new AMScoreAdapter(this,
                scoreslist);
        mlv_scorelist.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        List<ILineDataSet> chartObjects = new ArrayList<>();
        // The points were collected from the highest x downward, so reversing them puts them in
        // ascending x order.
        ArrayList<Entry> reverseChartData = reverseArrayList(chartData);
        LineDataSet chartObject = new LineDataSet(reverseChartData, "");
        // One circle colour per point, taken by index from the data set's own values so the two
        // lists line up.
        List<Integer> colors = getColors(chartObject);
        chartObject.setLabel("");
        chartObject.setCircleColors(colors);
        chartObject.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        chartObject.setColor(Color.parseColor("#1f77b4"));
        chartObject.setDrawValues(false);
        chartObject.setCircleRadius(chartObject.getCircleRadius() * 1.05f);
        chartObjects.add(chartObject);

        LineData lineData = new LineData();
        for (ILineDataSet dataSet : chartObjects){
            lineData.addDataSet(dataSet);
        }
        chart.setData(lineData);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        // With the fixed x range, points keep their slots whatever the count: with 3 results they
        // sit at x 7, 8 and 9, at the right end.
        xAxis.setAxisMinimum(-1);
        xAxis.setAxisMaximum(numOfItemsInGraph - 0.05f);
        xAxis.setDrawAxisLine(false);

        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setDrawGridBackground(false);

        chart.setBackgroundColor(getResources().getColor(R.color.transparent));

        chart.getLegend().setEnabled(false);

        chart.setDrawBorders(false);

        chart.setDoubleTapToZoomEnabled(false);

        chart.invalidate();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Returns the score as a percent of the baseline with one decimal, or "-" when the result or
     * its score is missing or the chosen baseline is missing or zero. Online results use their own
     * baseLine. Offline results prefer the passed current baseline and fall back to their own
     * baseLine when none is passed.
     */
    String getScore(EmployeeTestResult testResult, boolean isOfflineTest, GetCurrentBaselineResult baseline){
        if(testResult == null)
            return "-";
        if(testResult.score == null)
            return "-";
        BigDecimal tResult = testResult.score;
        BigDecimal basline = new BigDecimal(0);

        if (!isOfflineTest){
            if(testResult.baseLine != null)
                basline = testResult.baseLine;
        }
        else {
            if (baseline == null){
                if(testResult.baseLine != null)
                    basline = testResult.baseLine;
            }
            else{
                if(baseline.baseline != null)
                    basline = baseline.baseline;
            }
        }

        // A baseline left at its default of 0 also returns here, so the division below never
        // divides by zero.
        if(basline.compareTo(BigDecimal.ZERO)==0)
            return "-";
        // The quotient is kept to four decimals, rounded away from zero, then scaled to a percent.
        // Score 2 over baseline 3 gives 0.6667, then 66.6700, then "66.7%"; score 45 over 50 gives
        // "90.0%".
        BigDecimal calculatedScore = tResult.divide(basline, 4, BigDecimal.ROUND_UP) .multiply(new BigDecimal(100));
        // Each status key can override the computed value: for 101101, 80 or more becomes 78; for
        // 101102, below 80 becomes 86; for 101109, 85 or more becomes 82. Other keys keep the
        // computed value.
        if (testResult.status.key == new Integer(101101).intValue()){
            if (calculatedScore.compareTo(new BigDecimal(80)) >= 0)
                calculatedScore = new BigDecimal(78);
        }
        if (testResult.status.key == new Integer(101102).intValue()){
            if (calculatedScore.compareTo(new BigDecimal(80)) < 0)
                calculatedScore = new BigDecimal(86);
        }
        if (testResult.status.key == new Integer(101109).intValue()){
            if (calculatedScore.compareTo(new BigDecimal(85)) >= 0)
                calculatedScore = new BigDecimal(82);
        }

        // String.format uses the default locale, so the decimal separator may be a comma; readers
        // drop the percent sign and parse the value back with LocaleUtil.parseDecimal.
        String strScore = String.format("%.01f", calculatedScore);
        strScore += "%";
        return strScore;
    }

    private class GetResultsTask extends AsyncTask<String, Integer, ApiResponse>
    {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            try{
                // Requests completed tests only, all of them on one page, filtered to four status
                // keys, three of which getScore adjusts.
                DoSearchForEmployeeTestsParameter searchParameter = new DoSearchForEmployeeTestsParameter();
                searchParameter.searchMode = 100402;
                searchParameter.completedTestOnly = true;
                searchParameter.pageIndex = 0;
                searchParameter.pageSize = Integer.MAX_VALUE;

                ArrayList<Integer> statuses = new ArrayList<>();
                statuses.add(new Integer(101101));
                statuses.add(new Integer(101103));
                statuses.add(new Integer(101102));
                statuses.add(new Integer(101109));
                searchParameter.status = statuses;

                ApiResponse apiResponse = IxnonixApi.instance().GetScores(searchParameter, getApplicationContext());

                // The packet is cached only on HTTP 200, so a failed fetch leaves the previous
                // offline copy in place. Any exception becomes a response with code 0 that carries
                // the exception message.
                if(apiResponse.Code == HttpURLConnection.HTTP_OK){
                    TestResultPacket testResultPacket = new TestResultPacket(new JSONObject(apiResponse.Body));
                    CachedScore.saveData(testResultPacket);
                }

                return apiResponse;
            }
            catch (Exception ex){
                return new ApiResponse(0, ex.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            // The progress dialog is dismissed before the destroyed check so it never stays on
            // screen. The body is parsed again because doInBackground returns only the raw
            // response.
            dismissProgress();
            if(isActivityDestroyed())
                return;
            switch (response.Code) {
                case HttpURLConnection.HTTP_OK:
                    try{
                        TestResultPacket testResultPacket = new TestResultPacket(new JSONObject(response.Body));
                        // A null baseline makes getScore use each result's own baseLine.
                        onTestResultsLoaded(testResultPacket.testResults, null);
                    }
                    catch (Exception ex){
                        System.out.println(ex);
                    }
                    break;
                case APIConstants.LOGIN_ERROR:
                    onLoginError();
                    break;
                default:
                    displayError(response.Message);
                    break;
            }
        }

        private void displayError(String message){
            displayAlert(getResources().getString(R.string.app_instance_name), message, false);
        }
    }

    private class ScoreTimeoutTask extends AsyncTask<Integer, Integer, Integer> {


        @Override
        protected Integer doInBackground(Integer... intervals) {
            // Re-stores this task; the field was already set when initActivity queued it.
            backgroundTask = this;
            // Kiosk mode is read once, so a change made while the screen is open does not affect
            // this run.
            boolean kioskMode = AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode");


            // Polls the clock until cancelled or until one branch fires. In kiosk mode the timeout
            // is skipped while pauseOk is set; outside kiosk mode it fires regardless.
            while (! isCancelled()) {
                DateTime currentTime = new DateTime();
                secondsScreenDisplayed = (int) ((currentTime.getMillis() - timeEnteredScreen.getMillis()) / 1000);

                if (secondsScreenDisplayed > timeToDisplayScreen && kioskMode && !pauseOk) {
                    if  (isInPrismFlow)
                        launchNextActivityForPrismCompany();
                    else
                        // log the app user out
                        onLoginError();
                    break;
                }

                if (secondsScreenDisplayed > timeToDisplayScreen && !kioskMode) {
                    if (isInPrismFlow)
                        launchNextActivityForPrismCompany();
                    else
                        // take the end-user back to the homepage
                        backToHomeActivity();
                    break;
                }
            }
            return 1;
        }
    }

    /**
     * The bands match getScore's edges: below 80, 80 to 84 and 85 or more each get their own
     * colour. The y values are already rounded, so 84 stays in the middle band.
     */
    private List<Integer> getColors(LineDataSet ldSet) {
        List<Integer> colors = new ArrayList<Integer>();
        for (int i = 0; i < ldSet.getValues().size(); i++)
        {
            int iScore = (int) ldSet.getValues().get(i).getY();
            int color = (iScore < 80) ? Color.parseColor("#DC143C") : (iScore < 85) ? Color.parseColor("#DAA520") :  Color.parseColor("#008000");
            colors.add(color);
        }
        return colors;
    }


    /**
     * Builds a new list in reverse order and leaves the input untouched; an empty list gives an
     * empty list.
     */
    public ArrayList<Entry> reverseArrayList(ArrayList<Entry> list)
    {
        ArrayList<Entry> reversedList = new ArrayList<Entry>();
        for (int i = list.size()-1; i >= 0; i--)
        {
            reversedList.add(list.get(i));
        }
        return reversedList;
    }
}
