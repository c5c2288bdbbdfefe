package com.drasara.ixnonix.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.drasara.ixnonix.MyApplication;
import com.drasara.ixnonix.TestScore;
import com.drasara.ixnonix.apis.APIConstants;

/**
 * Holds the server URLs entered in the advanced login settings ("" when none was entered, and
 * the default URLs then apply), plus small device and result helpers.
 */
public class AppUtils {

    private static AppUtils instance;

    public String authUrl = "";
    public String apiUrl = "";

    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
            // The URLs may be read before any screen has called updateUrls.
            if (MyApplication.getContext() != null) {
                instance.updateUrls(MyApplication.getContext());
            }
        }
        return instance;
    }

    public void updateUrls(Context context) {
        AppPreference preference = AppPreference.getInstance(context);
        authUrl = preference.getString("entered_auth_url");
        apiUrl = preference.getString("entered_api_url");
    }

    public void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Device classes by smallest screen width: under 600dp a phone, 600-719dp a 7" tablet,
     * 720dp and up a 10" tablet.
     */
    public boolean isPhone(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public boolean is7InchTablet(Context context) {
        int sw = context.getResources().getConfiguration().smallestScreenWidthDp;
        return sw >= 600 && sw < 720;
    }

    public boolean is10InchTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }

    /**
     * "CORRECT!" passes, "INCORRECT!" fails, and a null answer (timeout) is not answered.
     */
    public static short getResultCode(TestScore score) {
        if (score.answer != null) {
            if (score.answer.equalsIgnoreCase(StringConstants.KEY_CORRECT)) {
                return APIConstants.TEST_ITEM_RESULT_PASS;
            }
            if (score.answer.equalsIgnoreCase(StringConstants.KEY_INCORRECT)) {
                return APIConstants.TEST_ITEM_RESULT_FAILED;
            }
        }
        return APIConstants.TEST_ITEM_RESULT_NOT_ANSWERED;
    }

    public static boolean getResultCorrect(TestScore score) {
        return getResultCode(score) == APIConstants.TEST_ITEM_RESULT_PASS;
    }

    /**
     * Parses the timer text, written with Locale.US ("03.45"). Float.parseFloat always reads '.'
     * as the decimal point, whatever the device locale. Bad input gives 0.
     */
    public static float parseFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
