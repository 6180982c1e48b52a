/*
 * NestedScrollView that passes each scroll change to every entry in listeners, in add order.
 * Calling setOnScrollChangeListener on it would replace this fan-out.
 */
package com.melvitix.tools.widget.nestedscrolling

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

class ObservableScrollView(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {
    val listeners: MutableList<OnScrollChangeListener> = mutableListOf()

    init {
        setOnScrollChangeListener(OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            listeners.forEach { it.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY) }
        })
    }
}
