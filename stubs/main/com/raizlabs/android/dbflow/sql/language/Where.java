// Stand-in for DBFlow's Where: a query with AND-joined conditions, run on the table's database
// with the conditions' values as parameters.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {
    private final From<T> from;
    private final OperatorGroup conditions = OperatorGroup.clause();

    Where(From<T> from) {
        this.from = from;
    }

    public Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        return this;
    }

    /** The matching rows, each loaded by the table's adapter. */
    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        List<T> list = new ArrayList<>();
        FlowCursor cursor = query(adapter, adapter.getDatabaseDefinition().getWritableDatabase());
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** True when at least one row matches. */
    public boolean hasData(DatabaseWrapper wrapper) {
        FlowCursor cursor = query(FlowManager.getModelAdapter(from.table), wrapper);
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            return !from.count || cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Values are bound as rawQuery parameters here, while DBFlow writes them, escaped, into the
     * SQL text.
     */
    private FlowCursor query(ModelAdapter<T> adapter, DatabaseWrapper wrapper) {
        StringBuilder query = new StringBuilder(from.count ? "SELECT COUNT(*) FROM " : "SELECT * FROM ")
                .append(adapter.getTableName());
        List<String> args = new ArrayList<>();
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditionToQuery(query, args);
        }
        return wrapper.rawQuery(query.toString(), args.toArray(new String[0]));
    }
}
