/*
 * Robolectric tests for MainActivity's profile tab, logout, and the InfoActivity pages chosen by
 * the type extra. Each test first signs a registered phone in through signedIn. It then drives the
 * screens and checks both the views and the server's account, push and feedback records. The
 * avatar test feeds the album picker through AlbumProvider and builds image bytes with ImageIO, so
 * sizes can be checked after upload. Logout is checked against SpUtils keys and the PushData and
 * OpenDoorData tables.
 */
package com.belderix.biosec

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belderix.biosec.activity.InfoActivity
import com.belderix.biosec.activity.LoginActivity
import com.belderix.biosec.activity.MainActivity
import com.belderix.biosec.activity.SetNickActivity
import com.belderix.biosec.dao.OpenDoorData
import com.belderix.biosec.dao.PushData
import com.belderix.biosec.utils.SpUtils
import com.igexin.sdk.PushManager
import com.kyleduo.switchbutton.SwitchButton
import com.belderix.server.OpenAServer
import com.raizlabs.android.dbflow.sql.language.SQLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

/** The profile tab, logout and the three InfoActivity pages, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountProfileTest {
    private val app = RuntimeEnvironment.getApplication()
    private val phone = "13812345678"

    @Before
    fun freshBus() = AppHost.freshEventBus()

    /** The album's media store: answers the picture's file path for its content Uri. */
    class AlbumProvider : ContentProvider() {
        override fun onCreate() = true
        // Every query, whatever its Uri or selection, gets one row holding picture's path in the
        // DATA column, so any media Uri resolves to that file.
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.ImageColumns.DATA)).apply { addRow(arrayOf(picture.path)) }
        override fun getType(uri: Uri): String = "image/png"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        // Set by the test before the provider is queried; reading it earlier throws, since it is
        // lateinit.
        companion object {
            lateinit var picture: File
        }
    }

    /**
     * Encodes a new w by h RGB image, all black, in the named ImageIO format. For example,
     * image(40, 30, "png") becomes the 40-wide avatar the tab must show.
     */
    private fun image(w: Int, h: Int, format: String): ByteArray {
        val out = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, out)
        return out.toByteArray()
    }

    /**
     * Starts a fresh server, registers the phone and signs it in, returning the server so tests
     * can read its records.
     */
    private fun signedIn(): OpenAServer {
        val server = AppHost.startOnServer()
        server.register(phone, "abc123")
        AppHost.signIn(server, phone)
        return server
    }

    /**
     * In this test, type 1 opens the push switch page, 2 the feedback page and 3 the version page.
     */
    private fun info(type: Int) = Robolectric.buildActivity(InfoActivity::class.java,
        Intent(app, InfoActivity::class.java).putExtra("type", type).putExtra("title", "t")).setup().get()

    @Test
    fun profileTabShowsAndChangesNickAndAvatar() {
        val server = signedIn()
        // The server holds a name and a 40x30 avatar while the stored oanick differs. The tab must
        // therefore show the stored nick first and then replace it with the server's.
        server.setProfile(phone, "user_name", "Lily")
        server.setProfile(phone, "user_avatar", server.addUpload(image(40, 30, "png"), "image/png"))
        SpUtils.put(app, "oanick", "Old Nick")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nick = main.findViewById<TextView>(R.id.txtInfoNick)
        val head = main.findViewById<ImageView>(R.id.imageInfoHead)
        assertEquals("Old Nick", nick.text.toString())
        // The phone is masked by replacing its fourth to seventh digits, so 13812345678 becomes
        // 138****5678.
        assertEquals("138****5678", main.findViewById<TextView>(R.id.txtInfoPhone).text.toString())
        AppHost.until(what = "the server's name and avatar") {
            AppHost.pass(100) // the picture loader batches its results
            // A bitmap width of 40 proves the drawable is the server's picture.
            nick.text.toString() == "Lily" && (head.drawable as? BitmapDrawable)?.bitmap?.width == 40
        }

        // Nick edit.
        main.findViewById<View>(R.id.imageEditNick).performClick()
        val setNick = AppHost.next(main) as SetNickActivity
        setNick.findViewById<EditText>(R.id.editSetNick).setText("Rose")
        setNick.findViewById<View>(R.id.txtBtnDone).performClick()
        AppHost.until(what = "the new nick") {
            // Both the server record and the tab must show the new nick.
            server.account(phone)!!.get("user_name").asString == "Rose" && nick.text.toString() == "Rose"
        }

        // New avatar from the album: the picker answers a media Uri, the cropper overwrites the picture.
        AlbumProvider.picture = File(app.cacheDir, "album.png").apply { writeBytes(image(800, 600, "png")) }
        // Registering under MediaStore.AUTHORITY makes the app's query for the picked Uri reach
        // AlbumProvider.
        Robolectric.buildContentProvider(AlbumProvider::class.java)
            .create(ProviderInfo().apply { authority = MediaStore.AUTHORITY })
        // Storage permissions are granted so the album path is not stopped by a permission
        // request.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        head.performClick()
        // The popup is found as the last window view that contains the album button.
        val popup = WindowManagerGlobal.getInstance().windowViews.last { it.findViewById<View>(R.id.btnPopAlbum) != null }
        popup.findViewById<View>(R.id.btnPopAlbum).performClick()
        AppHost.idle()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Any media Uri works here, because AlbumProvider answers every query with the same file.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://media/external/images/media/7")))
        val crop = shadowOf(main).nextStartedActivityForResult
        // The crop request must point at the very file the provider named.
        assertEquals(AppHost.fileOf(AlbumProvider.picture), AppHost.openable(crop.intent.data!!))
        // The picture is overwritten with 200x200 JPEG bytes before the crop result is delivered.
        AlbumProvider.picture.writeBytes(image(200, 200, "jpg"))
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, Intent())
        // Waits until the stored avatar URL is on this server and the account's user_avatar equals
        // it.
        AppHost.until(what = "the avatar on the server") {
            val url = SpUtils.get(app, "oaavatar", "") as String
            url.startsWith(server.baseUrl()) && server.account(phone)!!.get("user_avatar").asString == url
        }
        val uploaded = ImageIO.read(URL(SpUtils.get(app, "oaavatar", "") as String).openStream())
        // The uploaded picture may be scaled down, but it must not exceed the cropped 200x200.
        assertTrue(uploaded.width <= 200 && uploaded.height <= 200)
    }

    @Test
    fun logoutClearsTheAccountAndOpensLogin() {
        signedIn()
        // A stored password and code, a push row and an opening row give logout something to clear
        // in both SpUtils and the database.
        SpUtils.put(app, "open_pass", "abc123")
        SpUtils.put(app, "open_vercode", "123456")
        PushData().apply { push_id = 5; device_id = "dev1" }.insert()
        OpenDoorData().apply { related_id = "9"; device = "dev1" }.insert()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btnInfoExit).performClick()
        // Logout goes through a confirm dialog, whose yes button must be pressed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtDialogYes).performClick()
        assertTrue(AppHost.next(main) is LoginActivity)
        assertTrue(main.isFinishing)
        for (key in listOf("token", "open_user", "open_pass", "open_vercode")) {
            // Each key must read back as an empty string rather than the x default.
            assertEquals(key, "", SpUtils.get(app, key, "x"))
        }
        // The login time must read back as 0, not the 1 default.
        assertEquals(0L, SpUtils.get(app, "opena_login", 1L))
        assertTrue(SQLite.select().from(PushData::class.java).queryList().isEmpty())
        assertTrue(SQLite.select().from(OpenDoorData::class.java).queryList().isEmpty())
    }

    @Test
    fun infoPagesSwitchFeedbackAndVersion() {
        val server = signedIn()
        val cid = PushManager.getInstance().getClientid(app)

        val msg = info(1)
        val switch = msg.findViewById<SwitchButton>(R.id.switchMsg)
        // The switch must turn on once the push setting has loaded.
        AppHost.until(what = "the switch read") { switch.isChecked }
        switch.isChecked = false
        // Turning the switch off must reach the server for this client id.
        AppHost.until(what = "the switch on the server") { !server.pushAccept(cid) }
        // After the change, the page must have finished within three seconds.
        AppHost.pass(3000)
        assertTrue(msg.isFinishing)

        val feed = info(2)
        feed.findViewById<View>(R.id.btnInfoSubmit).performClick()
        // Submitting empty feedback shows the input hint toast.
        assertEquals(app.getString(R.string.hint_please_input_feed), ShadowToast.getTextOfLatestToast())
        feed.findViewById<EditText>(R.id.editInfoFeed).setText("门锁很好用")
        feed.findViewById<View>(R.id.btnInfoSubmit).performClick()
        // The server must hold exactly one feedback text for the phone, so the submit was sent
        // once.
        AppHost.until(what = "the feedback on the server") { server.feedback(phone) == listOf("门锁很好用") }

        val about = info(3)
        // The version page shows the version name after a Version prefix.
        assertEquals("Version 1.0.0", about.findViewById<TextView>(R.id.txtInfoVersion).text.toString())
    }
}
