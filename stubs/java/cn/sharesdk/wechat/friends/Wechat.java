/*
 * Stand-in for MobTech ShareSDK (cn.sharesdk), which Maven Central does not serve: the Wechat platform,
 * with no account (see Platform).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
