package app.base;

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
	
}
