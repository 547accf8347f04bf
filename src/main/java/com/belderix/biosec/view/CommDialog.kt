/*
 * Builds a dialog from one inflated layout. Callers set a title, message, image, hint and up to
 * two button labels with listeners through chained Builder setters, then call create() to get a
 * dialog three quarters of the screen wide. create() shows or hides each part of the layout
 * depending on which values were set, and connects button taps to the stored listeners. After
 * create(), the Builder exposes the input field and the right button, so callers can read the
 * typed text or change the button.
 */
package com.belderix.biosec.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Point
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.belderix.biosec.R

/**
 * 自定义
 *
 */
class CommDialog : Dialog {

    constructor(context: Activity) : super(context)

    constructor(context: Activity, themeResId: Int) : super(context, themeResId) {
    }

    /**
     * The context is nullable so it can be supplied later through setContext. Every create()
     * dereferences it with !!, so a null context throws NullPointerException.
     */
    class Builder(private var context: Activity?) {
        private var title: String? = null
        private var message: String? = null
        private var contentView: View? = null
        private var txtBtn1: String? = null
        private var txtBtn2: String? = null
        private var btn1OnClickListener: DialogInterface.OnClickListener? = null
        private var btn2OnClickListener: DialogInterface.OnClickListener? = null
        private var bitmap: Bitmap? = null
        private var hint: String? = null
        /**
         * The input field and the right button of the last create(); reading them before create()
         * throws.
         */
        lateinit var edit: EditText
        lateinit var txtYes: TextView

        fun setContext(context: Activity): Builder {
            this.context = context
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }


        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        /**
         * A hint shows the input field with it; without one the field stays hidden.
         */
        fun setHint(hint: String): Builder {
            this.hint = hint
            return this
        }

        fun showImage(bitmap: Bitmap): Builder {
            this.bitmap = bitmap
            return this
        }

        fun setCancel(txtBtn1: String, listener: DialogInterface.OnClickListener): Builder {
            this.txtBtn1 = txtBtn1
            this.btn1OnClickListener = listener
            return this
        }


        fun setConfirm(txtBtn2: String, listener: DialogInterface.OnClickListener): Builder {
            this.txtBtn2 = txtBtn2
            this.btn2OnClickListener = listener
            return this
        }

        fun setContentView(contentView: View): Builder {
            this.contentView = contentView
            return this
        }


        fun create(): CommDialog {
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // instantiate the dialog with the custom Theme
            val dialog = CommDialog(context!!, R.style.Dialog)

            val layout = inflater.inflate(R.layout.view_fg_dialog, null)
            dialog.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            //set dialog width
            val window = dialog.window
            val attributes = window!!.attributes
            val point = Point()
            context!!.windowManager.defaultDisplay.getSize(point)
            // Uses three quarters of the display width in pixels; for example, 1080 becomes 810.
            // The height stays at what the layout needs.
            attributes.width = point.x * 3 / 4
            window.attributes = attributes

            // set the dialog title
            if (TextUtils.isEmpty(title)) {
                layout.findViewById<View>(R.id.txtDialogTitle).visibility = View.GONE
            } else {
                layout.findViewById<TextView>(R.id.txtDialogTitle).text = title
            }
            // An image replaces the message area: the message view is hidden even when a message
            // was set.
            if (bitmap != null) {
                layout.findViewById<View>(R.id.imageDialog).visibility = View.VISIBLE
                layout.findViewById<View>(R.id.txtDialogMsg).visibility = View.GONE
                layout.findViewById<ImageView>(R.id.imageDialog).setImageBitmap(bitmap)
            } else {
                layout.findViewById<View>(R.id.imageDialog).visibility = View.GONE
            }
            // set the left button
            if (!TextUtils.isEmpty(txtBtn1)) {
                layout.findViewById<TextView>(R.id.txtDialogCancel).text = txtBtn1
                if (btn1OnClickListener != null) {
                    layout.findViewById<View>(R.id.txtDialogCancel).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The tap only forwards the dialog and BUTTON_NEGATIVE to the
                            // listener. The dialog stays open unless the listener dismisses it.
                            btn1OnClickListener!!.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                        }
                    })
                }
            } else {
                // With no left label, the left button and the divider between the buttons are
                // hidden, so only the right button remains.
                layout.findViewById<View>(R.id.txtDialogCancel).visibility = View.GONE
                layout.findViewById<View>(R.id.ViewDialogMiddle).visibility = View.GONE
            }

            // set the right button
            if (!TextUtils.isEmpty(txtBtn2)) {
                layout.findViewById<TextView>(R.id.txtDialogYes).text = txtBtn2
                if (btn2OnClickListener != null) {
                    layout.findViewById<View>(R.id.txtDialogYes).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The tap passes BUTTON_POSITIVE to the listener and, as with the left
                            // button, closes nothing by itself.
                            btn2OnClickListener!!.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                        }
                    })
                }
            } else {
                // No right button: hide it and the divider.
                layout.findViewById<View>(R.id.txtDialogYes).visibility = View.GONE
                layout.findViewById<View>(R.id.ViewDialogMiddle).visibility = View.GONE
            }
            // With neither label, the whole button row and its separator lines are removed as
            // well.
            if (TextUtils.isEmpty(txtBtn1) && TextUtils.isEmpty(txtBtn2)) {
                layout.findViewById<View>(R.id.lineDialogBtn).visibility = View.GONE
                layout.findViewById<View>(R.id.ViewDialogMiddle).visibility = View.GONE
                layout.findViewById<View>(R.id.viewDialogLine).visibility = View.GONE
            }
            // These are reassigned on every create(), so after building several dialogs from one
            // Builder they refer to the most recent one.
            edit = layout.findViewById(R.id.editDialog)
            txtYes = layout.findViewById(R.id.txtDialogYes)
            if (TextUtils.isEmpty(hint)) {
                edit.visibility = View.GONE
            } else {
                edit.hint = hint
            }
            // set the content message
            if (!TextUtils.isEmpty(message)) {
                // An empty message leaves the layout's own text in place.
                layout.findViewById<TextView>(R.id.txtDialogMsg).text = message
            }

            dialog.setContentView(layout)


            return dialog
        }

    }
}
