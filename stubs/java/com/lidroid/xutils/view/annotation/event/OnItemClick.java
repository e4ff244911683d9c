/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * @OnItemClick, wired by ViewUtils.inject.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a handler method for the views with the given ids; ViewUtils.inject calls
 * setOnItemClickListener on an AdapterView: the method receives (AdapterView<?>, View, int, long).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
    int[] value();
}
