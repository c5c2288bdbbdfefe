/*
 * Drives the login screen's settings dialog under Robolectric and checks where its values end up
 * in AppUtils and AppPreference. openSettings taps the settings button, runs the main looper past
 * the dialog's keyboard delay, and returns the dialog that the tap opened. The first test saves
 * URLs and then signs in with them. The second test checks how the staging switch fills and
 * empties the URL fields, what Cancel discards, how Clear cache empties CachedTests, and what
 * kiosk mode prefills on the next launch.
 */
package com.drasara.ixnonix;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;

import com.drasara.ixnonix.ModelDB.CachedTests;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.AppUtils;
import com.ixnonix.R;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LoginAdvancedDialogTest extends JobTest {

	private Dialog openSettings(AMLoginActivity login) {
		login.findViewById(R.id.bt_settings).performClick();
		// The dialog asks for the keyboard 200 ms after it shows; a user types after that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return latestDialog();
	}

	@Test
	public void savedUrlsAreWhereSignInGoes() {
		// Both stored URLs are blanked first, so the dialog opens with nothing in them and the
		// saved values come only from what the test types.
		AppPreference.getInstance(app).putdata("entered_auth_url", "");
		AppPreference.getInstance(app).putdata("entered_api_url", "");
		AMLoginActivity login = launch(AMLoginActivity.class);
		Dialog settings = openSettings(login);
		((EditText) settings.findViewById(R.id.et_auth_url)).setText(" " + authUrl() + " ");
		((EditText) settings.findViewById(R.id.et_api_url)).setText(apiUrl());
		settings.findViewById(R.id.bt_save).performClick();
		// The auth URL was typed with a space on each side, so equality with authUrl() shows that
		// Save trims it before storing.
		assertEquals(authUrl(), AppUtils.getInstance().authUrl);
		assertEquals(apiUrl(), AppUtils.getInstance().apiUrl);

		((EditText) login.findViewById(R.id.et_groupid)).setText(COMPANY);
		((EditText) login.findViewById(R.id.et_emailid)).setText(EMAIL);
		((EditText) login.findViewById(R.id.et_paswd)).setText(PASSWORD);
		login.findViewById(R.id.bt_login).performClick();
		// This only passes if sign-in succeeds against the stub server at the just-saved URLs and
		// moves on to the EULA screen.
		waitForStart(AMEulaActivity.class);
	}

	@Test
	public void switchesCancelAndClearCache() {
		AMLoginActivity login = launch(AMLoginActivity.class);
		Dialog settings = openSettings(login);
		EditText auth = settings.findViewById(R.id.et_auth_url), api = settings.findViewById(R.id.et_api_url);
		Switch staging = settings.findViewById(R.id.switch_staging);
		// A freshly opened dialog shows the URLs currently in use, with the staging switch off.
		assertEquals(authUrl(), auth.getText().toString());
		assertEquals(apiUrl(), api.getText().toString());
		assertFalse(staging.isChecked());
		// Turning staging on replaces both fields with the staging host's addresses.
		staging.performClick();
		assertEquals("https://api-host.example/auth", auth.getText().toString());
		assertEquals("https://api-host.example/employeemobileservice", api.getText().toString());
		staging.performClick();
		// Turning staging off again blanks both fields; the concatenation is empty only if each
		// field is.
		assertEquals("", auth.getText().toString() + api.getText().toString());
		((Switch) settings.findViewById(R.id.switch_kiosk)).setChecked(true);
		// Cancel drops the blanked fields and the kiosk switch, so the old auth URL stays in
		// AppUtils and kiosk_mode stays false.
		settings.findViewById(R.id.bt_cancel).performClick();
		assertEquals(authUrl(), AppUtils.getInstance().authUrl);
		assertFalse(AppPreference.getInstance(app).getBoolean("kiosk_mode"));

		// One cached test gives Clear cache something to remove, so the drop from 1 to 0 is
		// visible.
		CachedTests.saveData(new LoadNewTestPageResult());
		assertEquals(1, CachedTests.readTestCount());
		settings = openSettings(login);
		settings.findViewById(R.id.clear_cache).performClick();
		assertEquals(0, CachedTests.readTestCount());
		((Switch) settings.findViewById(R.id.switch_kiosk)).setChecked(true);
		// This dialog reloaded the current URLs on opening, so Save keeps apiUrl unchanged while
		// turning kiosk mode on.
		settings.findViewById(R.id.bt_save).performClick();
		assertEquals(apiUrl(), AppUtils.getInstance().apiUrl);

		// In kiosk mode the login screen fills in the company but not the email.
		AppPreference.getInstance(app).putdata("company", COMPANY);
		AppPreference.getInstance(app).putdata("email", EMAIL);
		// The relaunched login screen reads the stored company and email, but in kiosk mode it
		// fills in only the company.
		login = launch(AMLoginActivity.class);
		assertEquals(COMPANY, ((EditText) login.findViewById(R.id.et_groupid)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.et_emailid)).getText().toString());
	}
}
