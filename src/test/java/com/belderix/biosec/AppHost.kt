package com.belderix.biosec

import android.app.Activity
import android.app.IntentService
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.belderix.biosec.base.BiosecApplication
import com.belderix.biosec.utils.SpUtils
import com.belderix.server.OpenAServer
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Runs the app the way its host does under Robolectric: hands each service intent the app started
 * to its service, idles the main looper for EventBus MAIN deliveries and posted work, and opens the
 * activity a screen started.
 */
object AppHost {
    private var server: OpenAServer? = null

    /**
     * Starts a fresh account server stand-in on loopback and points the app at it through the
     * start's host setting ("api_host"), starting the app again so that the setting takes. The JVM's
     * proxy settings lead the fixed provisioning-config URL to the same server.
     */
    fun startOnServer(): OpenAServer {
        freshEventBus()
        server?.stop()
        val s = OpenAServer()
        s.start()
        server = s
        val app = RuntimeEnvironment.getApplication()
        SpUtils.put(app, "api_host", s.baseUrl())
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", s.port().toString())
        (app as BiosecApplication).onCreate()
        return s
    }

    /**
     * A fresh EventBus, as in a new process: the default one outlives each test's app in this JVM,
     * keeping the screens earlier tests left subscribed, and a main-thread delivery dropped with an
     * earlier test's looper stalls its main poster for good.
     */
    fun freshEventBus() {
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Stores what a password login leaves behind for a phone the server knows. */
    fun signIn(server: OpenAServer, phone: String) {
        val app = RuntimeEnvironment.getApplication()
        SpUtils.put(app, "token", server.tokenFor(phone))
        SpUtils.put(app, "open_user", phone)
        SpUtils.put(app, "opena_login", System.currentTimeMillis())
    }

    /** Hands every recorded service intent to its service; true when one ran. */
    @Suppress("UNCHECKED_CAST")
    fun runServices(): Boolean {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var ran = false
        while (true) {
            val intent = app.nextStartedService ?: break
            val cls = Class.forName(intent.component!!.className)
            if (IntentService::class.java.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls as Class<IntentService>, intent).create().handleIntent()
            } else {
                Robolectric.buildService(cls as Class<Service>, intent).create().startCommand(0, 1)
            }
            ran = true
        }
        return ran
    }

    fun idle() {
        runServices()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets [ms] of main-looper time pass (delayed posts such as the splash delay run). */
    fun pass(ms: Long) {
        runServices()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        idle()
    }

    /** Drives services and the main looper until [done] holds, or fails after [timeoutMs]. */
    fun until(timeoutMs: Long = 10000, what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The activity [from] started last, created and resumed, or null when it started none. */
    fun next(from: Activity): Activity? {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The end of the pull gesture: the layout calls its refresh listener. */
    fun pullToRefresh(swipe: SwipeRefreshLayout) {
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (f.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The name and size of the file another app is handed as [uri], as it sees them. */
    fun openable(uri: Uri): Pair<String, Long>? =
        RuntimeEnvironment.getApplication().contentResolver.query(uri, null, null, null, null)?.use {
            if (it.moveToFirst()) it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)) to
                it.getLong(it.getColumnIndex(OpenableColumns.SIZE)) else null
        }

    fun fileOf(file: File) = file.name to file.length()

    /** The texts a screen shows: each shown TextView's text, or an empty field's hint. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView) {
                val t = if (v is EditText && v.text.isEmpty()) v.hint else v.text
                if (!t.isNullOrBlank()) out.add(t.toString())
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }
}
