package com.raizlabs.android.dbflow.config;

/**
 * Holds the databases of this app; FlowManager creates it when it starts.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    new AppDBAppDB_Database(this);
  }
}
