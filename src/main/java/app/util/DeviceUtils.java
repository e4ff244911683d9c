package app.util;

import android.content.Context;
import android.os.Build;

import app.base.AppGlobals;

import com.beldevo.client.LinkApplication;

/**
 * Facts about the device the push set-up needs.
 */
public class DeviceUtils {

	/**
	 * The maker's brand as the system reports it, e.g. "HUAWEI", "Xiaomi".
	 */
	public static String getBrand() {
		return Build.BRAND;
	}

	/**
	 * The vendor push registration id saved in the default preferences under
	 * AppGlobals.HUAWEI_TOKEN_KEY, or null when no push service has saved one.
	 */
	public static String getPushRegId() {
		Context context = LinkApplication.getApp();
		// Before the application exists there are no preferences to read, so null is returned.
		if (context == null) {
			return null;
		}
		// The null default makes a missing id come back as null, not as "".
		return PrefUtils.getStringOrDefault(context, AppGlobals.HUAWEI_TOKEN_KEY, null);
	}
}
