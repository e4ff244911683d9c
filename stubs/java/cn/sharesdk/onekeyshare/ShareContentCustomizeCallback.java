/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), which Maven Central does not serve:
 * lets the caller change the content per platform. The stand-in never calls it (no platform is chosen).
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
