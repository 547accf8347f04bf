package com.belderix.biosec

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start command (see README): starts the account server stand-in on loopback, points the app
 * at it through the host setting, launches the manifest's launcher activity under Robolectric, lets
 * each screen's delays pass, and prints every screen it reaches with the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AppHost.startOnServer()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        var screen: Activity? = Robolectric.buildActivity(cls, launch).setup().get()
        while (screen != null) {
            println("== " + screen.javaClass.simpleName)
            AppHost.texts(screen).forEach { println("   " + it) }
            AppHost.pass(3000)
            screen = AppHost.next(screen)
        }
    }
}
