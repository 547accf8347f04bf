/*
 * Maps OpenDoorData objects to and from rows of the SQLite table OpenDoorData for the DBFlow
 * persistence layer. The record's own string fields and its time value fill the first six columns,
 * and an optional nested LockUser is flattened into eight more columns. Insert, update and delete
 * statements are built by the framework from the SQL strings returned here, and the matching bind
 * methods fill their placeholders in the same column order. The time_long column is the primary
 * key, filled from getMsg_time; it drives the WHERE clauses of update, delete and exists.
 * loadFromCursor reverses the mapping and rebuilds the nested user only when all eight of its
 * columns hold values.
 */
package com.belderix.biosec.dao;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Typed column handles and SQL for OpenDoorData; one instance is created per database definition
 * and passed to the superclass.
 */
public final class OpenDoorData_Table extends ModelAdapter<OpenDoorData> {
  /**
   * Each Property pairs the model class with a raw column name and is used to build typed query
   * conditions such as time_long.eq(...).
   */
  public static final Property<String> OpenDoor =
      new Property<String>(OpenDoorData.class, "OpenDoor");

  public static final Property<String> device =
      new Property<String>(OpenDoorData.class, "device");

  public static final Property<String> model =
      new Property<String>(OpenDoorData.class, "model");

  /**
   * Primary key column; every write fills it from the model's getMsg_time, not from a field named
   * time_long.
   */
  public static final Property<Long> time_long =
      new Property<Long>(OpenDoorData.class, "time_long");

  public static final Property<String> time_str =
      new Property<String>(OpenDoorData.class, "time_str");

  public static final Property<String> related_id =
      new Property<String>(OpenDoorData.class, "related_id");

  public static final Property<String> AdminFlag =
      new Property<String>(OpenDoorData.class, "AdminFlag");

  public static final Property<String> UserAdd =
      new Property<String>(OpenDoorData.class, "UserAdd");

  /**
   * Along with the other User and msg_ columns, this stores a field of the nested LockUser rather
   * than of OpenDoorData itself.
   */
  public static final Property<String> UserAvatar =
      new Property<String>(OpenDoorData.class, "UserAvatar");

  public static final Property<String> UserId =
      new Property<String>(OpenDoorData.class, "UserId");

  public static final Property<String> UserName =
      new Property<String>(OpenDoorData.class, "UserName");

  public static final Property<String> UserType =
      new Property<String>(OpenDoorData.class, "UserType");

  public static final Property<Long> msg_time =
      new Property<Long>(OpenDoorData.class, "msg_time");

  public static final Property<String> msg_time_date =
      new Property<String>(OpenDoorData.class, "msg_time_date");

