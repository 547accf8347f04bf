/*
 * Maps PushData objects to and from the SQLite table `PushData` for the DBFlow library, which
 * calls these overrides when it creates the table or inserts, updates, deletes, loads or checks a
 * row. The column lists, SQL strings and bind indexes all walk the same twenty columns in one
 * alphabetical order, so they must stay in step. Null strings are written as empty strings and
 * read back as empty strings, so a null text field does not survive a save and reload. Rows are
 * identified by push_id alone, and update, delete and exists all use that key.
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
 * The only fields declared here are static column descriptors; the DatabaseDefinition given to the
 * constructor goes to the base class.
 */
public final class PushData_Table extends ModelAdapter<PushData> {
  /**
   * admin_flag
   */
  public static final Property<String> admin_flag = new Property<String>(PushData.class, "admin_flag");

  /**
   * alarm_type
   */
  public static final Property<String> alarm_type = new Property<String>(PushData.class, "alarm_type");

  /**
   * app_id
   */
  public static final Property<String> app_id = new Property<String>(PushData.class, "app_id");

  /**
   * created_at
   */
  public static final Property<String> created_at = new Property<String>(PushData.class, "created_at");

  /**
   * device_id
   */
  public static final Property<String> device_id = new Property<String>(PushData.class, "device_id");

  /**
   * device_name
   */
  public static final Property<String> device_name = new Property<String>(PushData.class, "device_name");

  /**
   * id
   */
  public static final Property<Integer> id = new Property<Integer>(PushData.class, "id");

  /**
   * lock_user
   */
  public static final Property<String> lock_user = new Property<String>(PushData.class, "lock_user");

  /**
   * lock_user_avatar
   */
  public static final Property<String> lock_user_avatar = new Property<String>(PushData.class, "lock_user_avatar");

  /**
   * lock_user_id
   */
  public static final Property<String> lock_user_id = new Property<String>(PushData.class, "lock_user_id");

  /**
   * msg_status
   */
  public static final Property<Integer> msg_status = new Property<Integer>(PushData.class, "msg_status");

  /**
   * open_type
   */
  public static final Property<String> open_type = new Property<String>(PushData.class, "open_type");

  /**
   * push_content
   */
  public static final Property<String> push_content = new Property<String>(PushData.class, "push_content");

  /**
   * push_id
   */
  public static final Property<Integer> push_id = new Property<Integer>(PushData.class, "push_id");

  /**
   * push_title
   */
  public static final Property<String> push_title = new Property<String>(PushData.class, "push_title");

  /**
   * push_type
   */
  public static final Property<Integer> push_type = new Property<Integer>(PushData.class, "push_type");

  /**
   * remote_type
   */
  public static final Property<String> remote_type = new Property<String>(PushData.class, "remote_type");

  /**
   * timestamp
   */
  public static final Property<Long> timestamp = new Property<Long>(PushData.class, "timestamp");

  /**
   * updated_at
   */
  public static final Property<String> updated_at = new Property<String>(PushData.class, "updated_at");

  /**
   * user_id
   */
  public static final Property<Integer> user_id = new Property<Integer>(PushData.class, "user_id");

  /**
   * Holds the column descriptors in the same order as the columns in getCompiledStatementQuery and
   * getCreationQuery. A new column has to be added here, in getProperty, in each bind method, in
   * loadFromCursor and in every SQL string, at the matching position.
   */
  public final static IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[] {admin_flag, alarm_type, app_id, created_at, device_id, device_name, id, lock_user, lock_user_avatar, lock_user_id, msg_status, open_type, push_content, push_id, push_title, push_type, remote_type, timestamp, updated_at, user_id};

  /**
   * The definition names the database this table belongs to, and the base class keeps it.
   */
  public PushData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<PushData> getModelClass() {
    return PushData.class;
  }

  /**
   * Returns an empty model that loadFromCursor then fills column by column.
   */
  @Override
  public final PushData newInstance() {
    return new PushData();
  }

