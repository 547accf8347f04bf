/*
 * Feeds StaticPagerAdapter one ImageView page per Banner.Data entry, so the page count always
 * equals datas.size.
 */
package com.belderix.biosec.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jude.rollviewpager.adapter.StaticPagerAdapter
import com.belderix.biosec.dao.Banner
import com.squareup.picasso.Picasso

class RollViewAdapter(val context: Context, var datas: List<Banner.Data>): StaticPagerAdapter(){
    override fun getView(container: ViewGroup?, position: Int): View {
        val context:Context = container!!.context
        val view=ImageView(context)
        val scroll_picture = datas[position].scroll_picture
        // TextUtils.isEmpty is true for null or "", so such entries leave the page blank and no
        // Picasso load starts.
        if(!TextUtils.isEmpty(scroll_picture)){
            Picasso.with(this.context).load(scroll_picture).into(view)
        }
        return view
    }
    override fun getCount(): Int {
        return datas.size
    }
}
