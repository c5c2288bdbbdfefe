/*
 * Login screen that reads a group id, email and password, saves the first two, and authenticates
 * with "groupId|email" through LoginTask. A valid token leads to onLoginSucceed. It saves the
 * locale settings and, one second after the response, either retries the login once when the
 * server asks for a new token or runs EulaTask. EulaTask loads the EULA in the device language and
 * opens AMEulaActivity with its fields. A login remembered from last time skips the form: it goes
 * straight home when offline, or auto-logs in behind login_cover. retryCount is shared by the
 * sign-in entry points and the token retry.
 */
package com.drasara.ixnonix;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixnonix.R;
import com.rennoza.serviceclasses.EULA;
import com.rennoza.serviceclasses.results.SaveServiceUserSettingsResult;
import com.drasara.ixnonix.ModelDB.CachedBaseData;
import com.drasara.ixnonix.ModelDB.CachedTests;
import com.drasara.ixnonix.ModelStatic.ModelBase;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.apis.APIResponseConstants;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.apis.ApiResponse;
import com.drasara.ixnonix.apis.LoginException;
import com.drasara.ixnonix.apis.SaveLocaleTask;
import com.drasara.ixnonix.util.AppConstants;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.AppUtils;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.github.scribejava.core.model.OAuth2AccessToken;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONObject;

public class AMLoginActivity extends AMSuperActivity implements APIResponseConstants, View.OnFocusChangeListener{
	private EditText medit_GroupId=null;
	private EditText medit_EmailId=null;
	private EditText medit_Password=null;
	/**
	 * Covers the form while an automatic login runs. Every failure path sets it back to GONE so
	 * the form is usable again.
	 */
	View login_cover;
	
	/**
	 * Credentials of the current attempt. startLogin reads these fields, so a retry resends the
	 * last values without rereading the form.
	 */
	String companyId = "";
	String userName = "";
	String password = "";
	boolean isExternalLogin = false;

	@Override
	public void onBackPressed()
	{
		// When opened from the start screen, a normal back returns to it. Otherwise the start
		// screen is launched and this one finished, so back always lands there.
		if (getIntent().hasExtra("from_init"))
			super.onBackPressed();
		else {
			Intent intent = new Intent(AMLoginActivity.this, AMInitActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void setExternalLaunch()
	{
		// Marks an external launch when the intent carries that custom action. The flag is stored
		// with the company and email on each manual sign-in.
		isExternalLogin = "com.ixnonix.IXNONIX_TEST".equals(getIntent().getAction());
	}

	@Override
	protected void initActivity(Bundle savedInstanceState)
	{
		super.initActivity(savedInstanceState);

		setContentView(R.layout.activity_login);
		setExternalLaunch();
		login_cover = findViewById(R.id.login_cover);
		initializeViews();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		if (UserAuthPreference.instance().isLoginLastTime())
		{
			// An offline launch with a remembered login goes straight to home without contacting
			// the server.
			if (ModelBase.isInternetDisconnected())
				finishLogin(); //login from offline mode
			else
			{
				login_cover.setVisibility(View.VISIBLE);
				UserDetails details = UserAuthPreference.instance().getloginDetails();
				companyId = details.getGroup_id();
				userName = details.getEmail();
				password = details.getPswd();

				// Auto-login with the stored details. The "autologin" marker lets failure paths
				// delete those stored details.
				startLogin(true);
			}
		}
	}
	
	View.OnTouchListener touchListener	= new	View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Each touch moves the cursor to the end of the touched field. Returning false keeps
			// the default touch handling, such as focusing and opening the keyboard.
			switch(v.getId())
			{
				case R.id.et_groupid:
					// The group id cursor starts hidden in initializeViews and is only shown once
					// the field is touched.
					medit_GroupId.setCursorVisible(true);
					medit_GroupId.setSelection(medit_GroupId.getText().length());
					break;
				case R.id.et_emailid:
					medit_EmailId.setSelection(medit_EmailId.getText().length());
					break;
				case R.id.et_paswd:
					medit_Password.setSelection(medit_Password.getText().length());
					break;
			}
			return false;
		}
	};

	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		public void afterTextChanged(Editable s) {
			// Shared by the group id and password fields and strips every space, e.g. "ab c"
			// becomes "abc". setText fires this watcher again, and the equality check ends that
			// second pass because no spaces are left.
			String TempCompanyId = medit_GroupId.getText().toString().replaceAll(" ", "");
			if (!medit_GroupId.getText().toString().equals(TempCompanyId))
				medit_GroupId.setText(TempCompanyId);

			String TempPassword = medit_Password.getText().toString().replaceAll(" ", "");
			if (!medit_Password.getText().toString().equals(TempPassword))
				medit_Password.setText(TempPassword);
		}
	};
	
