package com.drasara.ixnonix;

import android.widget.EditText;

import com.ixnonix.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class SignInTest extends JobTest {

	@Test
	public void signInGoesOnToTheEula() {
		AMLoginActivity login = launch(AMLoginActivity.class);
		((EditText) login.findViewById(R.id.et_groupid)).setText(COMPANY);
		((EditText) login.findViewById(R.id.et_emailid)).setText(EMAIL);
		((EditText) login.findViewById(R.id.et_paswd)).setText(PASSWORD);
		login.findViewById(R.id.bt_login).performClick();
		AMEulaActivity eula = waitForStart(AMEulaActivity.class);
		assertTrue(eula != null);
	}
}
