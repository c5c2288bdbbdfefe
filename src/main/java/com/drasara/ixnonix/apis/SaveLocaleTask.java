/*
 * Uploads the device's language and UTC offset to the server in the background and hands the
 * result to an optional callback. startSaveLocaleTask builds a task, attaches the callback and
 * runs it. doInBackground ignores its arguments and calls sendLocale, whose result reaches
 * onPostExecute. sendLocale first loads the login page and stores settings taken from it, then
 * saves the user settings and records the returned user name. Any failure along the way is turned
 * into an ApiResponse rather than thrown.
 */
package com.drasara.ixnonix.apis;

import android.os.AsyncTask;
import android.util.Log;

import com.rennoza.serviceclasses.parameters.SaveServiceUserSettingsParameter;
import com.rennoza.serviceclasses.results.LoadLoginPageResult;
import com.rennoza.serviceclasses.results.SaveServiceUserSettingsResult;
import com.drasara.ixnonix.MyApplication;
import com.drasara.ixnonix.util.AppConstants;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.renlevio.CommonLib.DateLib;

import java.util.ResourceBundle;

import org.json.JSONObject;

/**
 * save locale
 */

public class SaveLocaleTask extends AsyncTask<String, Integer, ApiResponse> {

    public LocaleTaskCallback localeTaskCallback;

    /**
     * Callers subclass this to receive the outcome; the default onResponse does nothing.
     */
    public static class LocaleTaskCallback {

        public void onResponse(ApiResponse result) {

        }
    }

    public static void startSaveLocaleTask(LocaleTaskCallback localeTaskCallback) {
        SaveLocaleTask saveLocaleTask = new SaveLocaleTask();
        saveLocaleTask.localeTaskCallback = localeTaskCallback;
        saveLocaleTask.execute();
    }

    @Override
    protected void onPreExecute() {
    }


    @Override
    protected ApiResponse doInBackground(String... params) {
        return sendLocale();
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        // The callback is optional; with none attached the result is dropped.
        if (localeTaskCallback != null) {
            localeTaskCallback.onResponse(response);
        }
    }

    /**
     * It blocks on two network calls in turn, which is why doInBackground wraps it.
     */
    public static ApiResponse sendLocale() {
        int iLanguageKey = 0;
        try {
            ApiResponse loadLoginResult = IxnonixApi.instance().loadLoginPage(MyApplication.getContext());
            LoadLoginPageResult loginPageResult = new LoadLoginPageResult(new JSONObject(loadLoginResult.Body));

            AppConstants.isPrismCompany = loginPageResult.isPrismCompany;

            // A stored value of 10 or less is always replaced by the server's, even by a lower
            // one; above 10 it only rises. For example, stored 8 and server 5 gives 5; stored 12
            // and server 11 keeps 12; stored 12 and server 15 gives 15. Each change clears the
            // ResourceBundle cache.
            if (AppPreference.getInstance(MyApplication.getContext()).getInt("minimumTestVersion") <= 10) {
                AppPreference.getInstance(MyApplication.getContext()).putdata("minimumTestVersion", loginPageResult.minimumTestVersion);
                ResourceBundle.clearCache();
            } else if (AppPreference.getInstance(MyApplication.getContext()).getInt("minimumTestVersion") < loginPageResult.minimumTestVersion) {
                AppPreference.getInstance(MyApplication.getContext()).putdata("minimumTestVersion", loginPageResult.minimumTestVersion);
                ResourceBundle.clearCache();
            }


            UserAuthPreference.instance().updateCompanyName(loginPageResult);

            //Update Language
            if (loginPageResult.selectedLanguageKey > 0) {
                iLanguageKey = loginPageResult.selectedLanguageKey;
            } else if (loginPageResult.languages != null && loginPageResult.languages.size() > 0){
                iLanguageKey = loginPageResult.languages.get(0).key;
            }

            SaveServiceUserSettingsParameter parameter = new SaveServiceUserSettingsParameter();

            // The key is the server's selected language when it is positive, else the first listed
            // language's key, else 0.
            parameter.languageKey = iLanguageKey;
            parameter.hourOffset = DateLib.getHoursOffset();
            parameter.minuteOffset = DateLib.getMinuteOffset();
            ApiResponse saveLocaleSettingResult = IxnonixApi.instance().saveLocaleSetting(parameter, MyApplication.getContext());
            Log.d("SaveLocaleTask", "SaveLocaleTask upload locale return " + (saveLocaleSettingResult != null ? saveLocaleSettingResult.Code : -1) + ", language:" + parameter.languageKey);

            // save user name for future use
            SaveServiceUserSettingsResult saveServiceUserSettingsResult = new SaveServiceUserSettingsResult(new JSONObject(saveLocaleSettingResult.Body));
            UserAuthPreference.instance().updateUserName(saveServiceUserSettingsResult);

            return saveLocaleSettingResult;
        } catch (Exception e) {
            // A null or non-JSON body from either call, or a null save response, ends here as code
            // 0 with the exception message.
            return new ApiResponse(0, e.getMessage(), null);
        }
    }

}
