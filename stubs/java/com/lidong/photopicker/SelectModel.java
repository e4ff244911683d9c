/*
 * Replacement of the photo picker com.lidong.photopicker, which Maven Central does not serve: one picture
 * or several.
 */
package com.lidong.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
