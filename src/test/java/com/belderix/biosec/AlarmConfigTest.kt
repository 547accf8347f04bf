/*
 * Robolectric tests for AlarmConfigActivity, which lists, adds, edits and deletes a device's alarm
 * phones, or one lock user's hijack phones when a user extra is given. setUp signs a registered
 * phone in on a fresh server. Each opened screen's controller is kept in screens so tearDown can
 * pause, stop and destroy it. rows forces a measure and layout of the RecyclerView, and every
 * check of the shown list goes through it. Each change made through the number dialog, the row
 * popup or the swipe menu is checked against both the rows and the server's stored lists.
 */
package com.belderix.biosec

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belderix.biosec.activity.AlarmConfigActivity
import com.belderix.server.OpenAServer
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.SwipeMenuView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlarmConfigTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dev = "dev-alarm-1"
    private lateinit var server: OpenAServer
    private val screens = ArrayList<ActivityController<AlarmConfigActivity>>()

    @Before
    fun setUp() {
        server = AppHost.startOnServer()
        server.register("13800001111", "secret1")
        AppHost.signIn(server, "13800001111")
    }

    private fun open(user: String? = null): AlarmConfigActivity {
        // uuid names the device. user, when given, is a lock user's JSON.
        val i = Intent(app, AlarmConfigActivity::class.java).putExtra("uuid", dev).putExtra("title", "报警电话")
        if (user != null) i.putExtra("user", user)
        val c = Robolectric.buildActivity(AlarmConfigActivity::class.java, i).setup()
        screens.add(c)
        val a = c.get()
        // The first load is over when either the empty hint shows or a row is laid out.
        AppHost.until(what = "first load") {
            a.findViewById<View>(R.id.lineAcNull).visibility == View.VISIBLE || rows(a).isNotEmpty()
        }
        return a
    }

    /**
     * Every kept controller is run down to destroy, so no screen outlives its test.
     */
    @After
    fun tearDown() = screens.forEach { it.pause().stop().destroy() }

    /** The numbers the list shows, laid out as the screen would draw them. */
    private fun rows(a: AlarmConfigActivity): List<String> {
        val r = a.findViewById<RecyclerView>(R.id.recyAlarmPhone)
        // A fixed exact 480x1600 size is used, because without measure and layout the RecyclerView
        // has no child views and the list would read as empty.
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        r.layout(0, 0, 480, 1600)
        return (0 until r.childCount).map { r.getChildAt(it).findViewById<TextView>(R.id.txt_item_phone).text.toString() }
    }

    /** Types [number] into the open number dialog and confirms it when confirm is enabled. */
    private fun typeAndConfirm(number: String): Boolean {
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.editDialog).setText(number)
        val yes = d.findViewById<TextView>(R.id.txtDialogYes)
        // A disabled confirm button means the dialog refused the input, so nothing is clicked and
        // false is returned. For example, the ten digits 1390000111 leave it disabled.
        if (!yes.isEnabled) return false
        yes.performClick()
        return true
    }

    private fun add(a: AlarmConfigActivity, number: String, toast: Int) {
        // The toast is reset so an earlier toast with the same text cannot end the wait.
        ShadowToast.reset()
        a.findViewById<View>(R.id.imgRight).performClick()
        assertTrue(typeAndConfirm(number))
        AppHost.until(what = "toast") { ShadowToast.getTextOfLatestToast() == app.getString(toast) }
        // Only a successful add reloads the list, so the wait for the number among the rows
        // happens only then.
        if (toast == R.string.toast_alarm_add_success) AppHost.until(what = "reload") { number in rows(a) }
    }

    private fun clickRow(a: AlarmConfigActivity, pos: Int) {
        // Lays out the list first so the child at pos exists.
        rows(a)
        var v: View = a.findViewById<RecyclerView>(R.id.recyAlarmPhone).getChildAt(pos).findViewById(R.id.txt_item_phone)
        // Climbs from the phone text to the first ancestor with a click listener, which is the
        // view that opens the row popup.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    private fun swipeDelete(a: AlarmConfigActivity, pos: Int) {
        rows(a)
        val r = a.findViewById<SwipeMenuRecyclerView>(R.id.recyAlarmPhone)
        // The menu opens by a smooth scroll. Passing time and one computeScroll finish that scroll
        // so its buttons can be clicked.
        r.smoothOpenRightMenu(pos)
        AppHost.pass(1000)
        r.getChildAt(pos).computeScroll() // the frame that ends the menu's opening scroll
        // A depth-first search for the first SwipeMenuView that has children. Its first child is
        // the button clicked below.
        fun menu(v: View): SwipeMenuView? = (v as? SwipeMenuView)?.takeIf { it.childCount > 0 }
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { menu(g.getChildAt(it)) } }
        menu(r.getChildAt(pos))!!.getChildAt(0).performClick()
    }

    @Test
    fun emptyListThenAddStoresAndReloads() {
        val a = open()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.lineAcNull).visibility)
        assertTrue(AppHost.texts(a).contains(app.getString(R.string.alarm_phone_explain)))

        a.findViewById<View>(R.id.imgRight).performClick()
        // Ten digits must leave confirm disabled.
        assertFalse(typeAndConfirm("1390000111"))
        add(a, "13900001111", R.string.toast_alarm_add_success)
        AppHost.until(what = "reload") { rows(a) == listOf("13900001111") }
        assertEquals(listOf("13900001111"), server.alarmPhones(dev))
        assertEquals(View.GONE, a.findViewById<View>(R.id.lineAcNull).visibility)
    }

    @Test
    fun existingNumberAndSixthNumberAreRefused() {
        val a = open()
        for (n in 1..4) add(a, "1390000000$n", R.string.toast_alarm_add_success)
        // The duplicate of the third number is refused with toast_alarm_exists, so the fifth add
        // below is still allowed.
        add(a, "13900000003", R.string.toast_alarm_exists)
        add(a, "13900000005", R.string.toast_alarm_add_success)
        AppHost.until(what = "five rows") { rows(a).size == 5 }

        // The dialog open at this point is remembered, so after the sixth click the latest dialog
        // must be the same one, meaning no new dialog opened.
        val dialog = ShadowDialog.getLatestDialog()
        a.findViewById<View>(R.id.imgRight).performClick()
        assertEquals(app.getString(R.string.toast_alarm_max), ShadowToast.getTextOfLatestToast())
        assertSame(dialog, ShadowDialog.getLatestDialog())
        // The refused add must not have started any service.
        assertNull(shadowOf(app).peekNextStartedService())
        // The server keeps the five numbers in the order they were added.
        assertEquals((1..5).map { "1390000000$it" }, server.alarmPhones(dev))
    }

    @Test
    fun editThenSwipeAndPopupDelete() {
        val a = open()
        for (n in 1..3) add(a, "1390000000$n", R.string.toast_alarm_add_success)
        AppHost.until(what = "three rows") { rows(a).size == 3 }

        clickRow(a, 1)
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        pop.contentView.findViewById<View>(R.id.tvUpdatePhone).performClick()
        // The edit dialog opens filled with the row's number, and confirm starts disabled while it
        // holds that number.
        assertEquals("13900000002", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.editDialog).text.toString())
        assertFalse(ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtDialogYes).isEnabled)
        ShadowToast.reset()
        assertTrue(typeAndConfirm("13700000002"))
        // The edited number keeps its second place.
        AppHost.until(what = "edit") { rows(a) == listOf("13900000001", "13700000002", "13900000003") }
        assertEquals(app.getString(R.string.toast_alarm_update_success), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("13900000001", "13700000002", "13900000003"), server.alarmPhones(dev))

        swipeDelete(a, 0)
        // Swiping the first row deletes it, so the former second and third rows move up.
        AppHost.until(what = "swipe delete") { rows(a) == listOf("13700000002", "13900000003") }
        clickRow(a, 1)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<View>(R.id.tvDeletePhone).performClick()
        AppHost.until(what = "popup delete") { rows(a) == listOf("13700000002") }
        assertEquals(listOf("13700000002"), server.alarmPhones(dev))
    }

    @Test
    fun lockUserHijackPhonesAreKeptApart() {
        add(open(), "13900000009", R.string.toast_alarm_add_success)
        // The alarm-phone screen is destroyed and removed from screens, so tearDown does not
        // destroy it a second time.
        screens.removeAt(0).pause().stop().destroy()
        // A user extra with id 7 switches the screen to that lock user's hijack phones, and the
        // empty hint still shows although the device has an alarm phone.
        val a = open("{\"id\":7}")
        assertTrue(AppHost.texts(a).contains(app.getString(R.string.lock_am_hijacking_explain)))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.lineAcNull).visibility)

        add(a, "13900000007", R.string.toast_alarm_add_success)
        add(a, "13900000008", R.string.toast_alarm_add_success)
        AppHost.until(what = "two rows") { rows(a) == listOf("13900000007", "13900000008") }
        clickRow(a, 0)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<View>(R.id.tvUpdatePhone).performClick()
        assertTrue(typeAndConfirm("13600000007"))
        AppHost.until(what = "edit") { rows(a) == listOf("13600000007", "13900000008") }
        swipeDelete(a, 1)
        AppHost.until(what = "delete") { rows(a) == listOf("13600000007") }
        // The server keeps lock user 7's hijack phones apart from the device's alarm phones, which
        // still hold only the first number.
        assertEquals(listOf("13600000007"), server.hijackPhones(dev, 7))
        assertEquals(listOf("13900000009"), server.alarmPhones(dev))
    }
}
