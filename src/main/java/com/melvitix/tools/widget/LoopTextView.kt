/*
 * Cycles the vip_notices strings every 3 seconds on the view's own message queue.
 */
package com.melvitix.tools.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.dradania.comic.R

class LoopTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    var startIndex = 0
    private var index = 0
    private val texts = resources.getStringArray(R.array.vip_notices)
    private val next = object : Runnable {
        override fun run() {
            text = texts[index]
            postDelayed(this, 3000)
            // The index advances after showing, so it names the next text and currentIndex steps
            // back one. With 3 texts and startIndex 4, start shows texts[1] and currentIndex gives
            // 1.
            index = (index + 1) % texts.size
        }
    }

    fun start() {
        stop()
        index = startIndex % texts.size
        post(next)
    }

    fun stop() = removeCallbacks(next)

    fun currentIndex() = (index + texts.size - 1) % texts.size
}
