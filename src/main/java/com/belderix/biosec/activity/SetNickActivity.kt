/*
 * Lets the user edit one nickname and saves it through one of three backends chosen by the integer
 * "type" extra: 0 for the signed-in account, 1 for a device user described by a JSON "dev_user"
 * extra, 2 for a device identified by "uuid" and "model" extras. findView reads the extras,
 * initViews wires the buttons, and initDatas prefills the field from "nick". resetNick then sends
 * the trimmed text, and on success it informs other parts of the app and closes three seconds
 * later. On failure the screen stays open for another attempt.
 */
package com.belderix.biosec.activity

import android.os.Handler
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.aliyun.alink.business.alink.ALinkBusinessEx
import com.aliyun.alink.sdk.net.anet.api.AError
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse
import com.belderix.biosec.R
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.dao.LockUser
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.service.SdsDataService
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.utils.Logs
import com.belderix.opena.sdk.api.OpenA
import com.belderix.opena.sdk.helper.DecviceUserInfoParam
import com.belderix.opena.sdk.helper.FogCallBack
import com.belderix.opena.sdk.helper.UserInfoParam
import org.greenrobot.eventbus.EventBus

class SetNickActivity : BaseActivity() {

    /**
     * Read from the "type" extra, defaulting to 0, and used by resetNick to pick which request to
     * send.
     */
    var type = 0
    val opena = OpenA()
    /**
     * Parsed from the "dev_user" JSON when type is 1. Its device, userId and userType say whose
     * name changes, and they are sent as null if it stays null.
     */
    var devUser: LockUser? = null
    /**
     * Initialised in findView only when type is 2, and read only in the type-2 branch of
     * resetNick, so other types never touch it while uninitialised.
     */
    lateinit var uuid: String
    lateinit var model: String

    override fun findView() {
        setContentView(R.layout.activity_set_nick)

        type = intent.getIntExtra("type", 0)
        //type为1是设备用户的昵称修改
        if (type == 1) {
            val dev = intent.getStringExtra("dev_user")
            devUser = GsonUtils.str2Bean<LockUser>(dev, LockUser::class.java)
        }
        //type为2表示设备的昵称修改
        if (type == 2) {
            uuid = intent.getStringExtra("uuid")
            model = intent.getStringExtra("model")
            findViewById<TextView>(R.id.txtNickTitle).text = intent.getStringExtra("title")
        }
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.imageNickClose).setOnClickListener { finish() }
        findViewById<TextView>(R.id.txtBtnDone).setOnClickListener { resetNick() }
        findViewById<ImageView>(R.id.imageSnDel).setOnClickListener {
            findViewById<EditText>(R.id.editSetNick).setText("")
        }
    }

    override fun initDatas() {
        val nick = intent.getStringExtra("nick")
        if (!TextUtils.isEmpty(nick)) {
            findViewById<EditText>(R.id.editSetNick).setText(nick)
            // Puts the cursor after the prefilled text, for example at index 5 for "Alice", so
            // typing appends to the existing name.
            findViewById<EditText>(R.id.editSetNick).setSelection(nick.length)
        }
    }

    private fun resetNick() {
        // Trimmed so input made only of spaces counts as empty and is rejected before any dialog
        // or request.
        val nick = findViewById<EditText>(R.id.editSetNick).text.toString().trim()
        if (TextUtils.isEmpty(nick)) {
            showToast(getString(R.string.toast_nick_not_null))
            return
        }
        showDialog()
        when (type) {
            0 -> {
                Logs.i(TAG, "-----更新用户昵称-----")

                val param = UserInfoParam()
                param.nickname = nick
                // Updates the signed-in account's own nickname, authorised with the base
                // activity's token.
                opena.setUserInfo(param, object : FogCallBack() {
                    override fun onSuccess(msg: String?) {
                        sb.isFigure = true
                        // Other screens get the new name from this event rather than by reloading
                        // it.
                        EventBus.getDefault().post(MsgEvent("action_update_nick", 0, nick))

                        // Handler() binds to the calling thread's Looper, so it is built inside
                        // runOnUiThread to post the delayed finish on the main thread, whatever
                        // thread the callback arrives on.
                        runOnUiThread {
                            Handler().postDelayed({
                                finish()
                            }, 3000)
                        }
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        Logs.e(TAG, "code=$code  msg=$msg")
                        sb.isFigure = false
                    }
                }, token)
            }

            1 -> {
                Logs.i(TAG, "-----更新设备用户昵称-----")
                val param = DecviceUserInfoParam()
                // Device, user id and user type come from the parsed LockUser; only the name comes
                // from the input.
                param.deviceId = devUser?.device
                param.userName = nick
                param.userId = devUser?.userId
                param.userType = devUser?.userType

                opena.setDeviceUserInfo(param, object : FogCallBack() {
                    override fun onSuccess(msg: String?) {
                        sb.isFigure = true
                        EventBus.getDefault().post(MsgEvent("action_set_dev_use_nick", 0, nick))

                        runOnUiThread {
                            Handler().postDelayed({
                                finish()
                            }, 3000)
                        }
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        sb.isFigure = false
                        Logs.e(TAG, "code=$code  msg=$msg")
                    }
                }, token)
            }

            2 -> {
                val request = TransitoryRequest()
                request.method = "mtop.openalink.app.core.device.update.info"//接口名
                request.putParam("uuid", uuid)
                request.putParam("model", model)
                request.putParam("nickName", nick)
                ALinkBusinessEx().request(request, object : ALinkBusinessEx.IListener {
                    override fun onSuccess(request: TransitoryRequest?, response: TransitoryResponse?) {
                        Logs.d(TAG, "success " + response?.data)
                        sb.isFigure = true
                        // Instead of posting an event, this path starts two SdsDataService
                        // requests: one with the device-list action and one with the detail action
                        // for this uuid.
                        getDataService("action_get_dev_list", SdsDataService::class.java)
                        val param = hashMapOf("uuid" to uuid, "action" to "action_get_dev_detail")
                        getDataService(param, SdsDataService::class.java)

                        runOnUiThread {
                            Handler().postDelayed({
                                finish()
                            }, 3000)
                        }
                    }

                    override fun onFailed(request: TransitoryRequest?, error: AError?) {
                        Logs.e(TAG, "fail=" + error?.msg)
                        sb.isFigure = false
                    }
                })
            }
        }
    }
}
