package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences.
 */
public class PrefUtils {
	/** Comma-joined codes of the stocks the user follows. */
	public static final String FAVORITE_STOCKS = "favorite_stocks";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The string stored under key, or null.
	 */
	public static String get(Context context, String key) {
		// A key holding a value of another type throws ClassCastException.
		return prefs(context).getString(key, null);
	}

	/**
	 * Stores value under key; null removes the key.
	 */
	public static void put(Context context, String key, String value) {
		if (value == null) {
			// The key is removed rather than storing null, so later reads return their default.
			prefs(context).edit().remove(key).apply();
		} else {
			// apply writes to disk in the background, but the next read sees the new value at
			// once.
			prefs(context).edit().putString(key, value).apply();
		}
	}

	/**
	 * The string stored under key, or "" when there is none.
	 */
	public static String getString(Context context, String key) {
		// A missing key gives "" here, null from get, and defValue from the three-argument form.
		return prefs(context).getString(key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	/**
	 * Same result as the three-argument getString.
	 */
	public static String getStringOrDefault(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/**
	 * The int stored under key, or 0.
	 */
	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}
}
