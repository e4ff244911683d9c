package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * The device's IPv4 address, sent with comments, likes and logins.
 */
public class IpUtils {

	/**
	 * The Wi-Fi address in dotted form, or null when Wi-Fi gives none.
	 */
	public static String getIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return null;
		}
		int ip = wifiInfo.getIpAddress();
		// 0 means Wi-Fi has no address assigned.
		if (ip == 0) {
			return null;
		}
		// WifiInfo gives the address with its first byte lowest.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ ((ip >> 24) & 0xFF);
	}

	public static String getWifiIpAddress(Context context) {
		return getIpAddress(context);
	}

	/**
	 * The first IPv4 address of an interface other than loopback, or null.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// IPv6 and loopback addresses are skipped. When there are several addresses,
					// the order the interfaces are reported in decides which one wins.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// On SocketException the lookup gives up and returns null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The Wi-Fi address when the active network is Wi-Fi, otherwise the local interface address.
	 */
	public static String getIp(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the lookup falls through to the local interface.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			String ip = getIpAddress(context);
			// Wi-Fi without an address also falls back to the local interface.
			if (ip != null) {
				return ip;
			}
		}
		return getLocalIpAddress();
	}

	public static String getLocalIp(Context context) {
		return getIp(context);
	}
}
