// Stand-in for DBFlow's QueryBuilder: quoting of column and table names.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {
    /** Wraps the name in backticks unless it is already wrapped. */
    public static String quoteIfNeeded(String name) {
        if (name != null && !(name.length() > 1 && name.startsWith("`") && name.endsWith("`"))) {
            return "`" + name + "`";
        }
        return name;
    }
}
