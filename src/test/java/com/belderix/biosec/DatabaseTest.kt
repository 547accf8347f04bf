/*
 * Checks the DBFlow tables for pushes and door-open records. Rows written with insert read back
 * field for field, and a second row with a key already stored is refused. Filtered queries pick
 * the right rows, and Delete.table empties each table. Rows are compared as Gson JSON strings, so
 * every field is checked without the entity classes needing equals.
 */
package com.belderix.biosec

import android.database.sqlite.SQLiteConstraintException
import com.belderix.biosec.dao.LockUser
import com.belderix.biosec.dao.OpenDoorData
import com.belderix.biosec.dao.OpenDoorData_Table
import com.belderix.biosec.dao.PushData
import com.belderix.biosec.dao.PushData_Table
import com.belderix.biosec.utils.GsonUtils
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    /**
     * Fills every column. The row id is push_id plus 100 so the two differ, and timestamp and
     * texts vary with the id so rows are told apart.
     */
    private fun push(id: Int, device: String, type: Int) = PushData().apply {
        this.id = id + 100; app_id = "app"; created_at = "2024-01-02 03:04:05"; updated_at = "2024-01-02 03:04:06"
        timestamp = 1704164645000L + id; user_id = 9; msg_status = 1; push_id = id; push_type = type
        push_title = "title $id"; push_content = "content $id"; device_name = "Front"; device_id = device
        admin_flag = "1"; lock_user = "Ann"; lock_user_id = "u1"; lock_user_avatar = "http://a/1.png"
        alarm_type = "3"; open_type = "2"; remote_type = "0"
    }

    /**
     * A nested LockUser is set so the test also checks that it is stored and read back with its
     * record.
     */
    private fun record(time: Long, device: String) = OpenDoorData().apply {
        OpenDoor = "1"; this.device = device; model = "LOCK"; msg_time = time; msg_time_date = "2024-01-02"
        related_id = "r$time"
        user = LockUser().apply {
            userAvatar = "http://a/2.png"; adminFlag = "2"; UserAdd = "add"; userId = "u2"; userName = "Bob"
            userType = "2"; msg_time = 1600000000000L; msg_time_date = "2020-09-13 12:26:40"
        }
    }

    /**
     * Comparing lists of JSON strings checks both field values and row order.
     */
    private fun json(list: List<Any>) = list.map { GsonUtils.bean2Str(it) }

    @Test
    fun rowsKeepOneCopyReadBackAsWrittenAndEmpty() {
        val pushes = listOf(push(1, "D1", 2), push(2, "D1", 1), push(3, "D2", 2))
        pushes.forEach { it.insert() }
        val records = listOf(record(5000L, "D1"), record(6000L, "D2"))
        records.forEach { it.insert() }
        // Copies of the first push and the first record that differ only in device and type; each
        // must be refused.
        for (again in listOf(push(1, "D9", 0), record(5000L, "D9"))) {
            try {
                // The AssertionError is not a SQLiteConstraintException, so it escapes the empty
                // catch and fails the test when an insert succeeds.
                again.insert(); throw AssertionError("a second row with the same key was stored")
            } catch (e: SQLiteConstraintException) {
            }
        }

        // Sorted by push_id because the query gives no order.
        assertEquals(json(pushes), json(SQLite.select().from(PushData::class.java).queryList().sortedBy { it.push_id }))
        // Only push 1 is both D1 and type 2: push 2 is D1 with type 1, and push 3 is type 2 on D2.
        assertEquals(json(listOf(pushes[0])), json(SQLite.select().from(PushData::class.java)
                .where(PushData_Table.device_id.eq("D1")).and(PushData_Table.push_type.eq(2)).queryList()))
        assertEquals(json(records.take(1)), json(SQLite.select().from(OpenDoorData::class.java)
                .where(OpenDoorData_Table.device.eq("D1")).queryList()))
        assertEquals(json(records), json(SQLite.select().from(OpenDoorData::class.java).queryList().sortedBy { it.msg_time }))

        Delete.table(PushData::class.java)
        Delete.table(OpenDoorData::class.java)
        assertTrue(SQLite.select().from(PushData::class.java).queryList().isEmpty())
        assertTrue(SQLite.select().from(OpenDoorData::class.java).queryList().isEmpty())
    }
}
