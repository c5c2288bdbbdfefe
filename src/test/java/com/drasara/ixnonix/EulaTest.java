/*
 * Covers the EULA screen that follows a typed sign-in. Accepting leads home, and the stub server
 * remembers it. An acceptance the server cannot record keeps the user on the EULA with an alert.
 * Declining for the second account returns to a cleared-top login screen and drops the remembered
 * login.
 */
package com.drasara.ixnonix;

import android.content.Intent;
import android.widget.TextView;

import com.drasara.ixnonix.util.UserAuthPreference;
import com.ixnonix.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EulaTest extends EntryJobTest {

	@Test
	public void acceptGoesHome() {
		typeSignIn(COMPANY, EMAIL, PASSWORD);
		AMEulaActivity eula = waitForStart(AMEulaActivity.class);
		eula.findViewById(R.id.bt_accept).performClick();
		waitForStart(AMHomeActivity.class);
		// The server keeps the acceptance: the next sign-in passes the EULA screen straight on.
		typeSignIn(COMPANY, EMAIL, PASSWORD);
		// The EULA activity is still started on the second sign-in but moves on to home by itself,
		// so both starts are awaited in that order.
		waitForStart(AMEulaActivity.class);
		waitForStart(AMHomeActivity.class);
	}

	@Test
	public void acceptanceTheServerDidNotRecordStaysOnTheEula() throws Exception {
		typeSignIn(COMPANY, EMAIL, PASSWORD);
		AMEulaActivity eula = waitForStart(AMEulaActivity.class);
		UserDetails login = UserAuthPreference.instance().getloginDetails();
		// The stored login's API URL is swapped for a dead port only after the EULA opened, so the
		// sign-in succeeded and just the accept call fails.
		login.setApiUrl(unreachableUrl("/employeemobileservice"));
		UserAuthPreference.instance().putloginDetails(login, false);
		eula.findViewById(R.id.bt_accept).performClick();
		assertEquals(app.getString(R.string.am_webservice_error_other), waitForAlert());
		// After the alert no activity was started, so the failed acceptance did not move on.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void declineLogsOut() {
		typeSignIn(PRISM_COMPANY, PRISM_EMAIL, PRISM_PASSWORD);
		AMEulaActivity eula = waitForStart(AMEulaActivity.class);
		// The regex checks only the shape: two digits, two digits, four digits, then a space and
		// any text.
		assertTrue(((TextView) eula.findViewById(R.id.created_on)).getText().toString().matches("Created On: \\d\\d/\\d\\d/\\d{4} .*"));
		eula.findViewById(R.id.bt_decline).performClick();
		AMLoginActivity login = waitForStart(AMLoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP makes the login screen replace the screens above it instead of
		// stacking on the EULA.
		assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(UserAuthPreference.instance().isLoginLastTime());
	}
}
