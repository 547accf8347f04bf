/*
 * Checks the app's start screens against a local account server: where the splash screen routes by
 * stored token and login age, the login form's empty-field checks, the main screen's tab-to-page
 * mapping and first back press, and tearing down the main screen while its pages refresh. Before
 * each test, start restarts the app through AppHost.startOnServer and registers one account. Tests
 * store that account's token through SpUtils to make the app look signed in.
 */
package com.belderix.biosec

import android.view.KeyEvent
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.belderix.biosec.activity.LoginActivity
import com.belderix.biosec.activity.MainActivity
import com.belderix.biosec.activity.SplashActivity
import com.belderix.biosec.utils.SpUtils
import com.belderix.biosec.view.NoScrollViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Set in start from the server after registering, so storing it under "token" leaves the app
     * holding a token this server knows.
     */
    private lateinit var token: String

    /** The app on the account server stand-in, with an account whose token the tests may store. */
    @Before
    fun start() {
        val server = AppHost.startOnServer()
        server.register("13800005678", "secret1")
        token = server.tokenFor("13800005678")
    }

    /**
     * Builds a new splash each call and lets 2000 ms of main-looper time pass so its delayed post
     * runs. It returns what the splash started, or null, so one test can try several stored states
     * in turn.
     */
    private fun splashLeadsTo(): android.app.Activity? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        AppHost.pass(2000)
        return AppHost.next(splash)
    }

    @Test
    fun splashRoutesByTokenAndLoginAge() {
        // No token is stored yet, so the splash goes to login and shows no toast.
        assertTrue(splashLeadsTo() is LoginActivity)
        assertEquals(null, ShadowToast.getTextOfLatestToast())

        SpUtils.put(app, "token", token)
        // A login 5 days old is 5 * 24 * 3600 * 1000 = 432,000,000 ms back, and it still routes to
        // main.
        SpUtils.put(app, "opena_login", System.currentTimeMillis() - 5L * 24 * 3600 * 1000)
        val main = splashLeadsTo()
        assertTrue(main is MainActivity)
        // The main pager holds three pages, one for each tab the next test clicks.
        assertEquals(3, main!!.findViewById<NoScrollViewPager>(R.id.vpMain).adapter!!.count)

        // Seven days back routes to login again with the login_msg_20004 toast, so the age limit
        // lies above five days and at or below seven.
        SpUtils.put(app, "opena_login", System.currentTimeMillis() - 7L * 24 * 3600 * 1000)
        assertTrue(splashLeadsTo() is LoginActivity)
        assertEquals(app.getString(R.string.login_msg_20004), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loginRefusesEmptyPhoneAndPassword() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With both fields empty, the phone check answers first.
        login.findViewById<TextView>(R.id.txtBtnLogin).performClick()
        assertEquals(app.getString(R.string.login_msg_usernull), ShadowToast.getTextOfLatestToast())

        login.findViewById<EditText>(R.id.editPhone).setText("13800005678")
        login.findViewById<TextView>(R.id.txtBtnLogin).performClick()
        // Idling lets any posted or service work run before the toast is read.
        AppHost.idle()
        assertEquals(app.getString(R.string.login_msg_passnull), ShadowToast.getTextOfLatestToast())
        // The login was refused, so nothing was stored under open_user.
        assertEquals("", SpUtils.get(app, "open_user", ""))
    }

    @Test
    fun mainTabsSwitchPagesAndBackAsksAgain() {
        SpUtils.put(app, "token", token)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<NoScrollViewPager>(R.id.vpMain)
        // The right, center and left tabs map to pages 2, 1 and 0.
        main.findViewById<RadioButton>(R.id.radioBtnRight).performClick()
        assertEquals(2, pager.currentItem)
        main.findViewById<RadioButton>(R.id.radioBtnCenter).performClick()
        assertEquals(1, pager.currentItem)
        main.findViewById<RadioButton>(R.id.radioBtnLeft).performClick()
        assertEquals(0, pager.currentItem)

        // A first back press only toasts and leaves the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // other keys, such as the volume, are left to the system
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
    }

    @Test
    fun leavingMainWhileItsPagesRefresh() {
        SpUtils.put(app, "token", token)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Pulls all three refresh layouts so each page has a refresh in flight when the screen
        // goes away.
        for (id in listOf(R.id.swipeLeft, R.id.swipeCenter, R.id.swipeInfo)) {
            AppHost.pullToRefresh(controller.get().findViewById(id))
        }
        // The screen is destroyed before the refreshes end. Letting 1600 ms pass afterwards runs
        // their delayed work against a destroyed screen, and the test only requires that none of
        // it throws.
        controller.pause().stop().destroy()
        AppHost.pass(1600) // each page's spinner is due to stop by now
    }
}
