package app.util;

import android.content.Context;

/**
 * The device's IPv4 address; the same lookups as IpUtils.
 */
public class NetUtils {

	/**
	 * This delegates, so a change in IpUtils changes both classes.
	 */
	public static String getIpAddress(Context context) {
		return IpUtils.getIpAddress(context);
	}

	public static String getLocalIpAddress() {
		return IpUtils.getLocalIpAddress();
	}
}
