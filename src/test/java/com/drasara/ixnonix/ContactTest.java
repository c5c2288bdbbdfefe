/*
 * Drives the contact form through the app's screens against the in-process stub server. The first
 * test signs in as a demo user, opens the form from home, fills four fields, submits, and checks
 * both the panel swap and the record the server stored. The second shows that submitting with no
 * stored login leads to the login screen.
 */
package com.drasara.ixnonix;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixnonix.R;

import org.junit.Test;

import stubserver.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContactTest extends JobTest {

	@Test
	public void typedDetailsReachTheServer() throws Exception {
		signInDemo(COMPANY, EMAIL, PASSWORD); // a demo user's home has the contact button
		View button = launch(AMHomeActivity.class).findViewById(R.id.bt_contact);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		AMContactActivity contact = waitForStart(AMContactActivity.class);
		((EditText) contact.findViewById(R.id.et_name)).setText("Kim Lee");
		((EditText) contact.findViewById(R.id.et_groupid)).setText("BIG CO");
		((EditText) contact.findViewById(R.id.et_emailid)).setText("kim@big.example");
		((EditText) contact.findViewById(R.id.et_phone)).setText("555 0100");
		contact.findViewById(R.id.bt_submit).performClick();
		// Submitting works in the background, so the test polls until the done panel shows rather
		// than asserting at once.
		waitFor("the done panel", () -> contact.findViewById(R.id.done_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, contact.findViewById(R.id.content_layout).getVisibility());
		JsonObject form = ServerState.contacts(server, COMPANY, EMAIL).get(0);
		// The typed company "BIG CO" is expected back as "BIGCO", so the space is gone by the time
		// the server stores it. The four fields are joined into one string so that a mismatch
		// shows all of them.
		assertEquals("[BIGCO, Kim Lee, kim@big.example, 555 0100]", "[" + form.get("company").getAsString() + ", " + form.get("userName").getAsString()
				+ ", " + form.get("email").getAsString() + ", " + form.get("phone").getAsString() + "]");
		contact.findViewById(R.id.bt_done).performClick();
		assertTrue(contact.isFinishing());
	}

	@Test
	public void withoutALoginTheFormLeadsToTheLoginScreen() {
		AMContactActivity contact = launch(AMContactActivity.class);
		contact.findViewById(R.id.bt_submit).performClick();
		waitForStart(AMLoginActivity.class);
	}
}
