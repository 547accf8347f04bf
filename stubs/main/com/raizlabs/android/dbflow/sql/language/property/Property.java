// Stand-in for DBFlow's Property: a column of a table, from which conditions are made.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {
    private final String columnName;

    /** A column of the given model's table. */
    public Property(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    /** The condition "column = value"; the value is bound as a parameter. */
    public Operator<T> eq(T value) {
        return new Operator<>(QueryBuilder.quoteIfNeeded(columnName), value);
    }
}
