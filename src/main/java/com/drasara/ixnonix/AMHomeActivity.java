/*
 * Home screen that starts tests, opens help, score and contact screens, logs out or leaves demo
 * mode, and shows a spinning logo plus a syncing indicator. Starting a test reads the cached
 * pre-test and post-test survey JSON and parses it off the main thread. It then stores both pages
 * in AMTestActivity's static fields and chooses between the survey, a sleep-question fetch or a
 * direct start. The indicator is recomputed by updateSyncStatus whenever the base-class hook
 * onSyncStatusChanged fires. In kiosk mode, pauseOk marks the next pause as deliberate navigation,
 * and any other pause triggers a partial logout that onResume later recovers from.
 */
package com.drasara.ixnonix;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixnonix.R;
import com.rennoza.serviceclasses.results.LoadSurveyPageResult;
import com.drasara.ixnonix.ModelDB.CachedBaseData;
import com.drasara.ixnonix.ModelDB.CachedResults;
import com.drasara.ixnonix.ModelDB.CachedTests;
import com.drasara.ixnonix.ModelStatic.CachedSurveyHolder;
import com.drasara.ixnonix.ModelStatic.ModelBase;
import com.drasara.ixnonix.Service.DataSyncService;
import com.drasara.ixnonix.Service.PreCacheService;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.apis.APIResponseConstants;
import com.drasara.ixnonix.apis.ApiResponse;
import com.drasara.ixnonix.util.AMButton;
import com.drasara.ixnonix.util.AppConstants;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.SleepQuestionsHelper;
import com.drasara.ixnonix.util.SleepQuestionsTaskPostExecute;
import com.drasara.ixnonix.util.StringConstants;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.renlevio.CommonLib.GsonHelper;

