/*
 * Shows a door's open records in a paged list, filtered by open method and time range chosen from
 * two drop-down menus that share one ListView. A filter choice, pull-to-refresh or load-more calls
 * initDatas, which sends the current uuid, page, days and type through getDataService. onMsgEvent
 * then handles events carrying the same action string on the main thread, appends the page to
 * openList and advances page. The fields page, type and days are the state shared between requests
 * and must be set before initDatas is called. EventBus registration in initViews is paired with
 * unregistration in onDestroy.
 */
package com.belderix.biosec.activity

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.belderix.biosec.R
import com.belderix.biosec.adapter.CommListAdapter
import com.belderix.biosec.adapter.OpenDoorAdapter
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.dao.OpenDoorData
import com.belderix.biosec.dao.OpenRecord
import com.belderix.biosec.service.OpeaDataService
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.view.DefineLoadMoreView
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import kotlinx.android.synthetic.main.activity_door_open.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

class DoorOpenActivity : BaseActivity() {

    /**
     * Reused for every request; initDatas overwrites the same six keys each time, so nothing from
     * an earlier call survives into the next one.
     */
    private val params: HashMap<String,Any> = HashMap()

    private lateinit var menuAdapter: CommListAdapter<String>
    private lateinit var dataAdapter: OpenDoorAdapter
    private lateinit var uuid: String

    private val typeDatas = listOf("全部","密码开门","指纹开门","卡片开门","App开门")
    private val timeDatas = listOf("全部","今天","近一周","近一月")
    /**
     * Backing list of the record adapter: emptied when a filter changes or a page-1 reply arrives,
     * appended to otherwise.
     */
    private lateinit var openList: MutableList<OpenDoorData>
    private lateinit var allDatas: MutableList<OpenDoorData>
    /**
     * Track which drop-down is showing; they also decide which menu an item click applies to.
     */
    private var typeMenuOpen = false
    private var timeMenuOpen = false


    /**
     * Filter codes sent with each request; the defaults -1 and 89 equal what the first entry of
     * each menu maps to.
     */
    private var type = -1
    private var days = 89
    /**
     * Next page to request, starting at 1; public so DoorOpenRefreshListener can reset it, and
     * advanced only after a reply with code 0.
     */
    var page = 1
    /**
     * Labels of the current selections, compared with menu items to highlight the chosen one.
     */
    private var typeStr = "全部"
    private var timeStr = "全部"


    override fun findView() {
        setContentView(R.layout.activity_door_open)
        // Read once here and sent as the uuid of every request.
        uuid = intent.getStringExtra("uuid")
    }

