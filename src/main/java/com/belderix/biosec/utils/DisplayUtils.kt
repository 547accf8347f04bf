package com.belderix.biosec.utils

import android.content.Context

/**
 * dp to pixel conversion by the screen density.
 */
object DisplayUtils {

    fun dp2px(context: Context, dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }

    /**
     * The same as dp2px, rounded to whole pixels.
     */
    fun dp2pxs(context: Context, dp: Float): Int {
        return (dp2px(context, dp) + 0.5f).toInt()
    }
}
