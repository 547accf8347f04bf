/*
 * Lists alarm phone numbers in a RecyclerView, with one lv_item_alarm_phone row showing each
 * AlarmPhone's phone. Callers pass a list to the notifyDataSetChanged(List) overload, which swaps
 * it in and redraws every row. Until then the list is null and the count is zero.
 */
package com.belderix.biosec.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belderix.biosec.R
import com.belderix.opena.sdk.dao.AlarmPhone

class AlarmConfigAdapter(var context: Context) : RecyclerView.Adapter<AlarmConfigAdapter.ViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    private var datas: List<AlarmPhone>? = null

    fun notifyDataSetChanged(datas: List<AlarmPhone>) {
        this.datas = datas
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtAlarmPhone: TextView = itemView.findViewById(R.id.txt_item_phone)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.lv_item_alarm_phone, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas?.size?:0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The RecyclerView binds only positions below getItemCount, which is zero while datas is
        // null, so !! runs only after a list has been set.
        holder.txtAlarmPhone.setText(datas!![position].phone)
    }

}
