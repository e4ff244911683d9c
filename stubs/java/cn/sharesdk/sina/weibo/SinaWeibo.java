/*
 * Stand-in for MobTech ShareSDK (cn.sharesdk), which Maven Central does not serve: the SinaWeibo platform,
 * with no account (see Platform).
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }
}
