/*
 * On pull-to-refresh, reloads the records from page 1, then clears the spinner after 1500 ms
 * whether or not data arrived.
 */
package com.belderix.biosec.activity

import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout

internal class DoorOpenRefreshListener(private val activity: DoorOpenActivity) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.page = 1
        activity.initDatas()
        Handler().postDelayed(DoorOpenRefreshDone(activity),1500)
    }
}
