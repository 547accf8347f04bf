/*
 * Shows and edits the list of alarm phone numbers for the device named by the `uuid` extra. When a
 * serialized `DevUser` is passed, it works on that lock user's list instead, using the `jc` action
 * names and adding `lock_user_id` to requests. Every fetch, add, update or delete is sent as an
 * action map through `getDataService` with `OpenaDataService`. Results come back as `MsgEvent`s on
 * the main thread, and `onMsgEvent` either refills the shared `phoneList` or shows a toast and
 * re-fetches. The swipe, click and add handlers all read `phoneList`, so positions they use are
 * only valid for the most recent refill.
 */
package com.belderix.biosec.activity

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.belderix.biosec.R
import com.belderix.biosec.adapter.AlarmConfigAdapter
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.base.OpenACode
import com.belderix.biosec.event.MsgEvent
import com.belderix.biosec.service.OpenaDataService
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.utils.ImageUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.view.CommDialog
import com.belderix.opena.sdk.dao.AlarmPhone
import com.belderix.opena.sdk.dao.DevUser
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem

import kotlinx.android.synthetic.main.activity_alarm_config.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AlarmConfigActivity : BaseActivity() {

    private lateinit var adapter: AlarmConfigAdapter
    /**
     * Created once in initViews and only cleared and refilled in place, so swipe and click
     * positions from the RecyclerView index straight into it.
     */
    private lateinit var phoneList: MutableList<AlarmPhone>
    /**
     * Non-null switches every request in this screen to the `jc` variant of its action and adds
     * this user's id as `lock_user_id`.
     */
    private var devUser: DevUser? = null
    private var uuid = ""
    private var title = ""

    override fun findView() {
        setContentView(R.layout.activity_alarm_config)
        // Both `uuid` and `title` are required extras; the `!!` throws if either is missing, so
        // callers must always supply them.
        uuid = intent.getStringExtra("uuid")!!
        title = intent.getStringExtra("title")!!
        // The `user` extra is optional JSON; when absent `devUser` stays null and the plain
        // alarm-phone actions are used.
        if (intent.getStringExtra("user") != null) {
            devUser = GsonUtils.str2Bean(intent.getStringExtra("user")!!, DevUser::class.java)
        }
    }

    override fun initViews() {
        // Registration happens here and is undone in onDestroy, so the activity receives service
        // results for its whole visible lifetime.
        EventBus.getDefault().register(this)
        txtTitle.text = title
        imgRight.visibility = View.VISIBLE
        imgRight.setImageDrawable(ImageUtils.tintDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_add)!!, ContextCompat.getColor(getActivity(), R.color.font_input)))
        if (devUser != null) {
            // In lock-user mode the hint text is replaced with the hijacking explanation;
            // otherwise the layout's default hint stays.
            txtHintAlarm.text = resources.getString(R.string.lock_am_hijacking_explain)
        }
        imgLeft.setOnClickListener {finish() }
        // Passing null puts setPhone in add mode, which enforces the five-number limit.
        imgRight.setOnClickListener { setPhone(null) }
        swipeAmConfig.setOnRefreshListener {
            initDatas()
            // The spinner is cleared after a fixed 1.5 seconds, whether or not the fetch response
            // has arrived by then.
            Handler().postDelayed({ swipeAmConfig.isRefreshing = false }, 1500)
        }

        phoneList = ArrayList()
        recyAlarmPhone.layoutManager = LinearLayoutManager(this)

        // Each row gets one right-hand delete button whose width reuses the device-list row height
        // and which fills the row vertically.
        recyAlarmPhone.setSwipeMenuCreator { _, rightMenu, _ ->
            val width = resources.getDimensionPixelSize(R.dimen.dev_list_height)
            val deleteItem = SwipeMenuItem(getActivity())
                .setBackground(R.color.txt_msg_delete)
                .setImage(null)
                .setText(getString(R.string.comm_delete))
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            rightMenu.addMenuItem(deleteItem)
        }

        // Swipe-delete sends the request immediately with no confirmation; the row disappears only
        // after the delete succeeds and the list is re-fetched.
        recyAlarmPhone.setSwipeMenuItemClickListener {
            it.closeMenu()
            val position = it.adapterPosition
            val phone = phoneList[position]
            Logs.d(TAG, "------$phone------")
            deleteItem(position, phone)
        }
        // A plain tap opens the bottom popup offering delete, update or cancel for that number.
        recyAlarmPhone.setSwipeItemClickListener { _, position ->
            Logs.d(TAG, "点击：" + phoneList[position])
            showAlarmDialog(position, phoneList[position])
        }

        adapter = AlarmConfigAdapter(this)
        // The adapter is bound to the still-empty list; the first real data arrives through
        // onMsgEvent after initDatas.
        adapter.notifyDataSetChanged(phoneList)
        recyAlarmPhone.adapter = adapter
        recyAlarmPhone.setAutoLoadMore(true)
    }

    /**
     * Picks the fetch action by mode; both responses are handled by the same branch in onMsgEvent.
     */
    override fun initDatas() {
        if (devUser == null) {
            getDataService(mapOf(
                    "uuid" to uuid,
                    "action" to "action_get_alarm_phone"
            ), OpenaDataService::class.java)
        } else {
            getDataService(mapOf(
                    "uuid" to uuid,
                    "action" to "action_get_jc_alarm",
                    "lock_user_id" to devUser?.id
            ), OpenaDataService::class.java)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because every branch touches views or shows toasts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: MsgEvent) {
        when(msgEvent.type) {
            "action_get_alarm_phone", "action_get_jc_alarm" -> {
                if (msgEvent.code == OpenACode.SUCCESS.code) {
                    // The payload is read through `toString()` as a JSON array of `AlarmPhone`,
                    // then copied into the existing `phoneList` rather than replacing it.
                    val list = GsonUtils.str2List(msgEvent.data.toString(), AlarmPhone::class.java)
                    phoneList.clear()
                    phoneList.addAll(list)
                    Logs.d(TAG, "记录总数：" + phoneList.size)
                    if (phoneList.isEmpty()) {
                        lineAcNull.visibility = View.VISIBLE
                    } else {
                        lineAcNull.visibility = View.GONE
                    }
                    adapter.notifyDataSetChanged(phoneList)
                } else {
                    // On a failed fetch only the empty placeholder is shown; `phoneList` and the
                    // adapter keep the previous rows.
                    lineAcNull.visibility = View.VISIBLE
                }
            }
            "action_add_alarm_phone", "action_add_jc_alarm" -> {
                // `FAIL` is treated as a duplicate number, and `FAIL_PHONE_INVALID` as a rejected
                // format; other codes get a generic failure toast.
                when(msgEvent.code) {
                    OpenACode.SUCCESS.code -> {
                        showToast(getString(R.string.toast_alarm_add_success))
                        // A success re-fetches the whole list instead of inserting locally, so the
                        // list mirrors the service's state.
                        initDatas()
                    }
                    OpenACode.FAIL.code -> {
                        showToast(getString(R.string.toast_alarm_exists))
                    }
                    OpenACode.FAIL_PHONE_INVALID.code -> {
                        showToast(getString(R.string.login_msg_phone_invalid))
                    }
                    else -> {
                        showToast(getString(R.string.toast_alarm_add_fail))
                    }
                }
            }
            "action_put_jc_alarm", "action_put_alarm_phone" -> {
                when(msgEvent.code) {
                    OpenACode.SUCCESS.code -> {
                        showToast(getString(R.string.toast_alarm_update_success))
                        initDatas()
                    }
                    OpenACode.FAIL.code -> {
                        showToast(getString(R.string.toast_alarm_exists))
                    }
                    OpenACode.FAIL_PHONE_INVALID.code -> {
                        showToast(getString(R.string.login_msg_phone_invalid))
                    }
                    else -> {
                        showToast(getString(R.string.toast_alarm_update_fail))
                    }
                }
            }
            "action_del_alarm_phone", "action_del_jc_alarm" -> {
                // Deletes have only success and failure outcomes; success re-fetches so the
                // removed row disappears.
                if (msgEvent.code == OpenACode.SUCCESS.code) {
                    showToast(getString(R.string.toast_alarm_delete_success))
                    initDatas()
                } else {
                    showToast(getString(R.string.toast_alarm_delete_fail))
                }
            }
            "action_device_page", "action_destroy_token" -> {
                // Either event closes this screen without further handling.
                finish()
            }
        }
    }

    /**
     * Shared by swipe-delete and the popup's delete option; the record is identified by
     * `phone.id`, with the row position passed along in the map.
     */
    private fun deleteItem(position: Int, phone: AlarmPhone) {
        getDataService(mapOf(
                "id" to phone.id,
                "action" to if (devUser == null) "action_del_alarm_phone" else "action_del_jc_alarm",
                "position" to position
        ), OpenaDataService::class.java)
    }

    private fun showAlarmDialog(position: Int, phone: AlarmPhone) {
        val llPopView = layoutInflater.inflate(R.layout.pop_alarm_phone_update, null)
        // The final `true` makes the popup focusable so it takes input while shown.
        val popupWindow = PopupWindow(llPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        val txtDelete = llPopView.findViewById<TextView>(R.id.tvDeletePhone)
        val txtUpdate = llPopView.findViewById<TextView>(R.id.tvUpdatePhone)
        val btnCancel = llPopView.findViewById<TextView>(R.id.btnPopCancel)
        txtDelete.setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
            deleteItem(position, phone)
        }
        txtUpdate.setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
            setPhone(phone)
        }
        btnCancel.setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow.isFocusable = true
        // Dim the activity while the popup is shown
        val lp = getActivity()!!.window.attributes
        lp.alpha = 0.5f
        getActivity()!!.window.attributes = lp
        // Anchored to the window's decor view and shown centred at the bottom, 30 pixels above the
        // edge.
        popupWindow.showAtLocation(window.decorView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 30)
        // Restores full opacity on every dismissal, including the ones triggered by the three
        // buttons above.
        popupWindow.setOnDismissListener {
            lp.alpha = 1f
            getActivity()!!.window.attributes = lp
        }
    }

    /**
     * A null `phone` means add and a non-null one means edit that record; the same dialog serves
     * both.
     */
    private fun setPhone(phone: AlarmPhone?) {
        if (phone == null) {
            // The limit applies only to adding: with five numbers already listed, tapping add
            // shows the max toast, while editing an existing one is still allowed.
            if (phoneList.size >= 5) {
                showToast(getString(R.string.toast_alarm_max))
                return
            }
        }
        val builder = CommDialog.Builder(this)
        builder.setTitle(if (phone != null) getString(R.string.dialog_alarm_update_title) else getString(R.string.dialog_alarm_add_title))
                .setHint(getString(R.string.hint_alarm_input_phone))
                .setCancel(getString(R.string.comm_cancel)) { dialog, _ -> dialog.dismiss() }
                .setConfirm(getString(R.string.comm_yes)) { dialog, _ ->
                    val map = HashMap<String, Any?>()
                    map["uuid"] = uuid
                    // The trimmed field text is sent as the number in both add and update
                    // requests.
                    map["phone"] = builder.edit.text.toString().trim()
                    if (devUser != null) {
                        map["lock_user_id"] = devUser!!.id
                    }
                    if (phone != null) {
                        map["action"] = if (devUser == null) "action_put_alarm_phone" else "action_put_jc_alarm"
                        // An update carries the record's `id` and `created_at` alongside the new
                        // number.
                        map["created_at"] = phone.created_at
                        map["id"] = phone.id
                    } else {
                        map["action"] =  if (devUser == null) "action_add_alarm_phone" else "action_add_jc_alarm"
                    }
                    getDataService(map, OpenaDataService::class.java)
                    dialog.dismiss()
                }
        builder.create().show()

        // Confirm starts disabled and greyed, so an empty field can never be submitted.
        builder.txtYes.isEnabled = false
        builder.txtYes.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_input_gray))
        builder.edit.addTextChangedListener(
                object :TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (s != null) {
                            // Confirm is only enabled for an 11-digit number that differs from the current one
                            if (s.length == 11 && s.toString().trim() != phone?.phone) {
                                builder.txtYes.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorMain))
                                builder.txtYes.isEnabled = true
                            } else {
                                builder.txtYes.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_input_gray))
                                builder.txtYes.isEnabled = false
                            }
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {}
                }
        )

        if (phone != null) {
            // This runs after the watcher is attached, so the prefilled number is checked at once.
            // Because it equals `phone.phone`, confirm stays disabled until the user changes the
            // number.
            builder.edit.setText(phone.phone)
            // Puts the cursor at the end of the prefilled number so typing continues from there.
            builder.edit.setSelection(phone.phone.length)
        }
    }
}
