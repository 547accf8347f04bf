/*
 * Shows the accounts linked to one device, parsed from a JSON intent extra, in a list and lets an
 * admin caller remove non-manager accounts. findView reads the extras. initViews then builds the
 * sorted list, the adapter and the manage toggle, and it relies on the lateinit fields that
 * findView has set. delDevUser asks for confirmation, drops the row locally and sends an unbind
 * request carrying the account's auid and the device uuid. isEdit and userList are shared by the
 * toggle, the adapter and the dialog.
 */
package com.belderix.biosec.activity

import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.belderix.biosec.R
import com.belderix.biosec.adapter.CommListAdapter
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.dao.AliDeviceInfo
import com.belderix.biosec.service.SdsDataService
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.view.CommDialog
import java.util.HashMap

class UserListActivity: BaseActivity() {
    private lateinit var adapter: CommListAdapter<AliDeviceInfo.RelAccount>
    private lateinit var userList: MutableList<AliDeviceInfo.RelAccount>
    private lateinit var aliDeviceInfo: AliDeviceInfo
    /**
     * The adapter reads this flag on every bind, so after changing it notifyDataSetChanged is
     * needed to show or hide the delete icons.
     */
    var isEdit = false
    private var isAdmin = false
    private var uuid = ""
    override fun findView() {
        setContentView(R.layout.activity_user_list)
        // Both the "devInfo" and "uuid" extras are required, because a missing one makes the !!
        // throw before the screen is built.
        val str = intent.getStringExtra("devInfo")!!
        uuid = intent.getStringExtra("uuid")!!
        aliDeviceInfo = GsonUtils.str2Bean(str, AliDeviceInfo::class.java)
        isAdmin = intent.getBooleanExtra("isAdmin", false)
    }

    override fun initViews() {
        userList = mutableListOf()

        // Sorted by manager flag so that managers ("0") come first
        aliDeviceInfo.relAccounts?.let { userList.addAll(it) }?.also {
            userList.sortWith { a, b ->
                a.managerFlag.compareTo(b.managerFlag)
            }
        }
        findViewById<ImageView>(R.id.imgListClose).setOnClickListener {
            finish()
        }

        adapter = object : CommListAdapter<AliDeviceInfo.RelAccount>(userList, R.layout.lv_item_dev_list) {
            override fun bindView(holder: ViewHolder?, obj: AliDeviceInfo.RelAccount?) {
                // Manager rows never get a delete icon, even in edit mode, so a manager cannot be
                // removed from this list.
                if (isEdit && obj?.managerFlag != "0") {
                    holder?.setVisibility(R.id.img_lv_item_del, View.VISIBLE)
                } else {
                    holder?.setVisibility(R.id.img_lv_item_del, View.GONE)
                }
                holder?.setText(R.id.txt_lv_item_name, obj?.name)
                holder?.setText(R.id.txt_lv_item_type, if (obj?.managerFlag == "0") "管理员" else "普通用户")
                holder?.setOnClickListener(R.id.img_lv_item_del, View.OnClickListener {
                    delDevUser(obj!!)
                })
            }
        }
        val lv = findViewById<ListView>(com.belderix.biosec.R.id.lvDevList)
        lv.setAdapter(adapter)

        // Only callers that pass isAdmin true get the manage button. For everyone else isEdit
        // stays false, so no delete icon ever appears.
        if (isAdmin) {
            val btnMg = findViewById<TextView>(R.id.txtBtnMg)
            btnMg.visibility = View.VISIBLE
            btnMg.setOnClickListener {
                isEdit = !isEdit
                adapter.notifyDataSetChanged()
                if (isEdit) {
                    val btnMg = findViewById<TextView>(R.id.txtBtnMg)
                    btnMg.text = getString(R.string.txt_comm_finish)
                } else {
                    val btnMg = findViewById<TextView>(R.id.txtBtnMg)
                    btnMg.text = getString(R.string.txt_comm_mg)
                }
            }
        } else {
            val btnMg = findViewById<TextView>(R.id.txtBtnMg)
            btnMg.visibility = View.INVISIBLE
        }

    }


    fun delDevUser(relAccount: AliDeviceInfo.RelAccount) {
        CommDialog.Builder(this)
            .setMessage("您确定要删除此成员吗？")
            .setCancel("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .setConfirm("确定") { dialog, _ ->
                userList.remove(relAccount)
                adapter.notifyDataSetChanged()

                // The row has already left userList and the adapter by this point, before the
                // request is handed to SdsDataService.
                val map = HashMap<String, Any?>()
                map["auid"] = relAccount.auid
                map["uuid"] = uuid
                map["action"] = "action_dev_user_unbind"
                getDataService(map, SdsDataService::class.java)

                dialog.dismiss()
            }
            .create().show()
    }

    override fun initDatas() {

    }
}
