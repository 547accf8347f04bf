/*
 * A ViewPager whose swipe paging can be switched off. While isCanScroll is false, both touch
 * methods return false without calling the ViewPager logic, so drags never move a page.
 */
package com.belderix.biosec.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 自定义ViewPager，可禁止滑动
 *
 */
class NoScrollViewPager : ViewPager {
    /**
     * Starts false, so swiping stays disabled until a caller sets it to true.
     */
    var isCanScroll = false

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return isCanScroll && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return isCanScroll && super.onTouchEvent(ev)
    }
}
