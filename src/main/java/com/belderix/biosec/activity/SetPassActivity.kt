/*
 * Collects a new password and submits it with the stored token through OpenA.resetPassword.
 * initDatas enables the submit button only while the field holds non-blank text. setPassword
 * repeats that check and adds a token check and a six-character minimum. On success it posts a
 * close-login event, then three seconds later opens MainActivity and finishes; on failure it shows
 * the message mapped from the error code.
 */
package com.belderix.biosec.activity

import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belderix.biosec.R
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.utils.ComUtils
import com.belderix.biosec.utils.Logs
import com.belderix.opena.sdk.api.OpenA
import com.belderix.opena.sdk.helper.FogCallBack
import org.greenrobot.eventbus.EventBus

class SetPassActivity : BaseActivity() {

    private val opena = OpenA()

    override fun findView() {
        setContentView(R.layout.activity_set_pass)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.txtSpSubmit).setOnClickListener { setPassword() }
        findViewById<ImageView>(R.id.imageSpClose).setOnClickListener { finish() }
    }

    override fun initDatas() {
        Logs.d(TAG, "token set=" + !TextUtils.isEmpty(token))
        // Runs on every edit, so "   " leaves the button disabled and disabled-looking, while "a"
        // enables it.
        findViewById<EditText>(R.id.editSpPass).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val pass = s.toString()
                if (!TextUtils.isEmpty(pass.trim())) {
                    findViewById<TextView>(R.id.txtSpSubmit).setBackgroundResource(R.drawable.bg_btn_enable)
                    findViewById<TextView>(R.id.txtSpSubmit).isEnabled = true
                } else {
                    findViewById<TextView>(R.id.txtSpSubmit).setBackgroundResource(R.drawable.bg_btn_disable)
                    findViewById<TextView>(R.id.txtSpSubmit).isEnabled = false
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setPassword() {
        // Checked before the password, so a missing token always produces the login-failed
        // message, even when a valid password was typed.
        if (TextUtils.isEmpty(token)) {
            showToast(getString(R.string.sp_string_login_fail))
            return
        }
        val pass = findViewById<EditText>(R.id.editSpPass).text.toString().trim()

        if (TextUtils.isEmpty(pass)) {
            showToast(getString(R.string.login_msg_passnull))
            return
        }
        // Length is counted after trimming, so "12345 " fails with 5 characters while "123456"
        // passes.
        if (pass.length < 6) {
            showToast(getString(R.string.toast_sp_pass_no))
            return
        }

        showDialog()
        opena.resetPassword(pass, object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                sb.isFigure = true

                // Posted at once, before the delayed switch to MainActivity.
                EventBus.getDefault().post(MsgEvent("action_close_login", 0))
                runOnUiThread {
                    Handler().postDelayed({
                        startActivity(Intent(this@SetPassActivity, MainActivity::class.java))
                        finish()
                    }, 3000)
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                sb.isFigure = false
                Logs.e(TAG, "code=$code  msg=$msg")
                showToast(ComUtils.getMsgByCode(this@SetPassActivity, code))
            }
        }, token)
    }
}
