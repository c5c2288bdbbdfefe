package com.drasara.ixnonix.util;

import com.drasara.ixnonix.apis.APIConstants;

/**
 * App-wide values. The two flags live only in memory, so they are false again after a process
 * restart.
 */
public class AppConstants {

    public static boolean isPrismCompany = false;

    public static boolean startTestAfterInfoActivity = false;

    public static final int INVALID_USER_OR_PASSWORD = APIConstants.OAuthErrorKeyInvalidUserOrPassword;

    // Five shape views sit on the disc.
    public static final int SHAPE_COUNT = 5;
}
