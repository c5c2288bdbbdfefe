/*
 * Start screen that sends existing users to the login screen and new users to AMInfoDemoActivity.
 * On creation it checks for a remembered login. A demo user's stored auth is deleted, so the
 * choice is shown again, while any other remembered user is forwarded straight to AMLoginActivity.
 * A separate demo sign-in path runs from onLoadDemoUser through LoginTask, and a valid token ends
 * in onDemoUserLoaded, which opens the home screen in demo mode.
 */
package com.drasara.ixnonix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.ixnonix.R;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.util.AppConstants;
import com.drasara.ixnonix.util.AppUtils;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.github.scribejava.core.model.OAuth2AccessToken;

public class AMInitActivity extends AMSuperActivity {

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState);

        setContentView(R.layout.activity_init);
        View btn_exist_user = findViewById(R.id.bt_exist_user);
        View btn_new_user = findViewById(R.id.bt_new_user);
        btn_exist_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onExistingUser();
            }
        });
        btn_new_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onNewUser();
            }
        });

        if (userAuthPreference.getloginCheck()) {
            if (UserAuthPreference.instance().getloginDetails().isDemoUser) {
                UserAuthPreference.deleteInstance(this);
            } else {
                Intent intent = new Intent(AMInitActivity.this, AMLoginActivity.class);
                // The from_init extra makes the login screen's back key do a plain back to this
                // screen instead of relaunching it and finishing.
                intent.putExtra("from_init", true);
                super.launchActivity(false, intent);
            }
        }
    }

    /**
     * Left empty so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed()
    {
    }

    public void onNewUser()
    {
        Intent intent = new Intent(this, AMInfoDemoActivity.class);
        startActivity(intent);
    }

    public void onExistingUser() {
        // The app_opened preference and the shared startTestAfterInfoActivity flag are both set
        // before the login screen is started.
        userAuthPreference.putdata("app_opened", true);

        Intent intent = new Intent(AMInitActivity.this, AMLoginActivity.class);
        AppConstants.startTestAfterInfoActivity = true;
        intent.putExtra("from_init", true);
        startActivity(intent);
    }


    void onLoadDemoUser(UserDetails data)
    {
        String group_id = data.getGroup_id();
        String mail = data.getEmail();
        String pswd = data.getPswd();

        LoginTask loginTask = new LoginTask();
        loginTask.execute(group_id + "|" + mail, pswd, AppUtils.getInstance().authUrl, AppUtils.getInstance().apiUrl);
    }

    private class LoginTask extends AsyncTask<String, Integer, OAuth2AccessToken> {
        private String mUserId;
        private String mPassword;
        private String AuthUrl;
        private String APIUrl;

        @Override
        protected void onPreExecute()
        {
            displayProgress("");
        }

        @Override
        protected OAuth2AccessToken doInBackground(String... inputs) {
            mUserId = inputs[0];
            mPassword = inputs[1];
            AuthUrl = inputs[2];
            APIUrl = inputs[3];
            // Any exception becomes a null result, so onPostExecute receives only a token or null
            // and judges either one with isValidToken.
            try {
                return IxnonixApi.instance().Login(getApplicationContext(), AuthUrl, APIUrl, mUserId, mPassword, true);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(OAuth2AccessToken token) {
            // Progress is dismissed before the branch, so it closes on both success and failure.
            dismissProgress();

            // Call activity method with results
            if (!IxnonixApi.isValidToken(token)) {
                // A cancelled task fails silently, with no alert.
                if (!isCancelled()) {
                    displayAlert(getResources().getString(R.string.am_demo_failed), getResources().getString(R.string.am_webservice_error_other), true);
                }
            } else {
                onDemoUserLoaded();
            }
        }
    }

    void onDemoUserLoaded()
    {
        Intent intent = new Intent(AMInitActivity.this, AMHomeActivity.class);
        intent.putExtra("demo", true);
        startActivity(intent);
        // Swaps the default activity transition for a fade when moving into demo mode.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
