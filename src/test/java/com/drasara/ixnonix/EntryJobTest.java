package com.drasara.ixnonix;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixnonix.R;

import java.net.ServerSocket;

/** Helpers of the entry job tests: typing a sign-in on the login screen, reading the alert it shows. */
public abstract class EntryJobTest extends JobTest {

	protected AMLoginActivity typeSignIn(String company, String email, String password) {
		AMLoginActivity login = launch(AMLoginActivity.class);
		((EditText) login.findViewById(R.id.et_groupid)).setText(company);
		((EditText) login.findViewById(R.id.et_emailid)).setText(email);
		((EditText) login.findViewById(R.id.et_paswd)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	/** A URL on 127.0.0.1 where nothing listens. */
	protected static String unreachableUrl(String path) throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + path;
		}
	}

	/** Waits for an alert to show and gives its message. */
	protected static String waitForAlert() {
		waitFor("an alert", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
		Dialog alert = latestDialog();
		return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
	}
}
