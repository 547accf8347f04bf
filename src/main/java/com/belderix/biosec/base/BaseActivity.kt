/*
 * Base for screens: onCreate reads the saved token and then calls findView, initWindow, initViews
 * and initDatas in that order. findView runs before initWindow, so a content view set there is
 * already in place when initWindow inspects the content frame. initWindow lays content under the
 * status bar with dark icons on API 23 and up, or uses a translucent status bar with
 * fitsSystemWindows on API 19 to 22. It then tries two reflection helpers that return false where
 * their fields are missing. The remaining methods are shared helpers for toasts, a permission
 * dialog, a success dialog and starting a Service.
 */
package com.belderix.biosec.base

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import com.belderix.biosec.R
import com.belderix.biosec.utils.SpUtils
import com.belderix.biosec.view.CommDialog
import com.belderix.biosec.view.SuccessDialog

import java.lang.ref.WeakReference

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Replaced in onCreate by the concrete subclass's simple name, so log tags name the actual
     * screen.
     */
    var TAG = "BaseActivity"
    /**
     * Filled in onCreate from SpUtils under "token" with an empty default; reading it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var token: String
    var context: Context? = null
    /**
     * Looks the platform dimension up by name; a resource id of 0 means it was not found, and the
     * height is then reported as 0.
     */
    private fun getStatusHeight(): Int {
        val resourceId = 
            resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    abstract fun findView()
    abstract fun initViews()
    abstract fun initDatas()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // get() on a WeakReference made from this returns this, so context is the activity itself
        // from here on.
        context = WeakReference(this).get()
        TAG = context!!.javaClass.simpleName
        token = SpUtils.get(this, "token", "") as String
        findView()
        initWindow()
        initViews()
        initDatas()
    }

    private fun initWindow() {
        /**************** 设置全屏状态 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//>=6.0
            window.navigationBarColor = Color.BLACK
            val decorView = window.decorView
            // LAYOUT_FULLSCREEN lets content draw under the status bar and LIGHT_STATUS_BAR turns
            // its icons dark; the second flag needs API 23, which is why this branch is gated.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {   //4.4到6.0以内的
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val mContentView = findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
            val mChildView = mContentView.getChildAt(0)
            //要根据 mChildView 的高度是不是等于statusHeight来判断
            if (mChildView != null) {
                val lp  = mChildView.layoutParams
                // A first child whose declared height equals the status bar height is removed, for
                // example a 24px-high child with a 24px bar. Heights such as MATCH_PARENT are
                // negative and never match. If the height lookup returned 0, a child declared 0
                // high would be removed.
                if (lp != null && lp.height == getStatusHeight()) {
                    mContentView.removeView(mChildView)
                }
            }
            if (mContentView.getChildAt(0) != null) {
                // Whatever is now the first child gets fitsSystemWindows, so it is padded below
                // the translucent status bar and does not draw under it.
                ViewCompat.setFitsSystemWindows(mContentView.getChildAt(0), true)
            }
        }
        // Both helpers run on every API level, after the branches above, and fail quietly where
        // their classes or fields do not exist.
        MIUISetStatusBarLightMode(window, true)
        FlymeSetStatusBarLightMode(window, true)
    }

    companion object {
        /**
         * Uses reflection to read EXTRA_FLAG_STATUS_BAR_DARK_MODE from
         * MiuiWindowManager$LayoutParams and to call the window's setExtraFlags(value, mask).
         * Passing the flag as both value and mask sets it, and passing 0 with the flag as mask
         * clears it. Any exception, such as a missing class or method, is swallowed and false is
         * returned; true means the invoke completed.
         */
        fun MIUISetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
            var result = false
            if (window != null) {
                val clazz = window.javaClass
                try {
                    var darkModeFlag = 0
                    val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                    val field = 
                        layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                    darkModeFlag = field.getInt(layoutParams)
                    val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    if (dark) {
                        extraFlagField.invoke(window, darkModeFlag, darkModeFlag)//状态栏透明且黑色字体
                    } else {
                        extraFlagField.invoke(window, 0, darkModeFlag)//清除黑色字体
                    }
                    result = true
                } catch (ignored: Exception) {

                }

            }
            return result
        }

        /**
         * 设置状态栏图标为深色和魅族特定的文字风格
         * 可以用来判断是否为Flyme用户
         *
         * @param window 需要设置的窗口
         * @param dark   是否把状态栏字体及图标颜色设置为深色
         * @return boolean 成功执行返回true
         */
        fun FlymeSetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
            var result = false
            if (window != null) {
                try {
                    val lp = window.attributes
                    val darkFlag = 
                        WindowManager.LayoutParams::class.java
                            .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                    val meizuFlags = 
                        WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                    darkFlag.isAccessible = true
                    meizuFlags.isAccessible = true
                    // The flag constant is static, so getInt(null) reads it; meizuFlags is a
                    // per-instance field and is read from the window's current attributes.
                    val bit = darkFlag.getInt(null)
                    var value = meizuFlags.getInt(lp)
                    // Setting ORs the bit into the current flags; clearing ANDs with its inverse,
                    // which removes only that bit and leaves every other bit unchanged.
                    if (dark) {
                        value = value or bit
                    } else {
                        value = value and bit.inv()
                    }
                    meizuFlags.setInt(lp, value)
                    // Assigning the edited LayoutParams back to window.attributes is what applies
                    // them to the window; editing lp alone does not notify it.
                    window.attributes = lp
                    result = true
                } catch (ignored: Exception) {

                }

            }
            return result
        }
    }

    /**
     * 基础功能
     */
    fun showToast(msg: String) {
        // runOnUiThread runs immediately on the main thread and posts otherwise, so this may be
        // called from any thread.
        runOnUiThread { Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show() }
    }

    fun getActivity(): Activity = this

    /**
     * 权限被永久拒绝时，提示msg，确认后打开本应用的系统权限设置页
     */
    fun showPermission(msg: String) {
        CommDialog.Builder(this).setMessage(msg)
                .setConfirm(getString(R.string.permission_setting), DialogInterface.OnClickListener { dialogInterface, _ ->
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
                    dialogInterface.dismiss()
                })
                .setCancel(getString(R.string.comm_cancel), DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.cancel()
                }).create().show()
    }

    /**
     * Assigned only by showDialog; touching it before the first call throws, and each call builds
     * a new builder and dialog.
     */
    lateinit var sb: SuccessDialog.Builder
    fun showDialog() {
        sb = SuccessDialog.Builder(this)
        sb.create().show()
    }

    /**
     * 服务功能
     */
    fun getDataService(any: Any?, cls: Class<*>) {
        // A String argument becomes the intent action. For a HashMap, the "action" key sets the
        // action through toString, String, Int and Boolean values become extras, and values of
        // other types are dropped. A null argument, or any other type, starts the service with
        // only its component set.
        var intent = Intent(context, cls)
        if (any is String) {
            intent.action = any
        } else if (any is HashMap<*, *>) {
            val hashMap: HashMap<String, Any> = any as HashMap<String, Any>
            val iterator = hashMap.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.key == "action") {
                    intent.action = entry.value.toString()
                } else {
                    when (entry.value) {
                        is String -> intent.putExtra(entry.key,entry.value as String?)
                        is Int -> intent.putExtra(entry.key,entry.value as Int)
                        is Boolean -> intent.putExtra(entry.key,entry.value as Boolean)
                        else -> {
                        }
                    }
                }
            }
        }
        startService(intent)
    }
}
