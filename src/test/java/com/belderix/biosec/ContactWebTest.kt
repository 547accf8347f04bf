/*
 * Covers the contact screen's call flow through the permission library's request page, and the web
 * info screen's loading, in-page links and back-key history. callAndAnswer drives one call
 * attempt: the confirm dialog, the optional rationale dialog, the PermissionActivity the library
 * starts, the platform permission request that page issues, and the user's answer. The tests then
 * read what the contact screen did next. The web test plays the WebView's part by pushing history
 * entries and calling its client by hand, as a loading page would.
 */
package com.belderix.biosec

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.belderix.biosec.activity.ContactActivity
import com.belderix.biosec.activity.WebInfoActivity
import com.yanzhenjie.permission.PermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContactWebTest {
    private val app = RuntimeEnvironment.getApplication()
    private val call = Manifest.permission.CALL_PHONE

    /**
     * The call confirmation and the rationale dialog share the yes-button id, so this taps
     * whichever of them showed last.
     */
    private fun confirmLatestDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtDialogYes).performClick()

    /**
     * Taps the call row and confirms; when [rationale] the permission was refused before, so the
     * rationale dialog asks first. Then answers the permission page the request opened as the
     * user would ([grant]) and lets the request's check run.
     */
    private fun callAndAnswer(grant: Boolean, rationale: Boolean = false): ContactActivity {
        // Set before the screen is built, so the permission check after the tap sees it. True
        // stands for a permission the user refused once before.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(call, rationale)
        val contact = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        contact.findViewById<View>(R.id.txtCallPhone).performClick()
        // The confirm dialog shows the contact number string itself as its message.
        assertEquals(app.getString(R.string.txt_contact_phone),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtDialogMsg).text.toString())
        confirmLatestDialog()
        if (rationale) {
            // The rationale format string is filled with an empty argument and trimmed, so only
            // its fixed leading text is compared with the dialog.
            assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtDialogMsg).text
                .startsWith(app.getString(R.string.permission_rationale, "").trim()))
            confirmLatestDialog()
        }
        // Robolectric records started activities rather than launching them, so the library's page
        // is built here from the recorded intent.
        val ask = shadowOf(contact).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, ask.component!!.className)
        val page = Robolectric.buildActivity(PermissionActivity::class.java, ask).setup().get()
        // The page in turn starts the platform permission request; the permissions and request
        // code it asked with are read back to answer it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).nextStartedActivity.action)
        val asked = shadowOf(page).lastRequestedPermission
        assertEquals(listOf(call), asked.requestedPermissions.toList())
        // The application's grant state is set to match the answer before the result arrives, so a
        // later permission check agrees with it.
        if (grant) shadowOf(app).grantPermissions(call) else shadowOf(app).denyPermissions(call)
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        assertTrue(page.isFinishing)
        // 300 ms pass so any callback posted by the finished page reaches the contact screen
        // before the test looks.
        AppHost.pass(300)
        return contact
    }

    @Test
    fun grantedCallDialsTheContactNumber() {
        // A granted call starts ACTION_CALL with a tel: URI of the contact number.
        val dial = shadowOf(callAndAnswer(grant = true)).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals(Uri.parse("tel:" + app.getString(R.string.txt_contact_phone)), dial.data)
    }

    @Test
    fun deniedCallToastsAndDeniedForGoodLeadsToSettings() {
        // Denied after a rationale: the plain permission toast shows and no activity starts.
        val asked = callAndAnswer(grant = false, rationale = true)
        assertEquals(app.getString(R.string.permission_phone), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(asked).nextStartedActivity)

        // Reset so the null check below sees only toasts from the second attempt.
        ShadowToast.reset()
        // Denied without a rationale, which the screen handles as refused for good: no toast, but
        // a dialog whose button leads to settings.
        val contact = callAndAnswer(grant = false)
        assertNull(ShadowToast.getTextOfLatestToast())
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.permission_phone), dialog.findViewById<TextView>(R.id.txtDialogMsg).text.toString())
        assertEquals(app.getString(R.string.permission_setting), dialog.findViewById<TextView>(R.id.txtDialogYes).text.toString())
        confirmLatestDialog()
        // Confirming opens this app's details page in system settings, addressed by a package:
        // URI.
        val settings = shadowOf(contact).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:" + app.packageName), settings.data)
    }

    @Test
    fun webPageLoadsKeepsLinksAndBackWalksHistory() {
        val first = "http://info.example.test/a"
        val web = Robolectric.buildActivity(WebInfoActivity::class.java,
            Intent(app, WebInfoActivity::class.java).putExtra("url", first)).setup().get()
        val view = web.findViewById<WebView>(R.id.webInfo)
        val loading = web.findViewById<View>(R.id.lineWebLoading)
        // Creation loads the url extra; the loading view shows and the WebView stays hidden until
        // a page finishes.
        assertEquals(first, shadowOf(view).lastLoadedUrl)
        assertEquals(View.VISIBLE, loading.visibility)
        assertEquals(View.GONE, view.visibility)

        // What the WebView does as a page loads: it enters its history, then the client hears of it.
        val client = shadowOf(view).webViewClient
        shadowOf(view).pushEntryToHistory(first)
        // A finished page swaps the two: loading hidden, WebView shown.
        client.onPageFinished(view, first)
        assertEquals(View.GONE, loading.visibility)
        assertEquals(View.VISIBLE, view.visibility)

        val second = "http://info.example.test/b"
        // Returning true means the screen loads the link into the same WebView itself instead of
        // leaving it to another activity.
        assertTrue(client.shouldOverrideUrlLoading(view, second))
        assertEquals(second, shadowOf(view).lastLoadedUrl)
        assertNull(shadowOf(web).nextStartedActivity)
        shadowOf(view).pushEntryToHistory(second)

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // With two history entries, back steps one page back and consumes the key.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, shadowOf(view).goBackInvocations)
        assertFalse(web.isFinishing)
        // Other keys are not consumed and do not finish the screen.
        assertFalse(web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        assertFalse(web.isFinishing)
        // After the one goBack, the WebView can no longer go back, so this back press finishes the
        // screen.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(web.isFinishing)
    }
}
