/*
 * Holds the database name and schema version as package-visible constants.
 */
package com.belderix.biosec.db;

public class AppDB {
    static final String NAME = "lock_smart";//数据库名
    static final int VERSION = 1;//数据库版本号
}
