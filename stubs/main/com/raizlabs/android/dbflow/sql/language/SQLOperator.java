// Stand-in for DBFlow's SQLOperator: a condition that writes itself into a WHERE clause, with its
// values as parameters.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    /** Appends the condition's SQL, with a ? for each value, and adds the values to args. */
    void appendConditionToQuery(StringBuilder query, List<String> args);
}
