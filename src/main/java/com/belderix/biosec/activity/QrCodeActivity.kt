/*
 * Shows one device's QR code. findView reads the uuid extra, and initDatas asks SdsDataService for
 * "ACTION_DEV_QRCODE" with that uuid. The reply comes back as a MsgEvent over EventBus. Only
 * replies with code 0 are drawn: their data is parsed into AliQrCode, and its qrKey is encoded as
 * a 180×180 bitmap. Tapping the image sends the request again.
 */
package com.belderix.biosec.activity

import android.widget.ImageView
import android.widget.TextView

import com.belderix.biosec.R
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.dao.AliQrCode
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.service.SdsDataService
import com.belderix.biosec.utils.GsonUtils
import com.xys.libzxing.zxing.encoding.EncodingUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QrCodeActivity : BaseActivity() {

    /**
     * Replaced in findView; the "uuid" extra must be present, since assigning a missing one to
     * this non-null String throws.
     */
    private var uuid: String = ""

    override fun findView() {
        setContentView(R.layout.activity_qr_code)
        uuid = intent.getStringExtra("uuid")
    }

    override fun initViews() {
        EventBus.getDefault().register(this)

        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.lock_mg_dev_qrcode)
        findViewById<ImageView>(R.id.imgLeft).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.imgQrCode).setOnClickListener {
            // Re-sends the request, and the old image stays on screen until a new code-0 reply
            // arrives.
            initDatas()
        }
    }

    override fun initDatas() {
        resetQrCode()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: MsgEvent) {

        when (msgEvent.type) {
            "ACTION_DEV_QRCODE" -> {
                // Replies with a nonzero code are ignored, leaving whatever image was shown
                // before.
                if (msgEvent.code == 0) {
                    val aliQrCode =
                        GsonUtils.str2Bean(msgEvent.data.toString(), AliQrCode::class.java)

                    findViewById<ImageView>(R.id.imgQrCode).setImageBitmap(
                        EncodingUtils.createQRCode(
                            aliQrCode.qrKey,
                            180,
                            180,
                            null
                        )
                    )
                }
            }
        }
    }

    /**
     * Pairs with the register call in initViews, so no reply reaches a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun resetQrCode() {
        val map = java.util.HashMap<String, String>()
        map.put("uuid", uuid)
        map.put("action", "ACTION_DEV_QRCODE")
        getDataService(map, SdsDataService::class.java)
    }

}
