/*
 * Shows one of three panels picked by the "type" intent extra: a push-message switch (1), a
 * feedback form (2) or an about page with the app version (3). Switch state is read and written
 * through OpeaDataService requests, and their replies come back as MsgEvent objects over EventBus,
 * each tagged with the request's action name. The isSet flag brackets the programmatic switch
 * update so that showing the server value does not send an update request. Feedback goes straight
 * to OpenA.sendFeedBack with a callback. The EventBus registration in initViews is paired with the
 * unregistration in onDestroy.
 */
package com.belderix.biosec.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.kyleduo.switchbutton.SwitchButton
import com.belderix.biosec.R
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.dao.OpenaReset
import com.belderix.biosec.service.OpeaDataService
import com.belderix.biosec.utils.GsonUtils
import com.belderix.opena.sdk.api.OpenA
import com.belderix.opena.sdk.helper.FogCallBack

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InfoActivity : BaseActivity() {
    /**
     * Panel selector: 1, 2 and 3 each have a branch in initDatas, and any other value leaves every
     * panel at its layout default.
     */
    private var type = 1
    private val opena = OpenA()
    fun getType(): Int {
        return type
    }

    fun setType(type: Int) {
        this.type = type
    }

    fun getOpena(): OpenA {
        return opena
    }

    // Set while the switch state is applied from the server, so the listener does not push it back
    private var isSet = false
    fun isSet(): Boolean {
        return isSet
    }

    fun setSet(set: Boolean) {
        isSet = set
    }

    override fun findView() {
        setContentView(R.layout.activity_info)
    }

    override fun initViews() {
        // Registering here, before initDatas sends the type-1 request, lets this activity receive
        // the switch-state reply.
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.imgLeft).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btnInfoSubmit).setOnClickListener { submitFeed() }
        findViewById<EditText>(R.id.editInfoFeed).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Live length counter: for example, 12 typed characters show "12/500".
                findViewById<TextView>(R.id.txtFeedNum).text = s!!.length.toString() + "/500"
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        findViewById<SwitchButton>(R.id.switchMsg).setOnCheckedChangeListener { _, isChecked ->
            if (!isSet()) {
                setPushSwitch(isChecked)
            }
        }
    }

    override fun initDatas() {
        // Falls back to 1, the push-switch panel, when the extra is absent.
        type = intent.getIntExtra("type", 1)
        val txtTitle = findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = intent.getStringExtra("title")
        when (type) {
            1 -> {
                findViewById<LinearLayout>(R.id.lineInfoMsg).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lineInfoFeed).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lineInfoAbout).visibility = View.GONE
                // Only the switch panel loads remote state, and the result arrives in onMsgEvent
                // under "action_get_push_switch".
                getDataService("action_get_push_switch", OpeaDataService::class.java)
            }
            2 -> {
                findViewById<LinearLayout>(R.id.lineInfoMsg).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lineInfoFeed).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lineInfoAbout).visibility = View.GONE
            }
            3 -> {
                findViewById<LinearLayout>(R.id.lineInfoMsg).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lineInfoFeed).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lineInfoAbout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtInfoVersion).text = String.format("Version " + version)
            }
        }
    }

    /**
     * The MAIN thread mode lets both branches change views and post to a Handler without switching
     * threads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: MsgEvent) {
        when (msgEvent.type) {
            "action_update_switch" -> if (msgEvent.code == 0) {
                sb.setFigure(true)
                // After a successful switch update, the screen closes on its own after 3000 ms.
                Handler().postDelayed({ finish() }, 3000)
            } else sb.setFigure(false)
            "action_get_push_switch" -> if (msgEvent.code == 0) {
                val data = GsonUtils.str2Bean(msgEvent.data.toString(), OpenaReset::class.java)
                // Without this flag, setting isChecked would fire the listener and send the server
                // value straight back as an update request.
                isSet = true
                findViewById<SwitchButton>(R.id.switchMsg).isChecked = data.message.accept
                isSet = false
            } else {
                showToast("开关状态获取失败，请退出重试")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun submitFeed() {
        // Trimming makes input that is only whitespace count as empty, so nothing is sent.
        val feedContent = findViewById<EditText>(R.id.editInfoFeed).text.toString().trim()
        if (TextUtils.isEmpty(feedContent)) {
            showToast(getString(R.string.hint_please_input_feed))
            return
        }
        showDialog()
        opena.sendFeedBack("", feedContent, object : FogCallBack() {
            override fun onSuccess(message: String?) {
                sb.setFigure(true)
                // Clearing the field is posted to the UI thread, because the callback thread is
                // not assumed to be the main one.
                runOnUiThread { findViewById<EditText>(R.id.editInfoFeed).setText("") }
            }

            override fun onFailure(code: Int, message: String?) {
                sb.setFigure(false)
            }
        }, token)
    }

    private fun setPushSwitch(isOpen: Boolean) {
        showDialog()
        // The action value names the request and is also the MsgEvent type that onMsgEvent matches
        // for the reply.
        val params: MutableMap<String, Any?> = HashMap()
        params["switch"] = isOpen
        params["action"] = "action_update_switch"
        getDataService(params, OpeaDataService::class.java)
    }

    /**
     * Looked up from the package manager on every access and shown only on the about panel.
     */
    private val version: String
        get() = packageManager.getPackageInfo(packageName, 0).versionName
}
