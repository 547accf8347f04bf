/*
 * Binds a list of PushData records into RecyclerView rows inflated from recy__item_msg, each row
 * showing a title, a formatted time and the push_content text. The caller passes the list through
 * notifyDataSetChanged(dataList), which casts it to List<PushData> and keeps it for getItemCount
 * and onBindViewHolder. Until a list has been passed, the item count is 0. The type field chooses
 * the title: type 0 looks the name up by device_id in the map given to setMapName, and any other
 * type uses the record's push_title. ViewHolder finds its three TextViews once in init and
 * afterwards only sets their text.
 */
package com.belderix.biosec.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.belderix.biosec.R
import com.belderix.biosec.dao.PushData
import com.belderix.biosec.utils.ComUtils

class PushAdapter(context: Context, var type: Int = 0) : BaseAdapter<PushAdapter.ViewHolder>(context) {
    var context:Context=context
    private var mDataList: List<PushData>? = null
    private var mapName: Map<String, String>? = null

    fun setMapName(mapName: Map<String, String>) {
        this.mapName = mapName
    }

    override fun <T : Any?>notifyDataSetChanged(dataList: List<T>) {
        super.notifyDataSetChanged()
        mDataList = dataList as List<PushData>
    }

    override fun getItemCount(): Int {
        return if (mDataList == null) 0 else mDataList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.recy__item_msg, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (type == 0) {
            if (mapName != null) {
                // A null map, or a device_id that is not a key in it, falls back to the app name,
                // so every type 0 row still gets a title.
                if (mapName!!.containsKey(mDataList!![position].device_id)) {
                    holder.setTitle(mapName!![mDataList!![position].device_id]!!)
                } else {
                    holder.setTitle(context.getString(R.string.app_name))
                }
            } else {
                holder.setTitle(context.getString(R.string.app_name))
            }
            holder.setTime(ComUtils.getTimes(mDataList!![position].timestamp.toString()))
        } else {
            holder.setTitle(mDataList!![position].push_title)
            holder.setTime(ComUtils.getTimes(mDataList!![position].timestamp))
        }
        holder.setInfo(mDataList!![position].push_content)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView
        private val tvTime: TextView
        private val tvInfo: TextView

        fun setTitle(title: String) {
            tvTitle.text = title
        }

        fun setTime(time: String) {
            tvTime.text = time
        }

        fun setInfo(info: String) {
            tvInfo.text = info
        }

        init {
            tvTitle = itemView.findViewById<TextView>(R.id.txt_lock_name)
            tvTime = itemView.findViewById<TextView>(R.id.txt_msg_time)
            tvInfo = itemView.findViewById<TextView>(R.id.txt_msg_info)
        }
    }
}
