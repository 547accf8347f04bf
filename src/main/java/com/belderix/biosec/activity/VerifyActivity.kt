/*
 * Verifies a phone number with an SMS code and signs the user in. getCode asks OpenA to send a
 * code. verify saves the phone, an empty password and the code in preferences, then calls the
 * shared AlinkLoginBusiness login. On success it waits three seconds, starts the client-id update
 * in OpeaDataService and opens the next screen. The screen stays registered on EventBus from
 * initViews to onDestroy, so an "action_close_login" event from any screen closes it. openA is set
 * only in initDatas, so a click on "get code" relies on that having run first.
 */
package com.belderix.biosec.activity

import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.aliyun.alink.business.login.AlinkLoginBusiness
import com.aliyun.alink.business.login.IAlinkLoginCallback
import com.belderix.biosec.R
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.base.Consts
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.service.OpeaDataService
import com.belderix.biosec.utils.ComUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.utils.SpUtils
import com.belderix.opena.sdk.api.OpenA
import com.belderix.opena.sdk.helper.FogCallBack

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Phone + verification code. The "type" extra: 1 code login (then MainActivity), 2 forgotten or
 * changed password and 3 register (both then SetPassActivity). "title" and "phone" fill the screen.
 */
class VerifyActivity : BaseActivity() {

    /**
     * lateinit: reading it before initDatas has set it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var openA: OpenA
    /**
     * A missing extra gives 1; any value other than 1 leads to SetPassActivity after login.
     */
    private var type = 1

    override fun findView() {
        setContentView(R.layout.activity_verify)
    }

    override fun initViews() {
        // EventBus throws if the same object registers twice, so this must stay paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)

        type = intent.getIntExtra("type", 1)
        findViewById<TextView>(R.id.txtTitle).text = intent.getStringExtra("title")
        findViewById<EditText>(R.id.editVerifyPhone).setText(intent.getStringExtra("phone"))

        findViewById<ImageView>(R.id.imgLeft).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.txtBtnGetCode).setOnClickListener {
            getCode()
        }
        findViewById<TextView>(R.id.txtBtnVerify).setOnClickListener {
            verify()
        }
    }

    override fun initDatas() {
        openA = OpenA()
    }

    /**
     * MAIN delivery runs finish() on the UI thread whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: MsgEvent) {

        // Events of any other type are ignored.
        when (msgEvent.type) {
            "action_close_login" -> {
                Logs.d(TAG, "VerifyActivity finish")
                finish()
            }
        }

    }

    private fun getCode() {
        // Trimmed, so a field of only spaces counts as empty.
        val phone = findViewById<EditText>(R.id.editVerifyPhone).text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.login_msg_usernull))
            return
        }
        // -1 sends no category: the same code serves login, reset and register.
        openA.getVerifyCode(phone, -1, object : FogCallBack() {
            override fun onSuccess(message: String?) {
                showToast(getString(R.string.login_msg_code_sent))
            }

            override fun onFailure(code: Int, message: String?) {
                Logs.e(TAG, "code=$code  msg=$message")
                // Unknown codes, e.g. a network error, fall back to the general failure text.
                showToast(ComUtils.getMsgByCode(context!!, code))
            }
        })
    }

    private fun verify() {
        val phone = findViewById<EditText>(R.id.editVerifyPhone).text.toString().trim()
        val code = findViewById<EditText>(R.id.editVerifyCode).text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.login_msg_usernull))
            return
        } else if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.login_msg_codenull))
            return
        }
        showDialog()

        // An empty password makes the login adaptor send the stored code instead.
        SpUtils.put(this, Consts.OPENA_USER, phone)
        SpUtils.put(this, Consts.OPENA_PASS, "")
        // Each attempt overwrites the values left by the previous one.
        SpUtils.put(this, Consts.OPENA_VERCODE, code)

        AlinkLoginBusiness.getInstance().login(this, object : IAlinkLoginCallback {

            override fun onSuccess() {
                sb.setFigure(true)
                // A Handler made with no looper binds to the current thread, so it is built on the
                // UI thread here in case the callback arrives on another thread.
                runOnUiThread {

                    // The 3000 ms delay runs before the service call and the navigation.
                    Handler().postDelayed({
                        getDataService("action_update_client_id", OpeaDataService::class.java)

                        // Only type 1 leaves the login flow straight away; types 2 and 3 go on to
                        // set a password first.
                        if (type == 1) {
                            // Closes LoginActivity and this screen.
                            EventBus.getDefault().post(MsgEvent("action_close_login"))
                            startActivity(Intent(context!!, MainActivity::class.java))
                        } else {
                            // SetPassActivity posts action_close_login once the password is set.
                            startActivity(Intent(context!!, SetPassActivity::class.java))
                        }
                    }, 3000)

                }
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "code=$code  msg=$msg")
                sb.setFigure(false)
                // Leaves the user on this screen so they can retry with the same inputs.
                showToast(ComUtils.getMsgByCode(context!!, code))
            }

        })
    }

    /**
     * Balances the register in initViews so that later events reach no finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
