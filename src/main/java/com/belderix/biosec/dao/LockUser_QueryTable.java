package com.belderix.biosec.dao;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Reads LockUser from query rows by column name. LockUser has no table of its own; its columns
 * are the user columns that OpenDoorData_Table stores flat in each open record. model and device
 * are ignored columns and are not read.
 */
public final class LockUser_QueryTable extends QueryModelAdapter<LockUser> {
  public LockUser_QueryTable(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LockUser> getModelClass() {
    return LockUser.class;
  }

  @Override
  public final LockUser newInstance() {
    return new LockUser();
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, LockUser model) {
    // The avatar is the only nullable field, so a missing or NULL avatar stays null; the other
    // strings fall back to "" like their defaults in LockUser.
    model.setUserAvatar(cursor.getStringOrDefault("UserAvatar", null));
    model.setAdminFlag(cursor.getStringOrDefault("AdminFlag", ""));
    model.setUserAdd(cursor.getStringOrDefault("UserAdd", ""));
    model.setUserId(cursor.getStringOrDefault("UserId", ""));
    model.setUserName(cursor.getStringOrDefault("UserName", ""));
    model.setUserType(cursor.getStringOrDefault("UserType", ""));
    model.setMsg_time(cursor.getLongOrDefault("msg_time"));
    model.setMsg_time_date(cursor.getStringOrDefault("msg_time_date", ""));
  }
}
