/*
 * Tests the app's entry path: the application setup, the AMInitActivity chooser between login and
 * demo, and what a stored login or a stored demo flag does at launch. It also tests the
 * connectivity handling that broadcasts network changes locally and signs in again when the
 * network returns.
 */
package com.drasara.ixnonix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drasara.ixnonix.util.UserAuthPreference;
import com.ixnonix.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends JobTest {

	@Test
	public void chooserLeadsToLoginOrDemo() {
		assertTrue(app instanceof MyApplication);
		assertNotNull(MyApplication.realm);
		// The application must have set up Realm and the image loader before any screen starts.
		assertTrue(ImageLoader.getInstance().isInited());

		AMInitActivity init = launch(AMInitActivity.class);
		assertNull("no stored login, so the chooser waits", shadowOf(app).getNextStartedActivity());
		init.findViewById(R.id.bt_exist_user).performClick();
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(AMLoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is started with from_init set, unlike launches from elsewhere.
		assertTrue(login.getBooleanExtra("from_init", false));
		init.findViewById(R.id.bt_new_user).performClick();
		assertEquals(AMInfoDemoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedLoginGoesOnAndStoredDemoIsDropped() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		// A stored login with demo false makes the chooser forward straight to the login screen.
		UserAuthPreference.instance().putdata("demo", false);
		launch(AMInitActivity.class);
		waitForStart(AMLoginActivity.class);
		// The login screen signs the stored login in again, storing it anew.
		finishBackgroundTasks();

		// With demo true the chooser stays put and clears both the login check and the last-time
		// login flag.
		UserAuthPreference.instance().putdata("demo", true);
		launch(AMInitActivity.class);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(UserAuthPreference.instance().getloginCheck());
		assertFalse(UserAuthPreference.instance().isLoginLastTime());
	}

	@Test
	public void networkReturnSignsInAgain() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		String token = UserAuthPreference.instance().getOauthTokenDetails().getAccessToken();
		List<String> heard = new ArrayList<>();
		// A local receiver records, in order, the app's network_disconnected and network_connected
		// broadcasts.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, new IntentFilter("network_connected") {{ addAction("network_disconnected"); }});
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The network goes away and then comes back twice; the receiver must hear one disconnect
		// and a single connect, so the repeated connected state is not rebroadcast.
		for (NetworkInfo state : new NetworkInfo[] {null, network, network}) {
			shadowOf(connectivity).setActiveNetworkInfo(state);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Idling the main looper delivers each broadcast before the next state change.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A changed access token shows that the returning network triggered a fresh sign-in.
		waitFor("a new sign-in", () -> !token.equals(UserAuthPreference.instance().getOauthTokenDetails().getAccessToken()));
		assertEquals(Arrays.asList("network_disconnected", "network_connected"), heard);
	}
}
