/*
 * Stand-in for MobTech ShareSDK (cn.sharesdk), which Maven Central does not serve: sign-in and sharing
 * through other apps' accounts cannot happen here. The platforms exist, hold no account, and every
 * sign-in or share reports "cancelled" (see Platform). The setup calls do nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static final Platform[] platforms = {
            new SinaWeibo(), new QZone(), new Wechat(), new WechatMoments(), new Platform() {
                @Override
                public String getName() {
                    return "Dingding";
                }
            }
    };

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }

    public static void closeDebug() {
    }

    public static void setConnTimeout(int timeout) {
    }

    public static void setReadTimeout(int timeout) {
    }

    public static void deleteCache() {
    }

    public static void removeCookieOnAuthorize(boolean remove) {
    }

    /** The platform of that name, or null for a name ShareSDK does not know. */
    public static Platform getPlatform(String name) {
        for (Platform platform : platforms) {
            if (platform.getName().equals(name)) {
                return platform;
            }
        }
        return null;
    }

    public static Platform[] getPlatformList() {
        return platforms.clone();
    }
}
