/*
 * Ties the subclass hooks to the fragment lifecycle. onCreate sets TAG and reads the saved token,
 * and onCreateView inflates getLayoutId() without attaching it. onViewCreated hands the new view
 * to initViews, and onActivityCreated then calls initDatas, so data setup runs after the views
 * exist. Each callback logs its name through Logs.w. showToast and getDataService do the same work
 * as the activity versions but go through the fragment's context.
 */
package com.belderix.biosec.base

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.aliyun.alink.linksdk.tools.ThreadTools
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.utils.SpUtils

abstract class BaseFragment : Fragment() {
    @JvmField var TAG = "BaseFragment"
    fun getTAG() = TAG
    lateinit var token: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logs.w("onCreate")
        TAG = javaClass.simpleName
        // context!! requires the fragment to be attached, which holds during onCreate; a missing
        // token yields the empty default.
        token = SpUtils.get(context!!, "token", "") as String
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logs.w("onCreateView")
        return inflater.inflate(getLayoutId(), container, false)
    }

    abstract fun getLayoutId(): Int
    /** The support library's Fragment has no requireView: the view, which must exist by now. */
    fun requireView(): View = view!!
    abstract fun initViews(view: View)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logs.w("onViewCreated")
        initViews(view)
    }

    abstract fun initDatas()
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logs.w("onActivityCreated")
        initDatas()
    }

    /**
     * 基础功能
     */
    fun showToast(msg: String) {
        // Null or empty messages are skipped. context!! is read only when the posted block runs,
        // so the fragment must still be attached at that moment.
        ThreadTools.runOnUiThread { if (!TextUtils.isEmpty(msg)) Toast.makeText(context!!.applicationContext, msg, Toast.LENGTH_SHORT).show() }
    }

    /**
     * 服务功能
     */
    fun getDataService(any: Any?, cls: Class<*>) {
        // Uses the same mapping as BaseActivity.getDataService: a String sets the action, and a
        // HashMap sets the action plus String, Int and Boolean extras. The service is started from
        // the fragment's context, which must be attached.
        val intent = Intent(context, cls)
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
        context!!.startService(intent)
    }
}