  /**
   * Looks up a column descriptor by name and accepts the name with or without backticks.
   */
  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks and leaves an already quoted one alone, so both
    // "push_id" and "`push_id`" reach the case "`push_id`".
    String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`admin_flag`": {
        return admin_flag;
      }
      case "`alarm_type`": {
        return alarm_type;
      }
      case "`app_id`": {
        return app_id;
      }
      case "`created_at`": {
        return created_at;
      }
      case "`device_id`": {
        return device_id;
      }
      case "`device_name`": {
        return device_name;
      }
      case "`id`": {
        return id;
      }
      case "`lock_user`": {
        return lock_user;
      }
      case "`lock_user_avatar`": {
        return lock_user_avatar;
      }
      case "`lock_user_id`": {
        return lock_user_id;
      }
      case "`msg_status`": {
        return msg_status;
      }
      case "`open_type`": {
        return open_type;
      }
      case "`push_content`": {
        return push_content;
      }
      case "`push_id`": {
        return push_id;
      }
      case "`push_title`": {
        return push_title;
      }
      case "`push_type`": {
        return push_type;
      }
      case "`remote_type`": {
        return remote_type;
      }
      case "`timestamp`": {
        return timestamp;
      }
      case "`updated_at`": {
        return updated_at;
      }
      case "`user_id`": {
        return user_id;
      }
      // A name not in this table throws here instead of returning null. This includes a different
      // casing such as "Push_Id", because the string switch is case-sensitive.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Returns the shared static array itself, so every caller gets the same instance.
   */
  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Fills ContentValues with all twenty columns under backtick-quoted keys, for inserts that use
   * ContentValues instead of the compiled statement.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, PushData model) {
    // Each string column is coalesced to "", so rows written through this path never hold SQL NULL
    // in a text column.
    values.put("`admin_flag`", model.getAdmin_flag() != null ? model.getAdmin_flag() : "");
    values.put("`alarm_type`", model.getAlarm_type() != null ? model.getAlarm_type() : "");
    values.put("`app_id`", model.getApp_id() != null ? model.getApp_id() : "");
    values.put("`created_at`", model.getCreated_at() != null ? model.getCreated_at() : "");
    values.put("`device_id`", model.getDevice_id() != null ? model.getDevice_id() : "");
    values.put("`device_name`", model.getDevice_name() != null ? model.getDevice_name() : "");
    // Numeric values are put without a null check or any conversion.
    values.put("`id`", model.getId());
    values.put("`lock_user`", model.getLock_user() != null ? model.getLock_user() : "");
    values.put("`lock_user_avatar`", model.getLock_user_avatar() != null ? model.getLock_user_avatar() : "");
    values.put("`lock_user_id`", model.getLock_user_id() != null ? model.getLock_user_id() : "");
    values.put("`msg_status`", model.getMsg_status());
    values.put("`open_type`", model.getOpen_type() != null ? model.getOpen_type() : "");
    values.put("`push_content`", model.getPush_content() != null ? model.getPush_content() : "");
    values.put("`push_id`", model.getPush_id());
    values.put("`push_title`", model.getPush_title() != null ? model.getPush_title() : "");
    values.put("`push_type`", model.getPush_type());
    values.put("`remote_type`", model.getRemote_type() != null ? model.getRemote_type() : "");
    values.put("`timestamp`", model.getTimestamp());
    values.put("`updated_at`", model.getUpdated_at() != null ? model.getUpdated_at() : "");
    values.put("`user_id`", model.getUser_id());
  }

  /**
   * Binds the twenty insert parameters in the order of getCompiledStatementQuery, offset by start
   * so that these values can follow earlier parameters. With start 0, admin_flag goes to index 1
   * and user_id to index 20; with start 3, they go to 4 and 23.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, PushData model, int start) {
    // Strings follow the same null-to-empty rule as bindToInsertValues, so both insert paths store
    // identical rows.
    if (model.getAdmin_flag() != null) {
      statement.bindString(start + 1, model.getAdmin_flag());
    } else {
      statement.bindString(start + 1, "");
    }
    if (model.getAlarm_type() != null) {
      statement.bindString(start + 2, model.getAlarm_type());
    } else {
      statement.bindString(start + 2, "");
    }
    if (model.getApp_id() != null) {
      statement.bindString(start + 3, model.getApp_id());
    } else {
      statement.bindString(start + 3, "");
    }
    if (model.getCreated_at() != null) {
      statement.bindString(start + 4, model.getCreated_at());
    } else {
      statement.bindString(start + 4, "");
    }
    if (model.getDevice_id() != null) {
      statement.bindString(start + 5, model.getDevice_id());
    } else {
      statement.bindString(start + 5, "");
    }
    if (model.getDevice_name() != null) {
      statement.bindString(start + 6, model.getDevice_name());
    } else {
      statement.bindString(start + 6, "");
    }
    // Numeric columns are bound with bindLong, so int values are widened to long and not turned
    // into text.
    statement.bindLong(start + 7, model.getId());
    if (model.getLock_user() != null) {
      statement.bindString(start + 8, model.getLock_user());
    } else {
      statement.bindString(start + 8, "");
    }
    if (model.getLock_user_avatar() != null) {
      statement.bindString(start + 9, model.getLock_user_avatar());
    } else {
      statement.bindString(start + 9, "");
    }
    if (model.getLock_user_id() != null) {
      statement.bindString(start + 10, model.getLock_user_id());
    } else {
      statement.bindString(start + 10, "");
    }
    statement.bindLong(start + 11, model.getMsg_status());
    if (model.getOpen_type() != null) {
      statement.bindString(start + 12, model.getOpen_type());
    } else {
      statement.bindString(start + 12, "");
    }
    if (model.getPush_content() != null) {
      statement.bindString(start + 13, model.getPush_content());
    } else {
      statement.bindString(start + 13, "");
    }
    statement.bindLong(start + 14, model.getPush_id());
    if (model.getPush_title() != null) {
      statement.bindString(start + 15, model.getPush_title());
    } else {
      statement.bindString(start + 15, "");
    }
    statement.bindLong(start + 16, model.getPush_type());
    if (model.getRemote_type() != null) {
      statement.bindString(start + 17, model.getRemote_type());
    } else {
      statement.bindString(start + 17, "");
    }
    // timestamp is already a long and is bound without narrowing.
    statement.bindLong(start + 18, model.getTimestamp());
    if (model.getUpdated_at() != null) {
      statement.bindString(start + 19, model.getUpdated_at());
    } else {
      statement.bindString(start + 19, "");
    }
    statement.bindLong(start + 20, model.getUser_id());
  }

  /**
   * Binds the twenty SET parameters of getUpdateStatementQuery at fixed indexes 1 to 20, then
   * binds the WHERE key at index 21. It takes no start offset, unlike the insert binding.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, PushData model) {
    if (model.getAdmin_flag() != null) {
      statement.bindString(1, model.getAdmin_flag());
    } else {
      statement.bindString(1, "");
    }
    if (model.getAlarm_type() != null) {
      statement.bindString(2, model.getAlarm_type());
    } else {
      statement.bindString(2, "");
    }
    if (model.getApp_id() != null) {
      statement.bindString(3, model.getApp_id());
    } else {
      statement.bindString(3, "");
    }
    if (model.getCreated_at() != null) {
      statement.bindString(4, model.getCreated_at());
    } else {
      statement.bindString(4, "");
    }
    if (model.getDevice_id() != null) {
      statement.bindString(5, model.getDevice_id());
    } else {
      statement.bindString(5, "");
    }
    if (model.getDevice_name() != null) {
      statement.bindString(6, model.getDevice_name());
    } else {
      statement.bindString(6, "");
    }
    statement.bindLong(7, model.getId());
    if (model.getLock_user() != null) {
      statement.bindString(8, model.getLock_user());
    } else {
      statement.bindString(8, "");
    }
    if (model.getLock_user_avatar() != null) {
      statement.bindString(9, model.getLock_user_avatar());
    } else {
      statement.bindString(9, "");
    }
    if (model.getLock_user_id() != null) {
      statement.bindString(10, model.getLock_user_id());
    } else {
      statement.bindString(10, "");
    }
    statement.bindLong(11, model.getMsg_status());
    if (model.getOpen_type() != null) {
      statement.bindString(12, model.getOpen_type());
    } else {
      statement.bindString(12, "");
    }
    if (model.getPush_content() != null) {
      statement.bindString(13, model.getPush_content());
    } else {
      statement.bindString(13, "");
    }
    statement.bindLong(14, model.getPush_id());
    if (model.getPush_title() != null) {
      statement.bindString(15, model.getPush_title());
    } else {
      statement.bindString(15, "");
    }
    statement.bindLong(16, model.getPush_type());
    if (model.getRemote_type() != null) {
      statement.bindString(17, model.getRemote_type());
    } else {
      statement.bindString(17, "");
    }
    statement.bindLong(18, model.getTimestamp());
    if (model.getUpdated_at() != null) {
      statement.bindString(19, model.getUpdated_at());
    } else {
      statement.bindString(19, "");
    }
    statement.bindLong(20, model.getUser_id());
    // push_id is bound a second time for the WHERE clause. Index 14 sets the column and index 21
    // selects the row, both from the same value, so an update keeps the row's key unchanged.
    statement.bindLong(21, model.getPush_id());
  }

  /**
   * push_id is the only parameter of getDeleteStatementQuery, so the row with the model's push_id
   * is removed whatever the other fields hold.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, PushData model) {
    statement.bindLong(1, model.getPush_id());
  }

  /**
   * Reads each column by name, not by position, so the cursor may list its columns in any order.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, PushData model) {
    // A text column that is null or absent from the cursor yields "", which matches what the write
    // methods store for a null string.
    model.setAdmin_flag(cursor.getStringOrDefault("admin_flag", ""));
    model.setAlarm_type(cursor.getStringOrDefault("alarm_type", ""));
    model.setApp_id(cursor.getStringOrDefault("app_id", ""));
    model.setCreated_at(cursor.getStringOrDefault("created_at", ""));
    model.setDevice_id(cursor.getStringOrDefault("device_id", ""));
    model.setDevice_name(cursor.getStringOrDefault("device_name", ""));
    // Numeric columns take getIntOrDefault's fallback when the value is null or absent, so such a
    // row cannot be told apart from one that stored that default.
    model.setId(cursor.getIntOrDefault("id"));
    model.setLock_user(cursor.getStringOrDefault("lock_user", ""));
    model.setLock_user_avatar(cursor.getStringOrDefault("lock_user_avatar", ""));
    model.setLock_user_id(cursor.getStringOrDefault("lock_user_id", ""));
    model.setMsg_status(cursor.getIntOrDefault("msg_status"));
    model.setOpen_type(cursor.getStringOrDefault("open_type", ""));
    model.setPush_content(cursor.getStringOrDefault("push_content", ""));
    model.setPush_id(cursor.getIntOrDefault("push_id"));
    model.setPush_title(cursor.getStringOrDefault("push_title", ""));
    model.setPush_type(cursor.getIntOrDefault("push_type"));
    model.setRemote_type(cursor.getStringOrDefault("remote_type", ""));
    // timestamp is read as a long to match its bindLong on write.
    model.setTimestamp(cursor.getLongOrDefault("timestamp"));
    model.setUpdated_at(cursor.getStringOrDefault("updated_at", ""));
    model.setUser_id(cursor.getIntOrDefault("user_id"));
  }

  /**
   * Runs a COUNT query filtered by getPrimaryConditionClause and is true when at least one row has
   * the model's push_id.
   */
  @Override
  public final boolean exists(PushData model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(PushData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Builds the WHERE condition from push_id alone; the separate id column plays no part in row
   * identity.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(PushData model) {
    OperatorGroup clause = OperatorGroup.clause();
      // A model with push_id 7 produces a clause equivalent to `push_id`=7.
      clause.and(push_id.eq(model.getPush_id()));
    return clause;
  }

  /**
   * Gives the insert SQL with twenty placeholders, whose order is the bind order of
   * bindToInsertStatement.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `PushData`(`admin_flag`,`alarm_type`,`app_id`,`created_at`,`device_id`,`device_name`,`id`,`lock_user`,`lock_user_avatar`,`lock_user_id`,`msg_status`,`open_type`,`push_content`,`push_id`,`push_title`,`push_type`,`remote_type`,`timestamp`,`updated_at`,`user_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * IF NOT EXISTS makes this harmless on an existing table, but it also means a changed column
   * list here is not applied to a table that already exists. The PRIMARY KEY on push_id makes a
   * plain INSERT fail for a push_id that is already stored.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `PushData`(`admin_flag` TEXT, `alarm_type` TEXT, `app_id` TEXT, `created_at` TEXT, `device_id` TEXT, `device_name` TEXT, `id` INTEGER, `lock_user` TEXT, `lock_user_avatar` TEXT, `lock_user_id` TEXT, `msg_status` INTEGER, `open_type` TEXT, `push_content` TEXT, `push_id` INTEGER, `push_title` TEXT, `push_type` INTEGER, `remote_type` TEXT, `timestamp` INTEGER, `updated_at` TEXT, `user_id` INTEGER, PRIMARY KEY(`push_id`))";
  }

  /**
   * Its single placeholder is filled by bindToDeleteStatement at index 1.
   */
  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `PushData` WHERE `push_id`=?";
  }

  /**
   * Returns the name with backticks, in the same quoted form used in the SQL strings above.
   */
  @Override
  public final String getTableName() {
    return "`PushData`";
  }

  /**
   * Gives twenty SET placeholders followed by one WHERE placeholder, matching the 21 indexes bound
   * in bindToUpdateStatement.
   */
  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `PushData` SET `admin_flag`=?,`alarm_type`=?,`app_id`=?,`created_at`=?,`device_id`=?,`device_name`=?,`id`=?,`lock_user`=?,`lock_user_avatar`=?,`lock_user_id`=?,`msg_status`=?,`open_type`=?,`push_content`=?,`push_id`=?,`push_title`=?,`push_type`=?,`remote_type`=?,`timestamp`=?,`updated_at`=?,`user_id`=? WHERE `push_id`=?";
  }
}
