/*
 * Serializable base type whose static helper reports no network by negating NetworkDetect's check
 * against the application context.
 */
package com.drasara.ixnonix.ModelStatic;

import com.drasara.ixnonix.MyApplication;
import com.renlevio.CommonLib.NetworkDetect;

import java.io.Serializable;

public class ModelBase implements Serializable {
    public static boolean isInternetDisconnected() {
        return !NetworkDetect.isNetworkConnected(MyApplication.getContext());
    }
}
