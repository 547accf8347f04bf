/*
 * Binds a list of door-opening records to RecyclerView rows, each showing the user's avatar, name,
 * user type followed by 开门 and the record time. The list arrives through
 * notifyDataSetChanged(dataList), which only replaces the list; the RecyclerView's own notify call
 * has to follow before rows redraw.
 */
package com.belderix.biosec.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belderix.biosec.R
import com.belderix.biosec.dao.OpenDoorData
import com.belderix.biosec.utils.ComUtils
import com.belderix.biosec.view.CircleImageView
import com.squareup.picasso.Picasso

class OpenDoorAdapter(var context: Context) : BaseAdapter<OpenDoorAdapter.ViewHolder>(context) {
    private var datas: List<OpenDoorData>? = null

    override fun <T> notifyDataSetChanged(dataList: List<T>) {
        // Callers must pass OpenDoorData elements, as this cast is not checked at this point.
        this.datas = dataList as List<OpenDoorData>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.lv_item_open_rcord, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // datas is non-null here because getItemCount returns 0 while it is null, so no row gets
        // bound.
        val user = datas!![position].user
        // When user is null, the default head and empty name and type are shown.
        user?.apply {
            // head_big is shown while the avatar downloads and stays if the download fails.
            if (!TextUtils.isEmpty(userAvatar)) {
                Picasso.with(context)
                        .load(userAvatar)
                        .placeholder(R.drawable.head_big)
                        .error(R.drawable.head_big)
                        .into(holder.imgHead)
            } else {
                Picasso.with(context)
                        .load(R.drawable.head_big)
                        .into(holder.imgHead)
            }
            holder.txtUserName.text = userName
            // The type label from ComUtils.getUserType is followed by 开门.
            holder.txtOpenType.text = ComUtils.getUserType(userType) + "开门"
        } ?: run {
            // Every field is reset because a recycled row still holds the previous record's
            // content.
            Picasso.with(context).load(R.drawable.head_big).into(holder.imgHead)
            holder.txtUserName.text = ""
            holder.txtOpenType.text = ""
        }
        // The time is set for every row, with or without a user.
        holder.txtOpenTime.text = ComUtils.getTimes(datas!![position].msg_time)
    }

    /**
     * Looks up the four child views once per row view, so binding needs no findViewById calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgHead: CircleImageView = itemView.findViewById(R.id.img_item_head)
        val txtUserName: TextView = itemView.findViewById(R.id.txt_item_username)
        val txtOpenType: TextView = itemView.findViewById(R.id.txt_item_type)
        val txtOpenTime: TextView = itemView.findViewById(R.id.txt_item_time)
    }

}
