package com.drasara.ixnonix;

import android.widget.EditText;

import com.ixnonix.R;

/** Helper of the entry job tests: typing a sign-in on the login screen. */
public abstract class EntryJobTest extends JobTest {

	protected AMLoginActivity typeSignIn(String company, String email, String password) {
		AMLoginActivity login = launch(AMLoginActivity.class);
		((EditText) login.findViewById(R.id.et_groupid)).setText(company);
		((EditText) login.findViewById(R.id.et_emailid)).setText(email);
		((EditText) login.findViewById(R.id.et_paswd)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}
}
