package com.renlevio.CommonLib;

import com.google.gson.Gson;

/**
 * Both methods use a plain Gson (field names as declared, no naming policy), so a string made by
 * stringFromObjectNoPolicy reads back through objectFromString.
 */
public class GsonHelper {

	/**
	 * Null, empty or unparsable input gives null; nothing is thrown.
	 */
	public static <T> T objectFromString(String json, Class<T> cls) {
		if (json == null || json.length() == 0)
			return null;
		try {
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	public static String stringFromObjectNoPolicy(Object object) {
		return new Gson().toJson(object);
	}
}
