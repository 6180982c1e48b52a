package com.melvitix.tools.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * FrameLayout that lets a listener see every touch event before its children get it; the listener
 * cannot consume the event or change dispatch.
 */
class TouchFrameLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var disTouchEvent: ((MotionEvent) -> Unit)? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        disTouchEvent?.invoke(ev)
        return super.dispatchTouchEvent(ev)
    }
}
