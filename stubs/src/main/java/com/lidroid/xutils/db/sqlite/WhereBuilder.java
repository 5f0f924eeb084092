package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils' WhereBuilder (no registry serves xUtils): a WHERE condition whose values
 * are kept apart as SQL parameters ('?'). A boolean is stored as 1 or 0, so it is passed so.
 */
public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('"').append(columnName).append("\" ").append(op).append(" ?");
        args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        return this;
    }

    /** The condition, with one '?' for each value. */
    @Override
    public String toString() {
        return sql.toString();
    }

    /** The values, in the order of the '?' in the condition. */
    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
