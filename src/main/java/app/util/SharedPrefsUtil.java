package app.util;

import android.content.Context;

/**
 * String values in the default SharedPreferences, the same store PrefUtils uses.
 */
public class SharedPrefsUtil {

	/**
	 * The string stored under key, or null.
	 */
	public static String get(Context context, String key) {
		// Only a delegate: any change to key handling belongs in PrefUtils, so both classes stay
		// in step.
		return PrefUtils.get(context, key);
	}

	/**
	 * Stores value under key; null removes the key.
	 */
	public static void put(Context context, String key, String value) {
		PrefUtils.put(context, key, value);
	}
}
