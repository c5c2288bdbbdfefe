/*
 * Serves both as the scribejava OAuth 2 API definition for the service and as the client that
 * calls it. Login gets a password-grant token, saves it and the login details in
 * UserAuthPreference, and starts the app services. Each endpoint method builds a path and passes
 * it to sendApiRequest, which prefixes the stored API URL and version, sends the request with the
 * stored bearer token, and lets ProcessResponse answer a 401 by refreshing or logging in again and
 * resending once. Every instance(authUrl) call resets mAuth_Url, and only Login sets
 * auth20Service.
 */
package com.drasara.ixnonix.apis;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.rennoza.serviceclasses.parameters.DoSearchForEmployeeTestsParameter;
import com.rennoza.serviceclasses.parameters.GenerateNewDemoUserParameter;
import com.rennoza.serviceclasses.parameters.SaveAcceptedCounterMeasuresParameter;
import com.rennoza.serviceclasses.parameters.SaveEulaParameter;
import com.rennoza.serviceclasses.parameters.SaveGetInTouchPageParameter;
import com.rennoza.serviceclasses.parameters.SaveImpairmentTestPageParameter;
import com.rennoza.serviceclasses.parameters.SaveOfflineTestPageParameter;
import com.rennoza.serviceclasses.parameters.SaveServiceUserSettingsParameter;
import com.rennoza.serviceclasses.parameters.SaveSleepQuestionAnswerParameter;
import com.rennoza.serviceclasses.parameters.SaveSurveyPageParameter;
import com.drasara.ixnonix.MyApplication;
import com.drasara.ixnonix.OauthTokenDetails;
import com.drasara.ixnonix.UserDetails;
import com.drasara.ixnonix.util.AppUtils;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.extractors.TokenExtractor;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.OAuthConfig;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

public class IxnonixApi extends DefaultApi20 {

    /**
     * Null until Login runs in this process; refreshToken reads it, so a refresh before any Login
     * fails inside refreshAccessToken and yields null.
     */
    private static OAuth20Service auth20Service;
    private boolean isSyncClient = false;
    /**
     * The token endpoint, built from the auth base URL plus "/oauth/token". Each instance(authUrl)
     * call overwrites it, including the one in every SendRequest, so it always holds the last auth
     * URL used.
     */
    private static String mAuth_Url;

    protected IxnonixApi() {

    }

    /**
     * Builds a service from the fixed key and secret for the given API and keeps it in the static
     * field for later refreshes.
     */
    private OAuth20Service authServiceInstance(DefaultApi20 api) {
        auth20Service = new ServiceBuilder()
                .apiKey(APIConstants.API_KEY)
                .apiSecret(APIConstants.API_SECRET)
                .build(api);
        return auth20Service;
    }

    private static OAuth20Service authServiceInstance() {
        return auth20Service;
    }