  /**
   * The order here matches the column order in the creation, insert and update SQL below.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{OpenDoor,device,model,time_long,time_str,related_id,AdminFlag,UserAdd,UserAvatar,UserId,UserName,UserType,msg_time,msg_time_date};

  public OpenDoorData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<OpenDoorData> getModelClass() {
    return OpenDoorData.class;
  }

  @Override
  public final Property getProperty(String name) {
    // Normalising to the backticked form lets a bare name and a quoted name both resolve, e.g.
    // device and `device` both return the device Property.
    final String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`OpenDoor`":{
        return OpenDoor;
      }
      case "`device`":{
        return device;
      }
      case "`model`":{
        return model;
      }
      case "`time_long`":{
        return time_long;
      }
      case "`time_str`":{
        return time_str;
      }
      case "`related_id`":{
        return related_id;
      }
      case "`AdminFlag`":{
        return AdminFlag;
      }
      case "`UserAdd`":{
        return UserAdd;
      }
      case "`UserAvatar`":{
        return UserAvatar;
      }
      case "`UserId`":{
        return UserId;
      }
      case "`UserName`":{
        return UserName;
      }
      case "`UserType`":{
        return UserType;
      }
      case "`msg_time`":{
        return msg_time;
      }
      case "`msg_time_date`":{
        return msg_time_date;
      }
      // Any name not among the fourteen columns fails loudly rather than returning null.
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, OpenDoorData model) {
    // Null top-level strings are stored as empty strings, so these columns never hold SQL NULL
    // through this path.
    values.put("`OpenDoor`", model.getOpenDoor() != null ? model.getOpenDoor() : "");
    values.put("`device`", model.getDevice() != null ? model.getDevice() : "");
    values.put("`model`", model.getModel() != null ? model.getModel() : "");
    values.put("`time_long`", model.getMsg_time());
    values.put("`time_str`", model.getMsg_time_date() != null ? model.getMsg_time_date() : "");
    values.put("`related_id`", model.getRelated_id() != null ? model.getRelated_id() : "");
    // A missing user writes NULL into all eight user columns; a present user copies each field as
    // is, so individual nulls may still be stored.
    if (model.getUser() != null) {
      values.put("`AdminFlag`", model.getUser().getAdminFlag());
      values.put("`UserAdd`", model.getUser().getUserAdd());
      values.put("`UserAvatar`", model.getUser().getUserAvatar());
      values.put("`UserId`", model.getUser().getUserId());
      values.put("`UserName`", model.getUser().getUserName());
      values.put("`UserType`", model.getUser().getUserType());
      values.put("`msg_time`", model.getUser().getMsg_time());
      values.put("`msg_time_date`", model.getUser().getMsg_time_date());
    } else {
      values.putNull("`AdminFlag`");
      values.putNull("`UserAdd`");
      values.putNull("`UserAvatar`");
      values.putNull("`UserId`");
      values.putNull("`UserName`");
      values.putNull("`UserType`");
      values.putNull("`msg_time`");
      values.putNull("`msg_time_date`");
    }
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, OpenDoorData model,
      int start) {
    if (model.getOpenDoor() != null) {
      statement.bindString(start + 1, model.getOpenDoor());
    } else {
      statement.bindString(start + 1, "");
    }
    if (model.getDevice() != null) {
      statement.bindString(start + 2, model.getDevice());
    } else {
      statement.bindString(start + 2, "");
    }
    if (model.getModel() != null) {
      statement.bindString(start + 3, model.getModel());
    } else {
      statement.bindString(start + 3, "");
    }
    // The fourth column, time_long, takes the primary-key value from getMsg_time.
    statement.bindLong(start + 4, model.getMsg_time());
    if (model.getMsg_time_date() != null) {
      statement.bindString(start + 5, model.getMsg_time_date());
    } else {
      statement.bindString(start + 5, "");
    }
    if (model.getRelated_id() != null) {
      statement.bindString(start + 6, model.getRelated_id());
    } else {
      statement.bindString(start + 6, "");
    }
    // bindStringOrNull writes SQL NULL for a null field, so a user with, say, a null UserAvatar is
    // stored with that column NULL and the others filled.
    if (model.getUser() != null) {
      statement.bindStringOrNull(start + 7, model.getUser().getAdminFlag());
      statement.bindStringOrNull(start + 8, model.getUser().getUserAdd());
      statement.bindStringOrNull(start + 9, model.getUser().getUserAvatar());
      statement.bindStringOrNull(start + 10, model.getUser().getUserId());
      statement.bindStringOrNull(start + 11, model.getUser().getUserName());
      statement.bindStringOrNull(start + 12, model.getUser().getUserType());
      // The user's msg_time is bound as a long, so it is never NULL while the user object is
      // present.
      statement.bindLong(start + 13, model.getUser().getMsg_time());
      statement.bindStringOrNull(start + 14, model.getUser().getMsg_time_date());
    } else {
      statement.bindNull(start + 7);
      statement.bindNull(start + 8);
      statement.bindNull(start + 9);
      statement.bindNull(start + 10);
      statement.bindNull(start + 11);
      statement.bindNull(start + 12);
      statement.bindNull(start + 13);
      statement.bindNull(start + 14);
    }
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, OpenDoorData model) {
    if (model.getOpenDoor() != null) {
      statement.bindString(1, model.getOpenDoor());
    } else {
      statement.bindString(1, "");
    }
    if (model.getDevice() != null) {
      statement.bindString(2, model.getDevice());
    } else {
      statement.bindString(2, "");
    }
    if (model.getModel() != null) {
      statement.bindString(3, model.getModel());
    } else {
      statement.bindString(3, "");
    }
    statement.bindLong(4, model.getMsg_time());
    if (model.getMsg_time_date() != null) {
      statement.bindString(5, model.getMsg_time_date());
    } else {
      statement.bindString(5, "");
    }
    if (model.getRelated_id() != null) {
      statement.bindString(6, model.getRelated_id());
    } else {
      statement.bindString(6, "");
    }
    if (model.getUser() != null) {
      statement.bindStringOrNull(7, model.getUser().getAdminFlag());
      statement.bindStringOrNull(8, model.getUser().getUserAdd());
      statement.bindStringOrNull(9, model.getUser().getUserAvatar());
      statement.bindStringOrNull(10, model.getUser().getUserId());
      statement.bindStringOrNull(11, model.getUser().getUserName());
      statement.bindStringOrNull(12, model.getUser().getUserType());
      statement.bindLong(13, model.getUser().getMsg_time());
      statement.bindStringOrNull(14, model.getUser().getMsg_time_date());
    } else {
      statement.bindNull(7);
      statement.bindNull(8);
      statement.bindNull(9);
      statement.bindNull(10);
      statement.bindNull(11);
      statement.bindNull(12);
      statement.bindNull(13);
      statement.bindNull(14);
    }
    // Placeholder 15 is the WHERE `time_long`=? key, so the row matched is the one whose key
    // equals the model's current getMsg_time.
    statement.bindLong(15, model.getMsg_time());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, OpenDoorData model) {
    // The single delete placeholder is the primary key, taken from getMsg_time as in every other
    // write.
    statement.bindLong(1, model.getMsg_time());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, OpenDoorData model) {
    // Absent or null top-level string columns load as empty strings, matching how they were
    // written.
    model.setOpenDoor(cursor.getStringOrDefault("OpenDoor",""));
    model.setDevice(cursor.getStringOrDefault("device",""));
    model.setModel(cursor.getStringOrDefault("model",""));
    // time_long feeds back into the model's msg_time, closing the loop with the binds that write
    // msg_time to this column.
    model.setMsg_time(cursor.getLongOrDefault("time_long"));
    model.setMsg_time_date(cursor.getStringOrDefault("time_str",""));
    model.setRelated_id(cursor.getStringOrDefault("related_id",""));
    // getColumnIndex returns -1 when a column is missing from the cursor, e.g. from a query that
    // selects only some columns.
    int index_AdminFlag = cursor.getColumnIndex("AdminFlag");
    int index_UserAdd = cursor.getColumnIndex("UserAdd");
    int index_UserAvatar = cursor.getColumnIndex("UserAvatar");
    int index_UserId = cursor.getColumnIndex("UserId");
    int index_UserName = cursor.getColumnIndex("UserName");
    int index_UserType = cursor.getColumnIndex("UserType");
    int index_msg_time = cursor.getColumnIndex("msg_time");
    int index_msg_time_date = cursor.getColumnIndex("msg_time_date");
    // The user is rebuilt only when all eight columns exist and are non-null. A stored user with
    // one NULL field, e.g. UserAvatar, therefore loads back as a null user.
    if(index_AdminFlag == -1 || cursor.isNull(index_AdminFlag)
      || index_UserAdd == -1 || cursor.isNull(index_UserAdd)
      || index_UserAvatar == -1 || cursor.isNull(index_UserAvatar)
      || index_UserId == -1 || cursor.isNull(index_UserId)
      || index_UserName == -1 || cursor.isNull(index_UserName)
      || index_UserType == -1 || cursor.isNull(index_UserType)
      || index_msg_time == -1 || cursor.isNull(index_msg_time)
      || index_msg_time_date == -1 || cursor.isNull(index_msg_time_date)) {
      model.setUser(null);
    } else {
      // A fresh LockUser is attached first so that the setters below have an object to fill.
      model.setUser(new LockUser());
      model.getUser().setAdminFlag(cursor.getString(index_AdminFlag));
      model.getUser().setUserAdd(cursor.getString(index_UserAdd));
      model.getUser().setUserAvatar(cursor.getString(index_UserAvatar));
      model.getUser().setUserId(cursor.getString(index_UserId));
      model.getUser().setUserName(cursor.getString(index_UserName));
      model.getUser().setUserType(cursor.getString(index_UserType));
      model.getUser().setMsg_time(cursor.getLong(index_msg_time));
      model.getUser().setMsg_time_date(cursor.getString(index_msg_time_date));
    }
  }

  @Override
  public final boolean exists(OpenDoorData model, DatabaseWrapper wrapper) {
    // Counts rows whose key matches the model and reports whether any exist, without loading them.
    return SQLite.selectCountOf()
    .from(OpenDoorData.class).where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(OpenDoorData model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The primary key condition compares time_long with the model's getMsg_time, the same value
    // the write binds use.
    clause.and(time_long.eq( model.getMsg_time()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Placeholder order here defines the indexes used by bindToInsertStatement.
    return "INSERT INTO `OpenDoorData`(`OpenDoor`,`device`,`model`,`time_long`,`time_str`,`related_id`,`AdminFlag`,`UserAdd`,`UserAvatar`,`UserId`,`UserName`,`UserType`,`msg_time`,`msg_time_date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Only time_long carries a constraint, so inserting two records with the same msg_time
    // collides on the primary key.
    return "CREATE TABLE IF NOT EXISTS `OpenDoorData`(`OpenDoor` TEXT, `device` TEXT, `model` TEXT, `time_long` INTEGER, `time_str` TEXT, `related_id` TEXT, `AdminFlag` TEXT ,`UserAdd` TEXT ,`UserAvatar` TEXT ,`UserId` TEXT ,`UserName` TEXT ,`UserType` TEXT ,`msg_time` INTEGER ,`msg_time_date` TEXT, PRIMARY KEY(`time_long`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Its single placeholder is filled by bindToDeleteStatement.
    return "DELETE FROM `OpenDoorData` WHERE `time_long`=?";
  }

  @Override
  public final String getTableName() {
    return "`OpenDoorData`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Fourteen SET placeholders followed by the key placeholder, matching the fifteen indexes
    // bound in bindToUpdateStatement.
    return "UPDATE `OpenDoorData` SET `OpenDoor`=?,`device`=?,`model`=?,`time_long`=?,`time_str`=?,`related_id`=?,`AdminFlag`=?,`UserAdd`=?,`UserAvatar`=?,`UserId`=?,`UserName`=?,`UserType`=?,`msg_time`=?,`msg_time_date`=? WHERE `time_long`=?";
  }

  @Override
  public final OpenDoorData newInstance() {
    return new OpenDoorData();
  }
}
