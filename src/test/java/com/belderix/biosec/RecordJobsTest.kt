/*
 * Drives the app's open-record, alarm, message and lock-user screens under Robolectric against an
 * in-process OpenAServer, which each test fills with lock users, records and messages before it
 * opens a screen. Before each test, signIn clears the Alink cloud registry, starts a fresh server,
 * registers one phone and signs in with it. Screens load data asynchronously, so each step waits
 * with AppHost.until. Helpers count and bind list rows the way the list does, drag a list to its
 * end to start load-more, and pick filter items. pageOf skips the screens: it starts
 * OpeaDataService directly and catches the MsgEvent it posts on EventBus.
 */
package com.belderix.biosec

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import com.aliyun.alink.business.alink.AlinkCloud
import com.belderix.biosec.activity.DoorAlarmActivity
import com.belderix.biosec.activity.DoorOpenActivity
import com.belderix.biosec.activity.DoorUserActivity
import com.belderix.biosec.activity.MainActivity
import com.belderix.biosec.activity.SetNickActivity
import com.belderix.biosec.activity.UserInfoActivity
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.service.OpeaDataService
import com.belderix.biosec.utils.SpUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.belderix.server.OpenAServer
import com.igexin.sdk.PushManager
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Open records, alarms, the messages tab and the lock users, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class RecordJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val phone = "13800001111"
    private val dev = "DEV0001"
    /**
     * Taken once when the test instance is made, so every record time in a test is an offset from
     * the same instant.
     */
    private val now = System.currentTimeMillis()
    /**
     * Set by signIn before each test; reading it earlier throws.
     */
    private lateinit var server: OpenAServer

    @Before
    fun signIn() {
        // AlinkCloud keeps its devices, accounts and keys in static maps, so without this reset
        // one test's locks would still be there in the next.
        AlinkCloud.reset()
        server = AppHost.startOnServer()
        server.register(phone, "pass123")
        AppHost.signIn(server, phone)
    }

    /**
     * Boolean extras are put as booleans and every other value as its toString, so an Int given
     * here arrives as a String; setup() takes the activity through create, start and resume.
     */
    private inline fun <reified T : Activity> start(vararg extras: Pair<String, Any>): T {
        val intent = Intent(app, T::class.java)
        for ((k, v) in extras) if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v.toString())
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /**
     * Counts originAdapter's items, the same adapter whose positions textAt binds.
     */
    private fun rows(r: SwipeMenuRecyclerView) = r.originAdapter.itemCount

    /** The user drags the list to its end, where the list's own load-more starts. */
    private fun dragToEnd(r: SwipeMenuRecyclerView) {
        AppHost.pass(50)
        // The scroll sits between a DRAGGING and an IDLE state change, so the list sees a user
        // drag that ends at the bottom; 1000000 pixels is more than any list here can hold.
        r.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING)
        r.scrollBy(0, 1000000)
        r.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
    }

    private fun loadMore(r: SwipeMenuRecyclerView, count: Int) {
        dragToEnd(r)
        // Waits for exactly count rows, so a page with more or fewer rows than expected ends in a
        // timeout.
        AppHost.until(what = "$count rows") { rows(r) == count }
    }

    /** The text row [position] shows in view [id], bound as the list binds it. */
    private fun textAt(r: SwipeMenuRecyclerView, position: Int, id: Int): String {
        @Suppress("UNCHECKED_CAST")
        val adapter = r.originAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binds a fresh holder on each call instead of reading views on screen, so rows scrolled
        // out of view can still be read.
        val holder = adapter.createViewHolder(r, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView.findViewById<TextView>(id).text.toString()
    }

    /** The rows of a ListView, each made as the list makes it. */
    private fun items(lv: ListView) = (0 until lv.adapter.count).map { lv.adapter.getView(it, null, lv) }

    /**
     * Opens the filter menu, taps the item at position in lvOpenType, then waits until the loading
     * line hides, so callers can count rows right away.
     */
    private fun pick(a: DoorOpenActivity, menu: Int, position: Int) {
        a.findViewById<View>(menu).performClick()
        val lv = a.findViewById<ListView>(R.id.lvOpenType)
        lv.performItemClick(items(lv)[position], position, position.toLong())
        AppHost.until(what = "reload") { a.findViewById<View>(R.id.lineOpenLoading).visibility == View.GONE }
    }

    @Test
    fun openRecordsPageFromServerThenDatabaseAndFilter() {
        for (t in 1..3) server.addLockUser(dev, "$t", "$t", "User $t", "2", 1000L)
        // 22 type-1 records from today, 2 type-2 records from three days ago and 1 type-3 record
        // from 40 days ago: 25 in all, with a page size of 20.
        for (i in 1..22) server.addRecord(dev, "1", "1", now - i * 60000L)
        for (i in 1..2) server.addRecord(dev, "2", "2", now - 3 * 86400000L - i * 60000L)
        server.addRecord(dev, "3", "3", now - 40 * 86400000L)

        val a = start<DoorOpenActivity>("uuid" to dev)
        val r = a.findViewById<SwipeMenuRecyclerView>(R.id.recyOpenList)
        AppHost.until(what = "page 1") { rows(r) == 20 }
        loadMore(r, 25)
        dragToEnd(r) // the last page turned load-more off: nothing is asked
        // No service start should be pending after the last drag.
        assertNull(shadowOf(app).peekNextStartedService())

        pick(a, R.id.lineOpenType, 2) // 指纹开门
        // Only the 2 type-2 records match, and both fit on page 1.
        assertEquals(2, rows(r))
        pick(a, R.id.lineOpenTime, 1) // 今天
        // Both type-2 records are three days old, so "today" leaves none.
        assertEquals(0, rows(r))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.lineOpenNull).visibility)
        pick(a, R.id.lineOpenType, 0) // 全部
        // All 22 records from today match, and page 1 shows the first 20 of them.
        assertEquals(20, rows(r))
        pick(a, R.id.lineOpenTime, 3) // 近一月: 24 of the 25
        assertEquals(View.GONE, a.findViewById<View>(R.id.lineOpenNull).visibility)
        server.stop() // every record is stored now: page 2 comes from the database
        // Page 1 holds 20 of the 24 records from the last month; the remaining 4 must come from
        // the database to reach 20 + 4 = 24.
        loadMore(r, 24)
    }

    @Test
    fun alarmsPageFromServerThenDatabase() {
        // Only these 25 type-2 messages for dev should be listed; the type-1 message and the alarm
        // for DEV0002 stay out.
        for (i in 1..25) server.addMessage(phone, dev, 2, "alarm $i", "door", now - i * 60000L)
        server.addMessage(phone, dev, 1, "shared", "no alarm", now)
        server.addMessage(phone, "DEV0002", 2, "other", "other lock", now)

        val a = start<DoorAlarmActivity>("uuid" to dev)
        val r = a.findViewById<SwipeMenuRecyclerView>(R.id.recyAlarmList)
        AppHost.until(what = "page 1") { rows(r) == 20 }
        loadMore(r, 25)
        dragToEnd(r)
        assertNull(shadowOf(app).peekNextStartedService())

        // A refresh starts again from page 1, so the row count falls back to 20.
        AppHost.pullToRefresh(a.findViewById(R.id.swipeAlarm))
        AppHost.until(what = "refresh") { rows(r) == 20 }
        server.stop()
        loadMore(r, 25)
        // Alarm i is i minutes old, so newest first gives alarm 1 to alarm 25, even though page 2
        // is read from the database.
        assertEquals((1..25).map { "alarm $it" }, (0 until 25).map { textAt(r, it, R.id.txt_lock_name) })
    }

    @Test
    fun messagesTabListsFiltersDeletesAndReloadsOnPush() {
        val token = SpUtils.get(app, "token", "") as String
        // The saved token is passed as the account id, so both locks are bound to the signed-in
        // account as its manager.
        val front = AlinkCloud.addDevice(token, "LOCK", "Front", "AA:BB:CC:00:00:01")
        val back = AlinkCloud.addDevice(token, "LOCK", "Back", "AA:BB:CC:00:00:02")
        server.addMessage(phone, front, 2, "t", "front old", now - 30000)
        val gone = server.addMessage(phone, back, 1, "t", "back new", now - 10000)
        server.addMessage(phone, "ELSEWHERE", 0, "t", "no device", now - 20000)
        server.addMessage("13899999999", front, 2, "t", "someone else's", now)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.radioBtnCenter).performClick()
        val r = main.findViewById<SwipeMenuRecyclerView>(R.id.recyMsgList)
        fun shown() = (0 until rows(r)).map { textAt(r, it, R.id.txt_lock_name) + "|" + textAt(r, it, R.id.txt_msg_info) }
        // Newest first: back new (10 s old), then no device (20 s old), which shows the app name
        // because its lock is unknown, then front old (30 s old); the message for the other phone
        // is left out.
        val all = listOf("Back|back new", app.getString(R.string.app_name) + "|no device", "Front|front old")
        AppHost.until(what = "messages") { shown() == all }

        // Filters to the Front lock, then back to 全部, which must restore the full list.
        for ((device, expected) in listOf("Front" to listOf("Front|front old"), "全部" to all)) {
            main.findViewById<View>(R.id.txtBtnChoice).performClick()
            val lv = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.list_pop_center)
            items(lv).map { it.findViewById<TextView>(R.id.pop_name) }.first { it.text == device }.performClick()
            AppHost.until(what = device) { shown() == expected }
        }

        // swipe the newest row open and tap its delete item
        AppHost.pass(50)
        // Position 0 is the newest row, "Back|back new", which is the message gone.
        val row = r.findViewHolderForAdapterPosition(0)!!.itemView as SwipeMenuLayout
        row.smoothOpenRightMenu(0)
        row.computeScroll()
        // Searches the row depth-first for the view tagged with a SwipeMenuBridge, which is the
        // swipe menu's item.
        fun find(v: View): View? = if (v.tag is SwipeMenuBridge) v else
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        find(row)!!.performClick()
        // The row leaves the list at once, but the server marks the message -1 later, so that
        // check waits.
        assertEquals(all.drop(1), shown())
        AppHost.until(what = "deleted on the server") { server.message(gone)["msg_status"].asInt == -1 }

        // a push reloads page 1 from the server, which leaves the deleted message out
        server.addMessage(phone, back, 2, "t", "pushed", System.currentTimeMillis())
        PushManager.getInstance().deliver(app, "new alarm".toByteArray())
        AppHost.until(what = "reload on push") { shown() == listOf("Back|pushed") + all.drop(1) }
    }

    /** The page the service posts for [action], asked for as the screens ask: the reply's message. */
    private fun pageOf(action: String, vararg extras: Pair<String, Any>): JsonObject {
        // The listener is registered before the service starts, so a quick reply cannot be missed;
        // it keeps only events whose type matches action.
        var got: MsgEvent? = null
        val listener = object {
            @Subscribe
            fun on(e: MsgEvent) { if (e.type == action) got = e }
        }
        EventBus.getDefault().register(listener)
        val intent = Intent(app, OpeaDataService::class.java).setAction(action)
        // Unlike start, Int extras here stay Ints, as the service reads page and type.
        for ((k, v) in extras) if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString())
        app.startService(intent)
        AppHost.until(what = action) { got != null }
        EventBus.getDefault().unregister(listener)
        // MsgEvent.data holds the reply as JSON text; only its "message" object is returned.
        return JsonParser.parseString(got!!.data.toString()).asJsonObject.getAsJsonObject("message")
    }

    private fun rowsOf(message: JsonObject) = message["data"].asJsonArray.size()

    @Test
    fun storedPagesEndWhereTheirRowsEnd() {
        // 30 alarms, all stored by pages 1 and 2; then 15 older ones reach the server
        for (i in 1..30) server.addMessage(phone, dev, 2, "alarm $i", "door", now - i * 60000L)
        // 30 alarms make pages of 20 and 10.
        assertEquals(listOf(20, 10), (1..2).map { rowsOf(pageOf("action_get_door_alarm", "uuid" to dev, "page" to it)) })
        for (i in 31..45) server.addMessage(phone, dev, 2, "alarm $i", "door", now - i * 60000L)
        // With 45 alarms now, page 3 covers rows 41 to 45, so it has 5 rows.
        assertEquals(5, rowsOf(pageOf("action_get_door_alarm", "uuid" to dev, "page" to 3)))

        // 25 card and 20 fingerprint records, all stored by pages 1 to 3
        for (t in 1..2) server.addLockUser(dev, "$t", "$t", "User $t", "2", 1000L)
        for (i in 1..25) server.addRecord(dev, "1", "1", now - i * 60000L)
        for (i in 1..20) server.addRecord(dev, "2", "2", now - (30 + i) * 60000L)
        // 45 records, loaded as pages of 20, 20 and 5, so all of them are stored.
        for (p in 1..3) pageOf("action_open_door_record", "uuid" to dev, "page" to p)
        val cards = (2..3).map { pageOf("action_open_door_record", "uuid" to dev, "type" to 1, "page" to it) }
        // Of the 25 card records, page 2 holds rows 21 to 25 and page 3 holds none; total still
        // reports all 25.
        assertEquals(listOf(5, 0), cards.map { rowsOf(it) })
        assertEquals(25, cards[0]["total"].asInt)
    }

    private fun lockUsers(admin: Boolean): DoorUserActivity {
        // Types "2", "1" and "3" fill the fingerprint, password and card tabs; type "4" falls in
        // none of them, and the DEV0009 user belongs to another lock.
        server.addLockUser(dev, "1", "2", "Finger A", "1", 1000L)
        server.addLockUser(dev, "2", "2", "Finger B", "2", 2000L)
        server.addLockUser(dev, "3", "1", "Pass C", "2", 1600000000000L)
        server.addLockUser(dev, "4", "3", "Card D", "2", 4000L)
        server.addLockUser(dev, "5", "4", "Other", "2", 5000L)
        server.addLockUser("DEV0009", "6", "1", "Elsewhere", "2", 6000L)
        val a = start<DoorUserActivity>("uuid" to dev, "isAdmin" to admin)
        // The first tab's count appears only once the users have loaded.
        AppHost.until(what = "the users") { a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.text == "指纹(2)" }
        return a
    }

    private fun names(a: DoorUserActivity) =
            items(a.findViewById(R.id.lvDoorUser)).map { it.findViewById<TextView>(R.id.txt_lv_item_name).text.toString() }

    /** Taps the row named [name] of the shown tab; returns the screen it opens. */
    private fun open(a: DoorUserActivity, name: String): UserInfoActivity {
        items(a.findViewById(R.id.lvDoorUser)).first { it.findViewById<TextView>(R.id.txt_lv_item_name).text == name }
                .findViewById<View>(R.id.line_item_dev_user).performClick()
        return AppHost.next(a) as UserInfoActivity
    }

    /**
     * Indexes the server's users in the order they were added, so 0 is Finger A and 2 is Pass C.
     */
    private fun user(i: Int) = server.lockUsers(dev)[i].asJsonObject

    @Test
    fun lockUsersInThreeTabsAndTheirDetails() {
        val a = lockUsers(admin = false)
        val tabs = a.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("指纹(2)", "密码(1)", "卡片(1)"), (0..2).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf("Finger A", "Finger B"), names(a))
        tabs.getTabAt(2)!!.select()
        assertEquals(listOf("Card D"), names(a))
        tabs.getTabAt(1)!!.select()
        assertEquals(listOf("Pass C"), names(a))

        val info = open(a, "Pass C")
        // The register time shown must match the server's msg_time_date string as given.
        assertEquals(listOf("Pass C", "普通用户", "密码", user(2)["msg_time_date"].asString),
                listOf(R.id.txtUserName, R.id.txtUserManager, R.id.txtUserOpenType, R.id.txtRegisterTime)
                        .map { info.findViewById<TextView>(it).text.toString() })
        // Only an admin gets the edit button.
        assertEquals(View.GONE, info.findViewById<View>(R.id.imgUserEdit).visibility)
    }

    @Test
    fun adminRenamesLockUserAndSetsAvatar() {
        val info = open(lockUsers(admin = true), "Finger A")
        // Finger A was added with "1", which the screen shows as admin.
        assertEquals("管理员", info.findViewById<TextView>(R.id.txtUserManager).text.toString())
        info.findViewById<View>(R.id.imgUserEdit).performClick()
        val nick = AppHost.next(info) as SetNickActivity
        nick.findViewById<EditText>(R.id.editSetNick).setText("Dana")
        nick.findViewById<View>(R.id.txtBtnDone).performClick()
        AppHost.until(what = "the new name") {
            // Waits for both the screen and the server to carry the new name.
            info.findViewById<TextView>(R.id.txtUserName).text.toString() == "Dana" && user(0)["UserName"].asString == "Dana"
        }

        // album picture, cropped in place by the cropper, uploaded and set on the lock user
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        info.findViewById<View>(R.id.imgUserHead).performClick()
        // The avatar tap opens a popup window, which is found among the window views by its album
        // button.
        WindowManagerGlobal.getInstance().windowViews.last { it.findViewById<View>(R.id.btnPopAlbum) != null }
                .findViewById<View>(R.id.btnPopAlbum).performClick()
        AppHost.idle()
        val picture = File(app.cacheDir, "album.jpg")
        // A 300 by 300 JPEG is returned as the album's pick.
        ImageIO.write(BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", picture)
        shadowOf(info).receiveResult(shadowOf(info).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(picture)))
        val crop = shadowOf(info).nextStartedActivityForResult.intent
        // The cropper is sent the picked file itself.
        assertEquals(AppHost.fileOf(picture), AppHost.openable(crop.data!!))
        // Overwriting the file with 200 by 200 stands for the crop done in place; a width of 200
        // below shows that the cropped file, not the first picture, was uploaded and loaded.
        ImageIO.write(BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", picture)
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, Intent())
        val head = info.findViewById<ImageView>(R.id.imgUserHead)
        AppHost.until(what = "the avatar") {
            AppHost.pass(300) // the picture loader hands on its results after a short delay
            // The avatar is stored on the server as a URL under its base address.
            user(0)["UserAvatar"].asString.startsWith(server.baseUrl()) && (head.drawable as? BitmapDrawable)?.bitmap?.width == 200
        }
        // Setting the avatar leaves the earlier rename in place.
        assertEquals("Dana", user(0)["UserName"].asString)
    }
}
