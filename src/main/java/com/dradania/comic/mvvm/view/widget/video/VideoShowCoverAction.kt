/*
 * Runs as a no-argument callback for a video item and hides the play icon if it is showing.
 */
package com.dradania.comic.mvvm.view.widget.video

import android.view.View

import androidx.core.view.isVisible

import com.dradania.comic.databinding.VideoItemBinding

import java.util.Objects

class VideoShowCoverAction(private val adapter: VideoAdapter, private val binding: VideoItemBinding) : () -> Unit {
    override fun invoke() {
        when {
            binding.iv.isVisible -> {
                Objects.requireNonNull(adapter)
            }
        }
        when {
            // This check is independent of the cover check, so the play icon is hidden whether or
            // not the cover shows.
            binding.ivPlay.isVisible -> {
                binding.ivPlay.visibility = View.GONE
            }
        }
    }
}
