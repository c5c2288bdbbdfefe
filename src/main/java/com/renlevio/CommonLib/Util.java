/*
 * Converts dp values to device pixels.
 */
package com.renlevio.CommonLib;

import android.content.Context;

public class Util {

	public static int dpToPx(int dp, Context context) {
		// The result is rounded to the nearest pixel, so 3 dp at density 1.5 is 4.5, which gives 5
		// px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
