/*
 * Start screen for a test. The start button loads a cached test through loadCachedTest, then waits
 * 2 seconds before dismissing progress and starting pre-caching. If both the test page and the
 * baseline arrived, it opens AMTestActivity with them. Otherwise it shows the no-cached-test path
 * when offline, or runs GetTestTask when online. onGetCurrentBaselineResult turns a server
 * response into the same launch or fallback. In kiosk mode, back actions go to onLoginError, and a
 * pause that no button announced through pauseOk triggers a partial logout.
 */
package com.drasara.ixnonix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnonix.R;
import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.drasara.ixnonix.ModelDB.CachedBaseData;
import com.drasara.ixnonix.ModelStatic.ModelBase;
import com.drasara.ixnonix.Service.PreCacheService;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.apis.APIResponseConstants;
import com.drasara.ixnonix.apis.ApiResponse;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.StringConstants;
import com.renlevio.CommonLib.GsonHelper;

import java.net.HttpURLConnection;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class AMStartTestActivity extends AMSuperActivity implements StringConstants, APIResponseConstants {

    // Views
    private View miv_disk;
    private Button mbtn_reset;

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState);
        setContentView(R.layout.activity_start_test);
        // Clears the inherited abort counter each time the screen is built.
        abortCount=0;
        initializeViews();
    }

    private void initializeViews() {
        View bt_info = findViewById(R.id.bt_info);
        bt_info.setOnClickListener(clickListener);
        View bt_back = findViewById(R.id.bt_back);
        // In kiosk mode the back arrow ends the session through onLoginError instead of leaving
        // the screen, matching onBackPressed below.
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode")){
                    onLoginError();
                }
                else {
                    onBackPressed();
                }
            }
        });
        mbtn_reset = ((Button) findViewById(R.id.bt_reset));
        mbtn_reset.setOnClickListener(clickListener);
        View bt_start = findViewById(R.id.bt_start);
        bt_start.setOnClickListener(clickListener);
        miv_disk = findViewById(R.id.rl_disc);
    }

    /**
     * Both handled buttons set pauseOk first, so the pause caused by the screen they open is
     * treated as expected and does not log out in kiosk mode.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_info:
                    pauseOk=true;
                    showInfoActivity(false, false);
                    break;
                case R.id.bt_start:
                    pauseOk=true;
                    onStartTest();
                    break;
            }
        }
    };

    void onStartTest() {

        loadCachedTest(new LoadTestCallback() {
            @Override
            public void onTestDataLoaded(final GetCurrentBaselineResult baselineData, final LoadNewTestPageResult result) {
                // The result is handled on a delayed runnable, 2000 ms after loading finishes,
                // with progress still showing until it runs.
                runLaterNoCheck(new Runnable() {
                    @Override
                    public void run() {
                        pauseOk = true;

                        dismissProgress();
                        PreCacheService.startPreCache();

                        // Both parts are needed to launch; if either is missing, being offline
                        // shows the no-cached-test path, and being online fetches the test from
                        // the server.
                        if ((result != null) && (baselineData != null)) {
                            onTestLoaded(result, baselineData);
                        } else {
                            if (ModelBase.isInternetDisconnected()) {
                                onNoCachedTest(onDismissListener);
                            } else {
                                new GetTestTask().execute();
                            }
                        }
                    }
                }, 2000); // Delay for 2 seconds
            }
        });
    }

    /**
     * An empty or missing page content stops here with an alert and keeps the user on this screen.
     */
    void onTestLoaded(LoadNewTestPageResult result, GetCurrentBaselineResult baselineData) {
        if ((result == null) || (result.pageContent == null) || (result.pageContent.size() == 0)) {
            displayAlert(getResources().getString(R.string.app_instance_name),
                    getString(R.string.am_no_test_item), false);
            return;
        }

        miv_disk.getHeight();
        Bundle bundle = new Bundle();
        // Page and baseline travel to AMTestActivity as Gson JSON strings, with the current time
        // as the test start time.
        bundle.putString("test_settings", GsonHelper.stringFromObjectNoPolicy(result));
        bundle.putSerializable("KEY_TEST_START_TIME", DateTime.now());
        bundle.putString("KEY_BASELINE", GsonHelper.stringFromObjectNoPolicy(baselineData));

        MyApplication.clearImageLoader();

        launchActivity(getApplicationContext(), AMTestActivity.class, false,
                bundle);
    }

    /**
     * Only RESULT_OK with request code 100 returns to the home screen; every result is still
     * passed to the superclass afterwards.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                backToHomeActivity();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onGetCurrentBaselineResult(ApiResponse apiResponse) {
        // A login error ends the session before the body is looked at.
        if (apiResponse.Code == APIConstants.LOGIN_ERROR) {
            onLoginError();
            return;
        }

        LoadNewTestPageResult loadNewTestPageResult = null;
        // Only an HTTP 200 body that parses as JSON launches the test, paired with the baseline
        // read from CachedBaseData; a JSON error or any other code falls through to the
        // no-cached-test path.
        if (apiResponse.Code == HttpURLConnection.HTTP_OK) {
            try {
                loadNewTestPageResult = new LoadNewTestPageResult(new JSONObject(apiResponse.Body));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (loadNewTestPageResult != null) {
                onTestLoaded(loadNewTestPageResult, CachedBaseData.readBaselineData());
                PreCacheService.checkTestConfigKey(loadNewTestPageResult.testConfigKey);
                return;
            }
        }
        onNoCachedTest(onDismissListener);
    }
    /**
     * Dismissing the no-cached-test dialog triggers nothing further here.
     */
    DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    };

    /**
     * pauseFlag records that a partial logout happened; pauseOk marks the next pause as one a
     * button started on purpose.
     */
    boolean pauseFlag = false;
    boolean pauseOk = false;

    /**
     * Kiosk mode only: an unannounced pause logs out partially once. pauseOk is cleared after
     * every pause, so one button tap exempts exactly one pause. For example, tapping start sets
     * pauseOk, and the pause while the test opens causes no logout.
     */
    protected void onPause() {
        super.onPause();
        if (AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode")) {
            if (!pauseFlag && !pauseOk) {
                pauseFlag = true;
                onPartialLogout();
            }
        }
        pauseOk = false;
    }

    protected void onResume() {
        super.onResume();
        // After a partial logout, returning to the screen runs the resume side of that logout.
        if(pauseFlag){
            onPartialLogoutResume();
        }
    }

    @Override
    public void onBackPressed() {
        if (AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode")) {
            onLoginError();
        } else {
            super.onBackPressed();
        }
    }
}
