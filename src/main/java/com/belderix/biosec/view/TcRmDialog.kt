/*
 * Builds a modal dialog from the dialog_tc_remote layout that is three quarters of the screen wide
 * and does not close when the user touches outside it. The caller sets a click listener on the
 * Builder and calls create. Afterwards the caller reads the typed text through the Builder's edit
 * field, which is assigned only inside create.
 */
package com.belderix.biosec.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.belderix.biosec.R

class TcRmDialog: Dialog {

    constructor(context: Activity): super(context)

    constructor(context: Activity, themeResId: Int): super(context, themeResId)

    class Builder(private val context: Activity?) {
        private var btn1OnClickListener: DialogInterface.OnClickListener? = null
        // This is lateinit, so reading it before create has run throws
        // UninitializedPropertyAccessException.
        lateinit var edit: EditText
        fun setBtn1OnClickListener(btn1OnClickListener: DialogInterface.OnClickListener): Builder {
            this.btn1OnClickListener = btn1OnClickListener
            return this
        }

        fun create(): TcRmDialog {
            // The Activity passed to the Builder must not be null, or this !! throws.
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val dialog = TcRmDialog(context!!, R.style.Dialog)
            val layout = inflater.inflate(R.layout.dialog_tc_remote, null)
            dialog.addContentView(layout, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))

            dialog.setCanceledOnTouchOutside(false)
            val window = dialog.window
            val lp = window!!.attributes
            val p = Point()
            val windowManager = context!!.windowManager
            windowManager.defaultDisplay.getSize(p)
            // Dialog takes three quarters of the screen width
            lp.width = p.x * 3 / 4
            window.attributes = lp

            edit = layout!!.findViewById(R.id.editTcPass)

            // A tap passes the dialog and BUTTON_NEGATIVE to the listener. With no listener set,
            // the tap does nothing, and this handler itself never dismisses the dialog.
            layout.findViewById<View>(R.id.txtTcOpen).setOnClickListener {
                if (null != btn1OnClickListener) btn1OnClickListener!!.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
            }
            dialog.setContentView(layout)
            return dialog
        }
    }
}
