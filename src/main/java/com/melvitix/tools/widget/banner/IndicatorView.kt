/*
 * Draws a row of count dots, with the one at selectedIndex in the select color; each setter
 * redraws.
 */
package com.melvitix.tools.widget.banner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class IndicatorView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var count = 0
        private set
    var selectedIndex = 0
        private set
    private var color = 0
    private var selectColor = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setColor(color: Int) {
        this.color = color
        invalidate()
    }

    fun setSelectColor(color: Int) {
        selectColor = color
        invalidate()
    }

    fun setCount(count: Int) {
        this.count = count
        invalidate()
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        for (i in 0 until count) {
            paint.color = if (i == selectedIndex) selectColor else color
            // Dot diameter equals the view height and centers are 3 radii apart. At height 20 the
            // centers fall at 10, 40 and 70, so three dots need 80px of width.
            canvas.drawCircle(radius + i * radius * 3, radius, radius, paint)
        }
    }
}
