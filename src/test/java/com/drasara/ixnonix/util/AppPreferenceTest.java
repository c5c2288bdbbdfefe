/*
 * Checks that deleting the signed-in user's preferences logs the user out, but leaves the server
 * URLs and app-wide preferences such as kiosk mode in place.
 */
package com.drasara.ixnonix.util;

import com.drasara.ixnonix.JobTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppPreferenceTest extends JobTest {

	@Test
	public void serverSettingsOutliveALogout() throws Exception {
		signIn(COMPANY, EMAIL, PASSWORD);
		AppPreference.getInstance(app).putdata("kiosk_mode", true);
		assertTrue(UserAuthPreference.instance().getloginCheck());

		// As the asserts below show, this clears the login, the last-login flag and the access
		// token, while URLs rebuilt afterwards still match the signed-in ones.
		UserAuthPreference.deleteInstance(app);

		assertFalse(UserAuthPreference.instance().getloginCheck());
		assertFalse(UserAuthPreference.instance().isLoginLastTime());
		assertEquals("", UserAuthPreference.instance().getOauthTokenDetails().getAccessToken());
		AppUtils.getInstance().updateUrls(app);
		assertEquals(authUrl(), AppUtils.getInstance().authUrl);
		assertEquals(apiUrl(), AppUtils.getInstance().apiUrl);
		assertTrue(AppPreference.getInstance(app).getBoolean("kiosk_mode"));
	}
}
