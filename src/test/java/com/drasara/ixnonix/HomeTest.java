/*
 * Exercises the home screen against the stub server. It covers what home shows for a normal, demo
 * and kiosk login, the help, score and test buttons, and logout confirmation. It also covers the
 * sync dialog's download, failure and retry, the external-login flag set by the launch action, and
 * the sync indicator following connectivity. The static helpers drain the queue of started
 * activities, reset the job scheduler and read a progress bar by reflection. Tests call started()
 * to discard earlier starts before checking the ones their clicks cause.
 */
package com.drasara.ixnonix;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.JobIntentService;

import com.drasara.ixnonix.ModelDB.CachedBaseData;
import com.drasara.ixnonix.ModelDB.CachedResults;
import com.drasara.ixnonix.ModelDB.CachedTests;
import com.drasara.ixnonix.apis.SaveLocaleTask;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.ixnonix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends JobTest {

	/** The activities the app has started since the last call, by class name. */
	public static java.util.List<String> started() {
		// Each getNextStartedActivity call removes the intent it returns, so draining the queue
		// here leaves it empty for the next call.
		java.util.List<String> names = new java.util.ArrayList<>();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			names.add(next.getComponent().getClassName());
		return names;
	}

	/**
	 * The app's job scheduler with nothing pending. JobIntentService keeps the scheduler of the first
	 * application it saw in a static map; each test has a new application, so the map is emptied.
	 */
	public static JobScheduler jobs() throws Exception {
		// sClassWorkEnqueuer is a private static field of JobIntentService, so reflection is the
		// only way to reach it.
		java.lang.reflect.Field f = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
		f.setAccessible(true);
		((java.util.Map<?, ?>) f.get(null)).clear();
		JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
		// cancelAll drops jobs scheduled before this point, so a later getPendingJob sees only
		// jobs scheduled afterwards.
		jobs.cancelAll();
		return jobs;
	}

	static int progress(com.natasa.progresspercent.LineProgress bar) throws Exception {
		// The bar keeps its value in a private field with no getter used here, so it is read by
		// reflection; a finished sync leaves it at 100.
		java.lang.reflect.Field f = bar.getClass().getDeclaredField("progress");
		f.setAccessible(true);
		return f.getInt(bar);
	}

	@Test
	public void homeShowsTheUserAndLeadsToHelpScoresAndTheTest() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		// The login screen saves the locale next, which brings the names from the server.
		assertEquals(200, SaveLocaleTask.sendLocale().Code);
		// Empties the start queue so later started() calls report only what home does.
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
		// The default of true makes this fail if the extra is missing, so home must pass false
		// explicitly.
		assertFalse(score.getBooleanExtra("shouldTimeout", true));

		// No cached test: the download dialog opens instead.
		home.findViewById(R.id.bt_test).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("sync") instanceof SyncDialog);
		// An empty start list proves the dialog opened in place of the test screen rather than
		// beside it.
		assertTrue(started().isEmpty());
	}

	@Test
	public void syncDialogDownloadsTheBaselineAndTests() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMHomeActivity home = launch(AMHomeActivity.class);
		home.findViewById(R.id.bt_test).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SyncDialog sync = (SyncDialog) home.getSupportFragmentManager().findFragmentByTag("sync");
		sync.sync_button.performClick();
		// The button is expected disabled while the download runs.
		assertFalse(sync.sync_button.isEnabled());
		waitFor("the dialog to close", () -> home.getSupportFragmentManager().findFragmentByTag("sync") == null);
		// The dialog has already closed, but its views still hold the final message and progress.
		assertEquals(app.getString(R.string.am_synced_info), sync.error_text.getText().toString());
		assertEquals(100, progress(sync.collateral_progressBar));
		assertNotNull(CachedBaseData.readBaselineData());
		// Matching maxTestCacheCount shows every test slot was filled, not just one.
		assertEquals(CachedTests.maxTestCacheCount, CachedTests.readTestCount());
	}

	@Test
	public void logoutAsksFirstThenReturnsToLogin() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMHomeActivity home = launch(AMHomeActivity.class);
		started();
		home.findViewById(R.id.bt_logout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ChoiceDialog choice = (ChoiceDialog) home.getSupportFragmentManager().findFragmentByTag("logout");
		((AlertDialog) choice.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(UserAuthPreference.instance().getloginCheck());
		assertTrue(started().isEmpty());

		home.findViewById(R.id.bt_logout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		choice = (ChoiceDialog) home.getSupportFragmentManager().findFragmentByTag("logout");
		((AlertDialog) choice.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(UserAuthPreference.instance().getloginCheck());
		// Confirming gives exactly one start, the login screen, and clears the login flag.
		assertEquals(java.util.Arrays.asList(AMLoginActivity.class.getName()), started());
	}

	@Test
	public void demoHomeExitsWithoutAsking() throws Exception {
		signInDemo(COMPANY, EMAIL, PASSWORD);
		AMHomeActivity home = launch(AMHomeActivity.class);
		started();
		assertEquals(View.VISIBLE, home.findViewById(R.id.app_logo_view).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.bt_logout).getVisibility());
		home.findViewById(R.id.bt_contact).performClick();
		assertEquals(java.util.Arrays.asList(AMContactActivity.class.getName()), started());
		home.findViewById(R.id.bt_exit_demo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Exit demo asks nothing: it goes to the init activity, not the login screen.
		assertEquals(java.util.Arrays.asList(AMInitActivity.class.getName()), started());
		assertFalse(UserAuthPreference.instance().getloginCheck());
		// No fragment at all shows that no confirmation dialog was added.
		assertTrue(home.getSupportFragmentManager().getFragments().isEmpty());
	}

	@Test
	public void kioskHomeLogsOutWhenLeftButNotForHelp() throws Exception {
		// The kiosk flag is set before sign-in and before home is built, so home reads it at
		// creation.
		AppPreference.getInstance(app).putdata("kiosk_mode", true);
		signIn(COMPANY, EMAIL, PASSWORD);
		ActivityController<AMHomeActivity> controller = Robolectric.buildActivity(AMHomeActivity.class).setup();
		AMHomeActivity home = controller.get();
		// Kiosk mode hides the score button.
		assertEquals(View.GONE, home.findViewById(R.id.bt_score).getVisibility());
		started();
		// Help is the app's own navigation: no logout.
		home.findViewById(R.id.bt_help).performClick();
		// A full stop-and-return cycle stands in for opening help and coming back.
		controller.pause().stop().restart().start().resume();
		assertTrue(UserAuthPreference.instance().getloginCheck());
		assertEquals(java.util.Arrays.asList(AMInfoActivity.class.getName()), started());
		// Any other way out signs the user out, and coming back shows the login screen.
		controller.pause();
		assertFalse(UserAuthPreference.instance().getloginCheck());
		controller.stop().restart().start().resume();
		assertEquals(java.util.Arrays.asList(AMLoginActivity.class.getName()), started());
	}

	@Test
	public void launchByTheTestActionMarksTheLoginExternal() throws Exception {
		// The loop runs twice, once with the test action and once with a null action.
		// deleteInstance drops the stored login between runs so each run signs in afresh.
		for (String action : new String[] {"com.ixnonix.IXNONIX_TEST", null}) {
			UserAuthPreference.deleteInstance(app);
			AMLoginActivity login = Robolectric.buildActivity(AMLoginActivity.class, new Intent(action)).setup().get();
			((EditText) login.findViewById(R.id.et_groupid)).setText(COMPANY);
			((EditText) login.findViewById(R.id.et_emailid)).setText(EMAIL);
			((EditText) login.findViewById(R.id.et_paswd)).setText(PASSWORD);
			login.findViewById(R.id.bt_login).performClick();
			// isExternalLogin is true only in the run launched with the action.
			assertEquals(action != null, AppPreference.getInstance(app).getBoolean("isExternalLogin"));
			waitForStart(AMEulaActivity.class);
		}
	}

	@Test
	public void syncDialogShowsAFailureAndCanBeRetried() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		// The dead URL is written after sign-in, so only the sync calls fail.
		UserAuthPreference.instance().putdata("api_url", unreachableUrl("/employeemobileservice"));
		AMHomeActivity home = launch(AMHomeActivity.class);
		home.findViewById(R.id.bt_test).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SyncDialog sync = (SyncDialog) home.getSupportFragmentManager().findFragmentByTag("sync");
		sync.sync_button.performClick();
		// The failure re-enables the button, which is what lets the same dialog retry.
		waitFor("the failure", () -> sync.sync_button.isEnabled());
		assertEquals(app.getString(R.string.am_sync_error), sync.error_text.getText().toString());
		// A failed sync caches no tests.
		assertEquals(0, CachedTests.readTestCount());

		// Restoring the stub server's URL lets the retry in the same dialog succeed and close it.
		UserAuthPreference.instance().putdata("api_url", apiUrl());
		sync.sync_button.performClick();
		waitFor("the dialog to close", () -> home.getSupportFragmentManager().findFragmentByTag("sync") == null);
	}

	@Test
	public void syncIndicatorFollowsTheNetworkAndStartsTheUpload() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		// One pending survey result is saved so that there is something to upload once the network
		// returns.
		CachedResults.saveSurveyData(5001, 1, new com.rennoza.serviceclasses.parameters.SaveSurveyPageParameter());
		android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the device look offline; the broadcast tells the app's
		// receivers.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		AMHomeActivity home = launch(AMHomeActivity.class);
		// Offline, the indicator is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.syncing_view).getVisibility());
		// The scheduler is reset after home is created and before reconnecting, so the pending job
		// below can only come from the reconnect.
		JobScheduler jobs = jobs();

		// Back online, the pending result is sent first.
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.syncing_view).getVisibility());
		// The pending job under the sync id is the upload that reconnecting scheduled.
		assertNotNull(jobs.getPendingJob(MyApplication.JOB_INTENT_SERVICE_ID_SYNC));
	}
}
