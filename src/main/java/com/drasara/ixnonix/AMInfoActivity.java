/*
 * Info screen whose Done button either moves on to starting a test, when
 * AppConstants.startTestAfterInfoActivity is set, or simply closes. The tutorial button loads a
 * practice test and, on success, opens the tutorial; the practice button is shown only until a
 * baseline exists. A toggle stores whether this screen should be skipped before a test. As on the
 * home screen, pauseOk is set before each deliberate navigation so that kiosk mode's pause
 * handling does not log the user out.
 */
package com.drasara.ixnonix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnonix.R;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.util.AppConstants;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.StringConstants;

public class AMInfoActivity extends AMSuperActivity implements StringConstants {

    private TextView mtxt_link;

    /**
     * Opening the link leaves for an external browser, so pauseOk is set first to keep that pause
     * from causing a partial logout.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_infolink: {

                    pauseOk = true;

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example/"));
                    startActivity(i);
                }
                break;
                default:
                    break;
            }

        }
    };

    /**
     * Callback for loadPracticeTest, reached through startTutorialActivity; on success the
     * tutorial is told whether the practice test contains a memory item and whether a baseline
     * exists, and on failure two messages are joined by a newline into one alert.
     */
    @Override
    public void onPracticeTestLoaded(boolean success, LoadNewTestPageResult testPageResult) {
        if (success) {

            pauseOk = true;
            boolean hasMemoryTestItem = APIConstants.hasMemoryTestItem(testPageResult);
            Intent intent = new Intent(this, AMTutorialActivity.class);
            intent.putExtra("MEMORY_TEST_KEY", hasMemoryTestItem);
            intent.putExtra("HAS_BASELINE_DATA", APIConstants.isBaselineEstablished());
            startActivity(intent);
        } else {
            displayAlert(getResources().getString(R.string.am_error_title), getString(R.string.am_load_practice_test_failed_for_tutorial) + "\n" + getString(R.string.am_webservice_error_other), false);
        }
    }

    void startTutorialActivity() {
        loadPracticeTest();
    }

    protected void initActivity(Bundle savedInstanceState) {

        super.initActivity(savedInstanceState);

        setContentView(R.layout.activity_info);

        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button bt_done = (Button) findViewById(R.id.bt_done);

        bt_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pauseOk = true;

                // When starting a test, first_launch is written to the "AM" shared preferences
                // with commit, so it is stored synchronously before AMStartTestActivity is
                // launched with the stored skip flag.
                if (AppConstants.startTestAfterInfoActivity) {
                    AMInfoActivity.this.getSharedPreferences("AM",
                            Context.MODE_PRIVATE)
                            .edit().putBoolean("first_launch", true).commit();
                    boolean skip_info_activity = appPreference.getBoolean("skip_info_before_test");
                    launchActivity(getApplicationContext(), AMStartTestActivity.class, skip_info_activity, new Bundle());
                } else {
                    finish();
                }
            }
        });


        findViewById(R.id.bt_tutorial).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pauseOk = true;

                startTutorialActivity();
            }
        });

        // Practice tests are offered only while no baseline has been established.
        if (APIConstants.isBaselineEstablished())
            findViewById(R.id.bt_practice).setVisibility(View.GONE);
        else
            findViewById(R.id.bt_practice).setVisibility(View.VISIBLE);

        findViewById(R.id.bt_practice).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pauseOk = true;

                onStartPracticeTest(false);
            }
        });

        mtxt_link = (TextView) findViewById(R.id.tv_infolink);

        mtxt_link.setText("www.vendor-site.example");

        mtxt_link.setOnClickListener(clickListener);

        ToggleImageButton toggle_show_once = (ToggleImageButton) findViewById(R.id.toggle_show_once);
        // The toggle always starts unchecked, whatever value is stored; flipping it writes true or
        // false to skip_info_before_test.
        toggle_show_once.setChecked(false);

        // The home screen's loadNextActivity sets this flag; it decides the Done label and whether
        // the show-once row appears.
        if (AppConstants.startTestAfterInfoActivity) {
            bt_done.setText(getString(R.string.am_start_test));
            findViewById(R.id.show_once_layout)
                    .setVisibility(View.VISIBLE);
            ((ToggleImageButton) findViewById(R.id.toggle_show_once))
                    .setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(ToggleImageButton button,
                                                     boolean isChecked) {
                            super.onCheckedChanged(button, isChecked);
                            if (isChecked) {
                                appPreference.putdata("skip_info_before_test", true);
                            } else {
                                appPreference.putdata("skip_info_before_test", false);
                            }
                        }
                    });
        } else {
            bt_done.setText(getString(R.string.am_close));
            findViewById(R.id.show_once_layout)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * As on the home screen, onResume clears pauseOk, so only the next deliberate navigation is
     * excused. The partial-logout resume runs once, and the pause its move to login causes is
     * excused.
     */
    boolean pauseFlag = false;
    boolean pauseOk = false;

    public void onResume() {
        super.onResume();
        // Cleared before the check so the partial-logout branch can set it back to true for the
        // move to login.
        pauseOk = false;
        if (pauseFlag) {
            System.out.println("onResume");
            pauseFlag = false;
            pauseOk = true;
            onPartialLogoutResume();
        }
    }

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

    @Override
    public void onBackPressed() {
        // In kiosk mode a back press is deliberate, so the pause from finishing is excused.
        if (AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode")) {
            pauseOk = true;
        }
        super.onBackPressed();
    }
}
