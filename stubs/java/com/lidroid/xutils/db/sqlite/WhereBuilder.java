/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * WhereBuilder, a WHERE condition whose values are bound as SQL parameters.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Conditions of the form {@code column op value} joined by AND. A null value with "=" becomes
 * IS NULL, with "!=" or "<>" IS NOT NULL. Booleans are compared as 1/0 and dates as milliseconds,
 * the way DbUtils stores them.
 */
public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> bindArgs = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder result = new WhereBuilder();
        result.append(null, columnName, op, value);
        return result;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append(sql.length() == 0 ? null : "AND", columnName, op, value);
        return this;
    }

    private void append(String conj, String columnName, String op, Object value) {
        if (conj != null) {
            sql.append(' ').append(conj).append(' ');
        }
        sql.append('"').append(columnName).append('"');
        String o = op.trim();
        if (value == null && "=".equals(o)) {
            sql.append(" IS NULL");
        } else if (value == null && ("!=".equals(o) || "<>".equals(o))) {
            sql.append(" IS NOT NULL");
        } else {
            sql.append(' ').append(o).append(" ?");
            bindArgs.add(toSqlValue(value));
        }
    }

    /** The value as DbUtils stores it: Boolean as 1/0, Date as milliseconds. */
    public static Object toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }

    /** The values for the '?' placeholders of {@link #toString()}, in order (used by DbUtils). */
    public List<Object> getBindArgs() {
        return Collections.unmodifiableList(bindArgs);
    }

    /** The condition, with '?' placeholders. */
    @Override
    public String toString() {
        return sql.toString();
    }
}
