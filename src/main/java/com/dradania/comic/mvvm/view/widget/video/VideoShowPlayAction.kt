/*
 * Callback that restores a video item's play icon, changing it only when it is GONE, so INVISIBLE
 * stays as is.
 */
package com.dradania.comic.mvvm.view.widget.video

import android.view.View

import androidx.core.view.isGone

import com.dradania.comic.databinding.VideoItemBinding

class VideoShowPlayAction(private val binding: VideoItemBinding) : () -> Unit {
    override fun invoke() {
        when {
            binding.ivPlay.isGone -> binding.ivPlay.visibility = View.VISIBLE
        }
    }
}
