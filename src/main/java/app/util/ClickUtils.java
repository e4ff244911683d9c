package app.util;

import android.os.SystemClock;

/**
 * Double-click guard: a click that comes within the interval of the last accepted one counts as fast.
 */
public class ClickUtils {
	private static final long MIN_CLICK_INTERVAL = 500L;
	/**
	 * 0 means no click has been accepted yet, so the first click is never fast.
	 */
	private static long lastClickTime = 0L;

	/**
	 * True when this click follows the last accepted click within 500 ms; the caller then ignores
	 * it. A click that is not fast becomes the new reference.
	 */
	public static synchronized boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		// Only an accepted click moves the reference. With clicks at 1000, 1300 and 1600 ms, the
		// last two are both measured from 1000: 1300 is fast and 1600 is not.
		if (lastClickTime != 0L && now - lastClickTime < MIN_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static boolean isFastDoubleClick() {
		return isFastClick();
	}
}
