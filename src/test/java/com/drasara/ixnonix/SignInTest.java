/*
 * Robolectric tests of AMLoginActivity cover signing in with typed or stored details, the alerts
 * for empty fields, wrong passwords and unreachable servers, and going home while offline. Most
 * tests either type a login with typeSignIn or store one with signIn and relaunch the screen. Each
 * then waits for the next started activity or alert and checks what UserAuthPreference and
 * AppPreference hold afterwards. One test calls IxnonixApi.Login directly against a local server
 * that answers 500 to everything.
 */
package com.drasara.ixnonix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.AppUtils;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.ixnonix.R;

import com.drasara.ixnonix.apis.IxnonixApi;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends EntryJobTest {

	@Test
	public void signInGoesOnToTheEula() {
		// The email is padded with spaces and the password contains one; the stored email is then
		// expected to equal EMAIL without the padding.
		typeSignIn(COMPANY, " " + EMAIL + " ", "Sec ret1");
		AMEulaActivity eula = waitForStart(AMEulaActivity.class);
		// Non-empty EULA text checks that content reached the view, not just that the screen
		// opened.
		assertTrue(((TextView) eula.findViewById(R.id.eula_text)).getText().length() > 0);
		assertEquals(EMAIL, AppPreference.getInstance(app).getString("email"));
		// The locale save hands back the user's name and the login page the company name.
		assertTrue(UserAuthPreference.instance().getloginDetails().getName().length() > 0);
		assertTrue(UserAuthPreference.instance().getloginDetails().getCompanyName().length() > 0);
	}

	@Test
	public void theLoadedEulaLeavesNoProgressUpOnTheLoginScreen() {
		typeSignIn(COMPANY, EMAIL, PASSWORD);
		waitForStart(AMEulaActivity.class);
		// latestDialog must be non-null here, so a dialog was shown during sign-in and is no
		// longer showing once the EULA screen starts.
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void emptyFieldOrWrongPasswordIsAlerted() {
		// An empty password is caught by the field check, and the company is never saved, so its
		// stored string stays empty.
		typeSignIn(COMPANY, EMAIL, "");
		assertEquals(app.getString(R.string.am_login_detail_fields), waitForAlert());
		assertEquals("", AppPreference.getInstance(app).getString("company"));

		// A wrong password passes the field check but is rejected, and the login is not marked as
		// the last-time login.
		typeSignIn(COMPANY, EMAIL, "Wrong1");
		assertEquals(app.getString(R.string.am_login_error_info), waitForAlert());
		assertFalse(UserAuthPreference.instance().isLoginLastTime());
	}

	@Test
	public void storedDetailsSignInAgain() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMLoginActivity login = launch(AMLoginActivity.class);
		// With stored details the screen raises its cover at once and signs in by itself, reaching
		// the EULA without typing.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_cover).getVisibility());
		waitForStart(AMEulaActivity.class);
	}

	@Test
	public void aEulaThatCannotLoadIsAlertedAndTheCoverLifted() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMLoginActivity login = launch(AMLoginActivity.class);
		// The locale save hands back the name; the EULA load that follows finds no server.
		waitFor("the saved locale", () -> UserAuthPreference.instance().getloginDetails().getName() != null
				&& UserAuthPreference.instance().getloginDetails().getName().length() > 0);
		UserDetails details = UserAuthPreference.instance().getloginDetails();
		// The API URL is swapped only after the name has arrived, so the failure lands on the EULA
		// load rather than on the sign-in.
		details.setApiUrl(unreachableUrl("/employeemobileservice"));
		UserAuthPreference.instance().putloginDetails(details, true);
		assertEquals(app.getString(R.string.am_webservice_error_other), waitForAlert());
		// After the failed load the cover is gone, leaving the fields usable again.
		assertEquals(View.GONE, login.findViewById(R.id.login_cover).getVisibility());
	}

	@Test
	public void storedLoginIsDroppedOnlyWhenItsOwnSignInIsRejected() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		// An unreachable auth URL makes the automatic sign-in fail on the network, and the stored
		// login must survive that.
		AppPreference.getInstance(app).putdata("entered_auth_url", unreachableUrl("/auth"));
		AMLoginActivity login = launch(AMLoginActivity.class);
		assertEquals(app.getString(R.string.am_webservice_error_other), waitForAlert());
		assertTrue(UserAuthPreference.instance().isLoginLastTime());
		latestDialog().dismiss();

		// The server is back; a wrong password typed by hand leaves the stored login alone.
		AppPreference.getInstance(app).putdata("entered_auth_url", authUrl());
		// updateUrls is called so that the restored auth URL takes effect before the manual
		// sign-in.
		AppUtils.getInstance().updateUrls(app);
		((EditText) login.findViewById(R.id.et_groupid)).setText(COMPANY);
		((EditText) login.findViewById(R.id.et_emailid)).setText(EMAIL);
		((EditText) login.findViewById(R.id.et_paswd)).setText("Wrong1");
		// This hand-typed wrong password is rejected without clearing the stored login.
		login.findViewById(R.id.bt_login).performClick();
		assertEquals(app.getString(R.string.am_login_error_info), waitForAlert());
		assertTrue(UserAuthPreference.instance().isLoginLastTime());
		latestDialog().dismiss();

		// Stored details the server rejects are dropped.
		UserAuthPreference.instance().putdata("paswd", "Wrong1");
		// Relaunching signs in with the stored wrong password, and only this rejection of the
		// stored details clears the login.
		launch(AMLoginActivity.class);
		assertEquals(app.getString(R.string.am_login_error_info), waitForAlert());
		assertFalse(UserAuthPreference.instance().isLoginLastTime());
	}

	@Test
	public void tokenServerErrorSignsNobodyIn() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress below.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", exchange -> {
			byte[] body = "Internal Server Error".getBytes();
			exchange.sendResponseHeaders(500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		broken.start();
		try {
			String authUrl = "http://127.0.0.1:" + broken.getAddress().getPort() + "/auth";
			// Company and email are joined with a pipe as the user name; a 500 from the token
			// endpoint must give an invalid token and leave the login check false.
			assertFalse(IxnonixApi.isValidToken(IxnonixApi.instance().Login(app, authUrl, apiUrl(), COMPANY + "|" + EMAIL, PASSWORD, false)));
			assertFalse(UserAuthPreference.instance().getloginCheck());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			broken.stop(0);
		}
	}

	@Test
	public void offlineWithStoredLoginGoesHome() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AMLoginActivity login = launch(AMLoginActivity.class);
		waitForStart(AMHomeActivity.class);
		// Offline with a stored login goes straight home, leaving the password field empty and
		// showing no dialog at all.
		assertEquals("", ((EditText) login.findViewById(R.id.et_paswd)).getText().toString());
		assertNull(latestDialog());
	}
}
