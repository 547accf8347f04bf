/*
 * Robolectric tests that drive the login, verification and set-password screens by typing into
 * fields and clicking buttons. They check which screen opens next, which toast is shown and what
 * SpUtils stored. Tests that need the server start a fresh one through AppHost.startOnServer and
 * register a phone before building any screen. failedRequestsAreReportedOnce calls OpenA directly
 * with a recording FogCallBack to check that a failed request yields exactly one code. Waits go
 * through AppHost.until and AppHost.pass, because callbacks arrive on worker threads.
 */
package com.belderix.biosec

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.belderix.biosec.activity.LoginActivity
import com.belderix.biosec.activity.MainActivity
import com.belderix.biosec.activity.SetPassActivity
import com.belderix.biosec.activity.VerifyActivity
import com.belderix.biosec.utils.ComUtils
import com.belderix.biosec.utils.SpUtils
import com.belderix.biosec.view.DrawSuccessView
import com.belderix.opena.sdk.api.OpenA
import com.belderix.opena.sdk.helper.FogCallBack
import com.belderix.opena.sdk.helper.MiCOConstParam
import com.igexin.sdk.PushManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Login, push binding, code login / register and setting the password, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val phone = "13800005678"

    /**
     * Runs before every test, so each test gets a new event bus from AppHost before any screen is
     * built.
     */
    @Before
    fun freshBus() = AppHost.freshEventBus()

    /**
     * def comes back when nothing is stored, which is how an empty token shows that a failed login
     * kept none.
     */
    private fun sp(key: String, def: Any) = SpUtils.get(app, key, def)

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** Lets time pass until [from] starts a screen, then opens it. */
    private fun opened(from: Activity): Activity {
        // Time is passed 200 ms per check. peek leaves the started intent in place so AppHost.next
        // can take it afterwards.
        AppHost.until(what = "a screen from " + from.javaClass.simpleName) {
            AppHost.pass(200)
            shadowOf(from).peekNextStartedActivity() != null
        }
        return AppHost.next(from)!!
    }

    /**
     * Builds a fresh LoginActivity each time, so earlier attempts leave no typed text behind.
     */
    private fun passwordLogin(pass: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.editPhone, phone)
        type(login, R.id.editPass, pass)
        click(login, R.id.txtBtnLogin)
        return login
    }

    @Test
    fun passwordLoginReachesMainAndWrongPasswordStays() {
        val server = AppHost.startOnServer()
        server.register(phone, "abc123")

        val wrong = passwordLogin("abc999")
        // The toast must carry the text ComUtils gives for code 10006, and the wait ends when that
        // exact text is the latest toast.
        val msg = ComUtils.getMsgByCode(app, 10006)
        AppHost.until(what = "the 10006 toast") { ShadowToast.getTextOfLatestToast() == msg }
        // Three more seconds pass, so a late screen start or finish would show up before the
        // asserts.
        AppHost.pass(3000)
        assertNull(shadowOf(wrong).nextStartedActivity)
        assertFalse(wrong.isFinishing)
        assertEquals("", sp("token", ""))

        val login = passwordLogin("abc123")
        assertTrue(opened(login) is MainActivity)
        assertTrue(login.isFinishing)
        assertEquals(server.tokenFor(phone), sp("token", ""))
        // opena_login must hold, as a Long, a time within the last minute.
        assertTrue(System.currentTimeMillis() - (sp("opena_login", 0L) as Long) < 60000)
        assertEquals("", sp("open_pass", "")) // the password is not kept
    }

    @Test
    fun successCircleTakesAWidthFromTheResources() {
        DrawSuccessView(app, Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "@dimen/title_height").build())
    }

    /** Calls [request] with a callback; the calls it got, once no more come. */
    private fun failures(request: (FogCallBack) -> Unit): List<Int> {
        // A copy-on-write list, because callbacks add to it from a worker thread while the test
        // thread reads it.
        val got = java.util.concurrent.CopyOnWriteArrayList<Int>()
        request(object : FogCallBack() {
            override fun onSuccess(message: String) { got.add(0) }
            override fun onFailure(code: Int, message: String) { got.add(code) }
        })
        AppHost.until(what = "an answer") { got.isNotEmpty() }
        // After the first answer, 300 ms more let a duplicate call arrive, so the returned list
        // shows whether the callback ran once. A success adds 0.
        Thread.sleep(300)
        return got
    }

    @Test
    fun failedRequestsAreReportedOnce() {
        val server = AppHost.startOnServer()
        server.register(phone, "abc123")
        val token = server.tokenFor(phone)
        val opena = OpenA()
        OpenA.config(server.baseUrl() + "gone/") // a path the server doesn't know: 404
        // A 404 must reach onFailure with the HTTP status as its code, and onSuccess must not run.
        assertEquals(listOf(404), failures { opena.openaBindDevice(phone, "DEV0001", true, it, token) })
        server.stop() // no server: the request can't be made
        // With the server stopped, a PUT and a DELETE must each fail with EXCEPTIONCODE exactly
        // once.
        assertEquals(listOf(MiCOConstParam.EXCEPTIONCODE), failures { opena.resetPassword("new456", it, token) })
        assertEquals(listOf(MiCOConstParam.EXCEPTIONCODE), failures { opena.openaUnBindDevice(phone, "DEV0001", it, token) })
    }

    @Test
    fun loginBindsThePushClientId() {
        val server = AppHost.startOnServer()
        server.register(phone, "abc123")
        opened(passwordLogin("abc123"))
        // After login the server must list exactly this one client id for the phone, so equality
        // with a one-item list also rules out a duplicate bind.
        val cid = PushManager.getInstance().getClientid(app)
        AppHost.until(what = "the client id on the server") { server.clientIds(phone) == listOf(cid) }
    }

    @Test
    fun codeLoginAndRegisterBySetPassword() {
        val server = AppHost.startOnServer()
        server.register(phone, "abc123")

        // Code login: an empty code is refused, then the server's code logs in.
        var login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.editPhone, phone)
        click(login, R.id.txtLoginVerify)
        var verify = AppHost.next(login) as VerifyActivity
        // Clicking verify with an empty code field must show the empty-code toast.
        click(verify, R.id.txtBtnVerify)
        assertEquals(app.getString(R.string.login_msg_codenull), ShadowToast.getTextOfLatestToast())
        click(verify, R.id.txtBtnGetCode)
        // The code exists on the server only after the get-code request has arrived, so the test
        // waits for it before typing it.
        AppHost.until(what = "a code") { server.codeFor(phone) != null }
        type(verify, R.id.editVerifyCode, server.codeFor(phone))
        click(verify, R.id.txtBtnVerify)
        assertTrue(opened(verify) is MainActivity)
        assertEquals(server.tokenFor(phone), sp("token", ""))
        // The login screen that started verification must also finish once MainActivity opens.
        assertTrue(login.isFinishing)

        // Register: a new phone logs in by code, sets its password, and the login screen closes.
        val fresh = "13900001111"
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.editPhone, fresh)
        click(login, R.id.txtBtnRegister)
        verify = AppHost.next(login) as VerifyActivity
        click(verify, R.id.txtBtnGetCode)
        AppHost.until(what = "a code") { server.codeFor(fresh) != null }
        type(verify, R.id.editVerifyCode, server.codeFor(fresh))
        click(verify, R.id.txtBtnVerify)
        // For the unregistered phone, verification leads to SetPassActivity, and the token is
        // already stored before any password is set.
        val setPass = opened(verify) as SetPassActivity
        assertEquals(server.tokenFor(fresh), sp("token", ""))
        type(setPass, R.id.editSpPass, "fresh123")
        click(setPass, R.id.txtSpSubmit)
        assertTrue(opened(setPass) is MainActivity)
        assertTrue(login.isFinishing)
    }

    @Test
    fun setPasswordRefusesShortAndChangesIt() {
        val server = AppHost.startOnServer()
        server.register(phone, "abc123")
        AppHost.signIn(server, phone)

        val setPass = Robolectric.buildActivity(SetPassActivity::class.java).setup().get()
        // Five characters ending in a space must be refused with toast_sp_pass_no.
        type(setPass, R.id.editSpPass, "ab12 ")
        click(setPass, R.id.txtSpSubmit)
        assertEquals(app.getString(R.string.toast_sp_pass_no), ShadowToast.getTextOfLatestToast())
        type(setPass, R.id.editSpPass, "new456")
        click(setPass, R.id.txtSpSubmit)
        assertTrue(opened(setPass) is MainActivity)

        // The token is emptied, so the login that follows must earn a fresh one with the new
        // password.
        SpUtils.put(app, "token", "")
        assertTrue(opened(passwordLogin("new456")) is MainActivity)
        assertEquals(server.tokenFor(phone), sp("token", ""))
    }
}
