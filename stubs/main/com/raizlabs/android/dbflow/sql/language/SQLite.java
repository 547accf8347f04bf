// Stand-in for DBFlow's SQLite: where the app's queries start.
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {
    /** SELECT * of whole rows. */
    public static Select select() {
        return new Select(false);
    }

    /** SELECT COUNT(*) of the matching rows. */
    public static Select selectCountOf() {
        return new Select(true);
    }
}
