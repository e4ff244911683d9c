/*
 * Stand-in for MobTech ShareSDK (cn.sharesdk), which Maven Central does not serve: the QZone platform,
 * with no account (see Platform).
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }
}
