/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * Selector, the query that DbUtils.findFirst / findAll run.
 */
package com.lidroid.xutils.db.sqlite;

/**
 * A SELECT over the table of one entity class: a WHERE condition, ORDER BY and LIMIT/OFFSET
 * (an offset counts only together with a limit).
 */
public class Selector {

    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private final StringBuilder orderBy = new StringBuilder();
    private int limit;
    private int offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        if (orderBy.length() > 0) {
            orderBy.append(", ");
        }
        orderBy.append('"').append(columnName).append('"').append(desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** Used by DbUtils. */
    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE condition, or null; used by DbUtils. */
    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    /** The text after FROM table: WHERE, ORDER BY and LIMIT clauses; used by DbUtils. */
    public String toClauses(int limitOverride) {
        StringBuilder sb = new StringBuilder();
        if (whereBuilder != null && whereBuilder.toString().length() > 0) {
            sb.append(" WHERE ").append(whereBuilder);
        }
        if (orderBy.length() > 0) {
            sb.append(" ORDER BY ").append(orderBy);
        }
        int n = limitOverride > 0 ? limitOverride : limit;
        if (n > 0) {
            sb.append(" LIMIT ").append(n).append(" OFFSET ").append(offset);
        }
        return sb.toString();
    }
}
