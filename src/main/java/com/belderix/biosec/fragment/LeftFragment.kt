/*
 * Shows the user's device list and a banner carousel, and drives device binding by QR scan. Data
 * is requested by action strings passed to getDataService or to started services, and onMsgEvent,
 * run on the main thread through EventBus, branches on the matching MsgEvent type to update the
 * lists and adapters. A scan goes popup, camera permission, CaptureActivity, onActivityResult,
 * then an "action_bind_dev_sds" request, then an "action_bind_dev_opena" request, and ends with a
 * list refresh. configJson is written by the "action_get_alicdn" event and read by openBoneKit, so
 * adding a device only works after that fetch has succeeded once.
 */
package com.belderix.biosec.fragment

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.aliyun.alink.page.pageroutor.ARouter
import com.jude.rollviewpager.OnItemClickListener
import com.jude.rollviewpager.RollPagerView
import com.belderix.biosec.R
import com.belderix.biosec.activity.LockInfoActivity
import com.belderix.biosec.activity.WebInfoActivity
import com.belderix.biosec.adapter.CommListAdapter
import com.belderix.biosec.adapter.RollViewAdapter
import com.belderix.biosec.base.BaseFragment
import com.belderix.biosec.dao.AliDeviceInfo
import com.belderix.biosec.dao.AliQrCode
import com.belderix.biosec.dao.Banner
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.service.OpeaDataService
import com.belderix.biosec.service.SdsDataService
import com.belderix.biosec.utils.DisplayUtils
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.view.NoScrollListView
import com.squareup.picasso.Picasso
import com.xys.libzxing.zxing.activity.CaptureActivity
import com.yanzhenjie.permission.AndPermission

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LeftFragment : BaseFragment() {
    /**
     * Null until the first successful "action_get_alicdn" event, and openBoneKit shows the
     * network-error toast while it is null.
     */
    private var configJson: String? = null
    /**
     * Request code handed to ARouter.navigateForResult in openBoneKit; onActivityResult has no
     * branch for it, so such results only reach super.
     */
    private val RES_ADD_DEVICE = 100
    /**
     * Replaced, not only cleared, on each successful list event, and item clicks index into it, so
     * it must be the same list last passed to adapter.setmData.
     */
    private lateinit var deviceList: MutableList<AliDeviceInfo>
    /**
     * Holds at least one element from initViews onward: it starts with one placeholder, and the
     * banner event either refills it or puts a placeholder back.
     */
    private lateinit var bannerDatas: MutableList<Banner.Data>
    private lateinit var adapter: CommListAdapter<AliDeviceInfo>
    override fun getLayoutId()= R.layout.fragment_left
    private lateinit var bannerAdapter: RollViewAdapter
    internal val RES_CODE_SCAN = 101

    override fun initViews(view: View) {
        // On API 23 and up the 48dp nav row is pushed down by the status bar height; getIdentifier
        // returns 0 when the system dimen is missing, and then 20dp is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight = if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else {
                DisplayUtils.dp2pxs(context!!, 20f)
            }
            Logs.e(TAG, "状态栏=$statusBarHeight")
            val slpLeft = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2pxs(context!!, 48f))
            slpLeft.setMargins(0, statusBarHeight, 0, 0)
            requireView().findViewById<LinearLayout>(R.id.lineNavLeft).layoutParams = slpLeft
        }
        // Paired with unregister in onDestroy; the lists and adapters that onMsgEvent uses are all
        // created before this method returns.
        EventBus.getDefault().register(this)
        deviceList = ArrayList()
        bannerDatas = ArrayList()
        // The empty-list button starts the same add-device flow as the popup's add entry.
        requireView().findViewById<TextView>(R.id.txtBtnNull).setOnClickListener {
            openBoneKit()
        }
        requireView().findViewById<ImageView>(R.id.imageAdd).setOnClickListener {
            showPopwindow(requireView().findViewById<ImageView>(R.id.imageAdd))//显示弹窗
        }


        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLeft).run {
            setOnRefreshListener {
                // Re-sends all three fetches; the spinner is hidden after a fixed 1.5 s whether or
                // not any results have arrived.
                initDatas()
                Handler().postDelayed({
                    // Looks the view up again through the fragment, so the delayed callback does
                    // nothing once the fragment has no view.
                    this@LeftFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeLeft)?.apply {
                        isRefreshing = false
                    }
                }, 1500L)
            }
        }






        adapter = object : CommListAdapter<AliDeviceInfo>(deviceList, R.layout.fg_left_dev_list_item) {
            override fun bindView(holder: ViewHolder?, obj: AliDeviceInfo?) {
                // Shows nickName, falling back to displayName when nickName is null or empty.
                holder?.setText(R.id.txt_item_list_devname, if (TextUtils.isEmpty(obj?.nickName)) obj?.displayName else obj?.nickName)
                obj?.let {
                    // A missing thumbnail shows the bundled device photo, and a failed download
                    // gets the same image through error(); a null item leaves the image view
                    // untouched.
                    if (!TextUtils.isEmpty(obj.thumbnail)) {
                        Picasso.with(this@LeftFragment.context).load(it.thumbnail)
                                .error(R.drawable.device_photo)
                                .into(holder?.getView(R.id.img_item_list_devimg) as ImageView)
                    } else {
                        Picasso.with(this@LeftFragment.context).load(R.drawable.device_photo)
                                .into(holder?.getView(R.id.img_item_list_devimg) as ImageView)
                    }
                }
            }

        }

        requireView().findViewById<NoScrollListView>(R.id.listDevList).run {
            adapter = this@LeftFragment.adapter
        }
        requireView().findViewById<NoScrollListView>(R.id.listDevList).run {
            // The position indexes deviceList directly, and only the row's uuid is passed to
            // LockInfoActivity.
            onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                Logs.d(TAG, "item=" + deviceList[position])
                val intent = Intent(activity!!, LockInfoActivity::class.java)
                intent.putExtra("uuid", deviceList[position].uuid)
                startActivity(intent)
            }
        }
        // A blank Banner.Data gives the carousel one page before any banners are fetched.
        bannerDatas.add(Banner.Data())
        bannerAdapter = RollViewAdapter(context!!, bannerDatas)
        requireView().findViewById<RollPagerView>(R.id.rollPv).run {
            setAdapter(bannerAdapter)
        }
        requireView().findViewById<RollPagerView>(R.id.rollPv).run {
            setOnItemClickListener(OnItemClickListener {
                // A banner with a null scroll_jump opens nothing.
                val url = bannerDatas[it].scroll_jump
                url?.let {
                    val intent = Intent(activity, WebInfoActivity::class.java)
                    intent.putExtra("url", url)
                    activity?.startActivity(intent)
                }
            })
        }

    }

    override fun initDatas() {
        // Each action string here matches a branch in onMsgEvent, where its result is handled.
        getDataService("action_get_alicdn", SdsDataService::class.java)
        getDataService("action_get_dev_list", SdsDataService::class.java)
        getDataService("action_get_dev_banner", OpeaDataService::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logs.d(TAG, "requestCode=$requestCode" + "  resultCode=$resultCode" + "  $data")
        when (requestCode) {
            RES_CODE_SCAN -> {
                // A null Intent returns right away, so super.onActivityResult is skipped in that
                // case.
                data ?: return
                val result: String? = data.getStringExtra("result")
                Logs.d(TAG, "scan result=$result")
                // First bind step: the scanned text goes to SdsDataService as qrKey, even when the
                // "result" extra is null.
                val intent = Intent(activity!!, SdsDataService::class.java)
                intent.action = "action_bind_dev_sds"
                intent.putExtra("qrKey", result)
                activity!!.startService(intent)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: MsgEvent) {
        when (msgEvent.type) {
            "action_get_dev_banner" -> {
                if (msgEvent.code == 0) {//自己返回码
                    // A non-zero code keeps the current banners. For example, three returned
                    // banners give three pages, and an empty result gives one placeholder page.
                    val bean = GsonUtils.str2Bean(msgEvent.data.toString(), Banner::class.java)
                    bannerDatas.clear()
                    if (bean.message.data.isNotEmpty()) {
                        bannerDatas.addAll(bean.message.data)
                        // datas is set to the same list object that was just refilled.
                        bannerAdapter.datas = bannerDatas
                        bannerAdapter.notifyDataSetChanged()
                    } else {
                        bannerDatas.add(Banner.Data())
                        bannerAdapter.notifyDataSetChanged()
                    }
                }
            }
            "action_get_dev_list" -> {
                if (msgEvent.code == 0) {   //正常返回
                    // If data is null, deviceList stays this cleared list, so the empty-state
                    // button is shown.
                    deviceList.clear()
                    Logs.d(TAG, "dev_list=onMsgEvent=" + msgEvent.data)
                    if (msgEvent.data != null) {
                        // The parsed list becomes a new deviceList object, so setmData below is
                        // what hands it to the adapter.
                        deviceList = GsonUtils.str2List(msgEvent.data.toString(), AliDeviceInfo::class.java)
                    }
                    if (deviceList.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.txtBtnNull).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.txtBtnNull).visibility = View.GONE
                    }
                    adapter.setmData(deviceList)
                }
            }
            "action_get_alicdn" -> {
                // Kept for openBoneKit, which reads deviceConfigURL from it; a failed fetch keeps
                // the config it had.
                if (msgEvent.code == 0) configJson = msgEvent.data as String
                Logs.e(TAG, "阿里列表数据=" + msgEvent.data)
            }
            "action_bind_dev_sds" -> {
                if (msgEvent.code == 0) {
                    // Second bind step: the uuid parsed from the first step's reply is bound
                    // through OpeaDataService as a non-admin; on failure the reply data is shown
                    // as a toast instead.
                    val bean = GsonUtils.str2Bean(msgEvent.data.toString(), AliQrCode::class.java)
                    val intent = Intent(activity!!, OpeaDataService::class.java)
                    intent.action = "action_bind_dev_opena"
                    intent.putExtra("uuid", bean.uuid)
                    intent.putExtra("isAdmin", false)
                    activity!!.startService(intent)
                } else {
                    showToast(msgEvent.data.toString())
                }
            }
            "action_bind_dev_opena" -> {
                // The message is shown and the list refetched whatever the code, so a failed bind
                // still triggers a refresh.
                showToast(msgEvent.data.toString())
                getDataService("action_get_dev_list", SdsDataService::class.java)
            }

            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    //右上角加号弹窗
    lateinit var popupWindow: PopupWindow
    /**
     * The field is reassigned on every show, and the click handlers read it when tapped, so by
     * then it already points to this popup.
     */
    private fun showPopwindow(parent: View) {
        val contentView = LayoutInflater.from(context!!).inflate(R.layout.view_pop_left_add, null)
        //处理popWindow 显示内容
        contentView.findViewById<TextView>(R.id.txtPopScan).setOnClickListener {
            // The popup is dismissed right after the permission request starts; if permission is
            // granted, the scanner's result comes back as RES_CODE_SCAN.
            AndPermission.with(this).permission("android.permission.CAMERA")
                    .onGranted {
                        Logs.d(TAG, "权限开启=$it")
                        startActivityForResult(Intent(activity, CaptureActivity::class.java), RES_CODE_SCAN)
                    }
                    .onDenied {
                        Logs.i(TAG, "onDenied=$it")
                        showToast("请打开相机权限")
                    }.start()
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
        contentView.findViewById<TextView>(R.id.txtPopAdd).setOnClickListener {
            openBoneKit()
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // A non-null background together with focusable lets a touch outside or the back key
        // dismiss the popup, which runs the alpha restore below.
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow.isFocusable = true
        // The activity window is dimmed to 0.8 alpha while the popup shows; the dismiss listener
        // changes the same attributes object back to 1.
        val lp = activity!!.window.attributes
        lp.alpha = 0.8f
        activity!!.window.attributes = lp
        popupWindow.showAsDropDown(parent)
        popupWindow.setOnDismissListener {
            lp.alpha = 1f
            activity!!.window.attributes = lp
        }
    }


    //添加骨骼锁
    private fun openBoneKit() {
        AndPermission.with(this).permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .onGranted {
                    // configJson is parsed twice; navigation needs a non-null config whose
                    // deviceConfigURL is non-empty, and anything else gives the network-error
                    // toast.
                    if (configJson != null && !TextUtils.isEmpty(JSON.parseObject(configJson).getString("deviceConfigURL"))) {
                        val url = JSON.parseObject(configJson).getString("deviceConfigURL")
                        // Opens the device-config page with RES_ADD_DEVICE as its request code.
                        ARouter.navigateForResult(context, url, RES_ADD_DEVICE)
                    } else {
                        showToast(getString(R.string.fg_left_net_error))
                    }
                }
                .onDenied {
                    // Shown when either storage permission is refused, and then the page is not
                    // opened.
                    showToast(getString(R.string.fg_left_limit_file))
                }.start()
    }
}
