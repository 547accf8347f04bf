/*
 * Shows a paged list of push messages that can be filtered by a device chosen in a popup, with
 * swipe-to-delete on each row. Requests go out as action maps to getDataService with
 * OpeaDataService, and replies come back as MsgEvent objects on the EventBus main thread, where
 * onMsgEvent routes them by type. The shared page counter drives paging: a refresh, a tap on the
 * empty view, a device pick or a record-update event resets it to 1, and each successful reply
 * moves it on by one. A device-list reply rebuilds the popup entries and the uuid-to-name map
 * handed to the list adapter. The EventBus registration made in initViews is undone in onDestroy.
 */
package com.belderix.biosec.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import com.belderix.biosec.R
import com.belderix.biosec.adapter.CommListAdapter
import com.belderix.biosec.adapter.PushAdapter
import com.belderix.biosec.base.BaseFragment
import com.belderix.biosec.dao.AliDeviceInfo
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.dao.PushData
import com.belderix.biosec.dao.PushMessage
import com.belderix.biosec.service.OpeaDataService
import com.belderix.biosec.utils.DisplayUtils
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.view.DefineLoadMoreView
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CenterFragment : BaseFragment() {
    /**
     * Replaced outright by a page-1 reply and appended to for later pages; its indexes must match
     * adapter positions, because swipe delete indexes it by adapterPosition.
     */
    private lateinit var pushMessages: MutableList<PushData>
    private lateinit var adapter: PushAdapter
    private lateinit var popupWindow: PopupWindow
    private lateinit var listPop: ListView
    private lateinit var menuAdapter: CommListAdapter<AliDeviceInfo>
    /**
     * Index 0 always holds a placeholder "全部" entry with no uuid, added here at start and again
     * after every device-list reply.
     */
    private lateinit var deviceLists: MutableList<AliDeviceInfo>
    /**
     * The device filter; it stays null until a popup entry is picked, and null is sent as an empty
     * string.
     */
    private var uuid: String? = null
    //设备uuid到设备名称的映射
    private lateinit var mapName: HashMap<String, String>

    /**
     * Next page to request, counted from 1. Example: a refresh sets it to 1, a successful reply
     * makes it 2, and the next load-more asks for page 2.
     */
    private var page = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_center
    }

    override fun initViews(view: View) {
        // On API 23 and above, the nav bar is pushed below the status bar with a 48dp height; if
        // the system dimen is not found, 20dp is used as the status bar height.
        if (Build.VERSION.SDK_INT >= 23) {
            val statusBarHeight: Int
            //获取status_bar_height资源的ID
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                statusBarHeight = resources.getDimensionPixelSize(resourceId)
            } else {
                statusBarHeight = DisplayUtils.dp2pxs(requireContext(), 20f)
            }
            Logs.e(TAG, "状态栏=$statusBarHeight")

            val height = DisplayUtils.dp2pxs(requireContext(), 48f)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
            params.setMargins(0, statusBarHeight, 0, 0)
            val lineLayout = requireView().findViewById(R.id.lineNavCenter) as LinearLayout
            lineLayout.layoutParams = params
        }
        // The lists are created before initPopwindow runs, because menuAdapter wraps deviceLists.
        pushMessages = ArrayList()
        deviceLists = ArrayList()
        val info = AliDeviceInfo()
        info.nickName = "全部"
        deviceLists.add(info)

        mapName = HashMap()
        // Registered before any request is sent so that no reply event is missed.
        EventBus.getDefault().register(this)

        requireView().findViewById<LinearLayout>(R.id.lineCenterNull).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.lineCenterLoading).visibility = View.VISIBLE
            page = 1
            initDatas()
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeCenter).setOnRefreshListener {
            page = 1
            initDatas()
            // The spinner is hidden after a fixed 1500 ms whether or not a reply has arrived; the
            // safe call skips this if the view is already gone.
            Handler().postDelayed({ this@CenterFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeCenter)?.isRefreshing = false }, 1500)
        }

        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyMsgList).setLayoutManager(LinearLayoutManager(activity!!))
        // 设置菜单Item生成器。
        val swipeMenuCreator = SwipeMenuCreator { swipeLeftMenu, swipeRightMenu, viewType ->
            val width = resources.getDimensionPixelSize(R.dimen.dev_list_height)
            val height = ViewGroup.LayoutParams.MATCH_PARENT

            // 各种文字和图标属性设置。
            val deleteItem = SwipeMenuItem(context).setBackground(R.color.txt_msg_delete).setImage(null).setText("删除").setTextColor(Color.WHITE).setWidth(width).setHeight(height)

            // 在Item右侧添加一个菜单。
            swipeRightMenu.addMenuItem(deleteItem) // 添加菜单到右侧。
        }
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyMsgList).setSwipeMenuCreator(swipeMenuCreator)

        // The tapped row's adapterPosition is used directly as the index into pushMessages for
        // both logging and deletion.
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyMsgList).setSwipeMenuItemClickListener { closeable ->
            // 先关闭菜单
            closeable.closeMenu()

            // 左侧还是右侧菜单：
            val direction = closeable.direction
            // 菜单在Item中的Position：
            val menuPosition = closeable.adapterPosition

            Log.e(TAG, "dir=$direction")
            Log.e(TAG, "position=" + pushMessages[menuPosition].toString())
            deleteItem(menuPosition, pushMessages[menuPosition].push_id)
        }

        val footerView = DefineLoadMoreView(activity!!)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyMsgList).addFooterView(footerView)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyMsgList).setLoadMoreView(footerView)// 设置LoadMoreView更新监听。
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyMsgList).setLoadMoreListener {
            // 加载更多回调。
            Logs.d(TAG, "加载更多")
            getPushMsgList()
        }

        adapter = PushAdapter(context!!)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyMsgList).setAdapter(adapter)

        // Sets the footer to a non-empty state with more data available, so scrolling can fire the
        // first load-more.
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyMsgList).loadMoreFinish(false, true)

        initPopwindow()
        // Dims the window to 0.8 while the popup is open; the dismiss listener set in
        // initPopwindow restores it to 1.
        this.requireView().findViewById<TextView>(R.id.txtBtnChoice).setOnClickListener {
            setBackgroundAlpha(0.8f)
            popupWindow.showAsDropDown(requireView().findViewById<TextView>(R.id.txtBtnChoice))
        }

    }

    override fun initDatas() {
        //    获取推送消息记录
        getPushMsgList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: MsgEvent) {
        when (msgEvent.type) {
            "action_get_push_msg" -> {
                if (msgEvent.code == 0) {
                    val bean = GsonUtils.str2Bean(msgEvent.data.toString(), PushMessage::class.java)
                    // Page 1 means a fresh load, so the list becomes the parsed list itself rather
                    // than a copy.
                    if (page == 1) {
                        pushMessages = bean.message.data
                    } else {
                        pushMessages.addAll(bean.message.data)
                    }
                    // Incremented only when code is 0, so after a failed reply the next request
                    // asks for the same page again.
                    page++

                    if (pushMessages.isEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.lineCenterNull).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.lineCenterNull).visibility = View.GONE
                    }

                    Logs.i(TAG, bean.message.current_page.toString() + "  " + bean.message.pages + " " + bean.message.data.size + " " + bean.message.total)
                    // When the reply's pages equals current_page, for example 3 and 3, the footer
                    // is told no more data remains and load-more stops.
                    if (bean.message.pages == bean.message.current_page) {
                        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyMsgList).loadMoreFinish(false, false)
                    } else {
                        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyMsgList).loadMoreFinish(false, true)
                    }

                    adapter.notifyDataSetChanged(pushMessages)
                }
                // The loading overlay is hidden whatever the reply code was.
                requireView().findViewById<LinearLayout>(R.id.lineCenterLoading).visibility = View.GONE
            }
            "action_update_msg_record" -> {
                // A record-change signal reloads the first page using the current device filter.
                page = 1
                getPushMsgList()
            }
            "action_get_dev_list" -> {
                if (msgEvent.code == 0) {
                    // The map is cleared first so that devices missing from the new list lose
                    // their names.
                    mapName.clear()
                    Logs.d(TAG, "更新设备列表map")
                    deviceLists.clear()
                    if (msgEvent.data != null) {
                        // deviceLists now points to a new list, which is why it is passed to
                        // menuAdapter through setmData below.
                        deviceLists = GsonUtils.str2List(msgEvent.data.toString(), AliDeviceInfo::class.java)
                        for (inDev in deviceLists) {
                            // The nickName is used when it is set; otherwise displayName is used.
                            mapName[inDev.uuid] = if (TextUtils.isEmpty(inDev.nickName)) inDev.displayName else inDev.nickName
                        }
                    }
                    val info = AliDeviceInfo()
                    info.nickName = "全部"
                    deviceLists.add(0, info)
                    // The refreshed device names also go to the message adapter, and the current
                    // messages are redrawn with them.
                    menuAdapter.setmData(deviceLists)
                    adapter.setMapName(mapName)
                    adapter.notifyDataSetChanged(pushMessages)
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sends the shared page and uuid, so any caller that wants a fresh load must set page to 1
     * before calling.
     */
    fun getPushMsgList() {
        val map = HashMap<String, Any>()
        map["action"] = "action_get_push_msg"
        map["page"] = page
        map["uuid"] = uuid ?: ""
        getDataService(map, OpeaDataService::class.java)
    }

    /**
     * The row is removed locally and redrawn before the delete request is sent, with push_id
     * passed as a string.
     */
    private fun deleteItem(position: Int, push_id: Int) {
        pushMessages.removeAt(position)
        adapter.notifyDataSetChanged()
        val map = HashMap<String, Any>()
        map["action"] = "action_put_del_push"
        map["push_id"] = push_id.toString()
        getDataService(map, OpeaDataService::class.java)
    }

    private fun initPopwindow() {
        val contentView = LayoutInflater.from(requireActivity()).inflate(R.layout.pop_layout_center, null)
        listPop = contentView.findViewById<ListView>(R.id.list_pop_center)
        // Each popup row shows its device name; a tap stores that device's uuid, or null for the
        // placeholder, then shows the loading overlay, restarts at page 1, fetches and closes the
        // popup.
        menuAdapter = object : CommListAdapter<AliDeviceInfo>(deviceLists, R.layout.pop_view_item_center) {
            override fun bindView(holder: ViewHolder?, obj: AliDeviceInfo?) {
                holder?.setText(R.id.pop_name, if (TextUtils.isEmpty(obj?.nickName)) obj?.displayName else obj?.nickName)
                holder?.setOnClickListener(R.id.pop_name) {
                    uuid = obj?.uuid
                    requireView().findViewById<LinearLayout>(R.id.lineCenterLoading).visibility = View.VISIBLE
                    page = 1
                    getPushMsgList()
                    if (popupWindow.isShowing) {
                        popupWindow.dismiss()
                    }
                }
            }

        }

        listPop.adapter = menuAdapter
        listPop.isFocusable = true
        // Built non-focusable at first and then made focusable, so the popup takes input while it
        // is shown.
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow.isFocusable = true

        popupWindow.setOnDismissListener { setBackgroundAlpha(1f) }
    }

    //设置添加屏幕的背景透明度
    private fun setBackgroundAlpha(bgAlpha: Float) {
        // Alpha is changed on the window attributes and then assigned back so the change is
        // applied; nothing happens if the fragment has no activity.
        val lp = activity?.window?.attributes
        lp?.alpha = bgAlpha
        activity?.window?.attributes = lp
    }
}
