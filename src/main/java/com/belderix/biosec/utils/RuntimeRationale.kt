package com.belderix.biosec.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import com.belderix.biosec.R
import com.belderix.biosec.view.CommDialog
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor

/**
 * Asked by AndPermission when a permission was refused before: a CommDialog names the
 * permissions and asks again. Confirm goes on with the request, cancel ends it.
 */
class RuntimeRationale : Rationale {

    override fun showRationale(context: Context, permissions: List<String>, executor: RequestExecutor) {
        val names = TextUtils.join("\n", Permission.transformText(context, permissions))
        val dialog = CommDialog.Builder(context as Activity)
                .setMessage(context.getString(R.string.permission_rationale, names))
                .setCancel(context.getString(R.string.txt_comm_cancel), DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    executor.cancel()
                })
                .setConfirm(context.getString(R.string.txt_comm_yes), DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    executor.execute()
                })
                .create()
        // Only the two buttons close it, so the request always ends in execute or cancel.
        dialog.setCancelable(false)
        dialog.show()
    }
}
