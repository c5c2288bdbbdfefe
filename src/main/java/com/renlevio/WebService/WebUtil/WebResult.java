package com.renlevio.WebService.WebUtil;

import android.content.Context;

/**
 * A web call's outcome; only its error text is read.
 */
public class WebResult {

    public String errorString;

    public String getErrorString(Context context) {
        return errorString;
    }
}
