/*
 * Feeds a fixed list of fragments to a pager in list order; a null list gives a count of zero, so
 * no page is requested.
 */
package com.belderix.biosec.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.belderix.biosec.base.BaseFragment

/**
 * 多个Fragment的适配器
 */
class FragmentAdapter(fm: FragmentManager, private val fragments: List<Fragment>?) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments!![position]
    }

    override fun getCount(): Int {
        return fragments?.size ?: 0
    }
}