	private View cb_ShowAdvanced=null;
	int language = APIConstants.LANG_KEY_English;

	void startLogin(boolean autologin)
	{
		LoginTask loginTask = new LoginTask();
		// Five positional inputs. The fifth is "autologin" or empty, and doInBackground treats any
		// non-empty value as an auto-login.
		loginTask.execute(companyId + "|" + userName, password, AppUtils.getInstance().authUrl, AppUtils.getInstance().apiUrl, autologin ? "autologin" : "");
	}

	private void initializeViews()
	{
		medit_GroupId	=	(EditText)findViewById(R.id.et_groupid);
		medit_EmailId	=	(EditText)findViewById(R.id.et_emailid);
		medit_Password	=	(EditText)findViewById(R.id.et_paswd);
		
		medit_GroupId.setCursorVisible(false);
		medit_GroupId.setOnTouchListener(touchListener);
		medit_GroupId.setOnFocusChangeListener(this);
		medit_EmailId.setOnFocusChangeListener(this);
		medit_Password.setOnFocusChangeListener(this);
		medit_GroupId.addTextChangedListener(mTextEditorWatcher);
		
		medit_EmailId.setOnTouchListener(touchListener);

		medit_Password.setTypeface(Typeface.DEFAULT);
		medit_Password.setOnTouchListener(touchListener);
		medit_Password.addTextChangedListener(mTextEditorWatcher);

		// The group id is always prefilled from preferences, and the email only when kiosk_mode is
		// off.
		medit_GroupId.setText(appPreference.getString("company"));

		if (!appPreference.getBoolean("kiosk_mode"))
			medit_EmailId.setText(appPreference.getString("email"));

		cb_ShowAdvanced = findViewById(R.id.bt_settings);
		cb_ShowAdvanced.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				LoginAdvancedDialog dlgAdvanced = new LoginAdvancedDialog();
				dlgAdvanced.show(getSupportFragmentManager(), "login_advanced");
			}
		});
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.getInstance().hideSoftKeyboard(getApplicationContext(), medit_Password);
				// Each manual attempt resets retryCount so that earlier token retries do not block
				// it.
				retryCount = 0;
				signIn();
			}
		});
	}

	int retryCount = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Enter acts like the login button, except that the keyboard is not hidden.
		if (keyCode == KeyEvent.KEYCODE_ENTER) // user hit enter
		{
			retryCount = 0;
			signIn();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	private void signIn()
	{
		if (retryCount > 2)
			return;

		companyId = medit_GroupId.getText().toString().trim();
		userName = medit_EmailId.getText().toString().trim();
		password = medit_Password.getText().toString().trim();

		// Any empty trimmed field stops the attempt with an alert and drops the cover.
		if (companyId == null || companyId.length() <= 0 ||
				userName == null || userName.length() <= 0 ||
				password == null || password.length() <= 0) {
			login_cover.setVisibility(View.GONE);
			displayAlert(getResources().getString(R.string.app_instance_name), getResources().getString(R.string.am_login_detail_fields), false);
			return;
		}

		// Company, email and the external flag are saved before the network call, so they persist
		// even if the login fails. The password is not saved here.
		AppPreference.getInstance(this).putdata("company", companyId);
		AppPreference.getInstance(this).putdata("email", userName);
		AppPreference.getInstance(this).putdata("isExternalLogin", isExternalLogin);

		startLogin(false);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		Log.v("","hasFocus:::::::"+((EditText)v).getId());
		// On both gaining and losing focus, each field's cursor is put back at the start.
		switch(v.getId())
		{
		case R.id.et_groupid:
		{
			if(medit_GroupId.hasFocus())
				medit_GroupId.setSelection(0); 
			else
				medit_GroupId.setSelection(0);
		}
		break;
		
		case R.id.et_emailid:
		{
			if(medit_EmailId.hasFocus())
				medit_EmailId.setSelection(0);
			else
				medit_EmailId.setSelection(0);
		}
		break;
		
		case R.id.et_paswd:
		{
			if(medit_Password.hasFocus())
				medit_Password.setSelection(0);
			else
				medit_Password.setSelection(0);
		}
		break;
		
		default:break;
		}
	}
	/**
	 * Represents an asynchronous login task used to authenticate the
	 * user.
	 */
	private class LoginTask extends AsyncTask<String, Integer, Object> {
		private String mUserId;
		private String mPassword;
		private String AuthUrl;
		private String APIUrl;
		private boolean isAutoLogin;

		@Override
		protected void onPreExecute() {
			displayProgress("");
		}

		@Override
		protected Object doInBackground(String... inputs) {
			mUserId = inputs[0];
			mPassword = inputs[1];
			AuthUrl = inputs[2];
			APIUrl = inputs[3];
			// The length check allows four-input calls, which count as manual logins.
			isAutoLogin = inputs.length > 4 && inputs[4].length() > 0;

			try
			{
				return IxnonixApi.instance().Login(getApplicationContext(), AuthUrl, APIUrl, mUserId, mPassword, false);
			}
			catch (Exception e) {
				// The exception itself is returned, not null, so onPostExecute can tell a
				// LoginException from other failures.
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof OAuth2AccessToken)
			{
				OAuth2AccessToken token = (OAuth2AccessToken)result;
				// A valid token leaves the progress dialog up; the locale callback in
				// onLoginSucceed dismisses it.
				// Call activity method with results
				if (IxnonixApi.isValidToken(token))
					onLoginSucceed();
				else if (isCancelled())
				{
					dismissProgress();
					login_cover.setVisibility(View.GONE);
				}
				else
				{
					dismissProgress();
					login_cover.setVisibility(View.GONE);
					// A rejected token clears the stored user auth before the error is shown.
					UserAuthPreference.deleteInstance(getApplicationContext());

					if (result != null)
						displayError(token.getTokenType());
					else
						displayError("");
				}
			}
			else if (result instanceof LoginException)
			{
				dismissProgress();
				login_cover.setVisibility(View.GONE);

				// A failed auto-login also clears the stored auth, so the next launch shows the
				// form instead of retrying.
				if (isAutoLogin)
					UserAuthPreference.deleteInstance(AMLoginActivity.this);

				displayAlert(getResources().getString(R.string.am_login_failed), getResources().getString(R.string.am_login_error_info), false);
			}
			else // exception
			{
				dismissProgress();
				login_cover.setVisibility(View.GONE);
				displayError("");
			}
		}

		private void displayError(String tokenType)
		{
			// A token type that contains the invalid-user-or-password code gets the credentials
			// alert. Anything else, including null, gets the generic web-service alert.
			if(tokenType !=null && tokenType.contains(String.valueOf(AppConstants.INVALID_USER_OR_PASSWORD)))
			{
				if (isAutoLogin)
					UserAuthPreference.deleteInstance(AMLoginActivity.this);

				displayAlert(getResources().getString(R.string.am_login_failed), getResources().getString(R.string.am_login_error_info), false);
			}
			else
				displayAlert(getResources().getString(R.string.am_login_failed), getResources().getString(R.string.am_webservice_error_other), false);
		}
	}

	void onLoginSucceed()
	{		
		//after getting a new token, save the user's locale settings
		SaveLocaleTask.startSaveLocaleTask(new SaveLocaleTask.LocaleTaskCallback() {
			@Override
			public void onResponse(final ApiResponse response) {
				// The result is handled on the UI thread after a 1000 ms delay. A non-200 response
				// ends the flow with the failure alert.
				runLaterNoCheck(new Runnable() {
					@Override
					public void run() {
						dismissProgress();

						if (response.Code != HttpURLConnection.HTTP_OK)
						{
							saveInfoFailed();
							return;
						}

						try {
							SaveServiceUserSettingsResult result = new SaveServiceUserSettingsResult(new JSONObject(response.Body));

							if (result.needNewToken) // server asks for a new token
							{
								// retryCount tracks token retries. The first needNewToken raises
								// it to 1 and logs in again with the saved fields, and a second
								// one raises it to 2, which fails.
								retryCount++;

								if(retryCount > 1)
									saveInfoFailed();
								else
									startLogin(false);
							}
							else  //settings saved, show the EULA
								new EulaTask().execute();
						} catch (Exception e) {
							saveInfoFailed();
						}
					}
				}, 1000);
			}
		});

		// These run right after the locale task starts, without waiting for its response.
		CachedTests.clearDataOfOtherUsers();
		CachedBaseData.clearDataOfOtherUsers();
	}

	void saveInfoFailed()
	{
		// Hides the cover and shows the generic failure alert. This is the shared end for locale
		// and EULA failures.
		login_cover.setVisibility(View.GONE);
		displayAlert(getResources().getString(R.string.am_login_failed), getResources().getString(R.string.am_webservice_error_other), false);
	}

	void finishLogin()//login from offline mode
	{
		// The password field is cleared before home opens, so it is not shown if the user comes
		// back.
		medit_Password.setText("");

		Intent intent = new Intent(getApplicationContext(), AMHomeActivity.class);
		startActivity(intent);
	}

	private class EulaTask extends AsyncTask
	{
		@Override
		protected void onPreExecute()
		{
			displayProgress("");
		}

		@Override
		protected Object doInBackground(Object... data)
		{
			try {
				Locale locale = new Locale("en");

				// From API 24 the first entry of the configured LocaleList is used. Older versions
				// read the single configuration locale.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					LocaleList list = getApplicationContext().getResources().getConfiguration().getLocales();
					locale = list.get(0);
				}
				else
					locale = getApplicationContext().getResources().getConfiguration().locale;

				// Falls back to English when none of the prefixes below match.
				int languageId = APIConstants.LANG_KEY_English;

				// Matching uses only the language code: a device set to pt_BR gives "pt" and so
				// Portuguese.
				if (locale.getLanguage().startsWith("fr"))
					languageId = APIConstants.LANG_KEY_French;
				else if (locale.getLanguage().startsWith("es"))
					languageId = APIConstants.LANG_KEY_Spanish;
				else if (locale.getLanguage().startsWith("pt"))
					languageId = APIConstants.LANG_KEY_Portuguese;
				else if (locale.getLanguage().startsWith("af"))
					languageId = APIConstants.LANG_KEY_Afrikaans;

				return IxnonixApi.instance().LoadEULA(getApplicationContext(), languageId);
			}
			catch (Exception e)
			{
				return e;
			}
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			dismissProgress();
			try
			{
				// A failed load (an exception, or a response without a body) throws here and is
				// caught: no EULA screen opens, and the cover gives way to an alert.
				ApiResponse response = (ApiResponse)result;
				EULA eula = new EULA(new JSONObject(response.Body));

				Bundle bundle = new Bundle();
				bundle.putString("Text", eula.text);
				bundle.putInt( "Id", eula.acceptanceAgreementId);
				bundle.putBoolean( "Approved", eula.approved);
				// A missing creation date is sent as a fixed placeholder, so CreatedOn is always a
				// formatted string.
				String date = eula.createdOn != null ? DateFormat.format("MM/dd/yyyy HH:mm:ss", eula.createdOn).toString() : "01/01/2000 00:00:00";
				bundle.putString("CreatedOn", date);
				Intent intent = new Intent(getApplicationContext(), AMEulaActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
				System.out.println();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				saveInfoFailed();
			}
		}
	}
}
