/*
 * Image view with a looping wobble and a slide-aside effect.
 */
package com.melvitix.tools.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class FloatImageView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    fun setClickIcon(onClick: () -> Unit) = setOnClickListener { onClick() }

    fun startAnim() {
        // Swings 0, -10, 10, 0 degrees every 1.5 seconds forever; each call starts another
        // animator.
        ObjectAnimator.ofFloat(this, "rotation", 0f, -10f, 10f, 0f).apply {
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
        }.start()
    }

    fun hide() {
        // Slides right by 60% of its width, e.g. 60px for a 100px view, at half opacity.
        animate().translationX(width * 0.6f).alpha(0.5f).start()
    }

    fun restore() {
        animate().translationX(0f).alpha(1f).start()
    }
}
