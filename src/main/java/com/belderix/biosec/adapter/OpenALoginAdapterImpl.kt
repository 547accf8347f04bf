/*
 * Connects the Alink login adaptor interface to the app's own account service, using shared
 * preferences to carry every value between calls. login reads the username and either a password
 * or a verification code left there by a screen, calls OpenA, and on code 0 stores the returned
 * token, the username and a login timestamp before reporting success. The getters and isLogin read
 * those values back through mContext, so init or login must run first or their !! throws. logout
 * and refreshSession do no server work, and refreshSession always reports failure.
 */
package com.belderix.biosec.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.sdk.android.openaccount.ConfigManager
import com.alibaba.sdk.android.openaccount.Environment
import com.aliyun.alink.business.login.IAlinkLoginAdaptor
import com.aliyun.alink.business.login.IAlinkLoginCallback
import com.belderix.biosec.dao.OpenaReset
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.utils.SpUtils
import com.belderix.opena.sdk.api.OpenA
import com.belderix.opena.sdk.helper.FogCallBack

class OpenALoginAdapterImpl : IAlinkLoginAdaptor {
    private val TAG = "OpenALoginAdapterImpl"
    private val opena: OpenA = OpenA()
    /**
     * Kept because the getters receive no context of their own but still have to read the
     * preferences.
     */
    private var mContext: Context? = null
    /**
     * Held until the success callback so saveToken stores the name that was actually used for this
     * login.
     */
    private var mUserName: String? = null
    private var mPassword: String? = null

    override fun login(context: Context, callback: IAlinkLoginCallback?) {
        mContext = context
        //获取用户名和密码
        mUserName = SpUtils.get(context, "open_user", "") as String
        mPassword = SpUtils.get(context, "open_pass", "") as String
        // The screen hands the password over through the preferences; it is not kept there.
        SpUtils.put(context, "open_pass", "")
        // When no password was handed over, the saved verification code is sent instead and isCode
        // tells the server which kind of secret it is.
        var isCode = false

        if (TextUtils.isEmpty(mPassword)) {
            mPassword = SpUtils.get(context, "open_vercode", "") as String
            isCode = true
        }

        opena.login(mUserName, mPassword, "YOUR_OPENA_APP_ID", isCode, object : FogCallBack() {
            override fun onSuccess(message: String) {
                Log.d(TAG, "opena login")

                // An empty reply counts as a server error and is reported with code -1.
                if (TextUtils.isEmpty(message)) {
                    callback?.onFailure(-1, "服务器异常")
                    return
                }

                val obj = JSON.parseObject(message)
                // The reply is a JSON object with an integer "code" field; only 0 counts as
                // success, and any other code goes to the callback with an empty message.
                val status = obj.getInteger("code")

                if (status != null && status == 0) {
                    //登录成功,reset是保存的返回信息
                    val reset = GsonUtils.str2Bean(message, OpenaReset::class.java)
                    // Token, username and the login time in milliseconds are saved only when a
                    // callback was given.
                    if (callback != null) {
                        saveToken(reset.message)
                        SpUtils.put(context, "opena_login", System.currentTimeMillis())
                        callback.onSuccess()
                    }
                } else {
                    callback?.onFailure(status, "")
                }

            }

            override fun onFailure(code: Int, message: String) {
                Log.d(TAG, "$code   $message")
                callback?.onFailure(code, message)
            }
        })
    }

    override fun logout(context: Context, callback: IAlinkLoginCallback?) {
        Log.d(TAG, "logout")
        callback?.onSuccess()
    }

    override fun getSessionID(): String {
        Log.d(TAG, "getSessionID")
        // Session id and user id both return the stored token, which is empty when no login has
        // succeeded.
        return SpUtils.get(mContext!!, "token", "") as String
    }

    override fun getUserID(): String {
        Log.d(TAG, "getUserID")
        return SpUtils.get(mContext!!, "token", "") as String
    }

    override fun getNickName(): String {
        // Reads a preference this class never writes, returning an empty string when it is absent.
        Log.d(TAG, "getNickName：${SpUtils.get(mContext!!, "oanick", "") as String}")
        return SpUtils.get(mContext!!, "oanick", "") as String
    }

    override fun getAvatarUrl(): String {
        Log.d(TAG, "getAvatarUrl")
        return SpUtils.get(mContext!!, "oaavatar", "") as String
    }

    override fun isLogin(): Boolean {
        Log.d("islogin---", "isLogin")
        // Login state is only whether a token is stored; nothing here checks it with the server or
        // for expiry.
        val token = SpUtils.get(mContext!!, "token", "") as String
        var login = false
        if (!TextUtils.isEmpty(token)) {
            Log.d("islogin---", "获取到了 = true")
            login = true
        } else {
            Log.d("islogin---", "没获取到")
        }

        return login
    }

    override fun refreshSession(context: Context, refreshSessionType: Int, callback: IAlinkLoginCallback?) {
        Log.d(TAG, "refreshSession")
        // Every refresh request fails with code 20004 and a message that the identity has expired
        // and the user must log in again.
        callback?.onFailure(20004, "身份信息过期，请重新登录")
    }

    /**
     * The callback is neither stored nor called.
     */
    override fun setInitResultCallback(callback: IAlinkLoginCallback) {
        Log.d(TAG, "setInitResultCallback")
    }

    override fun getAccountType(): String {
        Log.d(TAG, "getAccountType biosec")
        return "biosec"
    }


    /**
     * Sets the environment on the shared ConfigManager instance and reports success at once; it is
     * one of the two places that set mContext.
     */
    fun init(context: Context, env: Environment, callback: IAlinkLoginCallback) {
        mContext = context
        //配置OpenAccount环境
        ConfigManager.getInstance().environment = env
        callback.onSuccess()
    }

    /**
     * Runs inside the login success callback, where mUserName is still the name read at the start
     * of that login.
     */
    private fun saveToken(message: OpenaReset.Message) {
        Logs.d(TAG, "保存信息=" + message.toString())
        SpUtils.put(mContext!!, "token", message.token)
        SpUtils.put(mContext!!, "open_user", mUserName!!)
    }
}
