/*
 * Shows a web page whose address arrives in the "url" intent extra, keeping the WebView hidden
 * behind a loading view until a page finishes. findView reads the extra, initViews configures the
 * settings and starts the load, and a WebViewClient keeps every followed link inside the same
 * view. Back walks the page history before closing, and both finish and onDestroy tear the WebView
 * down.
 */
package com.belderix.biosec.activity

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.belderix.biosec.R
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.utils.Logs
import kotlinx.android.synthetic.main.activity_web_info.*

class WebInfoActivity : BaseActivity() {

    // Null when the intent has no "url" extra; then nothing is loaded and the visibility of both
    // views is left as the layout sets it.
    private var url: String? = ""

    override fun findView() {
        setContentView(R.layout.activity_web_info)
        url = intent.getStringExtra("url")
        Logs.d(TAG, "url=" + url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        imgLeft.setOnClickListener {
            finish()
        }
        txtTitle.text = resources.getText(R.string.app_name)
        // Wide viewport together with overview mode lets a page laid out wider than the screen
        // start zoomed out to fit it.
        val settings = webInfo!!.settings
        if (settings != null) {
            //是否支持js
            settings.javaScriptEnabled = true
            //设置缩放控件
            settings.builtInZoomControls = false
            //最大化
            settings.useWideViewPort = true
            //概览模式加载
            settings.loadWithOverviewMode = true
        }

        if (url != null) {
            // The page stays hidden and the loading view shown until onPageFinished swaps them.
            webInfo.visibility = View.GONE
            lineWebLoading.visibility = View.VISIBLE
            webInfo.loadUrl(url)

            //为WebView设置监听
            webInfo.webViewClient = object : WebViewClient() {
                // Each clicked link is loaded into this same view, and returning true tells the
                // WebView the request is already handled.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    view?.loadUrl(url)
                    return true
                }

                // Runs again for every later page, so the same visibility is simply applied again.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    webInfo.visibility = View.VISIBLE
                    lineWebLoading.visibility = View.GONE
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first walks the page history; the activity finishes only when no earlier page is
        // left. Other keys are handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && webInfo.canGoBack()) {
            webInfo.goBack()
            return true
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)

        // Reached only for Back when no earlier page is left.
        finish()
        return false
    }

    override fun initDatas() {

    }

    override fun finish() {
        super.finish()

        // Runs on every closing path, including the left image in the title bar and Back with no
        // history left.
        webInfo?.apply {
            Logs.d(TAG, "finish")
            //移除当前窗口的View
            removeAllViews()
            //销毁WebView
            webInfo?.destroy()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        webInfo?.apply {
            Logs.d(TAG, "onDestroy")
            removeAllViews()
            destroy()
        }
    }
}
