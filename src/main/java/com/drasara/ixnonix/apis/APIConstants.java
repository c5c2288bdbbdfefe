/*
 * Holds fixed values for the service client: the token path, language keys, survey types,
 * test-result codes, server URLs, client credentials, error codes and the API version suffix. It
 * also has small helpers that map the device locale to a language key or a culture string, and
 * that check cached baseline data and a test page for memory items.
 */
package com.drasara.ixnonix.apis;

import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.drasara.ixnonix.ModelDB.CachedBaseData;

import java.util.Locale;

public class APIConstants {

    public static final String AUTH_FOLDER = "/oauth/token";

    /**
     * Codes returned by getCurrentLanguageKey; English is the fallback for any language not
     * listed.
     */
    public static final int
            LANG_KEY_English = 101901,
            LANG_KEY_French = 101902,
            LANG_KEY_Spanish = 101903,
            LANG_KEY_Portuguese = 101904,
            LANG_KEY_Afrikaans = 101905;


    public static final int SurveyTypePreTest = 1;
    public static final int SurveyTypePostTest = 2;

    public static final int TEST_ITEM_RESULT_PASS = 10101;
    public static final int TEST_ITEM_RESULT_FAILED = 10102;
    public static final int TEST_ITEM_RESULT_NOT_ANSWERED = 10103;

    public static final String AUTH_URL = "https://app.vendor.example/auth";
    public static final String API_URL = "https://app.vendor.example/employeemobileservice";
    /**
     * The key and secret are used both to build the OAuth service and to form the Basic
     * authorization header for token refresh.
     */
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String API_SECRET = "YOUR_API_SECRET";

    public static final int LOGIN_ERROR = -1;

    public static final int OAuthErrorKeyInvalidUserOrPassword = 101601;

    /**
     * Appended straight after the API base URL with no slash, so the base URL must end where this
     * suffix should begin.
     */
    public static final String API_VERSION = "_1_1";

    /**
     * Compares the default locale's language code with each supported language in turn; a device
     * set to "de", for example, matches none and gets LANG_KEY_English.
     */
    public static int getCurrentLanguageKey() {

        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("en") || lang.startsWith("en_")) {
            return APIConstants.LANG_KEY_English;
        }

        if (lang.equals("fr") || lang.startsWith("fr_")) {
            return APIConstants.LANG_KEY_French;
        }

        if (lang.equals("es") || lang.startsWith("es_")) {
            return APIConstants.LANG_KEY_Spanish;
        }

        if (lang.equals("pt") || lang.startsWith("pt_")) {
            return APIConstants.LANG_KEY_Portuguese;
        }

        if (lang.equals("af") || lang.startsWith("af_")) {
            return APIConstants.LANG_KEY_Afrikaans;
        }

        return APIConstants.LANG_KEY_English;
    }

    /**
     * Joins language and country with a hyphen, giving "en-US" for a US English locale; with no
     * country set the result ends in a bare hyphen, such as "fr-".
     */
    public static String getLocaleCulture() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * False when no baseline data is cached, or when the cached result has no baseline.
     */
    public static boolean isBaselineEstablished() {
        GetCurrentBaselineResult baselineResult = CachedBaseData.readBaselineData();
        if (baselineResult == null) return false;

        return baselineResult.baseline != null;
    }

    /**
     * A null page or a null or empty memory item list both count as having no memory item.
     */
    public static boolean hasMemoryTestItem(LoadNewTestPageResult newTestPageResult) {

        if (newTestPageResult == null) return false;
        return newTestPageResult.memoryItems != null && newTestPageResult.memoryItems.size() > 0;
    }
}
