/*
 * Stand-in for Baidu location (com.baidu.location), which Maven Central does not serve: a location
 * result. The stand-in only makes results without a fix, which have no city.
 */
package com.baidu.location;

public class BDLocation {

    /** Baidu's code for "no usable basis for a location". */
    public static final int TypeCriteriaException = 62;

    private final int locType;

    BDLocation(int locType) {
        this.locType = locType;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return null;
    }
}
