/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * @Id, read by DbUtils.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the primary key field. Without it a field named "id" or "_id" is the key. An int or long
 * key is filled by the database (auto-increment) unless the field also has @NoAutoIncrement.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
