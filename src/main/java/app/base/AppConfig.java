package app.base;

import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * app config
 * 
 */
public final class AppConfig {

    /**
     * These values are fixed at compile time; changing them means rebuilding.
     */
    public static final boolean DEBUG = false;

	public static final String BUILD_TYPE = "release";
	public static final String CHANNEL = "android_vivo";
	public static final String VERSION_NAME = "6.0.0";
	public static final int VERSION_CODE = 112;
	public static final String PACKAGE_NAME = "com.beldevo.client";

	/**
	 * The xUtils database handle under the names the older screens use; AppGlobals.initDb sets all
	 * three to AppGlobals.dbUtils.
	 */
	public static DbUtils db;
	public static DbUtils dbUtils;
	public static DbUtils dbManager;

	/**
	 * Channel ids sent as "appset" by the older home feed. Nothing in the tree writes it, so it
	 * stays empty unless set.
	 */
	public static String APP_SET = "";
	/** Comma-joined ids of the user's channels. */
	public static String userChannelIds = "";
	/** Set when the channels were edited, so the tabs are rebuilt on return. */
	public static boolean channelsChanged = false;
	/** Set on login and logout so the push alias is bound again. */
	public static boolean needInitPush = false;
	public static boolean loggedOut = false;

	public static String newMessageAction = AppGlobals.NEW_MSG_ACTION;
	/** Unread notices and new messages, "count1" and "count2" of the NoticeCount reply. */
	public static int unreadNoticeCount = 0;
	public static int newMessageCount = 0;
	/** Codes of the stocks the user follows. */
	public static List<String> watchlistCodes = new ArrayList<String>();

	/**
	 * True on Huawei/Honor devices, which use the vendor push and not the GeTui alias.
	 */
	public static boolean isPushDisabled() {
		return AppGlobals.isHuaweiOrHonor();
	}

	/**
	 * True on Xiaomi devices, which use the vendor push and not the GeTui alias.
	 */
	public static boolean isPushSuspended() {
		return AppGlobals.isXiaomi();
	}

	public static boolean isOffline() {
		return AppGlobals.isHuaweiOrHonor();
	}

	public static boolean isRestricted() {
		return AppGlobals.isXiaomi();
	}
}