    override fun initViews() {
        // onMsgEvent only receives events while registered; onDestroy undoes this.
        EventBus.getDefault().register(this)
        openList = ArrayList()
        allDatas = ArrayList()

        val txtTitle: TextView = findViewById(R.id.txtTitle)
        txtTitle.text = getString(R.string.lock_info_open_record)

        val imgLeft: ImageView = findViewById(R.id.imgLeft)
        imgLeft.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })

        val lineOpenType: LinearLayout = findViewById(R.id.lineOpenType)
        lineOpenType.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Clicking the same header again toggles the flag off, and menuTypeTime then hides
                // the list.
                typeMenuOpen = !typeMenuOpen
                menuTypeTime("type",typeMenuOpen)

            }
        })
        val lineOpenTime: LinearLayout = findViewById(R.id.lineOpenTime)
        lineOpenTime.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                timeMenuOpen = !timeMenuOpen
                menuTypeTime("time",timeMenuOpen)
            }
        })

        //列表
        menuAdapter = object : CommListAdapter<String>(typeDatas,R.layout.lv_item_open_type_time) {
            override fun bindView(holder: ViewHolder?, obj: String) {
                if (holder != null) {
                    holder.setText(R.id.txt_name,obj)
                    // Highlights only the item matching the selection of whichever menu is open,
                    // so a label that appears in both lists is not highlighted in the closed one.
                    if ( (obj == typeStr && typeMenuOpen) || (obj == timeStr && timeMenuOpen)){
                        holder.getView(R.id.txt_name).setBackgroundColor(resources.getColor(R.color.colorItemC))
                        holder.setTextColor(R.id.txt_name,resources.getColor(R.color.font_input))
                    }else{
                        holder.getView(R.id.txt_name).setBackgroundColor(resources.getColor(R.color.colorItemN))
                        holder.setTextColor(R.id.txt_name,resources.getColor(R.color.colorTextGray))
                    }
                }
            }
        }
        val lvOpenType: ListView = findViewById(R.id.lvOpenType)
        lvOpenType.adapter = menuAdapter
        lvOpenType.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                val list: MutableList<String> = menuAdapter.getmData()
                Logs.d(TAG,"点击："+list[position])
                // At most one of typeMenuOpen and timeMenuOpen is true, because opening one menu
                // clears the other flag.
                if (typeMenuOpen){
                    typeStr = list[position]
                    // Maps list position to the request code; position 4 sends 6, not 4, and a
                    // position outside 0..4 leaves type unchanged.
                    when(position){
                        0 -> { type = -1}
                        1 -> { type = 1}
                        2 -> { type = 2}
                        3 -> { type = 3}
                        4 -> { type = 6}
                    }
                }
                if (timeMenuOpen){
                    timeStr = list[position]
                    // Position 0 sends 89 days, the same as the starting value; 1, 2 and 3 send 1,
                    // 7 and 30.
                    when(position){
                        0 -> { days = 89}
                        1 -> { days = 1}
                        2 -> { days = 7}
                        3 -> { days = 30}
                    }
                }
                // Must come after the two flag checks above, because the reset clears both flags.
                menuTypeTime("reset",false)
                val lineOpenLoading: LinearLayout = findViewById(R.id.lineOpenLoading)
                lineOpenLoading.visibility = View.VISIBLE
                // Emptying the list and resetting page before initDatas makes the new filter start
                // from page 1, and the reply replaces the old rows.
                openList.clear()
                dataAdapter.notifyDataSetChanged()
                page = 1
                initDatas()
            }
        })


        //遮罩
        val viewNull: View = findViewById(R.id.viewNull)
        viewNull.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Tapping the mask closes whichever menu is open without changing any filter.
                menuTypeTime("reset",false)
            }
        })


        //下拉刷新事件控件
        val swipeOpen: SwipeRefreshLayout = findViewById(R.id.swipeOpen)
        swipeOpen.setOnRefreshListener(DoorOpenRefreshListener(this))


        //列表控件
        //设置 布局管理器
        recyOpenList.layoutManager = LinearLayoutManager(this)

        //自己添加尾部加载布局
        val loadMoreView = DefineLoadMoreView(this)
        recyOpenList.addFooterView(loadMoreView)
        recyOpenList.setLoadMoreView(loadMoreView)
        recyOpenList.setLoadMoreListener(object : SwipeMenuRecyclerView.LoadMoreListener{
            override fun onLoadMore() {
                Logs.d(TAG,"加载更多")
                // Requests the page onMsgEvent last advanced to, with the current filters.
                initDatas()
            }
        })
        //设置列表数据适配器
        dataAdapter = OpenDoorAdapter(this)
        // Passes openList to the adapter; later code changes openList and then calls
        // notifyDataSetChanged() to redraw.
        dataAdapter.notifyDataSetChanged(openList)
        recyOpenList.adapter = dataAdapter
        recyOpenList.setAutoLoadMore(true)
    }


    override fun initDatas() {
        params["action"] = "action_open_door_record"
        params["uuid"] = uuid
        params["page"] = page
        params["days"] = days
        params["type"] = type
        params["isCache"] = true
        // The reply is handled in onMsgEvent, which matches on the action string set above.
        getDataService(params,OpeaDataService::class.java)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: MsgEvent){
        when(msgEvent.type){
            "action_open_door_record" ->{
                // Events with a non-zero code are ignored, so the loading view stays and page does
                // not advance.
                if (msgEvent.code == 0){
                    val record: OpenRecord = GsonUtils.str2Bean(msgEvent.data.toString(),OpenRecord::class.java)
                    // page still holds the page just requested here, so a page-1 reply (after a
                    // filter change or pull-to-refresh) replaces the rows instead of appending.
                    if (page == 1)openList.clear()
                    // More pages remain while pages exceeds current_page: with pages 3 and
                    // current_page 2, load-more stays on; with current_page 3, it is turned off.
                    if (record.message.pages > record.message.current_page){
                        recyOpenList.loadMoreFinish(false,true)
                        Logs.i(TAG,"还有更多数据")
                    }else{
                        Logs.d(TAG,"没数据了数据")
                        recyOpenList.loadMoreFinish(false,false)
                    }
                    Logs.i(TAG,record.message.current_page.toString()+"  "+record.message.pages+" "+record.message.page_size)
                    // The next load-more call then requests the following page.
                    page++
                    openList.addAll(record.message.data)
                    dataAdapter.notifyDataSetChanged()
                    Logs.i(TAG,"数据总数："+openList.size)
                    // Checks the whole list, not just this page, so the empty view shows only when
                    // no rows have arrived at all.
                    if (openList.isEmpty()){
                        lineOpenLoading.visibility = View.GONE
                        lineOpenNull.visibility = View.VISIBLE
                    }else{
                        lineOpenLoading.visibility = View.GONE
                        lineOpenNull.visibility = View.GONE
                    }
                }

            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * "type" and "time" load their labels into the shared ListView and, when opening, close the
     * other menu and swap the arrows; "reset" closes both and returns early. For the other two
     * cases, isOpen then shows the list, or hides it and resets both arrows.
     */
    private fun menuTypeTime(menu: String, isOpen:Boolean){
        when(menu){
            "type" ->{
                menuAdapter.setmData(typeDatas)
                if (isOpen){
                    timeMenuOpen = false
                    imgOpenType.setImageResource(R.drawable.ic_drop_up)
                    imgOpenTime.setImageResource(R.drawable.ic_drop_down)
                }
            }
            "time" ->{
                menuAdapter.setmData(timeDatas)
                if (isOpen){
                    typeMenuOpen = false
                    imgOpenTime.setImageResource(R.drawable.ic_drop_up)
                    imgOpenType.setImageResource(R.drawable.ic_drop_down)
                }
            }
            "reset" ->{
                typeMenuOpen = false
                timeMenuOpen = false
                lineList.visibility = View.GONE
                imgOpenTime.setImageResource(R.drawable.ic_drop_down)
                imgOpenType.setImageResource(R.drawable.ic_drop_down)
                return
            }
        }
        if (isOpen){
            lineList.visibility = View.VISIBLE
        }else{
            lineList.visibility = View.GONE
            imgOpenTime.setImageResource(R.drawable.ic_drop_down)
            imgOpenType.setImageResource(R.drawable.ic_drop_down)
        }
    }
}
