/*
 * Describes the app's local DBFlow database to the framework. It registers table adapters with the
 * holder and answers configuration queries with fixed values. The database is named lock_smart and
 * is at version 1, with foreign keys, consistency checks and backup all switched off.
 */
package com.raizlabs.android.dbflow.config;

import com.belderix.biosec.dao.LockUser_QueryTable;
import com.belderix.biosec.dao.OpenDoorData_Table;
import com.belderix.biosec.dao.PushData_Table;
import com.belderix.biosec.db.AppDB;

/**
 * The {@link DatabaseDefinition} holding the model and query adapters of this database.
 * <p>
 * Database: {@link AppDB}
 */
public final class AppDBAppDB_Database extends DatabaseDefinition {

/** constructor */

public AppDBAppDB_Database(DatabaseHolder holder) {
  // Registers two table adapters and one query adapter with the holder, so DBFlow can map those
  // classes to this database.
  addModelAdapter(new OpenDoorData_Table(this), holder);
  addModelAdapter(new PushData_Table(this), holder);

  addQueryModelAdapter(new LockUser_QueryTable(this), holder);

}

@Override
public final Class<?> getAssociatedDatabaseClassFile() {
  return AppDB.class;
}

@Override
public final boolean isForeignKeysSupported() {
  return false;
}

@Override
public final boolean areConsistencyChecksEnabled() {
  return false;
}

@Override
public final boolean backupEnabled() {
  return false;
}

@Override
public final int getDatabaseVersion() {
  // DBFlow compares this version with the stored schema to decide whether to run migrations.
  return 1;
}

@Override
public final String getDatabaseName() {
  return "lock_smart";
}

}
