/*
 * Shows Android toasts from a string resource, a plain text, or a format string with arguments.
 * Every overload ends in showToast(Context, CharSequence, int), and overloads without a duration
 * use Toast.LENGTH_SHORT.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils2 {
	public static void showToast(Context context, int resId) {
		// getText keeps any styling in the resource. The formatted variants use getString, which
		// drops that styling before String.format runs.
		showToast(context, context.getResources().getText(resId),
				Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getResources().getText(resId), duration);
	}

	public static void showFormattedToast(Context context, int resId,
			int duration, Object... formatArgs) {
		// formatArgs fill the resource's placeholders, so "%d new" with 3 gives "3 new". Too few
		// arguments make String.format throw.
		showToast(
				context,
				String.format(context.getResources().getString(resId),
						formatArgs), duration);
	}

	public static void showFormattedToast(Context context, int resId,
			Object... formatArgs) {
		showToast(
				context,
				String.format(context.getResources().getString(resId),
						formatArgs), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, CharSequence text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, CharSequence text, int duration) {
		// Toast.makeText must run on a thread with a Looper, normally the main thread.
		Toast.makeText(context, text, duration).show();
	}

	public static void showFormattedToast(Context context, String format,
			int duration, Object... formatArgs) {
		showToast(context, String.format(format, formatArgs), duration);
	}

	public static void showFormattedToast(Context context, String format,
			Object... formatArgs) {
		showToast(context, String.format(format, formatArgs),
				Toast.LENGTH_SHORT);
	}
}
