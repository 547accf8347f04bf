/*
 * Shows a full-screen splash, then after two seconds opens MainActivity if a token exists and the
 * stored login time is recent enough; otherwise it opens LoginActivity.
 */
package com.belderix.biosec.activity

import android.content.Intent
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import com.belderix.biosec.R
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.utils.ComUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.utils.SpUtils

/**
 * 启动页：登录有效时2秒后跳转主页，否则2秒后跳转登录页
 */
class SplashActivity : BaseActivity() {
    override fun findView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)//设置无标题栏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )//无状态栏
    }

    override fun initViews() {
        var lastLogin = SpUtils.get(this, "opena_login", 0L) as Long
        val currentTime = System.currentTimeMillis()
        Logs.d(TAG, "last login=" + ComUtils.getTimes(lastLogin))

        Handler().postDelayed({
            val intent = Intent()
            // The window is 3600*24*6*1000 = 518,400,000 ms, which is six days; a stored time of
            // 0, meaning no recorded login, exceeds it.
            if (token != "" && currentTime - lastLogin <= 3600 * 24 * 6 * 1000) {
                intent.setClass(this, MainActivity::class.java)
            } else {
                // The expired-session message appears only when a login was recorded, so a first
                // launch goes to the login screen without it.
                if (lastLogin != 0L) showToast(getString(R.string.login_msg_20004))
                intent.setClass(this, LoginActivity::class.java)
            }
            startActivity(intent)
            finish()
        }, 2000)
    }

    override fun initDatas() {}
}
