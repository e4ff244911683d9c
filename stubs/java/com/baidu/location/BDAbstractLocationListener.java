/*
 * Stand-in for Baidu location (com.baidu.location), which Maven Central does not serve: receives the
 * location results.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
