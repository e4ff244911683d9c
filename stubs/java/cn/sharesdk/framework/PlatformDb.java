/*
 * Stand-in for MobTech ShareSDK (cn.sharesdk), which Maven Central does not serve: the account record
 * of a platform, always empty here (no one signs in).
 */
package cn.sharesdk.framework;

public class PlatformDb {

    public String getToken() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public void removeAccount() {
    }
}
