/*
 * Drives the lock features end to end under Robolectric: the device list and banners,
 * provisioning, QR sharing and scanning, the lock screen's status, records and menu, remote
 * opening, lock management and member removal. Before each test, setUp resets AlinkCloud, starts a
 * fresh server, signs one account in and registers a push listener that collects what the cloud
 * sends to the lock's side into pushes. Activities built through start are kept in opened and torn
 * down in reverse in tearDown. The cloud helper sends raw requests as whichever token is stored at
 * that moment, which several tests swap to act as another account and then restore.
 */
package com.belderix.biosec

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.aliyun.alink.business.alink.ALinkBusinessEx
import com.aliyun.alink.business.alink.AlinkCloud
import com.aliyun.alink.page.pageroutor.ProvisionActivity
import com.aliyun.alink.sdk.net.anet.api.AError
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse
import com.belderix.biosec.activity.*
import com.belderix.biosec.fragment.LeftFragment
import com.belderix.biosec.utils.ComUtils
import com.belderix.biosec.utils.SpUtils
import com.belderix.server.OpenAServer
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.xys.libzxing.zxing.activity.CaptureActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** The lock jobs through the screens and services, against the cloud and server stand-ins. */
@RunWith(RobolectricTestRunner::class)
class LockJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val phone = "13800001111"
    private val mac = "AA:BB:CC:00:11:22"
    private lateinit var server: OpenAServer
    /**
     * Read on every use, since each test has a new server and the token comes from it.
     */
    private val token get() = server.tokenFor(phone)
    /**
     * The controller of every activity start builds, destroyed newest first after each test.
     */
    private val opened = ArrayList<ActivityController<*>>()
    private val pushes = ArrayList<String>() // what the cloud pushed, as the lock's side sees it
    private val lockSide = object : IOnPushListener {
        // filter returns true, so every command reaches onCommand and lands in pushes.
        override fun onCommand(command: String?) { pushes.add(command!!) }
        override fun filter(command: String?) = true
    }

    @Before
    fun setUp() {
        // Reset first so devices and bindings from earlier tests do not carry over.
        AlinkCloud.reset()
        server = AppHost.startOnServer()
        server.register(phone, "pass1234")
        AppHost.signIn(server, phone)
        EventDispatcher.getInstance().registerOnPushListener(lockSide, false)
    }

    @After
    fun tearDown() {
        EventDispatcher.getInstance().unregisterOnPushListener(lockSide)
        opened.reversed().forEach { it.pause().stop().destroy() }
    }

    /**
     * setup creates, starts and resumes the activity; its controller is remembered for tearDown.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /**
     * The default devInfo is fetched from the cloud when called, as the signed-in account; passing
     * a string instead lets a test show edited details.
     */
    private fun <T : Activity> open(cls: Class<T>, uuid: String, admin: Boolean, info: String? = cloud(DETAIL, "uuid" to uuid).first): T =
        start(cls, Intent(app, cls).putExtra("uuid", uuid).putExtra("isAdmin", admin).putExtra("devInfo", info))

    /**
     * Idling lets the first cloud and server replies reach the new screen.
     */
    private fun main() = start(MainActivity::class.java).also { AppHost.idle() }
    private fun left(main: MainActivity) = main.supportFragmentManager.fragments.first { it is LeftFragment } as LeftFragment
    private fun v(a: Activity, id: Int): View = a.findViewById(id)
    private fun t(a: Activity, id: Int) = (v(a, id) as TextView).text.toString()
    /**
     * Builds each row from the adapter with no recycled view and reads one TextView, so rows count
     * whether or not the list has laid them out.
     */
    private fun rows(a: Activity, list: Int, id: Int): List<String> {
        val lv = a.findViewById<ListView>(list)
        return (0 until lv.adapter.count).map { (lv.adapter.getView(it, null, lv).findViewById<View>(id) as TextView).text.toString() }
    }
    private fun listNames(main: MainActivity) = rows(main, R.id.listDevList, R.id.txt_item_list_devname)
    /**
     * Adds a lock owned by the given token; tests use its result as the device uuid.
     */
    private fun lock(owner: String = token) = AlinkCloud.addDevice(owner, "LOCK", "智能门锁", mac)
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtDialogYes).performClick()

    /** A request to the cloud as the account signed in now: the answer's JSON, or the error. */
    private fun cloud(method: String, vararg params: Pair<String, String>): Pair<String?, AError?> {
        val req = TransitoryRequest()
        req.method = method
        params.forEach { req.putParam(it.first, it.second) }
        var out: Pair<String?, AError?>? = null
        // Whichever callback runs stores its result in out. The idle below lets the delivery
        // happen, and out!! fails if neither callback ran by then.
        ALinkBusinessEx().request(req, object : ALinkBusinessEx.IListener {
            override fun onSuccess(r: TransitoryRequest?, resp: TransitoryResponse?) { out = resp!!.data.toString() to null }
            override fun onFailed(r: TransitoryRequest?, e: AError?) { out = null to e }
        })
        AppHost.idle()
        return out!!
    }

    @Test
    fun deviceListShowsNamesAndBannersOpenTheirPage() {
        // With no device yet, the empty-list button shows.
        assertEquals(View.VISIBLE, v(main(), R.id.txtBtnNull).visibility)
        lock()
        // The nested lock() adds a second lock with the same MAC and renames it, so the list shows
        // one default name and one nickname.
        cloud("mtop.openalink.app.core.device.update.info", "uuid" to lock(), "nickName" to "前门")
        // The first banner has no link and the second has one.
        server.addBanner("http://127.0.0.1:1/b1.png", null)
        server.addBanner("http://127.0.0.1:1/b2.png", "http://example.com/promo")
        val main = main()
        val pager = (v(main, R.id.rollPv) as ViewGroup).getChildAt(0) as ViewPager
        // Banners arrive from the server asynchronously, so the test waits until the pager holds
        // both.
        AppHost.until(what = "banners") { pager.adapter!!.count == 2 }
        assertEquals(listOf("智能门锁", "前门"), listNames(main))
        assertEquals(View.GONE, v(main, R.id.txtBtnNull).visibility)

        // Tapping the banner with no link starts nothing. After moving to page 1, the tap opens
        // WebInfoActivity with the linked banner's url.
        pager.getChildAt(0).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        pager.currentItem = 1
        AppHost.idle()
        pager.getChildAt(0).performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebInfoActivity::class.java.name, web.component!!.className)
        assertEquals("http://example.com/promo", web.getStringExtra("url"))

        // the banners are taken down: a refresh leaves the blank page, and the pager lays it out
        server.clearBanners()
        AppHost.pullToRefresh(v(main, R.id.swipeLeft) as SwipeRefreshLayout)
        // With no banners left, the adapter still holds one blank page rather than none.
        AppHost.until(what = "no banners") { pager.adapter!!.count == 1 }
        // Measuring at 300 by 300 makes the pager lay out its pages, and exactly one child
        // results.
        val exactly = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY)
        pager.measure(exactly, exactly)
        assertEquals(1, pager.childCount)
    }

    @Test
    fun provisioningAddsTheDeviceAsAdminAndNeedsTheConfig() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        // With no config URL, tapping the empty-list button gives the network-error toast.
        server.setDeviceConfigUrl(null)
        v(main(), R.id.txtBtnNull).performClick()
        AppHost.idle()
        assertEquals(app.getString(R.string.fg_left_net_error), ShadowToast.getTextOfLatestToast())

        server.setDeviceConfigUrl(server.baseUrl() + "provision")
        val main = main()
        val f = left(main)
        // configJson is a private field read by reflection; it becomes non-null once the fragment
        // has loaded the config.
        AppHost.until(what = "config") { LeftFragment::class.java.getDeclaredField("configJson").apply { isAccessible = true }.get(f) != null }
        v(main, R.id.imageAdd).performClick()
        f.popupWindow.contentView.findViewById<View>(R.id.txtPopAdd).performClick()
        AppHost.idle()
        val started = shadowOf(main).nextStartedActivityForResult
        // The provisioning page is started for a result, with the config URL as its extra.
        assertEquals(server.baseUrl() + "provision", started.intent.getStringExtra(ProvisionActivity.EXTRA_URL))
        val page = start(ProvisionActivity::class.java, started.intent)
        page.addButton.performClick()
        // Hands the page's result back to main as the platform would when the page finishes.
        shadowOf(main).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        val uuid = shadowOf(page).resultIntent.getStringExtra("uuid")
        AppHost.until(what = "list") { listNames(main) == listOf("智能门锁") }
        // The lock's side received a registersuccess push naming the new uuid. The account is
        // bound with value 1, against 0 for the account that scans in later.
        assertTrue(pushes.any { it.contains(uuid) && it.contains("registersuccess") })
        assertEquals(mapOf(phone to 1), server.bindings(uuid))
    }

    /** The text the QrCodeActivity of [uuid] shows as a QR code, made as the account of [asToken]. */
    private fun shareCode(uuid: String, asToken: String): String {
        // The token is swapped so the QR is made as that account, and restored before decoding.
        // ZXing then reads the code back from the bitmap's pixels.
        SpUtils.put(app, "token", asToken)
        val qr = start(QrCodeActivity::class.java, Intent(app, QrCodeActivity::class.java).putExtra("uuid", uuid))
        AppHost.idle()
        SpUtils.put(app, "token", token)
        val bmp = (qr.findViewById<ImageView>(R.id.imgQrCode).drawable as BitmapDrawable).bitmap
        val px = IntArray(bmp.width * bmp.height)
        bmp.getPixels(px, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
    }

    @Test
    fun shareQrCarriesTheCloudsKey() {
        val uuid = lock()
        // The decoded text serves as a qrKey: scanning it as another account resolves to the same
        // uuid.
        val key = shareCode(uuid, token)
        SpUtils.put(app, "token", "another-account")
        assertEquals(uuid, JSON.parseObject(cloud("mtop.openalink.app.core.user.scanqr", "qrKey" to key).first).getString("uuid"))
    }

    @Test
    fun scanningAnotherAccountsCodeBindsThisAccount() {
        shadowOf(app).grantPermissions(CAMERA)
        // The lock belongs to another account, so the signed-in one has to scan to get it.
        val uuid = lock("another-account")
        val main = main()
        // The first code is an unknown key and brings the invalid-code toast. The second is a real
        // share code and binds this account with value 0.
        for (code in listOf("no-such-key", shareCode(uuid, "another-account"))) {
            v(main, R.id.imageAdd).performClick()
            left(main).popupWindow.contentView.findViewById<View>(R.id.txtPopScan).performClick()
            AppHost.idle()
            val scan = shadowOf(main).nextStartedActivityForResult
            assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
            shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("result", code))
            AppHost.idle()
        }
        AppHost.until(what = "list") { listNames(main) == listOf("智能门锁") }
        assertEquals(mapOf(phone to 0), server.bindings(uuid))
        assertTrue(ShadowToast.showedToast("二维码无效"))
    }

    /**
     * The battery icon is set once the lock's status has arrived, so each lockInfo caller gets a
     * screen past its first load.
     */
    private fun lockInfo(uuid: String) = start(LockInfoActivity::class.java, Intent(app, LockInfoActivity::class.java).putExtra("uuid", uuid))
        .also { AppHost.until(what = "status") { it.findViewById<ImageView>(R.id.imgLiBattery).drawable != null } }

    @Test
    fun lockScreenShowsBatteryNewestRecordsMenuAndForeignUnbind() {
        val uuid = lock()
        // A reported 80 percent shows the battery_75 icon.
        AlinkCloud.report(uuid, """{"BatteryPercentage":{"value":"80"}}""")
        val now = System.currentTimeMillis()
        server.addLockUser(uuid, "7", "2", "小明", "1", now - 86400000L)
        // Four records lie 1 to 4 minutes back; the screen lists only the newest three, with times
        // formatted by ComUtils.getTimes, and leaves out the fourth.
        for (i in 1..4) server.addRecord(uuid, "7", "2", now - i * 60000L)
        val info = lockInfo(uuid)
        assertEquals(R.drawable.battery_75, shadowOf(info.findViewById<ImageView>(R.id.imgLiBattery).drawable).createdFromResId)
        AppHost.until(what = "records") { rows(info, R.id.lvOpenRecord, R.id.txt_item_open_name) == List(3) { "小明" } }
        assertEquals((1..3).map { ComUtils.getTimes(now - it * 60000L) }, rows(info, R.id.lvOpenRecord, R.id.txt_item_open_time))

        // Menu positions 0 to 3 open these four screens in order, each passed the uuid and isAdmin
        // true.
        val screens = listOf(DoorOpenActivity::class.java, DoorAlarmActivity::class.java, DoorUserActivity::class.java, LockMgActivity::class.java)
        for ((i, cls) in screens.withIndex()) {
            info.findViewById<GridView>(R.id.gridMenu).performItemClick(null, i, i.toLong())
            val next = shadowOf(info).nextStartedActivity
            assertEquals(listOf(cls.name, uuid, true), listOf(next.component!!.className, next.getStringExtra("uuid"), next.getBooleanExtra("isAdmin", false)))
        }

        // Unbinding the signed-in account on the cloud side reaches the open screen as a dialog,
        // and confirming it finishes the screen.
        AlinkCloud.unbind(uuid, AlinkCloud.auidOf(token))
        AppHost.idle()
        assertEquals("设备被解绑", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtDialogMsg).text.toString())
        confirm()
        assertTrue(info.isFinishing)
    }

    private fun tryPassword(info: Activity, pass: String) {
        v(info, R.id.txtBtnOpen).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editTcPass).setText(pass)
        dialog.findViewById<View>(R.id.txtTcOpen).performClick()
        AppHost.idle()
    }

    /** The remote password last sent to the lock, decrypted with the MD5 of its MAC. */
    private fun sentPassword(): String {
        // The password travels as Base64 under params.data.RemotePassword.value in the last push
        // that carries it.
        val value = JSON.parseObject(pushes.last { it.contains("RemotePassword") }).getJSONObject("params")
            .getJSONObject("data").getJSONObject("RemotePassword").getString("value")
        // The key is the lowercase hex MD5 of the MAC without colons. Its 32 ASCII characters are
        // used as a 32-byte AES key.
        val key = MessageDigest.getInstance("MD5").digest(mac.replace(":", "").toByteArray()).joinToString("") { "%02x".format(it) }
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        return String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)))
    }

    @Test
    fun remoteOpenSendsEncryptedPasswordAndShowsTheLocksAnswer() {
        val uuid = lock()
        server.setOpenDoorStatus(uuid, 1, 3000)
        val info = lockInfo(uuid)
        // Reporting RemoteOpenDoor as 2 sets the open button to the lock_info_open_yz text and
        // shows the prompt line.
        AlinkCloud.report(uuid, """{"RemoteOpenDoor":{"value":"2"}}""")
        AppHost.until(what = "open_door_status") { t(info, R.id.txtOpenRemote) == info.getString(R.string.lock_info_open_yz) }
        assertEquals(View.VISIBLE, v(info, R.id.lineOpenPrompt).visibility)
        AppHost.pass(3000)

        // An empty password and ones of 5 and 13 characters are refused on the screen, so nothing
        // goes to the lock.
        for ((pass, toast) in listOf("" to "请输入开门密码", "12345" to "开门密码长度为6~12位", "1234567890123" to "开门密码长度为6~12位")) {
            tryPassword(info, pass)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        assertTrue(pushes.none { it.contains("RemotePassword") })

        // An 8-character password is sent and decrypts back unchanged.
        tryPassword(info, "12345678")
        assertEquals("12345678", sentPassword())
        AppHost.until(what = "countdown") { t(info, R.id.txtOpenRemote).startsWith("开门验证中") }
        // Reporting OpenDoor as 1 ends the countdown with the opened text.
        AlinkCloud.report(uuid, """{"OpenDoor":{"value":"1"},"UserType":{"value":"6"}}""")
        AppHost.until(what = "opened") { t(info, R.id.txtOpenRemote) == "门锁已开" }

        AppHost.pass(5000)
        tryPassword(info, "87654321")
        assertEquals("87654321", sentPassword())
        // Reporting an ErrorCode after the second try shows the failed text.
        AlinkCloud.report(uuid, """{"ErrorCode":{"value":"5"}}""")
        AppHost.until(what = "refused") { t(info, R.id.txtOpenRemote) == "验证失败" }
    }

    @Test
    fun lockManagementRenamesShowsQrForAdminAndUnbinds() {
        val uuid = lock()
        server.bind(phone, uuid, true)
        val main = main()
        // For a non-admin the QR row is hidden.
        assertEquals(View.GONE, v(open(LockMgActivity::class.java, uuid, false), R.id.lineQrCode).visibility)
        val mg = open(LockMgActivity::class.java, uuid, true)
        AppHost.idle()
        // The management screen shows the name, the MAC and the member count of 1.
        assertEquals(listOf("智能门锁", mac, "1"), listOf(R.id.txtLmBtnName, R.id.txtLmMac, R.id.txtLmBtnList).map { t(mg, it) })
        assertEquals(View.VISIBLE, v(mg, R.id.lineQrCode).visibility)

        v(mg, R.id.txtLmBtnName).performClick()
        // The nickname screen is built from the intent that management recorded.
        val nick = start(SetNickActivity::class.java, shadowOf(mg).nextStartedActivity)
        nick.findViewById<EditText>(R.id.editSetNick).setText("前门")
        v(nick, R.id.txtBtnDone).performClick()
        // The new name shows both on the management screen and in the main list.
        AppHost.until(what = "renamed") { t(mg, R.id.txtLmBtnName) == "前门" && listNames(main) == listOf("前门") }

        v(mg, R.id.txtLmBtnUnbind).performClick()
        confirm()
        // Unbinding clears the server's bindings, and after 3000 ms the screen has finished. A
        // cloud detail request then fails with SUB_NOT_BOUND.
        AppHost.until(what = "unbound") { server.bindings(uuid).isEmpty() }
        AppHost.pass(3000)
        assertTrue(mg.isFinishing)
        assertEquals(AlinkCloud.SUB_NOT_BOUND, cloud(DETAIL, "uuid" to uuid).second!!.subCode)
    }

    @Test
    fun membersListManagersFirstAndAdminRemovesOne() {
        val uuid = lock()
        // saveqr gives a qrKey; scanning it as member-account adds a second account to the lock.
        val key = JSON.parseObject(cloud("mtop.openalink.app.core.user.saveqr", "uuid" to uuid).first).getString("qrKey")
        SpUtils.put(app, "token", "member-account")
        cloud("mtop.openalink.app.core.user.scanqr", "qrKey" to key)
        SpUtils.put(app, "token", token)
        val info = JSON.parseObject(cloud(DETAIL, "uuid" to uuid).first)
        // Reversed so the member comes first; the screen still lists the manager first.
        info.put("relAccounts", info.getJSONArray("relAccounts").reversed()) // the member comes first
        // For a non-admin the manage button is invisible.
        assertEquals(View.INVISIBLE, v(open(UserListActivity::class.java, uuid, false, info.toJSONString()), R.id.txtBtnMg).visibility)

        val users = open(UserListActivity::class.java, uuid, true, info.toJSONString())
        assertEquals(listOf("管理员", "普通用户"), rows(users, R.id.lvDevList, R.id.txt_lv_item_type))
        v(users, R.id.txtBtnMg).performClick()
        val lv = users.findViewById<ListView>(R.id.lvDevList)
        // In manage mode the admin row has no delete icon and the member row has one.
        val dels = (0..1).map { lv.adapter.getView(it, null, lv).findViewById<View>(R.id.img_lv_item_del) }
        assertEquals(listOf(View.GONE, View.VISIBLE), dels.map { it.visibility })
        dels[1].performClick()
        confirm()
        AppHost.idle()
        assertEquals(listOf("管理员"), rows(users, R.id.lvDevList, R.id.txt_lv_item_type))
        // Removing the member drops the cloud's related accounts to one.
        assertEquals(1, JSON.parseObject(cloud(DETAIL, "uuid" to uuid).first).getJSONArray("relAccounts").size)
    }

    private companion object {
        const val DETAIL = "mtop.openalink.app.core.device.getdetail"
    }
}
