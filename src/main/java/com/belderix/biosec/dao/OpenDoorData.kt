/*
 * Holds one door-opening record as a DBFlow model. Fields marked ColumnIgnore are kept only in
 * memory, while the other fields become columns.
 */
package com.belderix.biosec.dao

import com.raizlabs.android.dbflow.annotation.ColumnIgnore
import com.raizlabs.android.dbflow.annotation.ColumnMap
import com.raizlabs.android.dbflow.structure.BaseModel

class OpenDoorData : BaseModel() {
    @ColumnIgnore
    var AdminFlag = ""
    var OpenDoor = ""
    @ColumnIgnore
    var UserId = ""
    @ColumnIgnore
    var UserType = ""
    var device = ""
    var model = ""
    var msg_time: Long = 0
    var msg_time_date = ""
    var related_id = ""
    /**
     * ColumnMap spreads the LockUser's own columns into this model rather than storing a separate
     * reference.
     */
    @ColumnMap
    var user: LockUser? = null

    override fun toString(): String {
        return "OpenDoorData(AdminFlag='$AdminFlag', OpenDoor='$OpenDoor', UserId='$UserId', UserType='$UserType', device='$device', model='$model', msg_time=$msg_time, msg_time_date='$msg_time_date', related_id='$related_id', user=$user)"
    }
}
