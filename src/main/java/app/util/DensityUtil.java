package app.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the current display.
 */
public class DensityUtil {

	/**
	 * Rounds to the nearest pixel.
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds halves up. For example, 3 dp at density 1.5 is 4.5
		// and gives 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		return dp2px(context, dpValue);
	}

	public static int dpToPx(Context context, float dpValue) {
		return dp2px(context, dpValue);
	}
}
