/*
 * Shows the load-more state in the footer of a SwipeMenuRecyclerView. The list calls onLoading,
 * onLoadFinish, onWaitToLoadMore and onLoadError, and each call sets the visibility of the footer,
 * its spinner and its message. A tap on the footer calls the listener captured by
 * onWaitToLoadMore, so taps do nothing until the list has passed one.
 */
package com.belderix.biosec.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.belderix.biosec.R
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

class DefineLoadMoreView(context: Context) : LinearLayout(context), SwipeMenuRecyclerView.LoadMoreView, View.OnClickListener {

    private var mLoadMoreListener: SwipeMenuRecyclerView.LoadMoreListener? = null

    private val mLoadingView: ProgressBar
    private val mTvMessage: TextView

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        gravity = Gravity.CENTER
        // Stays hidden until the list reports its first state.
        visibility = View.GONE
        setBackgroundColor(Color.parseColor("#F7F7F7"))
        // Converts 60 dp to pixels with rounding; for example, density 3.0 gives 180.5, which
        // becomes 180.
        val minHeight = (60 * resources.displayMetrics.density + 0.5).toInt()
        minimumHeight = minHeight
        View.inflate(context, R.layout.view_layout_loading, this)
        mLoadingView = findViewById(R.id.progress)
        mTvMessage = findViewById(R.id.txt_load)

        setOnClickListener(this)
    }

    override fun onLoading() {
        visibility = View.VISIBLE
        mLoadingView.visibility = View.VISIBLE
        mTvMessage.visibility = View.VISIBLE
        mTvMessage.text = "努力加载中..."
    }

    override fun onLoadFinish(dataEmpty: Boolean, hasMore: Boolean) {
        if (!hasMore) {
            visibility = View.VISIBLE
            if (dataEmpty) {
                mLoadingView.visibility = View.GONE
                mTvMessage.visibility = View.VISIBLE
                mTvMessage.text = "暂时没有数据"
            } else {
                mLoadingView.visibility = View.GONE
                mTvMessage.visibility = View.VISIBLE
                mTvMessage.text = "--- 我也是有底线的 ---"
            }
        } else {
            // When more data can be loaded, the footer becomes INVISIBLE rather than GONE, so it
            // keeps its space.
            visibility = View.INVISIBLE
        }
    }

    override fun onWaitToLoadMore(loadMoreListener: SwipeMenuRecyclerView.LoadMoreListener) {
        this.mLoadMoreListener = loadMoreListener

        visibility = View.VISIBLE
        mLoadingView.visibility = View.GONE
        mTvMessage.visibility = View.VISIBLE
        mTvMessage.text = "点我加载更多"
    }

    /**
     * The errorCode is ignored; only the message text is shown.
     */
    override fun onLoadError(errorCode: Int, errorMessage: String) {
        visibility = View.VISIBLE
        mLoadingView.visibility = View.GONE
        mTvMessage.visibility = View.VISIBLE
        mTvMessage.text = errorMessage
    }

    /**
     * Once a listener is stored, any later tap asks for more data, even while loading or after an
     * error.
     */
    override fun onClick(v: View) {
        if (mLoadMoreListener != null) {
            mLoadMoreListener!!.onLoadMore()
        }
    }
}
