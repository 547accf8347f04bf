/*
 * Stops the pull-to-refresh spinner on the activity's swipeOpen layout when run.
 */
package com.belderix.biosec.activity

import kotlinx.android.synthetic.main.activity_door_open.*

internal class DoorOpenRefreshDone(private val mActivity: DoorOpenActivity) : Runnable {
    override fun run() {
        mActivity.swipeOpen.isRefreshing = false
    }
}
