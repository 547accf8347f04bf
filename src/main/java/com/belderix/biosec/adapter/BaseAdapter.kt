/*
 * Base for RecyclerView adapters: holds a LayoutInflater from the given context and makes
 * subclasses accept a new data list.
 */
package com.belderix.biosec.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater

abstract class BaseAdapter<VH : RecyclerView.ViewHolder>(context: Context) : RecyclerView.Adapter<VH>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)

    abstract fun <T> notifyDataSetChanged(dataList: List<T>)

}
