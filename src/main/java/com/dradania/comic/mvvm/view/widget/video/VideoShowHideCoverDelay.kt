/*
 * Suspends for 400 ms, then hides the item's cover image; it must be called from a coroutine.
 */
package com.dradania.comic.mvvm.view.widget.video

import android.view.View

import com.dradania.comic.databinding.VideoItemBinding

import kotlinx.coroutines.delay

suspend fun VideoItemBinding.hideCoverAfterDelay() {
    delay(400)
    iv.visibility = View.GONE
}
