/*
 * Shows a contact screen where the back arrow closes the page and the call link opens a confirm
 * dialog. BaseActivity calls findView, initViews and initDatas, and the layout must be set in
 * findView before initViews looks up views. On confirm, AndPermission asks for CALL_PHONE. Once it
 * is granted, the app dials the txt_contact_phone string, which the dialog also shows as its
 * message.
 */
package com.belderix.biosec.activity

import android.Manifest
import android.content.DialogInterface
import android.widget.ImageView
import android.widget.TextView
import com.belderix.biosec.R
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.view.CommDialog
import com.belderix.biosec.utils.RuntimeRationale
import com.yanzhenjie.permission.AndPermission
import android.content.Intent
import android.net.Uri

class ContactActivity : BaseActivity() {

    override fun findView() {
        setContentView(R.layout.activity_contact)
    }

    override fun initViews() {
        val txtTitle = findViewById<TextView>(R.id.txtTitle)
        txtTitle.setText(getString(R.string.txt_msg_contact))

        val imgLeft = findViewById<ImageView>(R.id.imgLeft)
        imgLeft.setOnClickListener {
            finish()
        }

        val txtCallPhone = findViewById<TextView>(R.id.txtCallPhone)
        txtCallPhone.setOnClickListener {
            callPhoneDialog()
        }
    }

    override fun initDatas() {

    }

    private fun callPhoneDialog() {
        CommDialog.Builder(this).setMessage(getString(R.string.txt_contact_phone))
                .setConfirm(getString(R.string.txt_contact_call), DialogInterface.OnClickListener { dialogInterface, _ ->
                    AndPermission.with(this)
                            .permission(Manifest.permission.CALL_PHONE)
                            .rationale(RuntimeRationale())
                            .onGranted({ permissions: MutableList<String>? ->
                                //打电话
                                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:${getString(R.string.txt_contact_phone)}"))
                                // ACTION_CALL places the call directly without the dialer, which
                                // is why the CALL_PHONE grant is requested first.
                                startActivity(intent)
                            })
                            .onDenied({ permissions: MutableList<String> ->
                                if (!AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
                                    showToast(getString(R.string.permission_phone))
                                } else {
                                    showPermission(getActivity().getString(R.string.permission_phone))
                                }
                            })
                            .start()
                    // This runs as soon as start() returns, so the dialog closes whatever the
                    // permission result turns out to be.
                    dialogInterface.cancel()
                })
                .setCancel(getString(R.string.comm_cancel), DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.cancel()
                }).create().show()
    }
}
