/*
 * Callback that makes a video item's cover image visible again, leaving the play icon alone.
 */
package com.dradania.comic.mvvm.view.widget.video

import android.view.View

import com.dradania.comic.databinding.VideoItemBinding

class VideoShowCoverShow(private val binding: VideoItemBinding) : () -> Unit {
    override fun invoke() {
        binding.iv.visibility = View.VISIBLE
    }
}
