/*
 * Covers the help screen and what it leads to: the info link, the tutorial and practice, the
 * show-once choice when help comes before a test, and hiding practice once a baseline is cached.
 * It also covers alerts or the login screen when tutorial or practice data cannot load, and kiosk
 * sign-out when help is left other than by its buttons.
 */
package com.drasara.ixnonix;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drasara.ixnonix.ModelDB.CachedBaseData;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.ixnonix.R;
import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoTest extends JobTest {

	@Test
	public void helpFromHomeOpensLinkTutorialAndPractice() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMHomeActivity home = launch(AMHomeActivity.class);
		home.findViewById(R.id.bt_help).performClick();
		AMInfoActivity info = waitForStart(AMInfoActivity.class);

		info.findViewById(R.id.tv_infolink).performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		// The link leaves the app with an ACTION_VIEW intent rather than starting one of its
		// activities.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());

		info.findViewById(R.id.bt_tutorial).performClick();
		AMTutorialActivity tutorial = waitForStart(AMTutorialActivity.class);
		assertTrue(tutorial.hasMemoryTest);
		// The tutorial is told there is a memory test but no baseline yet, since nothing is
		// cached.
		assertFalse(tutorial.hasBaselineData);

		info.findViewById(R.id.bt_practice).performClick();
		waitForStart(AMStartPracticeActivity.class);

		info.findViewById(R.id.bt_done).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void beforeATestTheShowOnceChoiceSkipsHelpNextTime() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AMHomeActivity home = launch(AMHomeActivity.class);
		// Reached through startTestOrHelp, help appears in its before-a-test form: done reads as
		// start test and the show-once switch is visible.
		home.startTestOrHelp(false);
		AMInfoActivity info = waitForStart(AMInfoActivity.class);
		Button done = info.findViewById(R.id.bt_done);
		assertEquals(info.getString(R.string.am_start_test), done.getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.show_once_layout).getVisibility());

		ToggleImageButton showOnce = info.findViewById(R.id.toggle_show_once);
		showOnce.performClick();
		assertTrue(showOnce.isChecked());
		// Toggling the switch writes the skip preference at once, before done is clicked.
		assertTrue(AppPreference.getInstance(app).getBoolean("skip_info_before_test"));
		done.performClick();
		waitForStart(AMStartTestActivity.class);
		assertTrue(info.isFinishing());

		home.startTestOrHelp(false);
		// With the preference set, the same call goes straight to the test-start screen and skips
		// help.
		waitForStart(AMStartTestActivity.class);
	}

	@Test
	public void onceTheBaselineIsSetPracticeIsNoLongerOffered() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		GetCurrentBaselineResult baseline = new GetCurrentBaselineResult(new JSONObject(IxnonixApi.instance().getBaseline(app).Body));
		baseline.baseline = new BigDecimal("0.8");
		// A baseline of 0.8 is cached on top of the stub server's response, so help treats the
		// baseline as set.
		CachedBaseData.saveData(baseline);
		AMInfoActivity info = launch(AMInfoActivity.class);
		assertEquals(View.GONE, info.findViewById(R.id.bt_practice).getVisibility());
		info.findViewById(R.id.bt_tutorial).performClick();
		assertTrue(waitForStart(AMTutorialActivity.class).hasBaselineData);
	}

	@Test
	public void tutorialAndPracticeThatCannotLoadShowAnAlertOrAskToSignIn() throws Exception {
		launch(AMStartPracticeActivity.class).findViewById(R.id.bt_start).performClick();
		// With no login stored yet, starting practice leads to the login screen.
		waitForStart(AMLoginActivity.class);

		signIn(COMPANY, EMAIL, PASSWORD);
		UserDetails login = UserAuthPreference.instance().getloginDetails();
		// The stored login points at a dead port, so the practice data cannot load.
		login.setApiUrl(unreachableUrl("/employeemobileservice"));
		UserAuthPreference.instance().putloginDetails(login, false);

		AMInfoActivity info = launch(AMInfoActivity.class);
		info.findViewById(R.id.bt_tutorial).performClick();
		waitForAlert();
		assertAlertSays(info.getString(R.string.am_load_practice_test_failed_for_tutorial));
		latestDialog().dismiss();

		AMStartPracticeActivity start = launch(AMStartPracticeActivity.class);
		start.findViewById(R.id.bt_start).performClick();
		waitForAlert();
		// The message only has to begin with the expected text.
		assertAlertSays(info.getString(R.string.am_load_practice_test_failed));
		// The failed practice load starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void inKioskModeLeavingHelpOtherThanByItsButtonsSignsOut() throws Exception {
		AppPreference.getInstance(app).putdata("kiosk_mode", true);
		signIn(COMPANY, EMAIL, PASSWORD);
		ActivityController<AMInfoActivity> info = Robolectric.buildActivity(AMInfoActivity.class).setup();
		info.get().findViewById(R.id.bt_tutorial).performClick();
		info.pause();
		assertTrue(UserAuthPreference.instance().getloginCheck());
		info.resume(); // back from the tutorial
		// This second pause did not come through a help button, so in kiosk mode it clears the
		// login.
		info.pause();
		assertFalse(UserAuthPreference.instance().getloginCheck());
		info.resume();
		// Coming back after that sign-out leads to the login screen.
		waitForStart(AMLoginActivity.class);
	}

	static void assertAlertSays(String text) {
		TextView message = latestDialog().findViewById(android.R.id.message);
		// The full message is the failure text, so a mismatch shows what the alert actually said.
		assertTrue(message.getText().toString(), message.getText().toString().startsWith(text));
	}
}
