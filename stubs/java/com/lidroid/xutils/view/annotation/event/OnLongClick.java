/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * @OnLongClick, wired by ViewUtils.inject.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a handler method for the views with the given ids; ViewUtils.inject calls
 * setOnLongClickListener: the method receives the View and returns boolean.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnLongClick {
    int[] value();
}
