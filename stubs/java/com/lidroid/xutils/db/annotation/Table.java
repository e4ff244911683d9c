/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * @Table, read by DbUtils.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table of an entity class. Without it (or with an empty name) the table is named after
 * the class's full name with '.' replaced by '_'.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name() default "";
}
