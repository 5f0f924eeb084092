package com.lidroid.xutils.db.sqlite;

/**
 * Stand-in for xUtils' Selector (no registry serves xUtils): a SELECT over the table of one
 * entity class, with an optional WHERE (values as parameters) and ORDER BY. The table's name is
 * the caller's to give.
 */
public class Selector {

    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy = "\"" + columnName + "\"" + (desc ? " DESC" : "");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** SELECT * FROM the table, with the WHERE and ORDER BY given; the values are '?'s. */
    public String toSql(String tableName) {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName).append('"');
        if (whereBuilder != null && whereBuilder.toString().length() > 0) {
            sql.append(" WHERE ").append(whereBuilder);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return sql.toString();
    }

    /** The values for the '?'s of toSql, in order. */
    public String[] getArgs() {
        return whereBuilder == null ? new String[0] : whereBuilder.getArgs();
    }
}
