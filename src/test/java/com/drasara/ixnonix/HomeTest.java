package com.drasara.ixnonix;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.apis.SaveLocaleTask;
import com.ixnonix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends JobTest {

	/** The activities the app has started since the last call, by class name. */
	public static java.util.List<String> started() {
		java.util.List<String> names = new java.util.ArrayList<>();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			names.add(next.getComponent().getClassName());
		return names;
	}

	/** Signs in as the login screen does (JobTest.signIn stores its login as a demo user's). */
	public static void signInUser(String company, String email, String password) throws Exception {
		assertNotNull(IxnonixApi.instance().Login(RuntimeEnvironment.getApplication(), authUrl(), apiUrl(), company + "|" + email, password, false));
	}

	@Test
	public void homeShowsTheUserAndLeadsToHelpScoresAndTheTest() throws Exception {
		signInUser(COMPANY, EMAIL, PASSWORD);
		// The login screen saves the locale next, which brings the names from the server.
		assertEquals(200, SaveLocaleTask.sendLocale().Code);
		started();
		AMHomeActivity home = launch(AMHomeActivity.class);
		assertEquals("Acme Mining", ((TextView) home.findViewById(R.id.company_name_text)).getText().toString());
		assertEquals("Jo Smith", ((TextView) home.findViewById(R.id.user_name_text)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.bt_logout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.bt_exit_demo).getVisibility());
		// Nothing is cached yet, so pre-caching starts and the sync indicator shows.
		assertEquals(View.VISIBLE, home.findViewById(R.id.syncing_view).getVisibility());

		home.findViewById(R.id.bt_help).performClick();
		assertTrue(started().contains(AMInfoActivity.class.getName()));
		home.findViewById(R.id.bt_score).performClick();
		Intent score = shadowOf(app).getNextStartedActivity();
		assertEquals(AMScoreActivity.class.getName(), score.getComponent().getClassName());
		assertFalse(score.getBooleanExtra("shouldTimeout", true));

		// No cached test: the download dialog opens instead.
		home.findViewById(R.id.bt_test).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("sync") instanceof SyncDialog);
		assertTrue(started().isEmpty());
	}
}
