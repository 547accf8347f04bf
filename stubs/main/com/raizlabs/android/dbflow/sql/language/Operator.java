// Stand-in for DBFlow's Operator: one "column = value" condition.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {
    private final String columnName;
    private final T value;

    public Operator(String columnName, T value) {
        this.columnName = columnName;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        if (value == null) {
            query.append(columnName).append(" IS NULL");
        } else {
            // Bound as text; SQLite compares it with the column's affinity (INTEGER columns too).
            query.append(columnName).append("=?");
            args.add(String.valueOf(value));
        }
    }
}
