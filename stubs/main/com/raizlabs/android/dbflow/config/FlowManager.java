// Stand-in for DBFlow's FlowManager: holds the app context and the project's generated databases,
// and finds the adapter and database of a model class.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class FlowManager {
    private static Context context;
    private static DatabaseHolder databaseHolder;

    /** Called from Application.onCreate; each call starts from fresh database definitions. */
    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext();
        databaseHolder = new GeneratedDatabaseHolder();
    }

    public static synchronized Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init(Context) was not called");
        }
        return context;
    }

    public static synchronized DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition database =
                databaseHolder == null ? null : databaseHolder.getDatabaseForTable(table);
        if (database == null) {
            throw new IllegalArgumentException("No database holds " + table.getName()
                    + "; was FlowManager.init(Context) called?");
        }
        return database;
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        ModelAdapter<T> adapter = getDatabaseForTable(table).getModelAdapterForTable(table);
        if (adapter == null) {
            throw new IllegalArgumentException(table.getName() + " is not a table");
        }
        return adapter;
    }
}
