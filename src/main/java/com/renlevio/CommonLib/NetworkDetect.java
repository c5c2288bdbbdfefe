/*
 * Asks ConnectivityManager on each call whether the device's active network is connected.
 */
package com.renlevio.CommonLib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkDetect {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

		// No active network counts as not connected.
		if (activeNetworkInfo != null) {
			// A network that is still connecting reports false here.
			return activeNetworkInfo.isConnected();
		}
		return false;
	}
}
