/*
 * Checks the two-page demo introduction. Going forward through both pages ends on a demo home.
 * Back steps close the screen from the first page. When the demo sign-in cannot reach its service,
 * an alert shows and no login is kept.
 */
package com.drasara.ixnonix;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.ixnonix.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DemoTest extends EntryJobTest {

	@Test
	public void twoPagesThenDemoHome() {
		AMInfoDemoActivity demo = launch(AMInfoDemoActivity.class);
		assertEquals(View.VISIBLE, demo.findViewById(R.id.info_part1).getVisibility());
		demo.findViewById(R.id.bt_done).performClick();
		assertEquals(View.VISIBLE, demo.findViewById(R.id.info_part2).getVisibility());
		demo.findViewById(R.id.bt_done).performClick();
		AMHomeActivity home = waitForStart(AMHomeActivity.class);
		// The second done click signs in as a demo user, so home offers the exit-demo button in
		// place of logout.
		assertTrue(UserAuthPreference.instance().getloginDetails().isDemoUser);
		assertEquals(View.VISIBLE, home.findViewById(R.id.bt_exit_demo).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.bt_logout).getVisibility());
		assertTrue(demo.isFinishing());
	}

	@Test
	public void backStepsAndFailedDemoAlerts() throws Exception {
		AMInfoDemoActivity demo = launch(AMInfoDemoActivity.class);
		demo.findViewById(R.id.bt_done).performClick();
		demo.findViewById(R.id.bt_go_back).performClick();
		assertEquals(View.VISIBLE, demo.findViewById(R.id.info_part1).getVisibility());
		assertEquals(View.GONE, demo.findViewById(R.id.info_part2).getVisibility());
		assertFalse(demo.isFinishing());
		// On the second page a back click only returned to page one; on the first page it closes
		// the screen.
		demo.findViewById(R.id.bt_go_back).performClick();
		assertTrue(demo.isFinishing());

		// Pointing the entered API URL at a port where nothing listens makes the demo sign-in fail
		// with the generic web-service alert.
		AppPreference.getInstance(app).putdata("entered_api_url", unreachableUrl("/employeemobileservice"));
		demo = launch(AMInfoDemoActivity.class);
		demo.findViewById(R.id.bt_done).performClick();
		demo.findViewById(R.id.bt_done).performClick();
		assertEquals(app.getString(R.string.am_webservice_error_other), waitForAlert());
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the demo screen to close", demo::isFinishing);
		// After the failed demo sign-in and the alert's OK, no login is left stored.
		assertFalse(UserAuthPreference.instance().getloginCheck());
	}
}
