/*
 * Shows one smart lock's detail screen: battery level, the three newest door-open records, a menu
 * into related screens, and a password-driven remote door opening flow. Data arrives two ways:
 * replies to getDataService requests come back as MsgEvent objects on the main thread through
 * EventBus, while device pushes arrive through onCommand from the EventDispatcher push listener.
 * Loading the device detail must come first, because its reply sets mac, model and isAdmin and
 * then triggers the status request that later steps rely on. The remote-open flow is driven by
 * isRemoteOpen and a background countdown, and remoteOpen(status) switches the screen between its
 * four visual states.
 */
package com.belderix.biosec.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator

import com.alibaba.fastjson.JSON
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener
import com.belderix.biosec.R
import com.belderix.biosec.adapter.CommListAdapter
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.dao.AliDeviceInfo
import com.belderix.biosec.dao.AliDeviceStatus
import com.belderix.biosec.dao.AliPayLoad
import com.belderix.biosec.dao.LockMenu
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.dao.OpenDoorData
import com.belderix.biosec.dao.OpenRecord
import com.belderix.biosec.service.OpeaDataService
import com.belderix.biosec.service.SdsDataService
import com.belderix.biosec.utils.AESCipher
import com.belderix.biosec.utils.ComUtils
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.utils.SpUtils
import com.belderix.biosec.view.CommDialog
import com.belderix.biosec.view.TcRmDialog

import kotlinx.android.synthetic.main.activity_tclock_info.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Registers itself with both EventBus and EventDispatcher in initViews, and onDestroy unregisters
 * both.
 */
class LockInfoActivity : BaseActivity(),IOnPushListener {
    private lateinit var uuid: String //uuid
    private var mac =""
    private var model =""
    private var isAdmin =false
    private lateinit var menuAdapter: CommListAdapter<LockMenu>
    private lateinit var openAdapter: CommListAdapter<OpenDoorData>
    /**
     * Set only by an "action_self_unbind" event; while true, an UNBIND push closes nothing and
     * shows no dialog.
     */
    private var isSelfUnbind =false //自己手动解绑
    private var deviceStatus: AliDeviceStatus? =null
    private lateinit var openList : List<OpenDoorData>
    private lateinit var animCircle: Animation
    /**
     * Raw JSON of the last successful device-detail reply; while it is empty, the lock-management
     * menu item refuses to open.
     */
    private var alidevInfo =""
    /**
     * Reused request map; uuid is put once in initViews, and initDatas overwrites only the
     * "action" key between its two requests.
     */
    private val params = HashMap<String, String>()
    /**
     * Timestamp of the last handled push, stored in SpUtils so repeated pushes are still skipped
     * after the screen is recreated.
     */
    private var msgTime =""
    private var remoteDialog: TcRmDialog?=null
    /**
     * True from password submission until success, failure, countdown end or onDestroy; the
     * countdown loop runs only while it stays true.
     */
    internal var isRemoteOpen = false
    /**
     * Holds the countdown text with its coloured seconds span; it is rebuilt on every tick and
     * cleared in onDestroy.
     */
    internal var builder: SpannableStringBuilder?=null

    /**
     * List order matters: the grid click handler maps positions 0 to 3 onto these entries in this
     * order.
     */
    private val menu = mutableListOf(
            LockMenu("开门记录",R.drawable.open_record),
            LockMenu("报警记录",R.drawable.alarm_record),
            LockMenu("用户列表",R.drawable.user_list),
            LockMenu("门锁管理",R.drawable.lock_management)
    )

    @SuppressLint("ResourceType")
    override fun findView() {
        // Status bar colour can only be set from API 21, so older devices keep the default
        // translucent bar.
        if(Build.VERSION.SDK_INT >= 21){
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_tclock_info)
        lineNavTop.setBackgroundColor(resources.getColor(R.color.colorAlpha))
        imgLeft.setImageResource(R.drawable.back_white)
    }

