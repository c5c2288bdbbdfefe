/*
 * Sends connectivity broadcasts to a running screen built on BaseActivity, then checks which
 * network callbacks the screen gets.
 */
package com.renlevio.Component;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.drasara.ixnonix.JobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BaseActivityTest extends JobTest {

	@Test
	public void networkChangesReachTheScreen() {
		SearchBarSubFragmentTest.Host screen = Robolectric.buildActivity(SearchBarSubFragmentTest.Host.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

		shadowOf(cm).setActiveNetworkInfo(null);
		// Two disconnect broadcasts in a row give only one event, and launching the screen adds
		// none, as the final list shows.
		networkChanged();
		networkChanged();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		networkChanged();
		// Only changes of state are told, each once.
		assertEquals(Arrays.asList("disconnected", "connected"), screen.networkEvents);
	}

	private void networkChanged() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcasts reach receivers through the main looper, so the looper is run until empty
		// before the next change.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
