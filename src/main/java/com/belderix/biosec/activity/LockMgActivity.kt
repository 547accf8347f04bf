/*
 * Shows the management screen for one device, built from the device JSON, uuid and admin flag
 * passed in the launching intent. findView parses these, and initViews fills the name and account
 * count and wires the buttons to the nickname, QR code, user list and unbind actions. Each
 * onResume asks SdsDataService for fresh device detail. onMsgEvent receives bus events and
 * refreshes the views, or after a successful unbind sends a second unbind through OpeaDataService
 * and closes the screen. The bus registration in initViews is paired with the unregister in
 * onDestroy.
 */
package com.belderix.biosec.activity

import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belderix.biosec.R
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.dao.AliDeviceInfo
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.service.OpeaDataService
import com.belderix.biosec.service.SdsDataService
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.view.CommDialog

import kotlinx.android.synthetic.main.activity_tclock_mg.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LockMgActivity : BaseActivity() {

    /**
     * Defaults to false when the extra is absent; it decides whether the QR row is shown and is
     * passed on to the user list.
     */
    private var isAdmin = false
    private lateinit var uuid: String
    private lateinit var aliDeviceInfo: AliDeviceInfo


    override fun findView() {
        setContentView(R.layout.activity_tclock_mg)
        // The `!!` throws if the devInfo extra is missing; the lateinit fields set here are read
        // by initViews and onResume, so they must be set before those run.
        aliDeviceInfo = GsonUtils.str2Bean(intent.getStringExtra("devInfo")!!, AliDeviceInfo::class.java)
        Logs.e(TAG, "list=" + intent.getStringExtra("devInfo"))
        uuid = intent.getStringExtra("uuid")!!
        isAdmin = intent.getBooleanExtra("isAdmin", false)
    }

    override fun initViews() {
        EventBus.getDefault().register(this)
        txtTitle.text = getString(R.string.lock_mg_title)
        // The nickname wins; the display name is the fallback when the nickname is null or empty.
        findViewById<TextView>(R.id.txtLmBtnName).text = if (TextUtils.isEmpty(aliDeviceInfo.nickName)) aliDeviceInfo.displayName else aliDeviceInfo.nickName
        // If relAccounts is null, `?.size` yields null and its toString gives the text "null", not
        // "0".
        findViewById<TextView>(R.id.txtLmBtnList).text = aliDeviceInfo.relAccounts?.size.toString()

        imgLeft.setOnClickListener { finish() }
        txtLmBtnName.setOnClickListener {
            val intent = Intent(this, SetNickActivity::class.java)
            intent.putExtra("nick", txtLmBtnName.text.toString().trim())
            intent.putExtra("model", aliDeviceInfo.model)
            intent.putExtra("uuid", aliDeviceInfo.uuid)
            intent.putExtra("type", 2)
            intent.putExtra("title", "设备名称")
            startActivity(intent)
        }
        // Only admins get a visible QR row with a click handler.
        if (isAdmin) {
            lineQrCode.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLmQrCode).setOnClickListener {
                val intent = Intent(this, QrCodeActivity::class.java)
                intent.putExtra("uuid", uuid)
                startActivity(intent)
            }
        } else {
            lineQrCode.visibility = View.GONE
        }
        txtLmBtnList.setOnClickListener {
            val intent = Intent(this, UserListActivity::class.java)
            // The current aliDeviceInfo is serialized, so the user list sees any detail refreshed
            // by onMsgEvent.
            intent.putExtra("devInfo", GsonUtils.bean2Str(aliDeviceInfo))
            intent.putExtra("isAdmin", isAdmin)
            intent.putExtra("uuid", uuid)
            startActivity(intent)
        }
        txtLmBtnUnbind.setOnClickListener { unDevBind() }
    }

    override fun initDatas() {
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning from the nickname or user list screens fetches
        // the detail again.
        getDataService(HashMap<String, String>().apply {
            this["uuid"] = uuid
            this["action"] = "action_get_dev_detail"
        }, SdsDataService::class.java)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: MsgEvent) {
        // Events with any other type are ignored.
        when (msgEvent.type) {
            "action_dev_user_unbind" -> {
                // After a user is unbound, the detail is fetched again so the account count
                // updates.
                getDataService(HashMap<String, String>().apply {
                    this["uuid"] = uuid
                    this["action"] = "action_get_dev_detail"
                }, SdsDataService::class.java)
            }
            "action_dev_unbind" -> {
                // A code of 0 marks success here and in the detail branch.
                if (msgEvent.code == 0) {
                    sb.setFigure(true)
                    // After the SdsDataService unbind succeeds, a follow-up unbind request goes to
                    // OpeaDataService for the same uuid.
                    getDataService(HashMap<String, String>().apply {
                        this["uuid"] = uuid
                        this["action"] = "action_opena_unbind"
                    }, OpeaDataService::class.java)
                    // Close the screen a few seconds after a successful unbind
                    runOnUiThread {
                        // The Handler is created inside runOnUiThread, so finish runs on the main
                        // looper 3000 ms later.
                        Handler().postDelayed({
                            finish()
                        }, 3000)
                    }
                } else {
                    sb.setFigure(false)
                }
            }
            "action_get_dev_detail" -> {
                if (msgEvent.code == 0) {
                    // This replaces the device info, so later clicks use the fresh data; the MAC
                    // view is filled only here, once the first detail arrives.
                    aliDeviceInfo = GsonUtils.str2Bean(msgEvent.data.toString(), AliDeviceInfo::class.java)
                    findViewById<TextView>(R.id.txtLmBtnName).text = if (TextUtils.isEmpty(aliDeviceInfo.nickName)) aliDeviceInfo.displayName else aliDeviceInfo.nickName
                    findViewById<TextView>(R.id.txtLmBtnList).text = aliDeviceInfo.relAccounts?.size.toString()
                    findViewById<TextView>(R.id.txtLmMac).text = aliDeviceInfo.mac
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun unDevBind() {
        CommDialog.Builder(this)
                .setMessage("您确定要解绑吗？")
                .setCancel("取消") { dialog, which -> dialog.dismiss() }
                .setConfirm("确定") { dialog, which ->
                    showDialog()
                    // The action_self_unbind event is posted before the request starts; onMsgEvent
                    // has no branch for this type.
                    EventBus.getDefault().post(MsgEvent("action_self_unbind"))
                    getDataService(HashMap<String, String>().apply {
                        this["uuid"] = uuid
                        this["action"] = "action_dev_unbind"
                    }, SdsDataService::class.java)
                    dialog.dismiss()
                }
                .create().show()
    }
}
