/*
 * Runs the login screen: the password field's trimmed length enables or disables the login button,
 * and the verification, forgotten-password and register links each open VerifyActivity with a
 * numeric type, a title and the trimmed phone text. Pressing login checks both fields, stores them
 * through SpUtils under "open_user" and "open_pass", and hands off to AlinkLoginBusiness. On
 * success it waits 3000 ms, starts OpeaDataService with "action_update_client_id", opens
 * MainActivity and finishes. EventBus registration lasts from initViews to onDestroy, so an
 * "action_close_login" event can close this screen from elsewhere. A focus listener slides the
 * form up 88 dp whenever focus leaves the phone field.
 */
package com.belderix.biosec.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.aliyun.alink.business.login.AlinkLoginBusiness
import com.aliyun.alink.business.login.IAlinkLoginCallback
import com.belderix.biosec.R
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.service.OpeaDataService
import com.belderix.biosec.utils.ComUtils
import com.belderix.biosec.utils.DisplayUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.utils.SpUtils
import com.belderix.opena.sdk.api.OpenA

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity() {

    /**
     * Assigned in initDatas, so reading it before initDatas runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var openA: OpenA

    override fun findView() {
        setContentView(R.layout.activity_login)
    }

    override fun initViews() {
        // Must be matched by the unregister in onDestroy; onMsgEvent receives events only while
        // registered.
        EventBus.getDefault().register(this)

        findViewById<TextView>(R.id.txtLoginVerify).setOnClickListener {
            // Each entry point passes its own type (1, 2 or 3) with its own title, so
            // VerifyActivity can tell the three flows apart.
            openVerify(1, getString(R.string.login_switch_vercode))
        }
        findViewById<TextView>(R.id.txtBtnForget).setOnClickListener {
            openVerify(2, getString(R.string.login_forgetpsw))
        }
        findViewById<TextView>(R.id.txtBtnLogin).setOnClickListener {
            login()
        }
        findViewById<TextView>(R.id.txtBtnRegister).setOnClickListener {
            openVerify(3, getString(R.string.login_register))
        }

        findViewById<EditText>(R.id.editPass).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // A null s leaves the button as it is; e.g. "  ab12 " trims to 4 characters and
            // disables it, while "abc123" has 6 and enables it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    if (it.trim().length >= 6) {
                        findViewById<TextView>(R.id.txtBtnLogin).setEnabled(true)
                        findViewById<TextView>(R.id.txtBtnLogin).setBackgroundResource(R.drawable.bg_btn_enable)
                    } else {
                        findViewById<TextView>(R.id.txtBtnLogin).setEnabled(false)
                        findViewById<TextView>(R.id.txtBtnLogin).setBackgroundResource(R.drawable.bg_btn_disable)
                    }
                }
            }
        })

        val lineParent = findViewById<LinearLayout>(R.id.lineParent)
        lineParent.viewTreeObserver.addOnGlobalFocusChangeListener(object : ViewTreeObserver.OnGlobalFocusChangeListener {
            override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {

                // Focus is matched on the focused view's string text, not on its id; a null
                // newFocus becomes "null", takes the else branch and lifts the form.
                val currentFocus = newFocus.toString()
                if (currentFocus.contains("editPhone")) {

                    // Each animation starts from the current translationY, so a focus change
                    // during a running slide continues from mid-position instead of jumping.
                    val objectAnim = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.lineParent), "translationY", findViewById<LinearLayout>(R.id.lineParent).translationY, 0f)
                    objectAnim.duration = 300
                    objectAnim.start()

                } else {

                    // dp2px turns 88 dp into pixels for this display, and the negative value moves
                    // the container upward.
                    val objectAnim = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.lineParent), "translationY", findViewById<LinearLayout>(R.id.lineParent).translationY, -DisplayUtils.dp2px(this@LoginActivity, 88F))
                    objectAnim.duration = 300
                    objectAnim.start()

                }
            }
        })

    }

    override fun initDatas() {
        openA = OpenA()
    }

    /**
     * Delivered on the main thread, so finish() is valid however the event was posted; other event
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: MsgEvent) {

        when (msgEvent.type) {
            "action_close_login" -> {
                Logs.d(TAG, "LoginActivity finish")
                finish()
            }
        }

    }


    /**
     * The trimmed phone text is sent even when empty, and VerifyActivity receives an empty string
     * in that case.
     */
    private fun openVerify(type: Int, title: String) {
        val intent = Intent(this, VerifyActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("type", type)
        val username: String = findViewById<EditText>(R.id.editPhone).text.toString()
        intent.putExtra("phone", username.trim())
        startActivity(intent)
    }

    private fun login() {
        val userName = findViewById<EditText>(R.id.editPhone).text.toString()
        val username = userName.trim()
        val userPass = findViewById<EditText>(R.id.editPass).text.toString()
        val password = userPass.trim()
        // The username is checked first, so when both fields are empty only the username message
        // appears.
        if (TextUtils.isEmpty(username)) {
            showToast(getString(R.string.login_msg_usernull))
            return
        } else if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.login_msg_passnull))
            return
        }
        // closeKeyBoard also resets the form's translation to 0 before the dialog is shown.
        closeKeyBoard()
        showDialog()

        // The credentials are stored before the login result is known, so they stay stored even
        // when onFailure runs.
        SpUtils.put(this, "open_user", username)
        SpUtils.put(this, "open_pass", password)

        AlinkLoginBusiness.getInstance().login(this, object : IAlinkLoginCallback {

            override fun onSuccess() {
                sb.setFigure(true)
                // Handler() binds to the looper of the thread that creates it, so it is created
                // inside runOnUiThread to make the delayed block run on the main thread.
                runOnUiThread {

                    // After 3000 ms the client-id update is requested, MainActivity is opened, and
                    // finish() removes this screen from the back stack.
                    Handler().postDelayed({
                        getDataService("action_update_client_id", OpeaDataService::class.java)

                        startActivity(Intent(context!!, MainActivity::class.java))
                        finish()
                    }, 3000)

                }
            }

            // The numeric failure code is turned into user text by ComUtils.getMsgByCode;
            // context!! throws if context is null.
            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "code=$code  msg=$msg")
                sb.setFigure(false)
                showToast(ComUtils.getMsgByCode(context!!, code))
            }

        })

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * peekDecorView returns null until the decor view exists, and then nothing is done; otherwise
     * the translation is reset at once, without animation, and the keyboard is hidden.
     */
    private fun closeKeyBoard() {
        val view: View? = window.peekDecorView()
        if (null != view) {
            findViewById<LinearLayout>(R.id.lineParent).translationY = 0f
            val inputMethodManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

}
