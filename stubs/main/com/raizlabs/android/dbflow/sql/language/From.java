// Stand-in for DBFlow's From: a query on one table, without conditions yet.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class From<T> {
    final Class<T> table;
    final boolean count;

    From(Class<T> table, boolean count) {
        this.table = table;
        this.count = count;
    }

    public Where<T> where(SQLOperator condition) {
        return new Where<>(this).and(condition);
    }

    /** Every row of the table. */
    public List<T> queryList() {
        return new Where<>(this).queryList();
    }
}
