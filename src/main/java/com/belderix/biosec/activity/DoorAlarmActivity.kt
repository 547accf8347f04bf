/*
 * Shows a paged list of door-unlock alarm records for the lock whose id arrives in the "uuid"
 * intent extra. initDatas sends an "action_get_door_alarm" request through getDataService, and the
 * reply comes back later as a MsgEvent on EventBus, handled on the main thread by onMsgEvent. The
 * shared page counter links them: pull-to-refresh and the empty-view tap reset it to 1, load-more
 * sends its current value, and each successful reply advances it. The activity registers with
 * EventBus in initViews and unregisters in onDestroy.
 */
package com.belderix.biosec.activity

import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.belderix.biosec.R
import com.belderix.biosec.adapter.PushAdapter
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.dao.PushData
import com.belderix.biosec.dao.PushMessage
import com.belderix.biosec.service.OpeaDataService
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.view.DefineLoadMoreView
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import kotlinx.android.synthetic.main.activity_door_alarm.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description: 开锁报警
 */
class DoorAlarmActivity : BaseActivity() {

    private lateinit var uuid: String
    private lateinit var alarmList: MutableList<PushData>
    private lateinit var adapter: PushAdapter

    /**
     * One map is reused for every request; each call overwrites the same three keys before
     * sending.
     */
    private val params = HashMap<String, Any>()

    /**
     * Holds the next page to request; it starts at 1 and advances only when a successful reply is
     * handled.
     */
    var page = 1

    override fun findView() {
        setContentView(R.layout.activity_door_alarm)
        uuid = intent.getStringExtra("uuid")
    }

    override fun initViews() {
        EventBus.getDefault().register(this@DoorAlarmActivity)
        alarmList = ArrayList()

        txtTitle.text= getString(R.string.lock_info_open_alarm)
        imgLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        lineAlarmNull.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                lineAlarmLoading.visibility = View.VISIBLE
                page = 1
                initDatas()
            }
        })


        swipeAlarm.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                page=1
                initDatas()
                // The refresh spinner is hidden after a fixed 1500 ms, whether or not the reply
                // has arrived by then.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        swipeAlarm.isRefreshing = false
                    }
                }, 1500)

            }
        })


        recyAlarmList.layoutManager = LinearLayoutManager(this@DoorAlarmActivity)
        val defineLoadMoreView = DefineLoadMoreView(this@DoorAlarmActivity)
        recyAlarmList.addFooterView(defineLoadMoreView)
        recyAlarmList.setLoadMoreView(defineLoadMoreView)
        recyAlarmList.setLoadMoreListener(object : SwipeMenuRecyclerView.LoadMoreListener {
            override fun onLoadMore() {
                Logs.d(TAG, "加载更多")
                initDatas()
            }
        })

        adapter = PushAdapter(this@DoorAlarmActivity, 1)
        recyAlarmList.adapter = adapter
        // Starts with load-more enabled so scrolling to the footer can trigger onLoadMore before
        // any reply arrives.
        recyAlarmList.loadMoreFinish(false, true)
    }

    override fun initDatas() {
        //参数
        params["action"] = "action_get_door_alarm"
        params["uuid"] = uuid
        params["page"] = page
        getDataService(params, OpeaDataService::class.java)
    }

    /**
     * The Subscribe annotation indicates that onMsgEvent is a subscriber method
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: MsgEvent) {
        when (msgEvent.type) {
            "action_get_door_alarm" -> {
                // Replies with a non-zero code are dropped, so page does not advance and the views
                // stay as they were.
                if (msgEvent.code == 0) {
                    val pushMessage = GsonUtils.str2Bean(msgEvent.data.toString(), PushMessage::class.java)
                    // Page 1 replaces the list and later pages append. For example, after a
                    // refresh the first reply clears the list, adds its items and sets page to 2,
                    // so the next load-more asks for page 2.
                    if (page == 1) {
                        alarmList.clear()
                    }
                    page++

                    alarmList.addAll(pushMessage.message.data)
                    adapter.notifyDataSetChanged(alarmList)
                    // Load-more is switched off once the server's current page equals its page
                    // count, for example current_page 3 of pages 3.
                    if (pushMessage.message.pages == pushMessage.message.current_page) {
                        recyAlarmList.loadMoreFinish(false, false)
                    } else {
                        recyAlarmList.loadMoreFinish(false, true)
                    }
                    // The loading view is hidden in both branches, and the empty view, which
                    // doubles as a retry button, shows only when no items remain.
                    if (alarmList.isEmpty()) {
                        lineAlarmLoading.visibility = View.GONE
                        lineAlarmNull.visibility = View.VISIBLE
                    } else {
                        lineAlarmLoading.visibility = View.GONE
                        lineAlarmNull.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initViews, so events stop reaching this activity after
        // it is destroyed.
        EventBus.getDefault().unregister(this@DoorAlarmActivity)
    }

}
