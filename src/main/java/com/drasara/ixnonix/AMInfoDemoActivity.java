/*
 * Two-page intro for demo users that ends by creating a demo account. On the first page Done moves
 * to the second page, and on the second page Done runs LoadDemoUserTask. That task asks the server
 * for a demo user using the locale and UTC offset, parses the returned credentials and chains
 * LoginTask. A valid token opens AMHomeActivity in demo mode and finishes this screen, while Go
 * back steps from page two to page one or closes the screen.
 */
package com.drasara.ixnonix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.ixnonix.R;
import com.rennoza.serviceclasses.parameters.GenerateNewDemoUserParameter;
import com.rennoza.serviceclasses.results.GenerateNewDemoUserResult;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.apis.ApiResponse;
import com.drasara.ixnonix.util.AppUtils;
import com.renlevio.CommonLib.DateLib;
import com.github.scribejava.core.model.OAuth2AccessToken;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class AMInfoDemoActivity extends AMSuperActivity {

    /**
     * True while the second page is shown; initActivity shows whichever page matches it, and both
     * buttons flip it.
     */
    boolean part1Shown = false;
    View info_part1, info_part2;

    protected void initActivity(Bundle savedInstanceState) {

        super.initActivity(savedInstanceState);

        setContentView(R.layout.activity_info_demo);

        info_part1 = findViewById(R.id.info_part1);
        info_part2 = findViewById(R.id.info_part2);

        if (!part1Shown) {
            info_part1.setVisibility(View.VISIBLE);
            info_part2.setVisibility(View.GONE);
        }else {
            info_part1.setVisibility(View.GONE);
            info_part2.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.bt_done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (part1Shown) {
                    loadDemoUser();
                } else {
                    part1Shown = true;
                    info_part1.setVisibility(View.GONE);
                    info_part2.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.bt_go_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (part1Shown) {
                    part1Shown = false;
                    info_part1.setVisibility(View.VISIBLE);
                    info_part2.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Finishing after the launch keeps the intro from reappearing on back; the home screen
     * receives the demo extra.
     */
    void onDemoUserCreated() {
        Intent intent = new Intent(this, AMHomeActivity.class);

        intent.putExtra("demo", true);
        startActivity(intent);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        finish();
    }

    /**
     * Parameters arrive in the order user id, password, auth URL, API URL; any exception yields a
     * null token, which fails isValidToken and shows the demo-failed alert unless the task was
     * cancelled.
     */
    private class LoginTask extends
            AsyncTask<String, Integer, OAuth2AccessToken> {
        private String mUserId;
        private String mPassword;
        private String AuthUrl;
        private String APIUrl;

        protected OAuth2AccessToken doInBackground(String... params) {
            mUserId = params[0];
            mPassword = params[1];
            AuthUrl = params[2];
            APIUrl = params[3];
            try {
                return IxnonixApi.instance().Login(
                        AMInfoDemoActivity.this.getApplicationContext(),
                        AuthUrl, APIUrl, mUserId, mPassword, true);

            } catch (Exception e) {
                return null;
            }
        }

        protected void onPreExecute() {
        }

        protected void onPostExecute(OAuth2AccessToken result) {

            if (IxnonixApi.isValidToken(result)) {
                onDemoUserCreated();
            } else {
                if (!isCancelled())
                    displayAlert(
                            getResources().getString(R.string.am_demo_failed),
                            getResources().getString(
                                    R.string.am_webservice_error_other), true);
            }
        }
    }

    void loadDemoUser() {

        new LoadDemoUserTask().execute();
    }

    private class LoadDemoUserTask extends
            AsyncTask<String, Integer, ApiResponse> {

        @Override
        protected void onPreExecute() {
            displayProgress("");
        }

        @Override
        protected ApiResponse doInBackground(String... param) {
            try {
                GenerateNewDemoUserParameter parameter = new GenerateNewDemoUserParameter();
                parameter.culture = APIConstants.getLocaleCulture();
                parameter.hourOffset = DateLib.getHoursOffset();
                parameter.minuteOffset = DateLib.getMinuteOffset();
                return IxnonixApi.instance().CreateDemoUser(parameter,
                        getApplicationContext());
            } catch (Exception e) {
                // A thrown exception becomes code 0, which falls to the default branch below and
                // shows the demo-failed alert.
                return new ApiResponse(0, e.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(ApiResponse response) {

            dismissProgress();

            // HTTP 200 parses credentials and logs in, LOGIN_ERROR closes the screen with no
            // alert, and any other code shows an alert.
            switch (response.Code) {
                case HttpURLConnection.HTTP_OK:
                    try {
                        GenerateNewDemoUserResult result = new GenerateNewDemoUserResult(
                                new JSONObject(response.Body));
                        String companyCode = result.companyID;
                        String mUserCode = result.userID;
                        String mPassword = result.password;
                        // The login user id joins company and user IDs with a pipe, e.g. company
                        // "C1" and user "U9" give "C1|U9".
                        new LoginTask().execute(companyCode + "|" + mUserCode, mPassword, AppUtils.getInstance().authUrl, AppUtils.getInstance().apiUrl);
                    } catch (Exception e) {

                    }

                    break;
                case APIConstants.LOGIN_ERROR:
                    finish();
                    break;
                default:
                    displayAlert(
                            getResources().getString(R.string.am_demo_failed),
                            getResources().getString(
                                    R.string.am_webservice_error_other), true);
                    break;
            }
        }
    }
}
