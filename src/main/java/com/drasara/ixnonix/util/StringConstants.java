/*
 * Keys and labels shared across the app. As interface fields, each is implicitly public, static
 * and final, so callers read them directly.
 */
package com.drasara.ixnonix.util;

public interface StringConstants {

	String KEY_TEST_SETTINGS = "test_settings";
	String KEY_BASELINE = "KEY_BASELINE";
	String KEY_CORRECT = "CORRECT!";
	String KEY_INCORRECT = "INCORRECT!";
	String RENNOZA = "AM";
	String FIRST_LAUNCH = "first_launch";
	String KEY_TEST_START_TIME = "KEY_TEST_START_TIME";
	String KEY_PROPELLERWIDTH = "propeller_width";
	String KEY_PROPELLERHEIGHT = "propeller_height";
	String KEY_DISKWIDTH = "disk_width";
	String KEY_DISKHEIGHT = "disk_height";
	String KEY_BUNDLENAME = "KEY_BUNDLENAME";
	String KEY_INFO_LINK = "www.info.example";

}