    /**
     * A valid token means the user is not invalid. Otherwise the token-type text is parsed as
     * JSON, and the method returns true only when its "error" value equals
     * OAuthErrorKeyInvalidUserOrPassword written as a decimal string; any parse failure gives
     * false.
     */
    boolean isUserInvalid(OAuth2AccessToken oAuth2AccessToken) {

        if (isValidToken(oAuth2AccessToken)) return false;

        String data = oAuth2AccessToken.getTokenType();
        try {
            JSONObject reader = new JSONObject(data);
            String error = reader.getString("error");
            if (error.equals(String.valueOf(APIConstants.OAuthErrorKeyInvalidUserOrPassword)))
                return true;

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Returns the token on success. Bad credentials throw LoginException, any other invalid token
     * is returned without being saved, and any other failure, such as an unreachable API URL,
     * returns null.
     */
    public OAuth2AccessToken Login(Context context, String authUrl, String apiUrl, String user, String password, boolean remember) throws LoginException {
        try {
            Log.d("IxnonixApi", "IxnoNix login called");
            if (authUrl.isEmpty()) authUrl = APIConstants.AUTH_URL;
            // Besides returning the singleton, this sets mAuth_Url, which the password grant below
            // posts to.
            DefaultApi20 authApi = IxnonixApi.instance(authUrl);
            authServiceInstance(authApi);
            OAuth2AccessToken accessToken =
                    authServiceInstance().getAccessTokenPasswordGrant(user, password);

            // This check must run before the validity check below, or bad credentials would be
            // returned as an ordinary invalid token.
            if (isUserInvalid(accessToken))
                throw new LoginException("Invalid user or password.");
            if (!isValidToken(accessToken))
                return accessToken;

            if (apiUrl.isEmpty()) {
                apiUrl = APIConstants.API_URL;
            } else {
                // connect() throws when the URL can't be reached; the general catch then returns
                // null before anything is saved.
                URL url = new URL(apiUrl);
                url.openConnection().connect();
            }
            OauthTokenDetails tokenDetails = new OauthTokenDetails();

            // The earlier return means this always holds here, so the saved details always come
            // from a valid token.
            if (isValidToken(accessToken)) {
                tokenDetails.setAccessToken(accessToken.getAccessToken());
                tokenDetails.setExpireValue(accessToken.getExpiresIn());
                tokenDetails.setTokenType(accessToken.getTokenType());
                tokenDetails.setScope(accessToken.getScope());
                tokenDetails.refreshToken = accessToken.getRefreshToken();
            }

            UserAuthPreference preference = UserAuthPreference.instance();
            preference.putOauthTokenDetails(tokenDetails);

            UserDetails loginDetails = new UserDetails();
            loginDetails.setEmail(user);
            loginDetails.setPswd(password);
            loginDetails.setAuthUrl(authUrl);
            loginDetails.setApiUrl(apiUrl);
            // The login name is stored both as the email and as the user id; on a relogin it has
            // the "group|email" form.
            loginDetails.setUser_ID(user);
            preference.putloginDetails(loginDetails, remember);
            preference.putloginCheck(true);
            MyApplication.startServices();
            return accessToken;
        } catch(LoginException loginException) {
            throw loginException;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Posts a form with refresh_token and grant_type to mAuth_Url under Basic auth, then parses
     * the body with the service API's extractor. Any exception, including text the extractor can't
     * parse, leaves the result null.
     */
    public final OAuth2AccessToken refreshAccessToken(OAuth20Service service, String refreshToken) throws LoginException {
        OAuth2AccessToken token = null;
        try {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("refresh_token", refreshToken);
            parameters.put("grant_type", "refresh_token");

            HttpUtils httpUtils = new HttpUtils();
            String responseBody = httpUtils.submitPostData(
                    getBasicAuthString(),
                    mAuth_Url,
                    parameters,
                    "UTF-8"
                );

            token = service.getApi().getAccessTokenExtractor().extract(responseBody);
        } catch (Exception e) {
        }

        return token;
    }

    /**
     * For a key "a" and secret "b" the text "a:b" becomes "Basic YTpi"; the bytes come from the
     * platform default charset.
     */
    String getBasicAuthString() {
        String auth = APIConstants.API_KEY + ":" + APIConstants.API_SECRET;
        byte[] encodedAuth = Base64.encodeBase64(auth.getBytes());
        return "Basic " + new String(encodedAuth);
    }

    /**
     * Returns null when no refresh token is stored. A valid new token replaces the saved token
     * details; an invalid one is returned without being saved.
     */
    public OAuth2AccessToken refreshToken(Context context) throws LoginException {
        OAuth2AccessToken token = null;
        try {
            String refreshToken = getRefreshToken();
            if (refreshToken == null || refreshToken.isEmpty()) return token;

            token = refreshAccessToken(authServiceInstance(), refreshToken);
            OauthTokenDetails tokenDetails = new OauthTokenDetails();

            if (isValidToken(token)) {
                tokenDetails.setAccessToken(token.getAccessToken());
                tokenDetails.setExpireValue(token.getExpiresIn());
                tokenDetails.setTokenType(token.getTokenType());
                tokenDetails.setScope(token.getScope());
                tokenDetails.refreshToken = token.getRefreshToken();

                UserAuthPreference preference = UserAuthPreference.instance();
                preference.putOauthTokenDetails(tokenDetails);
            }
        } catch (Exception e) {
        }

        return token;
    }

    /**
     * Any type other than SurveyTypePreTest gets the post-test path.
     */
    public ApiResponse loadSurveyPageForType(final Context context, int testType) {
        String path = (testType == APIConstants.SurveyTypePreTest) ? "/Survey/PreTest" : "/Survey/PostTest";
        return sendApiRequest(context, Verb.GET, path, null);
    }

    public ApiResponse saveSurveyResults(Context context, int surveyType, SaveSurveyPageParameter parameter, int surveyId) {

        // For a pre-test survey with id 7 the path is "/Survey/PreTest/7".
        String path = ((surveyType == APIConstants.SurveyTypePreTest)?"/Survey/PreTest/": "/Survey/PostTest/") + surveyId;
        return sendApiRequest(context, Verb.POST, path, parameter);
    }

    public ApiResponse LoadEULA(Context context, int languageId) {
        // Builds "/Login/eula?language=" followed by the key, such as the value of
        // LANG_KEY_English.
        Uri.Builder uriBuilder = Uri.parse("/Login/eula").buildUpon().appendQueryParameter("language", String.valueOf(languageId));
        String path = uriBuilder.build().toString();
        return sendApiRequest(context, Verb.GET, path, null);
    }

    public ApiResponse PostEULA(SaveEulaParameter saveEulaParameter, Context context) {
        String path = Uri.parse("/Login/postEula").toString();
        return sendApiRequest(context, Verb.POST, path, saveEulaParameter);
    }

    /**
     * Produces "/Test?TestType=<type>&IsStartingTestNow=False".
     */
    private ApiResponse GetTestForType(Context context, int testType) {
        String path = Uri.parse("/Test")
                .buildUpon()
                .appendQueryParameter("TestType", ""+testType)
                .appendQueryParameter("IsStartingTestNow", "False")
                .build()
                .toString();
        return sendApiRequest(context, Verb.GET, path, null);
    }

    public ApiResponse GetTest(Context context) {
        String path = "/Test?IsStartingTestNow=False";
        return sendApiRequest(context, Verb.GET, path, null);
    }

    public ApiResponse GetPracticeTest(Context context) {
        String path = "/Test/Practice";
        return sendApiRequest(context, Verb.GET, path, null);
    }

    /**
     * Sends the stored group id as CompanyID and the locale culture, such as "en-US", as Culture.
     */
    public ApiResponse loadLoginPage(Context context) {
        UserDetails loginDetails = UserAuthPreference.instance().getloginDetails();
        Uri.Builder uriBuilder = Uri.parse("/Login").buildUpon();
        uriBuilder.appendQueryParameter("CompanyID", loginDetails.getGroup_id());
        uriBuilder.appendQueryParameter("Culture", APIConstants.getLocaleCulture());
        String path = uriBuilder.build().toString();
        return sendApiRequest(context, Verb.GET, path, null);
    }

    public ApiResponse getBaseline(Context context) {
        return sendApiRequest(context, Verb.GET, "/Baseline", null);
    }

    /**
     * Sends the plain language code, such as "fr", not the numeric language key that LoadEULA
     * uses.
     */
    public ApiResponse GetSleepQuestions(Context context) {
        Locale.getDefault().getLanguage();
        String path = Uri.parse("/Test/sleepquestions")
                .buildUpon()
                .appendQueryParameter("language", Locale.getDefault().getLanguage())
                .build().toString();
        return sendApiRequest(context, Verb.GET, path, null);
    }

    public ApiResponse PostSleepQuestion(SaveSleepQuestionAnswerParameter saveSleepQuestionAnswerParameter, Context context) {
        return sendApiRequest(context, Verb.POST, "/Test/savesleepquestion", saveSleepQuestionAnswerParameter);
    }

    public ApiResponse PostOfflineTest(SaveOfflineTestPageParameter saveOfflineTestPageParameter, Context context) {
        return sendApiRequest(context, Verb.POST, "/Test/Offline", saveOfflineTestPageParameter);
    }

    public ApiResponse PostTest(SaveImpairmentTestPageParameter saveImpairmentTestPageParameter, Context context) {
        return sendApiRequest(context, Verb.POST, "/Test", saveImpairmentTestPageParameter);
    }

    public ApiResponse PostAcceptedCounterMeasures(SaveAcceptedCounterMeasuresParameter saveAcceptedCounterMeasuresParameter, Context context) {
        return sendApiRequest(context, Verb.POST, "/Test/acceptcountermeasures", saveAcceptedCounterMeasuresParameter);
    }

    public ApiResponse GetScores(DoSearchForEmployeeTestsParameter searchParameter, Context context) {
        return sendApiRequest(context, Verb.POST, "/TestSearch", searchParameter);
    }

    public ApiResponse saveLocaleSetting(SaveServiceUserSettingsParameter userSettingsParameter, Context context) {
        return sendApiRequest(context, Verb.POST, "/Common/ServiceUserSettings", userSettingsParameter);

    }

    public ApiResponse SaveContact(SaveGetInTouchPageParameter saveGetInTouchPageParameter, Context context) {
        return sendApiRequest(context, Verb.POST, "/Demo/GetInTouch", saveGetInTouchPageParameter);
    }

    /**
     * Runs outside sendApiRequest: the URLs come from AppUtils, the bearer token is empty and a
     * 401 isn't retried. Any exception comes back as code 0 with its message.
     */
    public ApiResponse CreateDemoUser(GenerateNewDemoUserParameter generateNewDemoUserParameter, Context context) {

        try {
            String authUrl = AppUtils.getInstance().authUrl;
            String apiUrl = AppUtils.getInstance().apiUrl;

            if (authUrl.isEmpty()) authUrl = APIConstants.AUTH_URL;

            if(apiUrl.isEmpty()) {
                apiUrl = APIConstants.API_URL;
            } else {
                URL url = new URL(apiUrl);
                url.openConnection().connect();
            }

            Gson gson = new Gson();
            APIRequest request = new APIRequest(
                    Verb.POST,
                    authUrl,
                    apiUrl + "__1_1/Demo/GenerateNewUser",
                    gson.toJson(generateNewDemoUserParameter));

            OAuth2AccessToken oAuth2AccessToken = new OAuth2AccessToken("");
            Response response = SendRequest(oAuth2AccessToken, request);
            return new ApiResponse(response.getCode(), response.getMessage(), response.getBody());
        }catch(Exception e) {
            return new ApiResponse(0, e.getMessage(), null);
        }
    }

    /**
     * Only a 401 is handled: it tries a token refresh first, then a relogin, and resends at most
     * once. If the relogin gives no valid token, the original 401 response is returned. A
     * LoginException from the relogin passes to the caller, and any other status is returned
     * unchanged.
     */
    public Response ProcessResponse(Context context, final String userKey, Response response, final APIRequest request) throws LoginException {

        if (response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            OAuth2AccessToken accessToken = refreshToken(context);
            if (!isValidToken(accessToken)) {
                Log.d("IxnonixApi", "refresh token failed and call relogin");
                OAuth2AccessToken loginAccessToken = reLogin(context, userKey);
                if (!isValidToken(loginAccessToken)) {
                    Log.d("IxnonixApi", "relogin failed.");
                    return response;
                }
                Log.d("IxnonixApi", "relogin succeed and resend request.");
                response = SendRequest(loginAccessToken, request);
            } else {
                Log.d("IxnonixApi", "refresh token succeed and resend request");
                response = SendRequest(accessToken, request);
            }
        }
        return response;
    }

    /**
     * Needs a stored group id, email and password. If any is missing, or Login throws, the stored
     * data for userKey is cleared and LoginException is thrown. The user name is "group|email",
     * such as "G|E", and the demo-user flag is passed as Login's remember argument. A null from
     * Login is returned as it is.
     */
    OAuth2AccessToken reLogin(final Context context, String userKey) throws LoginException {
        UserDetails loginPreference = UserAuthPreference.instance().getloginDetails();
        String groupId = loginPreference.getGroup_id();
        String email = loginPreference.getEmail();
        String password = loginPreference.getPswd();

        if(groupId == null || groupId.isEmpty() || email == null || email.isEmpty() || password == null || password.isEmpty()) {
            UserAuthPreference.clearCurrentInstanceCheckingUserKey(context, userKey);
            throw new LoginException("Error on relogin");
        } else {
            String userName = groupId + "|" + email;
            try {
                return Login(context, loginPreference.getAuthUrl(), loginPreference.getApiUrl(), userName, password, loginPreference.isDemoUser);
            } catch(LoginException e) {
                UserAuthPreference.clearCurrentInstanceCheckingUserKey(context,userKey);
                throw new LoginException("Error on relogin");
            }
        }
    }

    /**
     * Builds a new service for each call, and instance(request.AuthUrl) resets mAuth_Url as it
     * does so. A body is attached, with a JSON content type and UTF-8, only when the payload is
     * non-empty. send() blocks until the response arrives.
     */
    private Response SendRequest(final OAuth2AccessToken accessToken, APIRequest request) {
        OAuth20Service service = new ServiceBuilder()
                .apiKey(APIConstants.API_KEY)
                .apiSecret(APIConstants.API_SECRET)
                .build(IxnonixApi.instance(request.AuthUrl));

        OAuthRequest oAuthRequest = new OAuthRequest(request.Method, request.ApiUrl, service);
        oAuthRequest.addHeader("authorization", "bearer " + accessToken.getAccessToken());
        if (request.Payload != null && request.Payload.length() > 0) {
            oAuthRequest.addPayload(request.Payload);
            oAuthRequest.addHeader("Content-type", "application/json");
            oAuthRequest.setCharset("UTF-8");
        }

        return oAuthRequest.send();
    }

    String getRefreshToken() {
        UserAuthPreference preference = UserAuthPreference.instance();
        OauthTokenDetails tokenDetails = preference.getOauthTokenDetails();
        return tokenDetails.refreshToken;
    }

    /**
     * Rebuilds a token from the saved details, with empty strings for the refresh token and raw
     * response and the expiry cast to int. The expiry isn't checked here, so an expired token is
     * only found out from the server's 401. With no saved access token it throws, and
     * sendApiRequest turns that into LOGIN_ERROR.
     */
    OAuth2AccessToken getAccessToken() throws LoginException {
        UserAuthPreference preference = UserAuthPreference.instance();
        OauthTokenDetails tokenDetails = preference
                .getOauthTokenDetails();

        OAuth2AccessToken token = new OAuth2AccessToken(
                tokenDetails.getAccessToken(),
                tokenDetails.getTokenType(),
                (int) tokenDetails.getExpireValue(),
                "",
                tokenDetails.getScope(),
                "");

        if (isValidToken(token)) return token;

        throw new LoginException("Error on login");
    }

    /**
     * The URL is the saved API URL, then API_VERSION, then the path, so a base of B and
     * "/Baseline" give "B_1_1/Baseline". A null body becomes an empty payload, so nothing is
     * attached. A LoginException returns code LOGIN_ERROR (-1) and any other failure returns code
     * 0, each with the exception message and a null body.
     */
    private ApiResponse sendApiRequest(final Context context, Verb method, String path, Object objectData) {
        try{

            OAuth2AccessToken accessToken = getAccessToken();

            UserDetails loginPreference = UserAuthPreference.instance().getloginDetails();
            path = loginPreference.getApiUrl() + APIConstants.API_VERSION + path;
            String apiUrl = Uri.parse(path).buildUpon().build().toString();
            String userKey = UserAuthPreference.instance().getUserKey();
            String payload = objectData != null ? new Gson().toJson(objectData) : "";
            APIRequest request = new APIRequest(method, loginPreference.getAuthUrl(), apiUrl, payload);
            Response response = ProcessResponse(context, userKey, SendRequest(accessToken, request), request);
            return new ApiResponse(response.getCode(), response.getMessage(), response.getBody());

        } catch(LoginException e) {

            return new ApiResponse(APIConstants.LOGIN_ERROR, e.getMessage(), null);

        } catch(Exception e) {

            return new ApiResponse(0, e.getMessage(), null);
        }
    }

    /**
     * Checks only for a non-null, non-empty access token string; the expiry is ignored.
     */
    public static boolean isValidToken(OAuth2AccessToken token) {
        return (token != null
                && token.getAccessToken() != null
                && token.getAccessToken().length() != 0);
    }

    /**
     * Returns the same singleton each time, but always overwrites mAuth_Url as a side effect.
     */
    public static IxnonixApi instance(String authUrl) {
        mAuth_Url = authUrl + APIConstants.AUTH_FOLDER;
        return InstanceHolder.INSTANCE;
    }

    public static IxnonixApi instance() {
        return IxnonixApi.InstanceHolder.INSTANCE;
    }

    @Override
    public String getAccessTokenEndpoint() {
        return mAuth_Url;
    }

    @Override
    public TokenExtractor<OAuth2AccessToken> getAccessTokenExtractor() {
        // The password grant in Login and the refresh in refreshAccessToken both use this
        // extractor to turn a token response into an OAuth2AccessToken.
        return MyOAuth2AccessTokenJsonExtractor.instance();
    }

    @Override
    public String getAuthorizationUrl(OAuthConfig oAuthConfig) {
        // Empty, because Login uses the password grant and the refresh posts to the token endpoint
        // directly; neither needs an authorization page.
        return "";
    }

    /**
     * The JVM creates INSTANCE on first access to this holder class, so creation is lazy and
     * happens once.
     */
    private static class InstanceHolder {
        private static final IxnonixApi INSTANCE = new IxnonixApi();
    }

    /**
     * An inner class, so each instance needs an enclosing IxnonixApi; refreshAccessToken creates
     * one that way.
     */
    public class HttpUtils {
        /**
         * Posts the URL-encoded form with the given Authorization header and a 3-second connect
         * timeout. An IOException, including an error status raised by getInputStream, returns
         * "err: " plus its message in place of a body. The connection is cast to
         * HttpsURLConnection, so a plain http URL throws ClassCastException, which the caller's
         * catch handles.
         */
        public String submitPostData(String authorization, String strUrlPath, Map<String, String> params, String encode) {
            byte[] data = getRequestData(params, encode).toString().getBytes();
            try {
                URL url = new URL(strUrlPath);
                HttpsURLConnection httpURLConnection = (HttpsURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(3000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
                httpURLConnection.setRequestProperty("Authorization", authorization);

                httpURLConnection.getOutputStream().write(data);

                // Reading the status code sends the request; getInputStream then throws for error
                // statuses.
                httpURLConnection.getResponseCode();
                InputStream inptStream = httpURLConnection.getInputStream();
                return dealResponseResult(inptStream);
            } catch (IOException e) {
                return "err: " + e.getMessage().toString();
            }
        }

        /**
         * Joins the entries as key=value pairs separated by "&", encoding only the values;
         * {grant_type: refresh_token} gives "grant_type=refresh_token". The pair order follows the
         * map. An empty map makes the trailing-character delete throw, which is caught and
         * printed, and an empty buffer is returned.
         */
        public StringBuffer getRequestData(Map<String, String> params, String encode) {
            StringBuffer stringBuffer = new StringBuffer();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    stringBuffer.append(entry.getKey())
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue(), encode))
                            .append("&");
                }
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stringBuffer;
        }

        /**
         * Copies the stream in 1024-byte chunks until end of stream and decodes the bytes with the
         * platform default charset. An IOException partway through returns whatever had been read
         * so far.
         */
        public String dealResponseResult(InputStream inptStream) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int len = 0;
            try {
                while ((len = inptStream.read(data)) != -1) {
                    byteArrayOutputStream.write(data, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new String(byteArrayOutputStream.toByteArray());
        }
    }


}
