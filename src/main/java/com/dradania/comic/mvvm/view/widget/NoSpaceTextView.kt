/*
 * A TextView with the font's extra top and bottom padding turned off, so text sits tight to its
 * bounds.
 */
package com.dradania.comic.mvvm.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class NoSpaceTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    init {
        includeFontPadding = false
    }
}
