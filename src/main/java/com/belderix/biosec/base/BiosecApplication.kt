/*
 * Sets up the app's services in a fixed order when the process starts: DBFlow first, then the
 * OpenA host, then the login adaptor. The adaptor is initialised before AlinkLoginBusiness gets
 * it, so the later login calls go through it. The push SDK comes last, with PushService as its
 * intent service.
 */
package com.belderix.biosec.base

import android.app.Application

import com.alibaba.sdk.android.openaccount.Environment
import com.aliyun.alink.business.login.AlinkLoginBusiness
import com.aliyun.alink.business.login.IAlinkLoginCallback
import com.belderix.biosec.adapter.OpenALoginAdapterImpl
import com.belderix.biosec.service.PushService
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.utils.SpUtils
import com.belderix.opena.sdk.api.OpenA
import com.belderix.opena.sdk.helper.Configuration
import com.igexin.sdk.PushManager
import com.raizlabs.android.dbflow.config.FlowManager

/**
 * Starts the database, the OpenA host, the login adaptor and the push SDK. The host is the stored
 * "api_host" when there is one, else Configuration._APIHOST.
 */
class BiosecApplication : Application() {
    private val TAG = "BiosecApplication"

    override fun onCreate() {
        super.onCreate()
        FlowManager.init(this)
        // The cast throws ClassCastException if "api_host" was stored as a type other than String.
        OpenA.config(SpUtils.get(this, "api_host", Configuration._APIHOST) as String)

        val loginAdaptor = OpenALoginAdapterImpl()
        // The callback only logs; a failed init does not stop startup.
        loginAdaptor.init(this, Environment.ONLINE, object : IAlinkLoginCallback {
            override fun onSuccess() {
                Logs.d(TAG, "login adaptor ready")
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "login adaptor code=$code  msg=$msg")
            }
        })
        AlinkLoginBusiness.getInstance().init(this, loginAdaptor)

        PushManager.getInstance().initialize(this)
        // Push intents from the SDK are delivered to PushService.
        PushManager.getInstance().registerPushIntentService(this, PushService::class.java)
    }
}
