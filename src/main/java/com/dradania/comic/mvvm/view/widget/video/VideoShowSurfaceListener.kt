/*
 * When the item's surface texture is delivered, it stores the item's video view on its VideoBean.
 * It then passes the bean and position to the adapter's onItemClick, if that is set.
 */
package com.dradania.comic.mvvm.view.widget.video

import android.graphics.SurfaceTexture

import com.dradania.comic.databinding.VideoItemBinding
import com.dradania.comic.mvvm.model.bean.VideoBean

class VideoShowSurfaceListener(private val adapter: VideoAdapter, private val data: VideoBean, private val binding: VideoItemBinding, private val position: Int) : (SurfaceTexture) -> Unit {
    override fun invoke(it: SurfaceTexture) {
        // Assigned before the callback, so the handler receives a bean that already holds the
        // view.
        data.videoView = binding.vv
        adapter.onItemClick?.invoke(data, position)
    }
}
