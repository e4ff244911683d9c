/*
 * Stand-in for MobTech ShareSDK (cn.sharesdk), which Maven Central does not serve: the result of a
 * sign-in or share. The stand-in only ever calls onCancel.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
