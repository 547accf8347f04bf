/*
 * Shows the users of one door lock in three tabs, split by each user's userType. findView reads
 * the lock uuid and isAdmin flag from the launching intent. initViews registers for EventBus
 * events and builds a list adapter that starts on zwList, then wires up the tabs and
 * swipe-to-refresh. Each onResume passes an "action_get_dev_user_list" request to getDataService
 * with OpeaDataService. onMsgEvent receives the matching MsgEvent on the main thread, refills the
 * three lists, rebinds the selected tab and updates the tab counts.
 */
package com.belderix.biosec.activity

import android.content.Intent
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.belderix.biosec.R
import com.belderix.biosec.adapter.CommListAdapter
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.dao.LockUser
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.service.OpeaDataService
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.view.CircleImageView
import com.squareup.picasso.Picasso
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

class DoorUserActivity : BaseActivity() {

    /**
     * Lock id taken from the intent; it is sent with every list request and forwarded to
     * UserInfoActivity.
     */
    internal lateinit var uuid:String

    private var isAdmin = false

    private lateinit var userList:MutableList<LockUser>

    private lateinit var zwList:MutableList<LockUser>

    private lateinit var passList:MutableList<LockUser>

    private lateinit var cardList:MutableList<LockUser>

    private lateinit var adapter:CommListAdapter<LockUser>

    /**
     * One map is reused on every onResume; put overwrites the same two keys, so the map never
     * grows.
     */
    private val params = HashMap<String, Any>()

    override fun findView() {
        setContentView(R.layout.activity_door_user)
        uuid = intent.getStringExtra("uuid")
        isAdmin = intent.getBooleanExtra("isAdmin",false)
    }

    override fun initDatas() {
    }

    override fun initViews() {
        // Must come before any reply can arrive, or onMsgEvent never fires; onDestroy undoes it.
        EventBus.getDefault().register(this)
        userList = ArrayList()
        zwList = ArrayList()
        passList = ArrayList()
        cardList = ArrayList()
        val txtTitle = findViewById(R.id.txtTitle) as TextView
        txtTitle.setText(R.string.lock_info_user_list)
        val imgLeft = findViewById(R.id.imgLeft) as ImageView
        imgLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        // Starts on zwList because tab 0 is selected by default. A row with a non-empty userAvatar
        // loads it through Picasso, with head_big as placeholder and error image; otherwise
        // head_big is shown. Tapping a row opens UserInfoActivity with the LockUser as a JSON
        // string, plus uuid and isAdmin.
        adapter = object : CommListAdapter<LockUser>(zwList, R.layout.lv_item_dev_list) {
            override fun bindView(viewHolder: ViewHolder?, obj: LockUser) {
                viewHolder?.apply {
                    when (TextUtils.isEmpty(obj.userAvatar)) {
                        false -> Picasso.with(this@DoorUserActivity).load(obj.userAvatar)
                                .error(R.drawable.head_big).placeholder(
                                        R.drawable.head_big).into(getView(R.id.img_lv_item_head) as CircleImageView)
                        else -> Picasso.with(this@DoorUserActivity).load(R.drawable.head_big).into(getView(R.id.img_lv_item_head) as CircleImageView)
                    }
                    setText(R.id.txt_lv_item_name, obj.userName).setOnClickListener(R.id.line_item_dev_user, object : View.OnClickListener {
                        override fun onClick(p0: View) {
                            var intent = Intent(this@DoorUserActivity, UserInfoActivity::class.java)
                            intent.putExtra("lockUser", GsonUtils.bean2Str(obj))
                            intent.putExtra("uuid", uuid)
                            intent.putExtra("isAdmin",isAdmin)
                            startActivity(intent)
                        }
                    })
                }
            }
        }
        val lvUserList = findViewById(R.id.lvDoorUser) as ListView
        lvUserList.adapter = adapter
        // Runs before any data has loaded, so every tab first shows a count of 0.
        setTabText()
        val tabLayout = findViewById(R.id.tabLayout) as TabLayout
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                Logs.d(TAG, "选中位置=${tab?.position}")
                // Position 1 maps to passList and 2 to cardList; 0, or a null tab, falls back to
                // zwList.
                adapter.setmData(when(tab?.position){
                    1->passList
                    2->cardList
                    else->zwList
                })
            }
        })
        val srDoorUser = findViewById(R.id.swipeDoorUser) as SwipeRefreshLayout
        srDoorUser.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Calling onResume directly resends the list request. The spinner is hidden after
                // a fixed 1500 ms, whether or not a reply has arrived.
                this@DoorUserActivity.onResume()
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        val layout = findViewById(R.id.swipeDoorUser) as SwipeRefreshLayout
                        layout.isRefreshing = false
                    }

                }, 1500)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        params.put("action", "action_get_dev_user_list")
        params.put("uuid", uuid)
        getDataService(params, OpeaDataService::class.java)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: MsgEvent) {
        when (msgEvent.type) {
            "action_get_dev_user_list" -> {
                Logs.i(TAG, "\u7528\u6237\u5217\u8868\u83b7\u53d6\u6210\u529f")
                // Only code 0 replaces the data; any other code leaves the old lists and tab
                // labels as they were.
                if (msgEvent.code == 0) {
                    userList.clear()
                    // These three are cleared and refilled in place rather than reassigned, so
                    // they stay the same list objects that the adapter and tab listener hand out.
                    zwList.clear()
                    passList.clear()
                    cardList.clear()
                    userList = GsonUtils.str2List(msgEvent.data.toString(), LockUser::class.java)
                    // Example: parsed users with types "1", "2", "2" and "3" give zwList 2,
                    // passList 1 and cardList 1. A user with any other userType appears in no tab.
                    zwList.addAll(userList.filter {
                        "2" == it.userType
                    })
                    passList.addAll(userList.filter {
                        "1" == it.userType
                    })
                    cardList.addAll(userList.filter {
                        "3" == it.userType
                    })
                    // Rebinds to whichever tab is selected, so a refresh keeps the user on the tab
                    // they were viewing.
                    var data = when((findViewById(R.id.tabLayout) as TabLayout).selectedTabPosition){
                        1->passList
                        2->cardList
                        else->zwList
                    }
                    adapter.setmData(data)
                    setTabText()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Each label is the tab's string followed by its list size in parentheses, e.g. "...(2)". A
     * missing tab gives null from getTabAt and is skipped.
     */
    private fun setTabText() {
        val zwTab = (findViewById(R.id.tabLayout) as TabLayout).getTabAt(0)
        zwTab?.apply {
            text = String.format("%s(%s)", getString(R.string.lock_info_open_zw), zwList.size)
        }

        val passTab = (findViewById(R.id.tabLayout) as TabLayout).getTabAt(1)
        passTab?.apply {
            text = String.format("%s(%s)", getString(R.string.lock_info_open_pass), passList.size)
        }

        val cardTab = (findViewById(R.id.tabLayout) as TabLayout).getTabAt(2)
        cardTab?.apply {
            text = String.format("%s(%s)", getString(R.string.lock_info_open_card), cardList.size)
        }
    }
}