    override fun initViews() {
        // lateinit, so every later use of uuid depends on the "uuid" extra having been supplied by
        // the starting Intent.
        uuid = intent.getStringExtra("uuid")
        Logs.i(TAG,"uuid=$uuid")
        // Restores the last processed push timestamp, so onCommand's duplicate check survives
        // restarts.
        msgTime = SpUtils.get(this, "msgTime", "") as String
        params["uuid"]=uuid

        // Must happen before any request is sent, otherwise the onMsgEvent replies would be lost.
        EventBus.getDefault().register(this)
        /**
         * 加载动画
         */
        animCircle = AnimationUtils.loadAnimation(this,
                R.anim.anim_round_rotate
        )
        animCircle.interpolator =
                LinearInterpolator() // 使用ImageView显示动画
        /*********
         * 下拉刷新
         */
        swipeLockInfo.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            // Re-sends both initial requests; the spinner is hidden after a fixed 1500 ms whether
            // or not the replies have arrived.
            override fun onRefresh() {
                initDatas()
                val handler = Handler()
                handler.postDelayed({ swipeLockInfo.setRefreshing(false)}, 1500)
            }
        })

        /*****
         * 注册监听
         * *****/
        EventDispatcher.getInstance().registerOnPushListener(this,true)

        // Empty until an "action_get_door_open" reply replaces it.
        openList = ArrayList()
        openAdapter = object :CommListAdapter<OpenDoorData>(openList,R.layout.lv_item_tcopen_record){
            override fun bindView(holder: ViewHolder?, obj: OpenDoorData?) {
                holder?.setText(R.id.txt_item_open_name,obj?.user?.userName)
                holder?.setText(R.id.txt_item_open_type,ComUtils.getOpenType(obj?.user?.userType))
                // msg_time is converted to a string before formatting, so a null value reaches
                // ComUtils.getTimes as the text "null".
                holder?.setText(R.id.txt_item_open_time,ComUtils.getTimes(obj?.msg_time.toString()))
            }
        }
        lvOpenRecord.adapter = openAdapter
        /*******返回*******/
        imgLeft.setOnClickListener {
            finish()
        }

        txtBtnOpen.setOnClickListener {
            inputPass()
        }

        /*****
         * GridView
         */
        menuAdapter = object :CommListAdapter<LockMenu>(menu,R.layout.gv_item_lock_menu){
            override fun bindView(holder: ViewHolder?, obj: LockMenu?) {
                holder?.setText(R.id.txt_gv_item_name,obj?.name)
                if (holder!=null) holder.setImageResource(R.id.img_gv_item_icon, obj?.resId!!)
            }
        }
        gridMenu.adapter = menuAdapter
        // Positions 0 to 2 open their screens with uuid and isAdmin; position 3 also needs the
        // device-detail JSON.
        gridMenu.setOnItemClickListener { parent, view, position, id ->
            when(position){
                0 -> openActivity(DoorOpenActivity ::class.java)
                1 -> openActivity(DoorAlarmActivity ::class.java)
                2 -> openActivity(DoorUserActivity ::class.java)
                3 -> {
                    Logs.d(TAG,"门锁管理")
                    var i = Intent(this@LockInfoActivity,LockMgActivity::class.java)
                    // The Intent is built first, but it is only started once alidevInfo has been
                    // filled by a successful detail reply.
                    if(TextUtils.isEmpty(alidevInfo)){
                        showToast("设备信息获取失败，请刷新重试")
                        return@setOnItemClickListener
                    }
                    i.putExtra("uuid",uuid)
                    i.putExtra("devInfo",alidevInfo)
                    i.putExtra("isAdmin",isAdmin)
                    startActivity(i)
                }
            }
        }
    }

    /**
     * Only two requests start here; the device status request is chained from the detail reply in
     * onMsgEvent.
     */
    override fun initDatas() {
        //获取设备信息
        params["action"] = "action_get_dev_detail"
        getDataService(params, SdsDataService::class.java)
        //获取开门记录
        params["action"] = "action_get_door_open"
        getDataService(params,OpeaDataService::class.java)


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: MsgEvent) {
        // Dispatches on the action name that was put in the request map, so each branch handles
        // the reply to one request type.
        when (msgEvent.type) {
            //获取设备信息
            "action_get_dev_detail" -> {
                if (msgEvent.code == 0) {
                   val info =  GsonUtils.str2Bean(msgEvent.data.toString(), AliDeviceInfo::class.java)
                    // A managerFlag of "0" marks the admin; only admins get push-driven status
                    // updates in onCommand.
                    isAdmin = info.managerFlag=="0"
                    mac=info.mac
                    model = info.model
                    alidevInfo = msgEvent.data.toString()
                }
                // The status request is sent even when the detail reply failed, using a fresh map
                // so the shared params is left untouched.
                val params = HashMap<String, String>()
                params["uuid"] = uuid
                params["action"] = "action_get_dev_status"
                getDataService(params, SdsDataService::class.java)
            }
            /*****************获取设备状态**************************/
            "action_get_dev_status" -> {
                val data = msgEvent.data
                if (msgEvent.code == 0) {
                    deviceStatus = GsonUtils.str2Bean(data.toString(),AliDeviceStatus::class.java)
                    Logs.d(TAG, "deviceStatus=$deviceStatus")
                    deviceStatus?.let {
                        updateStatus(it,0)
                    }
                }
            }
            //远程开门回调
            "action_open_door_status" ->{
                Logs.i(TAG,""+ msgEvent.data.toString())
                if (msgEvent.code == 0) {
                    // Both values come from the nested "message" object; a missing status gives
                    // null, which the check below rejects.
                    val status:Int? = JSON.parseObject(msgEvent.data.toString()).getJSONObject("message").getInteger("status")
                    var times = JSON.parseObject(msgEvent.data.toString()).getJSONObject("message").getLong("timer")
                    // Continues only for status 1 with a non-negative timer, for example status 1
                    // and timer 3000 shows the prompt for 3 seconds.
                    if (status ==null||status != 1||times<0) return
                        remoteOpen(1)
                        lvOpenRecord.visibility = View.GONE
                        lineOpenPrompt.visibility = View.VISIBLE
                        // The timer value from the reply is used directly as the delay in
                        // milliseconds before the record list is shown again.
                        Handler().postDelayed({
                            lvOpenRecord.visibility = View.VISIBLE
                            lineOpenPrompt.visibility = View.GONE
                            imgOpenLoading.visibility = View.GONE
                            imgOpenLoading.clearAnimation()
                            if(remoteDialog!=null && remoteDialog!!.isShowing) remoteDialog!!.dismiss()
                        },times)
                }

            }
            //删除设备返回
            "action_dev_unbind" -> {
                Logs.e(TAG,"设备解绑")
                finish()
            }

            "action_get_door_open" -> {
                if(msgEvent.code == 0){
                    // Only the three newest entries are shown, for example 10 records are cut to
                    // items 0 to 2.
                    openList = GsonUtils.str2Bean(msgEvent.data.toString(),OpenRecord::class.java).message.data
                    Logs.d(TAG,"开门记录总数：${openList.size}")
                    if(openList.size>3) {
                        openList = openList.subList(0,3)
                    }
                    openAdapter.setmData(openList)
                }

            }
            "action_self_unbind" ->{
                isSelfUnbind =true
            }
            //指令已发送，开始倒计时
            "action_send_to_sds" ->{
                // Sent once the password command reaches the service; it starts the verification
                // countdown.
                Logs.e(TAG,"----指令发送成功  开始倒计时----")
                txtBtnOpen.visibility = View.INVISIBLE
                remoteOpen(2)
                // The loop sleeps on a background thread, and each label update is posted back to
                // the UI thread.
                doAsync {
                    // Decremented before display, so the first tick shows 59 and the loop ends
                    // after about 60 seconds.
                    var i =60
                    /*****
                     * 倒计时
                     */
                    while (isRemoteOpen){
                        i-=1
                        Logs.e(TAG,"-----正在验证开门${i}--")
                        uiThread {
                            txtOpenRemote.text = String.format("开门验证中 " + i + "s")
                            // The prefix "开门验证中 " is six characters, so the span starts at index
                            // 6: "59s" covers 6 to 9, and "9s" covers 6 to 8.
                            builder = SpannableStringBuilder(txtOpenRemote.text.toString())
                            if ((builder != null)) {
                                if (i >= 10) {
                                    val fcsRed = Color.parseColor("#FE3A32")
                                    builder?.setSpan(
                                            ForegroundColorSpan(fcsRed),
                                            6, 9,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                } else {
                                    val fcsRed = Color.parseColor("#FE3A32")
                                    builder?.setSpan(
                                            ForegroundColorSpan(fcsRed),
                                            6, 8,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }
                            }
                            txtOpenRemote.text =builder
                        }
                        Thread.sleep(1000)
                        // Timeout counts as a failure: isRemoteOpen is cleared and the failure
                        // state is shown.
                        if(i<=0){
                            isRemoteOpen = false
                            uiThread {
                                remoteOpen(4)
                            }
                            break
                        }
                    }

                }

            }
        }
    }


    /**
     * Clearing isRemoteOpen stops the countdown loop at its next check.
     */
    override fun onDestroy() {
        super.onDestroy()
        isRemoteOpen = false
        EventBus.getDefault().unregister(this)
        EventDispatcher.getInstance().unregisterOnPushListener(this)
        builder?.clearSpans()
        builder?.clear()
    }

    /**
     * Shared launcher for menu positions 0 to 2: every target gets the same uuid and isAdmin
     * extras.
     */
    private fun openActivity(clazz : Class<*>){
        var i = Intent(this,clazz)
        i.putExtra("uuid",uuid)
        i.putExtra("isAdmin",isAdmin)
        startActivity(i)
    }


    /**
     * Called for pushes that pass filter; either handles an unbind or forwards a status change for
     * this lock.
     */
    override fun onCommand(command: String?) {
        Logs.d(TAG, "onCommand=$command")
        // A null command is parsed as an empty JSON object.
        val payload =  GsonUtils.str2Bean(command?: "{}",AliPayLoad::class.java)
        /**
         * 按时间戳过滤重复消息
         */
        if (msgTime != "" && msgTime == payload.params.data.timeStamp.value) {
            Logs.v(TAG, "重复消息")
            return
        } else {
            msgTime = payload.params.data.timeStamp.value
            SpUtils.put(this, "msgTime", msgTime)
        }
        Logs.v(TAG, "time=" + msgTime)
        // Only the relation "UNBIND" acts; other relation changes are logged and ignored.
        if (payload.method == "open.deviceBindRelChange") {
            Logs.e(TAG,"----UNBIND----")
            if (payload.params.relation == "UNBIND") {
                //如果是自己手动解绑的，不弹出解绑提示弹窗
                if(!isSelfUnbind) {
                    Logs.e(TAG,"----UNBIND----")
                    runOnUiThread {
                        // Requests a fresh device list, then shows a dialog whose confirm button
                        // closes this screen.
                        getDataService("action_get_dev_list", SdsDataService::class.java)
                        val unbindDialog = CommDialog.Builder(this@LockInfoActivity)
                                .setMessage("设备被解绑")
                                .setConfirm(
                                        "确定",
                                        DialogInterface.OnClickListener { dialog, which ->
                                            finish()
                                            dialog.dismiss()
                                        }
                                ).create();
                        unbindDialog.show()
                    }
                }
            }

        } else {

            Logs.i(TAG, "本设备=$uuid" + "  消息设备=" + payload.params.uuid)
            // Status pushes are applied only for admins and only when the pushed uuid matches this
            // lock.
            if (isAdmin &&payload.params.uuid == uuid) updateStatus(payload.params.data,1)
        }

    }

    /**
     * Returns true only for the bind-relation and device-status-change method names.
     */
    override fun filter(command: String?): Boolean {
        Logs.i(TAG, "onCommand=$command")
        return command== "open.deviceBindRelChange" || command== "open.callback.unify.deviceStatusChange"

    }

    /**
     * from is 0 for the status request reply and 1 for a push; the open-result handling and record
     * refresh below run only for 1.
     */
    private fun updateStatus(devStatus:AliDeviceStatus?,from:Int){
        Logs.i(TAG,"-----updateStatus----")
        if(devStatus ==null) return

        imgLiBattery.setImageResource(ComUtils.getBatteryId(devStatus?.batteryPercentage?.value))
        // Remote-open value "2" while no local open is running asks the server for the open
        // status; the reply is handled in onMsgEvent.
        if(devStatus?.remoteOpenDoor?.value =="2"&&!isRemoteOpen) {
            Logs.i(TAG,"-----updateStatus----远程开门")
            val params = HashMap<String, String>()
            params["uuid"] = uuid
            params["model"] = model
            // The device's own timestamp is sent so the server can report the status for this
            // event.
            params["time"] = devStatus.timeStamp.value
            params["action"] = "action_open_door_status"
            getDataService(params, OpeaDataService::class.java)
        }

        // openDoor "1" with userType "6" means the remote command opened the door; errorCode "5"
        // means the device rejected it.
        if(from ==1){
           Logs.e(TAG,"-----处理开门消息------")
            //当前远程开门指令开门成功
            if(devStatus?.openDoor?.value =="1" &&devStatus?.userType?.value =="6"){
                //远程开门成功
                isRemoteOpen = false
                Logs.e(TAG,"-----远程开门成功------")
                remoteOpen(3)
                //验证失败
            }else if(devStatus?.errorCode?.value =="5" ){
                Logs.e(TAG,"-----远程开门失败------")
                //远程开门失败
                isRemoteOpen = false
                remoteOpen(4)
            }

            /**
             * 刷新开门记录
             */
            if(devStatus?.openDoor?.value =="1"){
                // Any push with openDoor "1" reloads the record list, whether the door was opened
                // remotely or not.
                Logs.d(TAG,"----有新的开门记录-----")
                val params = HashMap<String, String>()
                params["uuid"] = uuid
                params["action"] = "action_get_door_open"
                getDataService(params, OpeaDataService::class.java)
            }
        }
    }


      /**
       * Dismisses the password dialog first, then shows state 1 (device verifying), 2 (command
       * sent, spinner running), 3 (opened) or 4 (failed).
       */
      internal fun remoteOpen(status:Int){
        if (remoteDialog != null && remoteDialog!!.isShowing) {
            remoteDialog?.dismiss()
        }

        when(status){
            //发送指令成功 ，等待设备验证
            1 ->{
                txtBtnOpen.visibility = View.VISIBLE
                imgOpenStatus.setImageResource(R.drawable.lock_close)
                imgOpenLoading.clearAnimation()
                imgOpenLoading.visibility = View.GONE
                txtOpenRemote.text = getString(R.string.lock_info_open_yz)
            }
            //发送指令成功，等待服务器验证
            2 ->{
                imgOpenStatus.setImageResource(R.drawable.lock_close)
                txtBtnOpen.visibility = View.INVISIBLE
                imgOpenLoading.visibility = View.VISIBLE
                imgOpenLoading.setAnimation(animCircle)
            }
            //远程开门成功
            3 ->{
                txtOpenRemote.text ="门锁已开"
                lvOpenRecord.visibility =View.GONE
                lineOpenPrompt.visibility =View.VISIBLE
                txtBtnOpen.visibility = View.INVISIBLE
                imgOpenStatus.setImageResource(R.drawable.lock_open)

                // After showing the success state, the screen restores itself 5 seconds later and
                // calls initDatas to reload the device and its records.
                imgOpenLoading.clearAnimation()
                imgOpenLoading.visibility = View.GONE
                /***
                 * 成功后5秒恢复页面并刷新开门记录
                 * */
                Handler().postDelayed({
                    Logs.e(TAG,"刷新开门记录")
                    imgOpenStatus.setImageResource(R.drawable.lock_close)
                    lineOpenPrompt.visibility =View.GONE
                    lvOpenRecord.visibility = View.VISIBLE
                    initDatas()
                }, 5000)
            }
            //远程开门失败
            4 ->{
                // Failure restores the screen after 5 seconds but does not reload data.
                txtOpenRemote.text ="验证失败"
                lvOpenRecord.visibility =View.GONE
                lineOpenPrompt.visibility =View.VISIBLE
                txtBtnOpen.visibility = View.INVISIBLE
                imgOpenStatus.setImageResource(R.drawable.lock_close)

                imgOpenLoading.clearAnimation()
                imgOpenLoading.visibility = View.GONE
                /***
                 * 失败后5秒恢复页面
                 * */
                Handler().postDelayed({
                    Logs.e(TAG,"开门失败，恢复页面")
                    imgOpenStatus.setImageResource(R.drawable.lock_close)
                    lineOpenPrompt.visibility =View.GONE
                    lvOpenRecord.visibility = View.VISIBLE
                }, 5000)
            }
        }
    }

    /***
     * 输入开门密码
     */
    private fun inputPass(){
        // Local builder that shadows the field of the same name; its edit field is read when the
        // first button is pressed.
        var builder = TcRmDialog.Builder(this)
        remoteDialog = builder.setBtn1OnClickListener(DialogInterface.OnClickListener { dialog, which ->
            val mInput = builder.edit.text.toString().trim()
            val length = mInput.length
            // Only passwords of 6 to 12 characters after trimming are sent; anything else shows a
            // toast and keeps the dialog open.
            if (length == 0) {
                showToast("请输入开门密码")
            } else if (6 > length || 12 < length) {
                showToast("开门密码长度为6~12位")
            } else {
                //远程开门身份是6
                isRemoteOpen=true
                // The key is the MD5 of the lock's MAC with the colons removed, so mac must have
                // been loaded by the detail reply first.
                val key = AESCipher.getMd5(mac.replace(":", ""))!!
                val encode = AESCipher.encrypt(key, mInput)
                if (encode != null) {
                    // Newlines are stripped because the encrypted text is embedded inside a JSON
                    // string in sendCmd.
                    sendCmd(encode.replace("\n", ""))
                }

                dialog.dismiss()
            }
        }).create()
        remoteDialog?.show()
    }


    /**
     * Wraps the encrypted password into the RemotePassword JSON object; the service's reply
     * arrives as "action_send_to_sds" and starts the countdown.
     */
    private fun sendCmd(value:String){
        val params = HashMap<String, String>()
        params["action"] = "action_send_to_sds"
        params["uuid"] = uuid
        //密码形式{"RemotePassword":{"value":"..."}}
        params["params"] ="{\"RemotePassword\":{\"value\":\"$value\"}}"
        getDataService(params,SdsDataService::class.java)
    }
}