public class AMHomeActivity extends AMSuperActivity implements
        APIResponseConstants, StringConstants {

    TextView company_name_text;
    TextView user_name_text;
    View app_logo_view;
    View bottom_app_name_layout;
    View company_layout;

    /**
     * Indicator shown while results upload or tests are pre-cached; every use checks it for null
     * so updateSyncStatus leaves it alone if it runs before initializeViews assigns it.
     */
    View syncing_view;

    View test_layout;
    View test_logo;
    View bt_test;
    View bt_exit_demo;
    AMButton bt_logout;
    AMButton bt_contact;


    /**
     * Shared by the help, score and logout buttons; help and score set pauseOk first so the pause
     * caused by leaving for another activity does not count as a kiosk-mode partial logout.
     */
    private View.OnClickListener _onClick = new View.OnClickListener() {
        public void onClick(View v) {

            Bundle extras = new Bundle();

            switch (v.getId()) {
                case R.id.bt_help:
                    pauseOk = true;
                    showInfoActivity(false, false);
                    break;
                case R.id.bt_score:
                    pauseOk = true;
                    extras.putBoolean("shouldTimeout", false);
                    Intent i = new Intent(getApplicationContext(), AMScoreActivity.class);
                    i.putExtras(extras);
                    startActivity(i);
                    break;
                case R.id.bt_logout:
                    onExit();
                    break;
            }
        }
    };


    @Override
    protected void onSyncStatusChanged(Intent intent) {
        updateSyncStatus();
    }

    @Override
    public void updateSyncStatus() {

        if(ModelBase.isInternetDisconnected()){
            if (syncing_view != null) {
                syncing_view.setVisibility(View.INVISIBLE);
            }
        } else {
            // Uploading pending results takes priority; the caching checks below are reached only
            // once readDataToSync is empty.
            if (CachedResults.readDataToSync().size() > 0) {

                DataSyncService.startService();

                if (syncing_view != null) {
                    syncing_view.setVisibility(View.VISIBLE);
                    Log.d("AMHomeActivity", "AMHomeActivity sync view shown for data to sync");
                }

            } else if ((CachedBaseData.readBaselineData() != null) && !CachedTests.shouldCacheMoreTest()) {
                //no data to sync and all tests cached
                //hide the syncing view
                if (syncing_view != null) {
                    syncing_view.setVisibility(View.INVISIBLE);
                    Log.d("AMHomeActivity", "AMHomeActivity sync view hide");
                }
            } else {
                PreCacheService.startPreCache();
                if (syncing_view != null) {
                    syncing_view.setVisibility(View.VISIBLE);
                    Log.d("AMHomeActivity", "AMHomeActivity sync view shown for data to cache");
                }
            }
        }
    }

    /**
     * Uses LocalBroadcastManager, so only in-process broadcasts of the sync-stopped and
     * pre-cache-status actions reach the inherited receiver; registration happens once per
     * initActivity.
     */
    void initBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DataSyncService.SYNC_STOPPED);
        filter.addAction("com.drasara.ixnonix.PreCacheService.CACHE_STATUS");
        LocalBroadcastManager.getInstance(AMHomeActivity.this).registerReceiver(
                broadcastReceiver, filter);
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {

        super.initActivity(savedInstanceState);

        // The layout must be set before initializeViews, whose findViewById lookups would
        // otherwise return null.
        setContentView(R.layout.activity_home);

        initBroadcast();

        initializeViews();
    }

    /**
     * One full turn about the view's centre every 6 seconds at constant speed, repeating forever;
     * onResume calls this so the animation restarts each time the screen returns.
     */
    void spinLogo() {
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(6000); //6s
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.RESTART);
        test_logo.startAnimation(anim);
    }

    private void initializeViews() {

        app_logo_view = findViewById(R.id.app_logo_view);
        bottom_app_name_layout = findViewById(R.id.bottom_app_name_layout);
        company_layout = findViewById(R.id.company_layout);
        company_name_text = (TextView) findViewById(R.id.company_name_text);
        user_name_text = (TextView) findViewById(R.id.user_name_text);

        // Kiosk mode hides the score button; its listener is still attached below but cannot be
        // reached while the view is gone.
        if (AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode")) {
            findViewById(R.id.bt_score).setVisibility(View.GONE);
        }

        syncing_view = findViewById(R.id.syncing_view);

        findViewById(R.id.bt_help).setOnClickListener(_onClick);
        findViewById(R.id.bt_score).setOnClickListener(_onClick);

        bt_logout = (AMButton) findViewById(R.id.bt_logout);
        bt_logout.setOnClickListener(_onClick);

        bt_test = findViewById(R.id.bt_test);
        test_logo = findViewById(R.id.test_logo);
        bt_test.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTest();
            }
        });

        test_layout = findViewById(R.id.test_layout);

        bt_exit_demo = findViewById(R.id.bt_exit_demo);
        bt_exit_demo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onExit();
            }
        });

        bt_contact = (AMButton) findViewById(R.id.bt_contact);
        bt_contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onContactButton();
            }
        });

        // Demo users get the app logo, exit-demo and contact buttons; other users get company and
        // user names and a logout button, and bt_logout's background is set in both branches.
        if (isDemoUser()) {
            app_logo_view.setVisibility(View.VISIBLE);
            company_layout.setVisibility(View.GONE);
            bottom_app_name_layout.setVisibility(View.GONE);
            bt_exit_demo.setVisibility(View.VISIBLE);
            bt_contact.setVisibility(View.VISIBLE);
            bt_logout.setVisibility(View.GONE);
            findViewById(R.id.bt_logout).setBackgroundResource(R.drawable.contact_icon_selector);
        } else {
            UserDetails userDetails = UserAuthPreference.instance().getloginDetails();
            // With no stored login details the two text views keep the text from the layout.
            if (userDetails != null) {
                company_name_text.setText(userDetails.getCompanyName());
                user_name_text.setText(userDetails.getName());
            }
            app_logo_view.setVisibility(View.GONE);
            company_layout.setVisibility(View.VISIBLE);
            bottom_app_name_layout.setVisibility(View.VISIBLE);
            bt_logout.setVisibility(View.VISIBLE);
            bt_contact.setVisibility(View.GONE);
            findViewById(R.id.bt_logout).setBackgroundResource(R.drawable.logout_icon_selector);
            bt_exit_demo.setVisibility(View.GONE);
        }
    }

    void onContactButton() {
        launchActivity(getApplicationContext(),
                AMContactActivity.class, false, new Bundle());
    }

    void onNoTest() {
        onNoCachedTest(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * If canStartTest fails, the no-cached-test dialog is shown; its dismiss listener does
     * nothing, so the user stays on this screen.
     */
    void onTest() {

        if (canStartTest() == false) {
            onNoTest();
            return;
        }

        loadSurveyData();
    }

    /**
     * Reads both survey strings on the main thread and parses them in the background; a parse
     * failure is caught and leaves that page null, and onPostExecute requires both pages,
     * otherwise it falls back to onNoTest. Progress is shown before parsing and dismissed
     * afterwards in both outcomes.
     */
    void loadSurveyData() {

        final String preSurveyString = CachedBaseData
                .readSurveyString(APIConstants.SurveyTypePreTest);
        final String postSurveyString = CachedBaseData
                .readSurveyString(APIConstants.SurveyTypePostTest);

        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                displayProgress("");
            }

            @Override
            protected Object doInBackground(Object... params) {
                CachedSurveyHolder holder = new CachedSurveyHolder();
                try {
                    holder.preSurveyPage = GsonHelper.objectFromString(preSurveyString,
                            LoadSurveyPageResult.class);
                } catch (Exception e) {
                }
                try {
                    holder.postSurveyPage = GsonHelper.objectFromString(postSurveyString,
                            LoadSurveyPageResult.class);
                } catch (Exception e) {
                }
                return holder;
            }

            protected void onPostExecute(Object result) {
                dismissProgress();
                CachedSurveyHolder holder = (CachedSurveyHolder) result;
                if (holder != null && holder.preSurveyPage != null
                        && holder.postSurveyPage != null) {
                    // The static fields carry the parsed pages into AMTestActivity across the
                    // launch; loadNextActivity reads preSurveyPage from there.
                    AMTestActivity.preSurveyPage = holder.preSurveyPage;
                    AMTestActivity.postSurveyPage = holder.postSurveyPage;
                    loadNextActivity();
                } else {
                    onNoTest();
                }
            }
        }.execute();
    }

    /**
     * Sets pauseOk and startTestAfterInfoActivity and clears preSurveyPageResult, then branches: a
     * pre-survey with at least one question is launched; otherwise a Prism company fetches sleep
     * questions and hands the response to handleSleepQuestionsFetched; otherwise
     * startTestOrHelp(false) runs. Example: pre-survey with an empty question list and not Prism
     * goes straight to startTestOrHelp.
     */
    void loadNextActivity() {

        pauseOk = true;
        AppConstants.startTestAfterInfoActivity = true;
        AMTestActivity.preSurveyPageResult = null;

        if (AMTestActivity.preSurveyPage != null
                && AMTestActivity.preSurveyPage.questions != null
                && AMTestActivity.preSurveyPage.questions.size() > 0) {
            launchSurvey(true, false);
        } else if (AppConstants.isPrismCompany) {
            displayProgress("");
            new SleepQuestionsHelper(getApplicationContext())
                    .getSleepQuestions(new SleepQuestionsTaskPostExecute() {

                        @Override
                        public void onPostExecute(ApiResponse data) {
                            handleSleepQuestionsFetched(data);
                        }
                    });
        } else {
            startTestOrHelp(false);
        }
    }

    /**
     * pauseFlag records that a kiosk-mode pause has already triggered a partial logout; pauseOk
     * excuses the next pause as deliberate navigation.
     */
    boolean pauseFlag = false;
    boolean pauseOk = false;

    /**
     * pauseOk is cleared after the resume work, so only navigation started from this screen
     * afterwards is excused.
     */
    public void onResume() {
        super.onResume();
        spinLogo();
        if (pauseFlag) {
            System.out.println("onResume");
            onPartialLogoutResume();
        }
        pauseOk = false;
    }

    public void onExit() {
        onLogout();
    }

    /**
     * In kiosk mode, only an unexcused pause triggers a partial logout, and pauseFlag stops it
     * from running again on later pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode")) {
            if (!pauseFlag) {
                if (!pauseOk) {
                    pauseFlag = true;
                    onPartialLogout();
                }
            }
        }
    }

    /**
     * Empty override that never calls super, so the back key cannot leave the home screen.
     */
    @Override
    public void onBackPressed() {
    }
}
