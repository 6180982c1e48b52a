/*
 * Frame layout that takes over vertical drags its first child can no longer scroll and moves the
 * child by half the drag. On release it fires refresh or load more when pulled past about 60dp,
 * then snaps back. Out-of-bounds listeners hear every offset, including the reset to zero.
 */
package com.melvitix.tools.widget.nestedscrolling

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

class SpringLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    interface OnOutOfBoundsListener {
        fun onOutOfBounds(distance: Float)
    }

    interface OnRefreshLoadMoreListener {
        fun onRefresh()
        fun onLoadMore()
    }

    var refreshEnabled = true
        private set
    var loadMoreEnabled = true
        private set
    private var outOfBoundsListener: OnOutOfBoundsListener? = null
    private var refreshListener: OnRefreshLoadMoreListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val threshold = 60 * resources.displayMetrics.density
    private var startY = 0f
    private var offset = 0f

    fun setRefreshEnabled(enabled: Boolean) {
        refreshEnabled = enabled
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    fun setOnOutOfBoundsListener(listener: OnOutOfBoundsListener) {
        outOfBoundsListener = listener
    }

    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener) {
        refreshListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val child = getChildAt(0) ?: return false
        // The down position is used both for the intercept test and for later stretch distances.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) startY = ev.y
        val dy = ev.y - startY
        return ev.actionMasked == MotionEvent.ACTION_MOVE &&
            (dy > touchSlop && !child.canScrollVertically(-1) || dy < -touchSlop && !child.canScrollVertically(1))
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> stretch((ev.y - startY) / 2)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The offset is half the drag. At density 2 the threshold is 120px, so a 300px
                // pull gives 150 and triggers refresh.
                if (offset >= threshold && refreshEnabled) refreshListener?.onRefresh()
                if (offset <= -threshold && loadMoreEnabled) refreshListener?.onLoadMore()
                stretch(0f)
            }
        }
        // Consumes every event it receives once intercepting.
        return true
    }

    private fun stretch(distance: Float) {
        offset = distance
        getChildAt(0)?.translationY = distance
        outOfBoundsListener?.onOutOfBounds(distance)
    }
}
