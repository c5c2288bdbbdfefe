package com.drasara.ixnonix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasara.ixnonix.MyApplication;

/**
 * App settings that outlive a logout: a file of its own, apart from the AM_PREF file that
 * UserAuthPreference clears.
 */
public class AppPreference {

	private static final String PREFERENCE_NAME = StringConstants.RENNOZA;// Shared preference file name
	private static final String LAST_TEST_CONFIG_KEY = "last_test_config_key";

	private SharedPreferences pm;

	private static AppPreference instance;

	private AppPreference(Context context) {
		pm = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	public static synchronized AppPreference getInstance(Context context) {
		if (instance == null)
			instance = new AppPreference(context.getApplicationContext());
		return instance;
	}

	/**
	 * The config key of the tests now cached; 0 before any is stored.
	 */
	public static int getCurrentTestConfigKey() {
		return getInstance(MyApplication.getContext()).getInt(LAST_TEST_CONFIG_KEY);
	}

	public static void setKeyLastTestConfigKey(int key) {
		getInstance(MyApplication.getContext()).putdata(LAST_TEST_CONFIG_KEY, key);
	}

	public boolean putdata(String key, String value) {
		return pm.edit().putString(key, value).commit();
	}

	public boolean putdata(String key, boolean value) {
		return pm.edit().putBoolean(key, value).commit();
	}

	public boolean putdata(String key, int value) {
		return pm.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return pm.getBoolean(key, false);
	}

	public String getString(String key) {
		return pm.getString(key, "");
	}

	public int getInt(String key) {
		return pm.getInt(key, 0);
	}
}
