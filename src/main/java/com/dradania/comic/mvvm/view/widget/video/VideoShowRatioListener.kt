/*
 * Applies a received ratio string as the video view's dimensionRatio; the cast throws unless vv's
 * parent uses ConstraintLayout params.
 */
package com.dradania.comic.mvvm.view.widget.video

import androidx.constraintlayout.widget.ConstraintLayout

import com.dradania.comic.databinding.VideoItemBinding

class VideoShowRatioListener(private val binding: VideoItemBinding) : (String) -> Unit {
    override fun invoke(it: String) {
        (binding.vv.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = it
    }
}
